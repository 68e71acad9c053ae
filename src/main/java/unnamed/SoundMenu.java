/*
 * Start screen that chooses whether music plays. Soft left sets musicState to 0 and starts the
 * music, while soft right or fire sets it to 1 without starting anything, and either choice moves
 * to MainMenuView. The two halves of one icon strip are drawn in the bottom corners. Releasing the
 * pointer in those corners is turned into key presses that update reads on the next frame.
 */
package unnamed;

/**
 * Screen asking whether to enable sounds.
 * 
 */
public final class SoundMenu extends Component {

	/**
	 * Icon strip holding both choices side by side.
	 */
	private AssetBitmap icon;

	/**
	 * Width of one half of the icon strip.
	 */
	private int iconWidth;

	private int iconHeight;

	@Override
	public final void update() {
		if (KeyState.isSoftLeftPressed()) {
			owner.setScreen(new MainMenuView());
			MessageBox.musicState = 0;

			// The state must be 0 before this call, since playMusic returns without starting
			// anything while musicState is 1.
			SoundManager.playMusic("/mid/music.mid", -1);
		} else if (KeyState.isSoftRightPressed() || KeyState.isFirePressed()) {
			owner.setScreen(new MainMenuView());
			MessageBox.musicState = 1;
		}
	}

	@Override
	public final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0xF0E0A8);
		g.drawString("Enable sounds?", screenWidth >> 1, (screenHeight - UiHelper.font.getLineHeight()) >> 1,
				17);
		UiHelper.drawImage(g, icon, 0, 0, iconWidth, iconHeight, 0, 0, screenHeight - iconHeight);
		UiHelper.drawImage(g, icon, iconWidth, 0, iconWidth, iconHeight, 0, screenWidth - iconWidth, screenHeight - iconHeight);

	}

	public SoundMenu(GameThread thread) {
		super(thread);

		screenWidth = thread.getWidth();
		screenHeight = thread.getHeight();

		icon = UiHelper.loadImage("/mid/music.png");
		// The strip holds both icons side by side, so each icon is half the bitmap width.
		iconWidth = icon.bitmap.getWidth() >> 1;

		iconHeight = icon.bitmap.getHeight();
	}

	@Override
	public final boolean onPointerDown(int x, int y, int id) {
		KeyState.reset();
		return true;
	}

	@Override
	public final boolean onPointerUp(int x, int y, int id) {
		if (UiHelper.inMenuArea(true, x, y)) {
			KeyState.press(-6);
		} else if (UiHelper.inMenuArea(false, x, y)) {
			KeyState.press(-5);
			KeyState.press(-7);
		}
		return true;
	}

}
