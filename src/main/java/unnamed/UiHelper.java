/*
 * Static drawing helpers for the game screens: digit strips drawn glyph by glyph, text lists,
 * frames, transformed and outlined drawing, and exclusive-edge rectangle tests for touch input.
 * Two routines wrap text with the shared font: wrapText returns an array, and splitLines returns a
 * TextLineList that drawList and drawListPlain page through. Strip images are loaded on first use
 * and cached in static fields.
 */
package unnamed;

import java.io.IOException;

/**
 * Drawing and text layout helpers.
 */
public final class UiHelper {

	/**
	 * Shared font that both wrap routines measure with and that other screens use for line
	 * heights.
	 */
	public static final TextFont font = TextFont.obtain(0, 1, 18);

	/**
	 * Digit strip used by drawNumber.
	 */
	private static AssetBitmap numberImage;

	/**
	 * Draw numbers centred on the given point.
	 */
	public final static int drawNumber(Graphics g, String str, int x, int y, int w, int h) {

		if (numberImage == null) {
			numberImage = loadImage("/mid/number02.png");
		}
		final int h1 = numberImage.bitmap.getHeight();
		int xIndex = 0;
		// The row is centred on the point, vertically by half the strip height and horizontally by
		// half the total width: 4 glyphs of width 10 move x left by 20.
		y = y - (h1 >> 1);
		final int NUM_LENGTH = str.length();
		x = x - ((NUM_LENGTH * w) >> 1);
		for (int i = 0; i < NUM_LENGTH; i++) {
			final char cha = str.charAt(i);
			// The strip holds 1 to 9 first, then 0, then the colon: with w 10, '3' reads from x
			// 20, '0' from 90 and ':' from 100, and any other character uses the first slot.
			if (cha >= '1' && cha <= '9') {
				xIndex = (cha - '1') * w;
			} else if (cha == ':') {
				xIndex = 10 * w;
			} else if (cha == '0') {
				xIndex = 9 * w;
			} else {
				xIndex = 0;
			}
			g.drawImageRegion(numberImage, xIndex, 0, w, h1, 0, x, y, 0);
			x += w;
		}
		// Returns the x just past the last glyph, so more can be drawn right after it.
		return x;
	}

	/**
	 * Digit strip used by drawTime.
	 */
	private static AssetBitmap timeImage;

	/**
	 * Draw a time string; the glyphs are always drawn at y 10.
	 */
	public final static int drawTime(Graphics g, String str, int x, int y, int w, int h) {

		if (timeImage == null) {
			timeImage = loadImage("/mid/timeNumber02.png");
		}
		final int h1 = timeImage.bitmap.getHeight();
		int xIndex = 0;
		final int NUM_LENGTH = str.length();
		for (int i = 0; i < NUM_LENGTH; i++) {
			final char cha = str.charAt(i);
			// Uses the same slot layout as drawNumber, but x is the left edge and nothing is
			// centred.
			if (cha >= '1' && cha <= '9') {
				xIndex = (cha - '1') * w;
			} else if (cha == ':') {
				xIndex = 10 * w;
			} else if (cha == '0') {
				xIndex = 9 * w;
			} else {
				xIndex = 0;
			}
			g.drawImageRegion(timeImage, xIndex, 0, w, h1, 0, x, 10, 0);
			x += w;
		}
		return x;
	}

	public static AssetBitmap loadImage(String string) {
		AssetBitmap image = null;
		try {
			// On IOException the trace is printed and null is returned; drawImage checks for null,
			// but callers that read the bitmap field directly do not.
			image = AssetBitmap.loadAsset(string);
		} catch (IOException e) {
			e.printStackTrace();
			image = null;
		}
		return image;
	}

	/**
	 * Draw the text list in black.
	 */
	public final static void drawList(TextLineList strings, Graphics g, int from, int perInPage, int x, int y) {
		g.setColor(0x000000);
		// The end row is from + perInPage, cut to the list size: with 10 items, from 8 and
		// perInPage 5, rows 8 and 9 are drawn, 20 pixels apart.
		if (from + perInPage > strings.size) {
			perInPage = strings.size;
		} else {
			perInPage = from + perInPage;
		}
		for (int i = from; i < perInPage; i++) {

			for (int j = 0; j < strings.size; j++) {
				g.drawString((String) strings.items[i], x, y, 0);
			}
			y += 20;
		}
	}

	public final static void drawSigns(Graphics g, byte left, byte right) {
		if (signImage == null) {
			signImage = loadImage("/mid/sign01.png");
		}

		// A negative type skips that side; each sign sits 2 pixels in from its bottom corner.
		if (left >= 0) {
			drawSign(g, left, 2, Component.screenHeight - 2, 36);
		}
		if (right >= 0) {
			drawSign(g, right, Component.screenWidth - 2, Component.screenHeight - 2, 40);
		}
	}

	private static AssetBitmap signImage;

	private static void drawSign(Graphics g, byte type, int x, int y, int anchor) {
		// Each sign is a 26-pixel-wide slot of the strip, so type 2 reads from x 52.
		g.drawImageRegion(signImage, type * 26, 0, 26, signImage.bitmap.getHeight(), 0, x, y, anchor);
	}

	public final static void drawFrame(Graphics g, int x1, int y1, int x2, int y2, int w, int h) {

		// Fills w by h at x2, y2 and draws a lighter top and left edge and a darker bottom and
		// right edge inside that area. It then draws a black line one pixel outside each side,
		// which leaves the four outer corner pixels undrawn.
		g.setColor(0x523722);
		g.fillRect(x2, y2, w, h);

		g.setColor(0x684D38);

		g.drawLine(x2, y2, x2 + w - 1, y2);
		g.drawLine(x2, y2, x2, y2 + h - 1);

		g.setColor(0x3C210C);
		g.drawLine(x2 + w - 1, y2, x2 + w - 1, y2 + h - 1);
		g.drawLine(x2, y2 + h - 1, x2 + w - 1, y2 + h - 1);

		g.setColor(0x000000);

		g.drawLine(x2, y2 - 1, x2 + w - 1, y2 - 1);
		g.drawLine(x2 - 1, y2, x2 - 1, y2 + h - 1);

		g.drawLine(x2 + w, y2, x2 + w, y2 + h - 1);
		g.drawLine(x2, y2 + h, x2 + w - 1, y2 + h);

	}

	public final static void drawRotatedImage(Graphics g, AssetBitmap image, int rotate, int x, int y, int width,
			int height, int px, int py) {
		// Codes 1 to 5 pass transforms 2, 1, 3, 5 and 7, and any other code passes 0; the region
		// always starts at the image's top-left corner.
		switch (rotate) {
		case 1:
			g.drawImageRegion(image, 0, 0, width, height, 2, px, py, 0);
			break;
		case 2:
			g.drawImageRegion(image, 0, 0, width, height, 1, px, py, 0);
			break;
		case 3:
			g.drawImageRegion(image, 0, 0, width, height, 0x03, px, py, 0);
			break;
		case 4:
			g.drawImageRegion(image, 0, 0, width, height, 0x05, px, py, 0);
			break;
		case 5:
			g.drawImageRegion(image, 0, 0, width, height, 0x07, px, py, 0);
			break;
		default:
			g.drawImageRegion(image, 0, 0, width, height, 0, px, py, 0);
			break;
		}
	}

	public final static void drawOutlinedText(Graphics g, String str, int textColor, int outlineColor, int x, int y,
			int anchor) {
		// The outline colour is drawn one pixel off in four directions; the text colour is drawn
		// last, on top.
		g.setColor(outlineColor);
		g.drawString(str, x + 1, y, anchor);
		g.drawString(str, x - 1, y, anchor);
		g.drawString(str, x, y + 1, anchor);
		g.drawString(str, x, y - 1, anchor);
		g.setColor(textColor);
		g.drawString(str, x, y, anchor);
	}

	/**
	 * Only ASCII letters count, so splitLines keeps only Latin words together.
	 */
	private static boolean isLetter(char cha) {
		if ((cha >= 'A' && cha <= 'Z') || (cha >= 'a' && cha <= 'z')) {
			return true;
		}
		return false;
	}

	public final static boolean contains(int rectX, int rectY, int rectWidth, int rectHeight, int pointX,
			int pointY) {
		// Edges are exclusive, so a point on the border is outside.
		if (pointX > rectX && pointX < rectX + rectWidth && pointY > rectY
				&& pointY < rectY + rectHeight) {
			return true;
		}
		return false;
	}

	public final static boolean hitTest(SpriteAnimation animation, boolean leftSide, int x, int y, int pointerX, int pointerY) {
		// When leftSide is true the left offset is tripled, otherwise the right offset; all bounds
		// are exclusive.
		if (leftSide) {
			if (pointerX < animation.getRight(0) + x && pointerX > animation.getLeft(0) * 3 + x
					&& pointerY < animation.getBottom(0) + y && pointerY > animation.getTop(0) + y) {
				return true;
			}
		} else if (!leftSide) {
			if (pointerX < animation.getRight(0) * 3 + x && pointerX > animation.getLeft(0) + x
					&& pointerY < animation.getBottom(0) + y && pointerY > animation.getTop(0) + y) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Each zone is 100 pixels wide and 70 high at the bottom of the screen, with exclusive edges:
	 * on a 480 by 800 screen the right zone is x 381 to 479 and y 731 to 799.
	 */
	public final static boolean inMenuArea(boolean leftSide, int x, int y) {
		if (leftSide) {
			if (x < 100 && x > 0) {
				if (y < Component.screenHeight && y > Component.screenHeight - 70) {
					return true;
				}
			}
		} else if (!leftSide) {
			if (x < Component.screenWidth && x > Component.screenWidth - 100) {
				if (y < Component.screenHeight && y > Component.screenHeight - 70) {
					return true;
				}
			}
		}
		return false;
	}

	public final static String[] wrapText(String chars, int maxWidth) {
		TextFont font = UiHelper.font;
		TextLineList textLineList = new TextLineList();
		final int length = chars.length();
		int to = 0;
		int width = 0;

		for (int idx = 0; idx < length; idx++) {
			char cha = chars.charAt(idx);
			if (cha == '\n') {
				textLineList.add(chars.substring(to, idx));
				to = idx + 1;
				width = 0;
				continue;
			}

			int charWidth = font.measureChar(cha);
			width += charWidth;
			// An overflowing character normally starts the next line with its width already
			// counted. An overflowing comma or full stop that is not the last character stays on
			// the current line instead. With 10-pixel glyphs and maxWidth 30, "abc,d" gives "abc,"
			// and "d", while "abcd" gives "abc" and "d".
			if (width > maxWidth) {
				if (idx < chars.length() - 1) {
					if (chars.charAt(idx) == ',' || chars.charAt(idx) == '.' || chars.charAt(idx) == '\uff0c'
							|| chars.charAt(idx) == '\u3002') {
						width = 0;
						idx++;
					} else {
						width = charWidth;
					}
				} else {
					width = charWidth;
				}

				textLineList.add(chars.substring(to, idx));

				to = idx;
				// After punctuation the next line's first char is still to be read.
				if (width == 0) {
					idx--;
				}
			}
		}

		if (to < chars.length()) {
			textLineList.add(chars.substring(to));
		}
		// The lines are copied into an array of exactly their count; an empty string gives an
		// empty array.
		String[] textLines = new String[textLineList.size];
		textLineList.copyInto(textLines);
		return textLines;
	}

	/*
	 * Split text into lines no wider than wrapWidth, breaking English words at their start where possible.
	 */
	public final static TextLineList splitLines(String source, int wrapWidth) {

		TextLineList list = new TextLineList();

		final int length = source.length();
		int endOfLine = 0;
		int startOfLine = 0;
		char previousChar = 0;
		// previousChar is set in the loop step, which also runs after continue, so it always holds
		// the character before offset.
		for (int offset = 0, lineWidth = 0; offset < length; previousChar = source.charAt(offset++)) {
			char currentChar = source.charAt(offset);

			if (currentChar == '\n') {
				// A newline with no width counted since the last break adds an empty string, so
				// blank lines are kept.
				if (lineWidth == 0) {
					list.add("");
				} else {
					list.add(source.substring(startOfLine, offset));
					lineWidth = 0;
				}
				startOfLine = offset + 1;
				continue;
			}

			int glyphWidth = font.measureChar(currentChar);
			lineWidth += glyphWidth;
			if (lineWidth > wrapWidth) {

				// Overflowing punctuation, including '!', ends the current line, and the next line
				// starts after it with zero width.
				if (currentChar == ',' || currentChar == '!' || currentChar == '.' || currentChar == '\uff0c'
						|| currentChar == '\u3002') {

					list.add(source.substring(startOfLine, offset + 1));
					startOfLine = offset + 1;
					lineWidth = 0;
					continue;
				}

				// In a word, the scan goes back to the last non-letter, and the word moves down
				// with its width measured again. With 10-pixel glyphs and wrapWidth 50, "ab cdef"
				// overflows at 'e' and gives "ab " and "cdef".
				if (isLetter(currentChar) && isLetter(previousChar)) {
					endOfLine = offset - 1;
					for (; endOfLine > startOfLine && isLetter(source.charAt(endOfLine)); endOfLine--) {
					}
					// Break before the word only if a non-letter was found inside the line.
					if (endOfLine > startOfLine) {
						list.add(source.substring(startOfLine, endOfLine + 1));
						startOfLine = endOfLine + 1;
						lineWidth = font.measureString(source.substring(startOfLine, offset + 1));
						continue;
					}
				}
				// Otherwise the overflowing character starts the next line, and its width is the
				// new line width.
				list.add(source.substring(startOfLine, offset));
				startOfLine = offset;
				lineWidth = glyphWidth;
			}
		}

		// Text left after the last break becomes the final line; text ending in a newline gets no
		// empty final line.
		if (startOfLine < source.length()) {
			list.add(source.substring(startOfLine));
		}
		return list;
	}

	/**
	 * Draw the text list in white.
	 */
	public final static void drawListPlain(TextLineList strings, Graphics g, int from, int perInPage, int x, int y) {
		g.setColor(0xffffffff);
		if (from + perInPage > strings.size) {
			perInPage = strings.size;
		} else {
			perInPage = from + perInPage;
		}
		for (int i = from; i < perInPage; i++) {

			for (int j = 0; j < strings.size; j++) {
				g.drawString((String) strings.items[i], x, y, 0);
			}
			y += 20;
		}
	}

	/**
	 * Draw the pictures.
	 */
	public final static void drawImage(Graphics g, AssetBitmap image, int x, int y, int w, int h, int border, int x0,
			int y0) {
		// A null image, which loadImage returns on failure, draws nothing.
		if (image != null) {
			g.drawImageRegion(image, x, y, w, h, 0, x0, y0, 0);
		}
	}
}
