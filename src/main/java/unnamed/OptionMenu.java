/*
 * Vertical option menu that slides in from the right edge. Its width comes from the widest option
 * and its height from the row count. update moves it in and handles up and down selection, pointer
 * events pick a row by hit test, and getCode turns fire or soft key presses into the short values
 * paired with the options.
 */
package unnamed;

public final class OptionMenu extends Component {
	
	private int selected;
	private int menuWidth, itemHeight, menuHeight, menuX, menuY;
	private String[] options;
	private short[] values;
	private short leftValue, rightValue;

	public OptionMenu(String options[], short values[], int x, int y) {
		this.options = options;
		this.values = values;
		for(int i = 0; i < options.length; i++) {
			// Each option is padded by 20 before the widest is chosen, and 20 more is added after
			// the loop.
			int w = UiHelper.font.measureString(options[i]) + 20;
			if(w > menuWidth)
				menuWidth = w;
		}

		menuWidth += 20;
		itemHeight = UiHelper.font.getLineHeight() + 20;
		menuHeight = itemHeight * options.length + 5;
		menuX = screenWidth;
		// Shift binds looser than minus, so the top is a quarter of the free height, for example
		// (480 - 245) >> 2 = 58.
		menuY = screenHeight - menuHeight >> 2;
		// In getCode a soft key value of 200 means "return the selected option's value", 0 or more
		// is returned as is, and a negative value falls back to -1.
		leftValue = 200;
		rightValue = 100;
	}
	
	/**
	 * Fire returns values[selected], soft left with 200 returns the same, and soft right returns
	 * 100; with no key pressed the result is -1.
	 */
	public final short getCode() {
		int code;
		if(KeyState.isFirePressed()) {
			code = this.values[this.selected];
		}
		else if(KeyState.isSoftLeftPressed()) {
			if(this.leftValue == 200) {
				code = this.values[this.selected];
			}
			else if(this.leftValue >= 0) {
				code = this.leftValue;
			}
			else {
				code = super.getCode();
			}
		}
		else if(KeyState.isSoftRightPressed()) {
			if(this.rightValue == 200) {
				code = this.values[this.selected];
			}
			else if(this.rightValue >= 0) {
				code = this.rightValue;
			}
			else {
				code = super.getCode();
			}
		}
		else {
			code = super.getCode();
		}
		return (short)code;
	}

	
	/**
	 * A tap inside a row's band selects it and presses keys -5 and -6, so the next getCode reports
	 * that row; strict bounds mean a pixel on a row border matches no row, and the tap is consumed
	 * either way.
	 */
	public final boolean onPointerDown(int x, int y, int id) {
		KeyState.reset();
		for(int i = 0; i < options.length; i++) {
			if(x > screenWidth - menuWidth && x < screenWidth && y > menuY + itemHeight * i && y < (menuY + (i + 1) * itemHeight)) {
				selected = i;
				KeyState.press(-5);
				KeyState.press(-6);
			}
		}
		return true;
	}
	
	public final boolean onPointerUp(int x, int y, int id) {
		KeyState.reset();
		int i = 0;
		do
		{
			if (i >= options.length) {
				break;
			}
			// The hit test uses the final menu x (screenWidth - menuWidth), not the current slide
			// position menuX.
			if (x > screenWidth - menuWidth && x < screenWidth && y > menuY + itemHeight * i && y < menuY + (i + 1) * itemHeight) {
				selected = i;
				System.out.println(options[selected]);
				break;
			}
			i++;
		} while (true);
		return true;
	}
	@Override
	public final boolean onPointerMove(int x, int y, int id) {
		int i = 0;
		do
		{
			if (i >= options.length) {
				break;
			}
			if (x > screenWidth - menuWidth && x < screenWidth && y > menuY + itemHeight * i && y < menuY + (i + 1) * itemHeight) {
				selected = i;
				System.out.println(options[selected]);
				break;
			}
			i++;
		} while (true);
		return true;
	}
	
	public final void update() {
		// Slides 30 pixels per update with no clamp: with screenWidth 480 and menuWidth 100, menuX
		// goes 480, 450, 420, 390, 360 and stops 20 pixels left of 380.
		if (menuX > screenWidth - menuWidth) {
			menuX -= 30;
		}
		if (KeyState.isUpPressed()) {
			// Up and down wrap around at both ends of the list.
			selected = selected <= 0 ? options.length - 1 : selected - 1;
			return;
		}
		if (KeyState.isDownPressed()) {
			selected = selected >= options.length - 1 ? 0 : selected + 1;
		}

	}
	
	public final void paint(final Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
        UiHelper.drawFrame(graphics, 5388066, 0, this.menuX, this.menuY, this.menuWidth, this.menuHeight);
        final int centerX = this.menuX + (this.menuWidth >> 1);
        for (int rowY = this.menuY, j = 0; j < this.options.length; ++j) {
            int outlineColor;
            int textColor;
            if (j == this.selected) {
                outlineColor = 10122756;
                textColor = 16773941;
            }
            else {
                outlineColor = 13281366;
                textColor = 3676168;
            }
            // Each label is centred horizontally and placed a quarter of a row below the row top.
            UiHelper.drawOutlinedText(graphics, this.options[j], textColor, outlineColor, centerX, rowY + (itemHeight >> 2), 17);
            rowY += itemHeight;
        }
	}

}
