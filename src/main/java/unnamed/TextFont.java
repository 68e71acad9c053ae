/*
 * Wraps an Android Paint to measure text and report a line height. Both default entries point to
 * one size-18 font, and obtain fills a static cache keyed by size. The private constructor accepts
 * only styles 0, 32 and 64 and sizes 8, 16 and 18, and throws IllegalArgumentException for
 * anything else.
 */
package unnamed;

import android.graphics.Paint;

import java.util.HashMap;

public final class TextFont
{

	private static TextFont[] defaultFonts = new TextFont[2];
	private static HashMap cache;
	private int cachedLineHeight;
	private Paint paint;
	private int style;
	private int flags;
	private int size;

	static
	{
		defaultFonts[0] = new TextFont(0, 0, 18);
		defaultFonts[1] = defaultFonts[0];
		cache = new HashMap();
	}

	private TextFont(int style, int flag, int size)
	{
		this.cachedLineHeight = -1;
		if (style != 0 && style != 32 && style != 64)
		{
			throw new IllegalArgumentException();
		}
		// this.flags still holds its default 0 here, so only the size test below can reject.
		if ((this.flags == 0) || (this.isBold())
				|| (this.flags & 2) != 0 || (this.flags & 4) != 0)
		{
			if (size == 8 || size == 18 || size == 16)
			{
				this.style = style;
				this.flags = flag;
				this.size = size;
				this.paint = new Paint();
				this.paint.setTextSize(size);
				this.paint.setFakeBoldText(this.isBold());
				return;
			}
			throw new IllegalArgumentException();
		}
		throw new IllegalArgumentException();
	}

	public TextFont(Paint paint)
	{
		this.cachedLineHeight = -1;
		this.paint = paint;
	}

	public static TextFont obtain(int style, int flag, int size)
	{
		// The key is size + 1, and the style and flag arguments are not used. Every cached font is
		// built with style 0 and flag 1, which isBold reads as bold.
		Integer key = new Integer(size + 1);
		TextFont font = (TextFont) cache.get(key);
		if (font == null)
		{
			font = new TextFont(0, 1, size);
			cache.put(key, font);
		}
		return font;
	}

	public final int getSize()
	{
		return this.size;
	}

	public final int measureChar(char ch)
	{
		return (int) this.paint.measureText(new char[]
		{ ch }, 0, 1);
	}

	public final int measureString(String text)
	{
		return (int) this.paint.measureText(text);
	}

	public final int measureChars(char[] chars, int offset, int count)
	{
		return (int) this.paint.measureText(chars, offset, count);
	}

	public final boolean isBold()
	{
		return (flags & 1) != 0;
	}

	public final int getLineHeight()
	{
		// -1 marks the height as not yet measured. Example: a top of -17.6 and a descent of 4.2
		// give ceil(21.8) + 2 = 24.
		if (this.cachedLineHeight == -1)
		{
			Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
			this.cachedLineHeight = (int) (Math
					.ceil(fontMetrics.descent - fontMetrics.top) + 2.0d);
		}
		return this.cachedLineHeight;
	}

	@Override
	public final int hashCode()
	{
		return this.flags + this.size + this.style;
	}
}
