/*
 * Runs the level picker. The constructor loads the frame images and works out where the stage-name
 * box, the description box and the character sit. After that, update and paint run as a two-state
 * machine held in the static state field. In state 0 a tile-shrinking opening plays and no arrows
 * are drawn. In state 1 the keys move between unlocked levels, scroll the wrapped description,
 * start the chosen level or go back to the main menu. The touch handlers do not act directly: they
 * press codes in KeyState or move the drag reference, and the next update reads them. Level
 * numbers start at 1, while the per-level arrays are indexed from 0.
 */
package unnamed;

public final class LevelSelectScreen extends Component implements ScreenVisitor
{

	private TextLineList descriptionText;
	/**
	 * Public and static. The soft-right branch of update clears it after switching to the main
	 * menu.
	 */
	public static boolean confirmPending;
	private int currentLevel;
	/**
	 * Filled when a level is started: [0] is the chosen level and [1]..[3] are its values from
	 * timeLimitMinutes, levelParamB and rescueTargets. A non-zero [0] makes the next picker open on
	 * that level.
	 */
	public static int[] levelStats = new int[4];
	/**
	 * Entry i tells whether level i + 1 may be chosen. The right key and the right arrow test
	 * unlocked[currentLevel], which is the entry of the level after the current one. With the
	 * initial values only level 1 can be chosen.
	 */
	public static boolean[] unlocked = { true, false, false, false, false };
	/**
	 * Per-level values, indexed by currentLevel - 1. When a level starts, update copies that
	 * level's entries into levelStats[1]..[3].
	 */
	private int timeLimitMinutes[] = { 3, 3, 3, 3, 3 };
	private int levelParamB[] = { 1, 1, 1, 1, 1 };
	private int rescueTargets[] = { 5, 5, 5, 5, 5 };
	private String levelDescriptions[] = {
			"Blocks are the main part of this city. "
					+ "Although most of the refugees have been transferred to "
					+ "a safe place with the help of the rescue team, there are still "
					+ "some refugees trapped inside the city. Your task is to find and "
					+ "rescue them. Besides, this place is going to be submerged in "
					+ "disaster, so you should be quickly. You will come up with a lot "
					+ "of difficulties. Don’t forget to take the survive handbook with you, "
					+ "read it carefully, or you will not able to leave alive.",

			"Seashore is the most beautiful landscape of this city, however, "
					+ "it can not survive the disaster. Rescue the refugees there! "
					+ "Beware of the cyclones.",

			"This is the dock of the city, a lot of cargo ships docked here. "
					+ "It is said that an earthquake would happen here. Please quickly help "
					+ "the refugees out of here.",

			"These abandoned streets were buildings of the industrial area. "
					+ "It is full of heat energy underneath and may explode soon, so please "
					+ "help the refugees out of here.",

			"Most refugees of the city have already left, but somebody said that there "
					+ "are still survivors in the storehouse. Be careful of the things that are "
					+ "easy to burn and explode." };
	private int scrollX;
	private int scrollY;
	/**
	 * 0 while the opening transition runs and 1 once the picker takes input. The constructor sets
	 * it back to 0, so every new picker replays the transition.
	 */
	public static int state;
	/**
	 * Counts paint calls in state 1 to blink the scroll hints. See the blink test in paint for its
	 * cycle.
	 */
	private int blinkTick;
	/**
	 * Index of the first description line shown. It stays in 0 .. descriptionLineCount -
	 * visibleLineCount and is reset to 0 whenever the level changes.
	 */
	private int textScroll = 0;
	private int visibleLineCount = 6;
	/**
	 * Set by a left or right key press and cleared by the next paint that draws that arrow, so the
	 * arrow shows white for one frame.
	 */
	private boolean leftArrowFlash = false;
	private boolean rightArrowFlash = false;
	/**
	 * Y reference for drag scrolling. Pointer down sets it to -1, a pointer up inside the
	 * description box sets it to the touch y, and it moves each time a drag scrolls a line.
	 */
	private int lastTouchY;
	private String resolutionSuffix;
	private AssetBitmap background;
	private AssetBitmap roleImage;
	private int roleWidth;
	private int roleHeight;
	private AssetBitmap boxLeftImage;
	private int boxLeftWidth;
	private int boxLeftHeight;
	private AssetBitmap boxRightImage;
	private int boxRightWidth;
	private int boxRightHeight;
	private int boxLeftX;
	private int boxY;
	private AssetBitmap stageNameImage;
	private int stageNameWidth;
	private int stageNameHeight;
	private int stageNameX;
	private int stageNameY;
	private int tileWidth;
	private int tileHeight;
	private int boxRightX;
	private int boxRightY;
	private int descriptionLineCount;
	private int arrowInset;
	private int leftArrowX;
	private int rightArrowX;
	private int arrowY;

	public LevelSelectScreen()
	{

		// Picks the background image by screen width. Widths 320 and 480 get their own files, 800
		// gets 320x533, and 854 and every other width share 320x569.
		switch (screenWidth)
		{

			case 320:
			{
				resolutionSuffix = "240x320";
				break;
			}

			case 480:
			{
				resolutionSuffix = "320x480";
				break;
			}

			case 800:
			{
				resolutionSuffix = "320x533";
				break;
			}

			case 854:
			{
				resolutionSuffix = "320x569";
				break;
			}

			default:
			{
				resolutionSuffix = "320x569";
				break;
			}
		}
		this.background = UiHelper.loadImage("/mid/beginBG_" + resolutionSuffix
				+ ".png");
		this.roleImage = UiHelper.loadImage("/mid/role01.png");
		this.roleWidth = roleImage.bitmap.getWidth();
		this.roleHeight = roleImage.bitmap.getHeight();
		this.boxLeftImage = UiHelper.loadImage("/mid/uibox02.png");
		this.boxLeftWidth = boxLeftImage.bitmap.getWidth();
		this.boxLeftHeight = boxLeftImage.bitmap.getHeight();
		this.boxRightImage = UiHelper.loadImage("/mid/uibox03.png");
		this.boxRightWidth = boxRightImage.bitmap.getWidth();
		this.boxRightHeight = boxRightImage.bitmap.getHeight();
		// Places the stage-name box using half the width left over after the character and the
		// box. With screenWidth 480, roleWidth 160 and boxLeftWidth 280 the spare is 40, so
		// boxLeftX = 480 - 280 - 20 = 180 and the box ends 20 pixels from the right edge. In Java
		// '-' binds tighter than '>>', so the whole difference is halved.
		this.boxLeftX = screenWidth - this.boxLeftWidth
				- (screenWidth - this.roleWidth - this.boxLeftWidth >> 1);
		// Centres the two boxes as one stack by splitting the vertical spare evenly above and
		// below. With screenHeight 480, boxLeftHeight 80 and boxRightHeight 300 the margin is 50,
		// so boxY is 50.
		this.boxY = screenHeight - this.boxRightHeight - this.boxLeftHeight >> 1;
		this.stageNameImage = UiHelper.loadImage("/mid/stageName_en.png");
		this.stageNameWidth = this.stageNameImage.bitmap.getWidth();
		this.stageNameHeight = this.stageNameImage.bitmap.getHeight();
		// The stage-name image holds two columns and three rows of names. This centres one slice,
		// half the image wide and a third of it high, inside the stage-name box.
		this.stageNameX = screenWidth - this.boxLeftWidth
				- (screenWidth - this.roleWidth - this.boxLeftWidth >> 1)
				+ (this.boxLeftWidth - (this.stageNameWidth >> 1) >> 1);
		this.stageNameY = (screenHeight - this.boxRightHeight - this.boxLeftHeight >> 1)
				+ (this.boxLeftHeight - this.stageNameHeight / 3 >> 1);
		this.tileWidth = 48;
		this.tileHeight = 48;
		confirmPending = false;
		state = 0;

		// levelStats[0] is only written when a level is started, so a picker opened after playing
		// reopens on that level. Before any level has started, it opens on level 1.
		if (levelStats[0] != 0)
		{
			currentLevel = levelStats[0];
		}
		else
		{
			currentLevel = 1;
		}
		// Puts the description box directly under the stage-name box. With the numbers above,
		// boxRightY = 480 - 300 - 50 = 130, which equals boxY + boxLeftHeight.
		this.boxRightX = screenWidth - this.boxRightWidth
				- (screenWidth - this.roleWidth - this.boxRightWidth >> 1);
		this.boxRightY = screenHeight - this.boxRightHeight
				- (screenHeight - this.boxRightHeight - this.boxLeftHeight >> 1);
		UiHelper.font.getLineHeight();
		// The arrows sit one eighth of the box width in from each side, at the box's vertical
		// middle.
		this.arrowInset = this.boxLeftWidth >> 3;
		this.leftArrowX = this.boxLeftX + this.arrowInset;
		this.rightArrowX = this.boxLeftX + this.boxLeftWidth - this.arrowInset;
		this.arrowY = this.boxY + (this.boxLeftHeight >> 1);
	}

	@Override
	public final void update()
	{
		// Re-wraps the current level's text every frame to the box width less 60. That leaves a
		// 30-pixel margin on each side, matching the x of boxRightX + 30 that paint draws at.
		// currentLevel must stay in 1..5 to index the array.
		this.descriptionText = UiHelper.splitLines(
				this.levelDescriptions[this.currentLevel - 1],
				this.boxRightWidth - 60);
		this.descriptionLineCount = this.descriptionText.size;

		switch (state)
		{
			case 0:
			{
				// opening transition: the covering tiles shrink until they vanish
				this.scrollX++;
				this.scrollY++;
				this.tileWidth -= 3;
				this.tileHeight -= 3;
				// Each update takes 3 pixels off the 48-pixel tiles and slides them 1 pixel, so
				// the size reaches 0 after 16 updates. The fields are then reset to their start
				// values for any later replay.
				if (this.tileWidth > 0 && this.tileHeight > 0) break;
				state = 1;
				this.scrollX = 0;
				this.scrollY = 0;
				this.tileWidth = 48;
				this.tileHeight = 48;
				break;
			}

			case 1:
			{
				// Only one key is handled per update, in this order: start, left, right, down, up,
				// back. Starting copies the level into GameScene's statics and into levelStats,
				// which the next picker reads.
				if (KeyState.isFirePressed() || KeyState.isSoftLeftPressed())
				{
					GameScene.stage = this.currentLevel;
					GameScene.wave = 1;
					GameScene.itemCountA = 1;
					GameScene.itemCountB = 1;
					LevelSelectScreen.levelStats[0] = this.currentLevel;
					LevelSelectScreen.levelStats[1] = this.timeLimitMinutes[this.currentLevel - 1];
					LevelSelectScreen.levelStats[2] = this.levelParamB[this.currentLevel - 1];
					LevelSelectScreen.levelStats[3] = this.rescueTargets[this.currentLevel - 1];
					owner.setScreen(new GameScene());
					background = null;
					break;
				}

				if (KeyState.isLeftPressed())
				{
					this.leftArrowFlash = true;
					this.textScroll = 0;
					this.currentLevel--;
					// Level 1 is the floor. Pressing left there keeps the level but still sets the
					// flash flag.
					if (this.currentLevel <= 0)
					{
						this.currentLevel = 1;
					}
					break;
				}

				if (KeyState.isRightPressed())
				{
					this.rightArrowFlash = true;
					// Moves right only when the next level's entry in unlocked is set, which is
					// the same test paint uses to show the right arrow. The flash flag is set even
					// when the move is refused.
					if (this.currentLevel < unlocked.length
							&& unlocked[this.currentLevel])
					{
						this.textScroll = 0;
						this.currentLevel++;
						if (this.currentLevel > unlocked.length)
						{
							this.currentLevel = unlocked.length;
						}
						break;
					}
					break;
				}

				if (KeyState.isDownPressed())
				{
					// textScroll stays in 0 .. descriptionLineCount - visibleLineCount. With 6 or
					// fewer lines it never moves.
					if (this.textScroll + this.visibleLineCount < this.descriptionLineCount)
					{
						this.textScroll++;
					}
					break;
				}

				if (KeyState.isUpPressed())
				{
					if (this.textScroll > 0)
					{
						this.textScroll--;
					}
					break;
				}

				// Any other input leaves the picker unchanged. Soft right returns to the main menu
				// and clears confirmPending if it was set.
				if (!KeyState.isSoftRightPressed())
				{
					break;
				}

				if (confirmPending)
				{
					owner.setScreen(new MainMenuView());
					confirmPending = false;
					break;
				}

				owner.setScreen(new MainMenuView());
				break;
			}
		}
	}

	@Override
	public final void paint(Graphics graphics)
	{
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		this.setPosition(0, 1);

		switch (state)
		{
			case 0:
			{
				// State 0 draws the same scene as state 1 but without arrows or scroll hints, and
				// the tiles drawn last cover it.
				graphics.drawImage(this.background, screenWidth >> 1,
						screenHeight >> 1, 3);
				graphics.drawImage(
						this.boxLeftImage,
						screenWidth - this.boxLeftWidth
								- (screenWidth - this.roleWidth - this.boxLeftWidth >> 1),
						screenHeight - this.boxRightHeight - this.boxLeftHeight >> 1,
						0);
				graphics.drawImage(
						this.boxRightImage,
						screenWidth - this.boxRightWidth
								- (screenWidth - this.roleWidth - this.boxRightWidth >> 1),
						screenHeight
								- this.boxRightHeight
								- (screenHeight - this.boxRightHeight - this.boxLeftHeight >> 1),
						0);
				graphics.drawImage(this.roleImage, screenWidth
						- this.roleWidth - this.boxRightWidth >> 1,
						screenHeight - this.roleHeight >> 1, 0);
				int halfWidth = this.stageNameWidth >> 1;
				int sliceHeight = this.stageNameHeight / 3;
				// Slice choice: levels 1-3 take rows 0-2 of the left column, level 4 takes row 0
				// of the right column, and level 5 takes the last row of the right column.
				if (this.currentLevel < 4)
				{
					UiHelper.drawImage(graphics, this.stageNameImage, 0,
							(this.currentLevel - 1) * sliceHeight, halfWidth,
							sliceHeight, 0, this.stageNameX, this.stageNameY);
				}
				else if (this.currentLevel > 4)
				{
					UiHelper.drawImage(graphics, this.stageNameImage,
							halfWidth, this.stageNameHeight - sliceHeight,
							halfWidth, sliceHeight, 0, this.stageNameX,
							this.stageNameY);
				}
				else
				{
					UiHelper.drawImage(graphics, this.stageNameImage,
							halfWidth, (this.currentLevel - 1 - 3)
									* sliceHeight, halfWidth, sliceHeight, 0,
							this.stageNameX, this.stageNameY);
				}
				int textY = this.boxRightY + 18;
				graphics.setColor(0);
				// drawList gets a y one line height below boxRightY + 18 and shows
				// visibleLineCount lines, starting at textScroll.
				int textBottom = textY + UiHelper.font.getLineHeight();
				if (this.descriptionText != null)
				{
					UiHelper.drawList(this.descriptionText, graphics,
							this.textScroll, this.visibleLineCount,
							this.boxRightX + 30, textBottom);
				}
				graphics.setColor(0);
				// Tiles lie on a fixed 48-pixel pitch, offset by scrollX and scrollY. As update
				// shrinks them by 3 pixels a frame, the gaps between them grow from nothing to the
				// full pitch and uncover the scene.
				for (int col = 0; col < screenWidth / this.tileWidth + 1; ++col)
				{
					for (int row = 0; row < screenHeight / this.tileHeight + 1; ++row)
					{
						graphics.fillRect(col * 48 + this.scrollX, row * 48
								+ this.scrollY, this.tileWidth, this.tileHeight);
					}
				}
				break;
			}
			case 1:
			{
				graphics.drawImage(this.background, screenWidth >> 1,
						screenHeight >> 1, 3);
				graphics.drawImage(this.boxLeftImage, this.boxLeftX,
						this.boxY, 0);
				graphics.drawImage(
						this.boxRightImage,
						screenWidth - this.boxRightWidth
								- (screenWidth - this.roleWidth - this.boxRightWidth >> 1),
						screenHeight
								- this.boxRightHeight
								- (screenHeight - this.boxRightHeight - this.boxLeftHeight >> 1),
						0);
				graphics.drawImage(this.roleImage, screenWidth
						- this.roleWidth - this.boxRightWidth >> 1,
						screenHeight - this.roleHeight >> 1, 0);
				int halfWidth = this.stageNameWidth >> 1;
				int sliceHeight = this.stageNameHeight / 3;
				// Same slice choice as in state 0.
				if (this.currentLevel < 4)
				{
					UiHelper.drawImage(graphics, this.stageNameImage, 0,
							(this.currentLevel - 1) * sliceHeight, halfWidth,
							sliceHeight, 0, this.stageNameX, this.stageNameY);
				}
				else if (this.currentLevel > 4)
				{
					UiHelper.drawImage(graphics, this.stageNameImage,
							halfWidth, this.stageNameHeight - sliceHeight,
							halfWidth, sliceHeight, 0, this.stageNameX,
							this.stageNameY);
				}
				else
				{
					UiHelper.drawImage(graphics, this.stageNameImage,
							halfWidth, (this.currentLevel - 1 - 3)
									* sliceHeight, halfWidth, sliceHeight, 0,
							this.stageNameX, this.stageNameY);
				}
				// The left arrow is hidden on level 1, matching the clamp in update. A pending
				// flash turns it white for this frame and is then cleared.
				if (this.currentLevel != 1)
				{
					graphics.setColor(0xFF687560);
					if (this.leftArrowFlash)
					{
						graphics.setColor(0xFFFFFFFF);
						this.leftArrowFlash = false;
					}
					graphics.drawTriangle(this.leftArrowX, this.arrowY,
							this.leftArrowX + 8, this.arrowY - 8,
							this.leftArrowX + 8, this.arrowY + 8);
				}
				// Shown on the same test that lets the right key advance.
				if (this.currentLevel < unlocked.length
						&& unlocked[this.currentLevel])
				{
					graphics.setColor(0xFF687560);
					if (this.rightArrowFlash)
					{
						graphics.setColor(0xFFFFFFFF);
						this.rightArrowFlash = false;
					}
					graphics.drawTriangle(this.rightArrowX, this.arrowY,
							this.rightArrowX - 8, this.arrowY - 8,
							this.rightArrowX - 8, this.arrowY + 8);
				}
				int textY = this.boxRightY + 18;
				graphics.setColor(0);
				int textBottom = textY + UiHelper.font.getLineHeight();
				if (this.descriptionText != null)
				{
					UiHelper.drawList(this.descriptionText, graphics,
							this.textScroll, this.visibleLineCount,
							this.boxRightX + 30, textBottom);
					// blinkTick runs from 0 to 13: the post-increment below lifts 13 to 14, which
					// is then set to 0. Hints show while tick % 6 < 3, that is on ticks 0-2, 6-8
					// and 12-13. The down hint means lines remain below, and the up hint means
					// textScroll is past the first line.
					if (this.blinkTick % 6 < 3)
					{
						int centerX = (this.boxRightWidth >> 1) + this.boxRightX;
						if (this.textScroll + this.visibleLineCount < this.descriptionLineCount)
						{
							graphics.setColor(0x00FF0000);
							int bottomArrowY = this.boxRightY + this.boxRightHeight
									- 24;
							graphics.drawTriangle(centerX, bottomArrowY,
									centerX - 6, bottomArrowY - 6, centerX + 6,
									bottomArrowY - 6);
						}
						int topCenterX = (this.boxRightWidth >> 1) + this.boxRightX;
						if (this.textScroll > 0)
						{
							graphics.setColor(0x00FF0000);
							int topArrowY = this.boxRightY + 24;
							graphics.drawTriangle(centerX, topArrowY,
									topCenterX - 7, topArrowY + 7,
									topCenterX + 7, topArrowY + 7);
						}
					}
					if (this.blinkTick++ > 12)
					{
						this.blinkTick = 0;
					}
				}
				break;
			}
		}
	}

	@Override
	public final boolean onPointerDown(int pointerX, int pointerY, int pointerId)
	{
		KeyState.reset();
		// Clears earlier key presses, then splits the stage-name box into a left half and a right
		// half that press two different codes for update to read. A touch anywhere else presses
		// nothing.
		if (pointerX > this.boxLeftX
				&& pointerX < this.boxLeftX + (this.boxLeftWidth >> 1)
				&& pointerY > this.boxY
				&& pointerY < this.boxY + this.boxLeftHeight)
		{
			KeyState.press(-3);
		}
		else if (pointerX > this.boxLeftX + (this.boxLeftWidth >> 1)
				&& pointerX < this.boxLeftX + this.boxLeftWidth
				&& pointerY > this.boxY
				&& pointerY < this.boxY + this.boxLeftHeight)
		{
			KeyState.press(-4);
		}
		// A new touch drops the drag reference. Only a pointer up inside the description box sets
		// it again.
		this.lastTouchY = -1;
		return true;
	}

	@Override
	public final boolean onPointerUp(int pointerX, int pointerY, int pointerId)
	{
		// The menu area tested with true presses -5 and -6 together; otherwise the area tested
		// with false presses -7. update reads these on its next call.
		if (UiHelper.inMenuArea(true, pointerX, pointerY))
		{
			KeyState.press(-5);
			KeyState.press(-6);
		}
		else if (UiHelper.inMenuArea(false, pointerX, pointerY))
		{
			KeyState.press(-7);
		}
		if (pointerX > this.boxRightX
				&& pointerX < this.boxRightX + this.boxRightWidth
				&& pointerY > this.boxRightY
				&& pointerY < this.boxRightY + this.boxRightHeight)
		{
			this.lastTouchY = pointerY;
		}
		return true;
	}

	@Override
	public final boolean onPointerMove(int pointerX, int pointerY, int pointerId)
	{
		KeyState.reset();
		if (pointerX > this.boxRightX
				&& pointerX < this.boxRightX + this.boxRightWidth
				&& pointerY > this.boxRightY
				&& pointerY < this.boxRightY + this.boxRightHeight)
		{
			// Each move of more than one line height from lastTouchY scrolls one line and moves
			// the reference, so a long drag scrolls several lines. With line height 24 and
			// lastTouchY 300, moving to 270 gives 30 > 24, so dragging upward shows later lines
			// and the reference becomes 270.
			if (this.lastTouchY - pointerY > UiHelper.font.getLineHeight())
			{
				this.lastTouchY = pointerY;
				if (this.textScroll + this.visibleLineCount < this.descriptionLineCount)
				{
					this.textScroll++;
				}
			}
			else if (pointerY - this.lastTouchY > UiHelper.font.getLineHeight())
			{
				this.lastTouchY = pointerY;
				if (this.textScroll > 0)
				{
					this.textScroll--;
				}
			}
		}
		return true;
	}

	@Override
	public final void visit(Component component)
	{
	}
}
