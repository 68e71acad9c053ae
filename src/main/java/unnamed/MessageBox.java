package unnamed;

/**
 * Dialog showing a message with two soft key labels.
 */
public final class MessageBox extends Component {

	/**
	 * Music state: 0 means on, 1 means off.
	 */
	public static byte musicState;

	/**
	 * Whether the standalone dialog box with a close button is shown.
	 */
	public static boolean expanded = false;
	/**
	 * The message is to display.
	 */
	private String message;

	/**
	 * The text on the soft keys.
	 */
	private String softLeftString;
	private String softRightString;

	/**
	 * Codes returned for the soft keys; only positive values are used.
	 */
	private short commandPositive;
	private short commandNegative;

	/**
	 * The image of dialog.
	 */
	private AssetBitmap boxImage;

	/**
	 * Close button images, normal and pressed.
	 */
	private AssetBitmap closeDefault;
	private AssetBitmap closeClicked;

	/**
	 * Close the button width.
	 */
	private int closeButtonW;
	private int closeButtonH;

	/**
	 * Highlight drawn behind the selected soft key.
	 */
	private AssetBitmap rectView;

	/**
	 * Frame width.
	 */
	private int boxWidth;
	private int boxX;
	private int boxY;

	/**
	 * Message split into lines.
	 */
	private String[] lines;
	/**
	 * Height of the dialog content.
	 */
	private int contentHeight;

	private int softLeftX;
	private int leftButtonX;

	private int softRightX;
	private int rightButtonX;

	private int startY;
	private int buttonY;

	/**
	 * Touch areas of the soft keys.
	 */
	private int leftHitX;
	private int rightHitX;
	private int hitY;
	private int buttonW;
	private int buttonH;
	private int closeX;
	private int closeY;

	/**
	 * Always reports the cancel handled.
	 */
	@Override
	public final boolean onPointerCancel() {
		// Always true.
		return true;
	}

	@Override
	public final void paint(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

		if (expanded) {
			g.drawImage(boxImage, boxX, boxY, 0);
			// closePressed selects the pressed image; pointer up and move set it while over the
			// close button.
			if (closePressed) {
				// A quarter of the button width hangs past the right edge and half its height
				// above the top. Example: width 40 gives x = boxX + boxWidth - 30. closeX and
				// closeY must use the same formula.
				g.drawImage(closeClicked, boxX + boxWidth - (closeButtonW - (closeButtonW >> 2)), boxY - (closeButtonH >> 1),
						0);
			} else {
				g.drawImage(closeDefault, boxX + boxWidth - (closeButtonW - (closeButtonW >> 2)), boxY - (closeButtonH >> 1),
						0);
			}

		} else {
			// The collapsed form draws the main menu background, words and box image.
			g.drawImage(MainMenuView.backgroundImage, screenWidth >> 1, screenHeight >> 1, 3);

			g.drawImage(MainMenuView.wordsImage, MainMenuView.wordsX, MainMenuView.wordsY, 3);
			g.drawImage(MainMenuView.boxImage, boxX, boxY, 0);
		}

		if (message != null) {
			int counterY = boxY + 16;

			g.setColor(0);
			int counterX = boxX + (boxWidth >> 1);
			for (int j = 0; j < lines.length; j++) {
				g.drawString(lines[j], counterX, counterY, 17);
				counterY += UiHelper.font.getLineHeight();
			}
		}

		if (softLeftString != null) {
			// The highlight follows musicState: left label when music is on, right when off; the
			// highlighted label is white, the other black.
			if (musicState == 0) {
				g.drawImage(rectView, leftButtonX, buttonY, 36);
				g.setColor(0xffffffff);
			} else {
				g.setColor(0);
			}
			g.drawString(softLeftString, softLeftX, startY, 36);
		}

		if (softRightString != null) {
			if (musicState == 1) {
				g.drawImage(rectView, rightButtonX, buttonY, 40);
				g.setColor(0xffffffff);
			} else {
				g.setColor(0);
			}
			g.drawString(softRightString, softRightX, startY, 40);
		}

	}

	@Override
	public final void update() {

		// Slot 2 turns music on and slot 3 turns it off, only on a change, so repeated presses do
		// not restart playback.
		if (KeyState.isLeftPressed()) {
			if (musicState == 1) {
				musicState = 0;
				SoundManager.playMusic("/mid/music.mid", -1);
			}
		} else if (KeyState.isRightPressed()) {
			if (musicState == 0) {
				musicState = 1;
				SoundManager.pauseMusic();
			}
		}

		// Either soft key pauses the owner and collapses the dialog.
		if (KeyState.isSoftLeftPressed() || KeyState.isSoftRightPressed()) {
			this.owner.popScreen();
			expanded = false;
		}
	}

	private boolean closePressed;

	@Override
	public final boolean onPointerDown(int x, int y, int pressure) {
		// Clears earlier presses so they do not carry into this touch.
		KeyState.reset();

		if (expanded && x > closeX && x < closeX + closeButtonW && y > closeY && y < closeY + closeButtonH) {
			KeyState.press(-7);
		}
		return true;
	}

	/**
	 * Return the code of the pressed soft key if one is set, else the default code.
	 */
	@Override
	public final short getCode() {
		// Only a positive code overrides; zero or negative falls back to the default code.
		if (KeyState.isSoftLeftPressed()) {
			if ((commandPositive > 0)) {
				return commandPositive;
			}
		} else if (KeyState.isSoftRightPressed()) {
			if ((commandNegative > 0)) {
				return commandNegative;
			}
		}
		return super.getCode();
	}

	@Override
	public final boolean onPointerUp(int x, int y, int pressure) {
		// Soft key areas use exclusive edges from contains.
		if (UiHelper.contains(leftHitX, hitY, buttonW, buttonH, x, y)) {
			KeyState.press(-3);
		} else if (UiHelper.contains(rightHitX, hitY, buttonW, buttonH, x, y)) {
			KeyState.press(-4);
		}

		// closePressed follows whether the pointer is over the close button; when collapsed, the
		// bottom-right menu area acts instead.
		if (expanded) {
			if (x > closeX && x < closeX + closeButtonW && y > closeY && y < closeY + closeButtonH) {
				closePressed = true;
			} else {
				closePressed = false;
			}
		} else {
			if (!expanded && UiHelper.inMenuArea(false, x, y)) {
				KeyState.press(-7);
			}
		}
		return true;
	}

	@Override
	public final boolean onPointerMove(int x, int y, int pressure) {
		// Reset, then evaluate again, so the pressed key follows the pointer.
		KeyState.reset();
		if (UiHelper.contains(leftHitX, hitY, buttonW, buttonH, x, y)) {
			KeyState.press(-3);
		} else if (UiHelper.contains(rightHitX, hitY, buttonW, buttonH, x, y)) {
			KeyState.press(-4);
		}

		if (expanded) {
			if (x > closeX && x < closeX + closeButtonW && y > closeY && y < closeY + closeButtonH) {
				closePressed = true;
			} else {
				closePressed = false;
			}
		} else if (!expanded && UiHelper.inMenuArea(false, x, y)) {
			KeyState.press(-7);
		}
		return true;
	}

	public MessageBox(int style, String msg, String comPositive, String comNegative, int commandPositive,
			int commandNegative) {
		message = msg;
		softLeftString = comPositive;
		softRightString = comNegative;
		this.commandPositive = (short) commandPositive;
		this.commandNegative = (short) commandNegative;
		boxImage = UiHelper.loadImage("/mid/uibox04.png");

		closeDefault = UiHelper.loadImage("/mid/close_default.png");
		closeClicked = UiHelper.loadImage("/mid/close_clicked.png");
		// The close image must load; its size sets the close touch area.
		closeButtonW = closeDefault.bitmap.getWidth();
		closeButtonH = closeDefault.bitmap.getHeight();

		rectView = UiHelper.loadImage("/mid/itemBg.png");

		// Box width depends on the dialog type.
		if (style == 10) {
			boxWidth = boxImage.bitmap.getWidth();
			boxX = (((screenWidth - boxWidth) >> 1));
		} else if (style == 18) {
			boxWidth = MainMenuView.boxImage.bitmap.getWidth();
			boxX = (((screenWidth - boxWidth) >> 1));
		} else {
			boxWidth = screenWidth;
		}

		if (message != null) {
			// Leaves 6 pixels of the box width as margin.
			lines = UiHelper.wrapText(msg, boxWidth - 6);
		}

		// Calculating dialog box height.
		if (style == 10) {
			contentHeight += boxImage.bitmap.getHeight();
		} else if (style == 18) {
			contentHeight += MainMenuView.boxImage.bitmap.getHeight();
		} else {
			contentHeight += (UiHelper.font.getLineHeight() + 6);
		}

		// Vertical position of the box.
		if (style == 10) {
			// Type 10 puts the top at a quarter of the screen, type 18 at half (481 gives 241),
			// others dock the box to the bottom.
			boxY = (screenHeight >> 2);
		} else if (style == 18) {
			boxY = screenHeight - (screenHeight >> 1);
		} else {
			boxY = screenHeight - contentHeight;
		}

		// Labels sit 1/16 of the box width in from each side plus 18 or 19 pixels. Example: width
		// 320 puts the left label at boxX + 38.
		softLeftX = (boxX + (boxWidth >> 4)) + 18;

		leftButtonX = ((boxX + (boxWidth >> 4)));

		softRightX = boxX + boxWidth - (boxWidth >> 4) - 19;

		rightButtonX = boxX + boxWidth - (boxWidth >> 4);

		// Label baseline at three quarters of contentHeight, e.g. 200 gives boxY + 150; the
		// highlight sits 4 pixels lower.
		startY = boxY + contentHeight - (contentHeight >> 2);

		buttonY = boxY + contentHeight - (contentHeight >> 2) + 4;

		// Touch areas of the soft keys.
		leftHitX = leftButtonX;
		// The right touch area ends at rightButtonX and reaches left by the highlight width.
		rightHitX = rightButtonX - rectView.bitmap.getWidth();
		// Touch areas start a third of the way down this dialog's own box image and cover the
		// rest, whatever the type.
		hitY = boxY + boxImage.bitmap.getHeight() / 3;

		buttonW = rectView.bitmap.getWidth();
		buttonH = boxImage.bitmap.getHeight() - boxImage.bitmap.getHeight() / 3;

		// Must match where paint draws the close button.
		closeX = boxX + boxWidth - (closeButtonW - (closeButtonW >> 2));
		closeY = boxY - (closeButtonH >> 1);
	}

}
