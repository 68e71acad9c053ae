/*
 * Drawing wrapper over an Android Canvas and one shared Paint. Callers set the public canvas
 * field, then draw with integer coordinates and anchor bit flags. Flag 1 centers horizontally and
 * 8 right-aligns; flag 2 centers vertically and 32 bottom-aligns. Each flag works by shifting the
 * draw position by the image, region or text size. Methods that change the paint's style or text
 * alignment, or the canvas clip, restore it afterwards, except setClip, whose clip stays in force.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class Graphics {

  /**
   * Reused by every transformed drawImageRegion call and reset before each use.
   */
  private Matrix matrix = new Matrix();
  private RectF rectF;
  private Rect clipRect;
  public Paint paint;
  public TextFont textHelper;
  /**
   * Must be assigned before any draw call, since every drawing method dereferences it.
   */
  public Canvas canvas;


  public Graphics() {
    new Paint();
    this.paint = new Paint();
    this.textHelper = new TextFont(this.paint);
    this.rectF = new RectF();
    this.clipRect = new Rect();
  }

  public final void setColor(int color) {
    // Alpha is forced to 0xff, so colours are always opaque and -1 gives opaque white.
    this.paint.setColor(0xff000000 | color);
  }

  public final void setRgb(int red, int green, int blue) {
    // Packs the channels as 0xRRGGBB, e.g. (255, 128, 0) becomes 0xFF8000.
    this.setColor((green << 8) + blue + (red << 16));
  }

  public final void drawLine(int x1, int y1, int x2, int y2) {
    this.canvas.drawLine(x1, y1, x2, y2, this.paint);
  }

  public final void drawTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
    Path path = new Path();
    path.moveTo(x1, y1);
    path.lineTo(x2, y2);
    path.lineTo(x3, y3);
    path.close();
    this.canvas.drawPath(path, this.paint);
  }

  public final void drawImage(AssetBitmap bitmap, int x, int y, int flags) {
    int img_w = bitmap.bitmap.getWidth();
    int img_h = bitmap.bitmap.getHeight();
    int draw_x = x;
    int draw_y = y;

    // Bottom (32) wins over vertical center (2), and right (8) wins over horizontal center (1).
    // Flags 3 on a 100x60 image at (50, 40) put its corner at (0, 10).
    if((flags & 32) != 0) {
      draw_y = y - img_h;
    } else if((flags & 2) != 0) {
      draw_y = y - (img_h >> 1);
    }

    if((flags & 8) != 0) {
      draw_x = x - img_w;
    } else if((flags & 1) != 0) {
      draw_x = x - (img_w >> 1);
    }

    this.canvas.drawBitmap(bitmap.bitmap, draw_x, draw_y, null);
  }

  public final void drawImageRegion(AssetBitmap image, int dx, int dy, int width, int height,
      int transform, int x, int y, int anchor) {
    // Plain copy: the clip box is the destination rectangle, and the whole bitmap is offset by
    // (dx, dy) so only the region shows through.
    if (transform == 0) {
      if ((anchor & 8) != 0) {
        x -= width;
      } else if ((anchor & 1) != 0) {
        x -= width >> 1;
      }

      if ((anchor & 32) != 0) {
        y -= height;
      } else if ((anchor & 2) != 0) {
        y -= height >> 1;
      }

      this.canvas.save();
      this.canvas.clipRect(x, y, x + width, y + height);
      this.canvas.drawBitmap(image.bitmap, x - dx, y - dy, null);
      this.canvas.restore();
    } else if (transform == 2) {
      this.matrix.reset();
      Matrix mirror = this.matrix;
      // The mirrored bitmap is built once and cached on the AssetBitmap for later calls.
      if (image.mirroredBitmap == null) {
        mirror.setScale(-1.0F, 1.0F);
        image.mirroredBitmap = Bitmap.createBitmap(image.bitmap, 0, 0, image.bitmap.getWidth(), image.bitmap.getHeight(), mirror, true);
      }

      Bitmap mirrored = image.mirroredBitmap;
      // Mirroring moves the region: in a 100 px wide image, dx 10 and width 20 now start at 100 -
      // 20 - 10 = 70.
      int srcX = mirrored.getWidth() - width - dx;
      if ((anchor & 8) != 0) {
        x -= width;
      } else if ((anchor & 1) != 0) {
        x -= width >> 1;
      }

      if ((anchor & 32) != 0) {
        y -= height;
      } else if ((anchor & 2) != 0) {
        y -= height >> 1;
      }

      this.canvas.save();
      this.canvas.clipRect(x, y, x + width, y + height);
      this.canvas.drawBitmap(mirrored, x - srcX, y - dy, null);
      this.canvas.restore();
    } else if (transform == 5) {
      // A 90 degree rotation turns source rows into reversed columns. The region's left edge
      // becomes bitmap height - height - dy, dx becomes its top, and the clip box swaps width and
      // height.
      int srcOffset = image.bitmap.getHeight() - height - dy;
      this.matrix.reset();
      Matrix rotation = this.matrix;
      if (image.rotatedBitmap == null) {
        rotation.setRotate(90.0F);
        image.rotatedBitmap = Bitmap.createBitmap(image.bitmap, 0, 0, image.bitmap.getWidth(), image.bitmap.getHeight(), rotation, true);
      }

      Bitmap rotated = image.rotatedBitmap;
      if ((anchor & 8) != 0) {
        x -= height;
      } else if ((anchor & 1) != 0) {
        x -= height >> 1;
      }

      if ((anchor & 32) != 0) {
        y -= width;
      } else if ((anchor & 2) != 0) {
        y -= width >> 1;
      }

      this.canvas.save();
      this.canvas.clipRect(x, y, x + height, y + width);
      this.canvas.drawBitmap(rotated, x - srcOffset, y - dx, null);
      this.canvas.restore();
    } else {
      Bitmap source = image.bitmap;
      // Rejects a negative size or offset, or a region reaching past the bitmap's edges.
      if (dx + width > source.getWidth() || dy + height > source.getHeight() || width < 0 || height < 0 || dx < 0 || dy < 0) {
        throw new IllegalArgumentException("Area out of Image");
      }

      this.matrix.reset();
      // from here on, height holds the clip width and clipHeight the clip height
      int clipHeight;
      switch (transform) {
        case 1:
          this.matrix.setScale(-1.0F, 1.0F);
          this.matrix.postRotate(180.0F);
          this.matrix.postTranslate(x - dx, y + height + dy);
          // Half turns keep the clip box as width by height; the quarter turns in cases 4, 6 and 7
          // swap it to height by width.
          clipHeight = height;
          height = width;
          break;
        case 3:
          this.matrix.setRotate(180.0F);
          this.matrix.postTranslate(x + width + dx, y + height + dy);
          clipHeight = height;
          height = width;
          break;
        case 4:
          this.matrix.setScale(-1.0F, 1.0F);
          this.matrix.postRotate(270.0F);
          this.matrix.postTranslate(x - dy, y - dx);
          clipHeight = width;
          break;
        case 6:
          this.matrix.setRotate(270.0F);
          this.matrix.postTranslate(x - dy, y + width + dx);
          clipHeight = width;
          break;
        case 7:
          this.matrix.setScale(-1.0F, 1.0F);
          this.matrix.postRotate(90.0F);
          this.matrix.postTranslate(x + dy + height, y + dx + width);
          clipHeight = width;
          break;
        default:
          throw new IllegalArgumentException("Bad transform");
      }

      // Each anchor shift is applied both to the matrix and to the clip origin, so the image and
      // its clip box move together.
      if ((anchor & 32) != 0) {
        this.matrix.postTranslate(0.0F, -clipHeight);
        y -= clipHeight;
      } else if ((anchor & 2) != 0) {
        this.matrix.postTranslate(0.0F, -(clipHeight >> 1));
        y -= clipHeight >> 1;
      }

      if ((anchor & 8) != 0) {
        this.matrix.postTranslate(-height, 0.0F);
        x -= height;
      } else if ((anchor & 1) != 0) {
        this.matrix.postTranslate(-(height >> 1), 0.0F);
        x -= height >> 1;
      }

      this.canvas.save();
      this.canvas.clipRect(x, y, height + x, clipHeight + y);
      this.canvas.drawBitmap(source, this.matrix, null);
      this.canvas.restore();
    }
  }



  public final void drawString(String text, int x, int y, int anchor) {

			 int baseline;
			 // Anchor 0 or flag 16 treats y as the top. Paint.ascent() is negative, so with ascent
			 // -20 and y 100 the baseline is 120. Flag 2 moves the baseline down by half the
			 // ascent, and any other anchor uses y as the baseline.
			 if (anchor != 0 && (anchor & 16) == 0) {
					 if ((anchor & 2) != 0) {
						 baseline = y - ((int) this.paint.ascent() >> 1);
					 } else {
							 baseline = y;
					 }
			 } else {
					 baseline = (int) (y - this.paint.ascent());
			 }

			 Paint.Align oldAlign = this.paint.getTextAlign();
			 if ((anchor & 8) != 0) {
					 this.paint.setTextAlign(Paint.Align.RIGHT);
			 } else if ((anchor & 1) != 0) {
					 this.paint.setTextAlign(Paint.Align.CENTER);
			 }

			 this.canvas.drawText(text, x, baseline, this.paint);
			 // Restores the previous alignment so later text on the shared paint is unaffected.
			 this.paint.setTextAlign(oldAlign);
	 }

  public final void drawRectOutline(int x, int y, int w, int h) {
    Paint.Style oldStyle = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.STROKE);
    this.rectF.set(x, y, x + w, y + h);
    this.canvas.drawRect(this.rectF, this.paint);
    this.paint.setStyle(oldStyle);
  }

  public final void fillRect(int x, int y, int w, int h) {
    Paint.Style oldStyle = this.paint.getStyle();
    this.paint.setStyle(Paint.Style.FILL);
    this.rectF.set(x, y, x + w, y + h);
    this.canvas.drawRect(this.rectF, this.paint);
    this.paint.setStyle(oldStyle);
  }

  public final void setClip(int x, int y, int w, int h) {
    this.clipRect.set(x, y, x + w, y + h);
    // REPLACE discards any earlier clip instead of intersecting with it.
    this.canvas.clipRect(this.clipRect, Region.Op.REPLACE);
  }
}
