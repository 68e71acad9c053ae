/*
 * Shows a paged move guide. Each of the ten pages pairs a name from actionNames, a sprite clip
 * found by the matching actionNamesZh entry in the animation set r_01, and a tip from actionTips
 * that scrolls leftward as a ticker. The static tutorialOpen flag chooses between an overlay,
 * which draws only the panel and a close button, and a full-screen view with the menu background,
 * both boxes, the character and a sign. The constructor lays out the panel for the given layout
 * and wraps texts[0] into lines kept in textLines. The line count sizes the panel and bounds drag
 * scrolling. Keys and touches, turned into KeyState codes, change the page or close the screen.
 */
package unnamed;

public final class TutorialScreen extends Component
{

	public static boolean tutorialOpen = false;
	private String title;
	private AssetBitmap signImage;
	private AssetBitmap roleImage;
	private int roleWidth;
	private int roleHeight;
	private AssetBitmap boxImage;
	private int boxWidth;
	private int boxHeight;
	private AssetBitmap boxRightImage;
	private int boxRightWidth;
	private int boxRightHeight;
	private int panelWidth;
	private int panelX;
	private int panelY;
	private AssetBitmap closeImage;
	private AssetBitmap closeClickedImage;
	private int closeWidth;
	private int closeHeight;
	private int closeX;
	private int closeY;
	/**
	 * Set while a touch in the overlay rests on the close button, so paint draws the pressed
	 * image.
	 */
	private boolean closeHovered;
	private StringTable textLines;
	private int lineCount;
	private int visibleRows;
	private int contentHeight;
	private int titleY;
	private int dragStartY;
	private int arrowInset;
	private SpriteAnimation guideAnimation;
	private TextLineList animationSet;
	private int animY;
	private int scrollIndex;
	private byte frameTick;
	private int pageIndex;
	private int leftArrowX;
	private int rightArrowX;
	private int arrowY;
	/**
	 * X of the tip ticker. It starts at the panel's right edge less 8 and moves 2 pixels left per
	 * update.
	 */
	private int tipX;
	/**
	 * Names used for the animation lookup. Its length of 10 sets the page count, which update and
	 * paint both bound against.
	 */
	private String actionNamesZh[] = { "跳跃", "侧滑", "着陆", "鱼跃前扑01", "攀爬向上", "滑动向下", "攀援", "下墙", "踹墙转向",
			"前空翻" };
	private String actionNames[] = { "Jump", "Sideslip", "Land", "Dive forward", "Climb up",
			"Slip downstairs", "Climb and hold", "Get down the wall",
			"Kick the wall and turn", "Jump and roll over" };
	private String actionTips[] = { "↑ : jump", "↓ : sideslip",
			"Fall onto the ground to land",
			"Press Fire key to jump forward",
			"While on the ladder, press up key to climb",
			"While on the ladder, press down key to get down",
			"Press up key to climb up an object",
			"Press down key to jump down a building",
			"When jump to a wall, press the opposite key to kick and turn",
			"When jump, press the corresponding key to roll over" };
	private boolean leftHintFlash;
	private boolean rightHintFlash;

	public TutorialScreen(int layout, String title, String[] texts, int extra)
	{
		this.leftHintFlash = false;
		this.rightHintFlash = false;
		this.pageIndex = 0;
		this.title = title;
		this.signImage = UiHelper.loadImage("/mid/sign01.png");
		this.roleImage = UiHelper.loadImage("/mid/role01.png");
		this.roleWidth = this.roleImage.bitmap.getWidth();
		this.roleHeight = this.roleImage.bitmap.getHeight();
		this.boxImage = UiHelper.loadImage("/mid/uibox02.png");
		this.boxWidth = this.boxImage.bitmap.getWidth();
		this.boxHeight = this.boxImage.bitmap.getHeight();
		this.boxRightImage = UiHelper.loadImage("/mid/uibox03.png");
		this.boxRightWidth = this.boxRightImage.bitmap.getWidth();
		this.boxRightHeight = this.boxRightImage.bitmap.getHeight();
		this.closeImage = UiHelper.loadImage("/mid/close_default.png");
		this.closeClickedImage = UiHelper.loadImage("/mid/close_clicked.png");
		this.closeWidth = this.closeImage.bitmap.getWidth();
		this.closeHeight = this.closeImage.bitmap.getHeight();

		// Layout 10 centres the panel, and layout 18 places it where the level picker puts its
		// description box. Any other value spans the whole width and leaves panelX at 0.
		if (layout == 10)
		{
			this.arrowInset = this.boxRightWidth >> 3;
			this.panelWidth = this.boxRightWidth;
			this.panelX = screenWidth - this.panelWidth >> 1;
		}
		else if (layout == 18)
		{
			this.arrowInset = this.boxRightWidth >> 3;
			this.panelWidth = this.boxRightWidth;
			this.panelX = screenWidth - this.boxRightWidth
					- (screenWidth - this.roleWidth - this.boxRightWidth >> 1);
		}
		else
		{
			this.arrowInset = this.boxRightWidth >> 3;
			this.panelWidth = screenWidth;
		}
		String text = texts[0];
		int maxLineWidth = this.panelWidth - 30;
		// Each '^' becomes a space. replace changes every occurrence, so the loop body runs at
		// most once.
		while (text.indexOf('^') >= 0)
		{
			text = text.replace('^', ' ');
		}
		// '#' plus b, g or r opens a coloured span, the next '#' closes it;
		// lines break on '\n' or when the text gets wider than the panel
		TextFont font = UiHelper.font;
		int lineWidth = 0;
		TextLineList parts = new TextLineList();
		IntList partColors = new IntList();
		TextLineList blocks = new TextLineList();
		int textLength = text.length();
		int currentColor = 0;
		int inTag = 0;
		int lineStart = 0;
		// Each finished line is added to blocks as two entries: its string parts and their
		// colours. blocks.size is therefore twice the line count.
		for (int index = 0; index < textLength; ++index)
		{
			char ch = text.charAt(index);
			if (ch == '\n')
			{
				parts.add(text.substring(lineStart, index));
				partColors.add(currentColor);
				blocks.add(parts.copyInto(new String[parts.size]));
				blocks.add(partColors.toArray());
				parts.clear();
				partColors.clear();
				lineStart = index + 1;
				lineWidth = 0;
			}
			else if (ch == '#')
			{
				// Closing '#': the span's text keeps its colour, and the text after it goes back
				// to 0.
				if (inTag != 0)
				{
					parts.add(text.substring(lineStart, index));
					partColors.add(currentColor);
					currentColor = 0;
					lineStart = index + 1;
				}
				else
				{
					// Opening '#': the letter after it picks the colour, b, g or r, and any other
					// letter keeps the current colour. Both characters are left out of the text
					// and out of its measured width.
					parts.add(text.substring(lineStart, index));
					partColors.add(currentColor);
					lineStart = index + 2;
					++index;
					char colorCode = text.charAt(index);

					if (colorCode == 'b')
					{
						currentColor = 0xFF;
					}
					else if (colorCode == 'g')
					{
						currentColor = 0xFF00;
					}
					else if (colorCode == 'r')
					{
						currentColor = 0xFF0000;
					}
				}

				if (inTag != 0)
				{
					inTag = 0;
				}
				else
				{
					inTag = 1;
				}
			}
			else
			{
				int charWidth = font.measureChar(ch);
				lineWidth += charWidth;

				// Width break: a plain character that overflows moves to the next line, and its
				// width starts that line's count. A ',', '.', '，' or '。' that overflows stays at
				// the end of the current line instead. Example: with maxLineWidth 250 and a comma
				// arriving at width 254, the line ends after the comma.
				if (lineWidth > maxLineWidth)
				{
					if (index < text.length() - 1)
					{
						char breakChar = text.charAt(index);
						if (breakChar == ',' || breakChar == '.'
								|| breakChar == '，' || breakChar == '。')
						{
							++index;
							lineWidth = 0;
						}
						else
						{
							lineWidth = charWidth;
						}
					}
					else
					{
						lineWidth = charWidth;
					}
					parts.add(text.substring(lineStart, index));
					partColors.add(currentColor);
					blocks.add(parts.copyInto(new String[parts.size]));
					blocks.add(partColors.toArray());
					parts.clear();
					partColors.clear();
					lineStart = index;
					// After punctuation the next line's first char is still to be read.
					if (lineWidth == 0)
					{
						--index;
					}
				}
			}
		}
		// Text after the last break becomes the final line. A line is added only when it has
		// parts, so a text ending in '\n' gives no empty line.
		if (lineStart < text.length())
		{
			parts.add(text.substring(lineStart));
			partColors.add(currentColor);
		}
		if (parts.size > 0)
		{
			blocks.add(parts.copyInto(new String[parts.size]));
			blocks.add(partColors.toArray());
		}
		// Pulls the pairs apart again: the even entries of blocks hold each line's parts.
		String[][] pageTexts = new String[blocks.size >> 1][];
		int[][] pageColors = new int[pageTexts.length][];
		int page = 0;
		for (int blockIndex = 0; blockIndex < blocks.size; blockIndex += 2)
		{
			pageTexts[page] = (String[]) blocks.items[blockIndex];
			pageColors[page] = (int[]) blocks.items[blockIndex + 1];
			page++;
		}
		StringTable table = new StringTable();
		table.table = pageTexts;
		this.textLines = table;
		this.lineCount = this.textLines.table.length;
		this.visibleRows = 5;
		// Five rows plus 12, 6 more when there are more lines than rows, and one more line for a
		// title. With line height 24, 8 lines and a title: 132 + 6 + 24 = 162.
		this.contentHeight = UiHelper.font.getLineHeight() * this.visibleRows + 12;
		if (this.visibleRows < this.lineCount)
		{
			this.contentHeight += 6;
		}
		if (title != null)
		{
			this.contentHeight += UiHelper.font.getLineHeight();
		}
		if (layout == 18)
		{
			// Layout 18 stacks the two boxes as the level picker does. The title sits in the
			// middle of the upper box, and the panel takes the lower box's position.
			this.titleY = (screenHeight - this.boxRightHeight - this.boxHeight >> 1)
					+ (this.boxHeight - 6 >> 1);
			this.panelY = screenHeight
					- this.boxRightHeight
					- (screenHeight - this.boxRightHeight - this.boxHeight >> 1);
		}
		else if (layout == 10)
		{
			this.panelY = (screenHeight - this.contentHeight >> 1) - 10;
		}
		else
		{
			this.panelY = screenHeight - this.contentHeight;
		}
		// The close button overhangs the panel's top right corner by a quarter of its size. With
		// closeWidth 40, closeX = panelX + panelWidth - 30, so 10 pixels lie outside the right
		// edge.
		this.closeX = this.panelX + this.panelWidth
				- (this.closeWidth - (this.closeWidth >> 2));
		this.closeY = this.panelY - (this.closeHeight >> 2);
		this.animationSet = SpriteAnimation.load("r_01");
		this.playAnimation(this.actionNamesZh[this.pageIndex]);
		this.leftArrowX = this.panelX + this.arrowInset;
		this.rightArrowX = this.panelX + this.panelWidth - this.arrowInset;
		this.arrowY = this.panelY + (this.boxRightHeight >> 1);
		this.tipX = this.panelX + this.panelWidth - 8;
	}

	private void playAnimation(String name)
	{
		// Looks up the clip by name in animationSet and prints the name to standard error when
		// none is found. flip(false) is then called on the result.
		this.guideAnimation = SpriteAnimation.findByName(this.animationSet,
				name);
		if (this.guideAnimation == null)
		{
			System.err.println(" animation is null : " + name);
		}
		this.guideAnimation.flip(false);
	}

	@Override
	public final void update()
	{
		int tipLength;

		// Right and left move one page within 0..9 and start that page's clip, and each restarts
		// the ticker at the right edge. The flash flag is set but cleared again when the move
		// lands on the last or first page, where that arrow is hidden.
		if (KeyState.isRightPressed())
		{
			this.tipX = this.panelX + this.panelWidth - 8;
			this.rightHintFlash = true;
			if (this.pageIndex == this.actionNamesZh.length - 1)
			{
				this.pageIndex = this.actionNamesZh.length - 1;
			}
			else
			{
				this.playAnimation(this.actionNamesZh[++this.pageIndex]);
			}
			if (this.pageIndex == this.actionNamesZh.length - 1)
			{
				this.rightHintFlash = false;
			}
		}
		else if (KeyState.isLeftPressed())
		{
			this.tipX = this.panelX + this.panelWidth - 8;
			this.leftHintFlash = true;
			if (this.pageIndex == 0)
			{
				this.pageIndex = 0;
			}
			else
			{
				this.playAnimation(this.actionNamesZh[--this.pageIndex]);
			}
			if (this.pageIndex == 0)
			{
				this.leftHintFlash = false;
			}
		}
		// The ticker width is estimated as line height times character count. Example: "↑ : jump"
		// has 8 characters, so with line height 24 that is 192, and tipX wraps to the right edge
		// once it falls below -92.
		this.tipX -= 2;
		tipLength = UiHelper.font.getLineHeight()
				* this.actionTips[this.pageIndex].length();

		if (this.tipX < -(tipLength - 100))
		{
			this.tipX = this.panelX + this.panelWidth - 8;
		}
		// Soft right closes the screen only when no listener is set. It pops this screen and
		// clears tutorialOpen.
		if (KeyState.isSoftRightPressed() && listener == null)
		{
			owner.popScreen();
			tutorialOpen = false;
		}
	}

	@Override
	public final void paint(Graphics graphics)
	{
		// Restores the full clip, because the previous paint ended with the clip narrowed to the
		// ticker strip.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		if (tutorialOpen)
		{
			graphics.drawImage(this.boxRightImage, this.panelX, this.panelY, 0);
			if (this.closeHovered)
			{
				graphics.drawImage(this.closeClickedImage, this.closeX,
						this.closeY, 0);
			}
			else
			{
				graphics.drawImage(this.closeImage, this.closeX, this.closeY, 0);
			}
		}
		else
		{
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			graphics.drawImage(MainMenuView.backgroundImage, screenWidth >> 1,
					screenHeight >> 1, 3);
			graphics.drawImage(
					this.boxImage,
					screenWidth - this.boxWidth
							- (screenWidth - this.roleWidth - this.boxWidth >> 1),
					screenHeight - this.boxRightHeight - this.boxHeight >> 1, 0);
			graphics.drawImage(
					this.boxRightImage,
					screenWidth
							- this.boxRightWidth
							- (screenWidth - this.roleWidth - this.boxRightWidth >> 1),
					screenHeight
							- this.boxRightHeight
							- (screenHeight - this.boxRightHeight - this.boxHeight >> 1),
					0);
			graphics.drawImage(this.roleImage, screenWidth - this.roleWidth
					- this.boxRightWidth >> 1, screenHeight - this.roleHeight >> 1, 0);
			graphics.drawImageRegion(this.signImage, this.signImage.bitmap.getWidth() >> 1,
					0, this.signImage.bitmap.getWidth() >> 1, this.signImage.bitmap.getHeight(), 0,
					screenWidth - (this.signImage.bitmap.getWidth() >> 1), screenHeight - this.signImage.bitmap.getHeight(), 0);
		}
		int textY = this.panelY + 18;
		if (tutorialOpen)
		{
			this.animY = textY + 120;
			if (this.title != null)
			{
				graphics.setColor(0);
				graphics.drawString(this.title, this.panelX
						+ (this.panelWidth >> 1), textY, 17);
				textY += graphics.textHelper.getLineHeight();
			}
			graphics.drawString(this.actionNames[this.pageIndex], this.panelX
					+ (this.panelWidth >> 1), textY, 17);
		}
		else
		{
			this.animY = this.panelY + this.boxRightHeight
					- (this.boxRightHeight >> 1) + 32;
			if (this.title != null)
			{
				graphics.setColor(0);
				graphics.drawString(this.title, this.panelX
						+ (this.panelWidth >> 1), this.titleY + 12, 33);
				graphics.textHelper.getLineHeight();
			}
			graphics.drawString(this.actionNames[this.pageIndex],
					this.panelX + (this.panelWidth >> 1), this.panelY
							+ (this.boxRightHeight >> 3), 17);
		}
		// advance is called once per paint, so the clip's pace follows the paint rate.
		this.guideAnimation.advance(true);
		this.guideAnimation.draw(this.panelX + (this.panelWidth >> 1),
				this.animY, graphics);
		// Arrows are hidden on the first and last page. A pending flash shows white for one paint
		// and is then cleared.
		if (this.pageIndex != 0)
		{
			graphics.setColor(0xFF687560);
			if (this.leftHintFlash)
			{
				graphics.setColor(0xFFFFFFFF);
				this.leftHintFlash = false;
			}
			graphics.drawTriangle(this.leftArrowX, this.arrowY,
					this.leftArrowX + 8, this.arrowY - 8, this.leftArrowX + 8,
					this.arrowY + 8);
		}
		if (this.pageIndex != this.actionNamesZh.length - 1)
		{
			graphics.setColor(0xFF687560);
			if (this.rightHintFlash)
			{
				graphics.setColor(0xFFFFFFFF);
				this.rightHintFlash = false;
			}
			graphics.drawTriangle(this.rightArrowX, this.arrowY,
					this.rightArrowX - 8, this.arrowY - 8,
					this.rightArrowX - 8, this.arrowY + 8);
		}
		// The tip is clipped to the panel interior so the ticker appears and vanishes inside it.
		// The clip is 18 pixels in from each side in the overlay, and 24 on the left and 20 on the
		// right in the full view.
		if (tutorialOpen)
		{
			graphics.setColor(0);
			graphics.setClip(this.panelX + 18, 0, this.panelWidth - 36,
					screenHeight);
			graphics.drawString(this.actionTips[this.pageIndex], this.tipX,
					this.panelY + this.contentHeight - 12, 0);
		}
		else
		{
			graphics.setColor(0);
			graphics.setClip(this.panelX + 24, 0, this.panelWidth - 44,
					screenHeight);
			graphics.drawString(this.actionTips[this.pageIndex], this.tipX,
					this.panelY + this.contentHeight - 12, 0);
		}
		if (++this.frameTick >= 12)
		{
			this.frameTick = 0;
		}
	}

	@Override
	public final boolean onPointerDown(int pointerX, int pointerY, int pointerId)
	{
		KeyState.reset();
		// The close button presses -7 only in the overlay.
		if (tutorialOpen && pointerX > this.closeX
				&& pointerX < this.closeX + this.closeWidth
				&& pointerY > this.closeY
				&& pointerY < this.closeY + this.closeHeight)
		{
			KeyState.press(-7);
		}
		// The outer quarters of the panel, within the middle half of the box height, press two
		// different codes. With panelWidth 280 and boxRightHeight 300, the zones are 70 pixels
		// wide and span panelY + 75 to panelY + 225.
		if (pointerX > this.panelX
				&& pointerX < this.panelX + (this.panelWidth >> 2)
				&& pointerY > this.panelY + (this.boxRightHeight >> 2)
				&& pointerY < this.panelY + this.boxRightHeight
						- (this.boxRightHeight >> 2))
		{
			KeyState.press(-3);
		}
		else if (pointerX > this.panelX + this.panelWidth
				- (this.panelWidth >> 2)
				&& pointerX < this.panelX + this.panelWidth
				&& pointerY > this.panelY + (this.boxRightHeight >> 2)
				&& pointerY < this.panelY + this.boxRightHeight
						- (this.boxRightHeight >> 2))
		{
			KeyState.press(-4);
		}
		// Clears the drag reference. A pointer up inside the panel sets it again.
		this.dragStartY = -1;
		return true;
	}

	@Override
	public final short getCode()
	{
		return super.getCode();
	}

	@Override
	public final boolean onPointerUp(int pointerX, int pointerY, int pointerId)
	{
		// In the overlay, a release over the close button marks it hovered. In the full view, a
		// release in the menu area presses -7, the same code the close button uses.
		if (tutorialOpen)
		{
			if (pointerX > this.closeX
					&& pointerX < this.closeX + this.closeWidth
					&& pointerY > this.closeY
					&& pointerY < this.closeY + this.closeHeight)
			{
				this.closeHovered = true;
			}
			else
			{
				this.closeHovered = false;
			}
		}
		else if (!tutorialOpen)
		{
			if (UiHelper.inMenuArea(false, pointerX, pointerY))
			{
				KeyState.press(-7);
			}
		}
		// The hit test uses boxRightWidth as the panel width, as onPointerMove does.
		if (pointerX > this.panelX
				&& pointerX < this.panelX + this.boxRightWidth
				&& pointerY > this.panelY
				&& pointerY < this.panelY + this.boxRightHeight)
		{
			this.dragStartY = pointerY;
		}
		return true;
	}

	@Override
	public final boolean onPointerMove(int pointerX, int pointerY, int pointerId)
	{
		KeyState.reset();
		if (tutorialOpen)
		{
			if (pointerX > this.closeX
					&& pointerX < this.closeX + this.closeWidth
					&& pointerY > this.closeY
					&& pointerY < this.closeY + this.closeHeight)
			{
				this.closeHovered = true;
			}
			else
			{
				this.closeHovered = false;
			}
		}
		else if (!tutorialOpen)
		{
			if (UiHelper.inMenuArea(false, pointerX, pointerY))
			{
				KeyState.press(-7);
			}
		}
		// Each move of more than one line height from dragStartY scrolls one line and resets the
		// reference, so a long drag scrolls several lines.
		if (pointerX > this.panelX
				&& pointerX < this.panelX + this.boxRightWidth
				&& pointerY > this.panelY
				&& pointerY < this.panelY + this.boxRightHeight)
		{
			if (this.dragStartY - pointerY > UiHelper.font.getLineHeight())
			{
				this.dragStartY = pointerY;
				// scrollIndex stays in 0 .. lineCount - visibleRows.
				if (this.scrollIndex + this.visibleRows < this.lineCount)
				{
					this.scrollIndex++;
				}
			}
			else if (pointerY - this.dragStartY > UiHelper.font.getLineHeight())
			{
				this.dragStartY = pointerY;
				if (this.scrollIndex > 0)
				{
					--this.scrollIndex;
				}
			}
		}
		return true;
	}
}
