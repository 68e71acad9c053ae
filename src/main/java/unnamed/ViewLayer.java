package unnamed;

import act.game.AndroidGameView;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

/**
 * Base of the drawable layers shown on the game view.
 */
public abstract class ViewLayer {

	/**
	 * Flag for subclasses; not read by this class.
	 */
	public boolean needsRedraw = false;

	/**
	 * Create a new view layer. The argument is not used.
	 */
	ViewLayer(String backgroundImageName) {
	}

	/**
	 * Reference to the main view.
	 */
	private AndroidGameView view = AndroidGameView.instance;

	/**
	 * Key press hook; does nothing by default.
	 */
	void onKeyDown(int keyCode) {
	}

	/**
	 * Pointer press hook; does nothing by default.
	 */
	void onPointerDown(int x, int y) {
	}

	/**
	 * Key release hook; does nothing by default.
	 */
	void onKeyUp(int keyCode) {
	}

	/**
	 * Pointer release hook; does nothing by default.
	 */
	void onPointerUp(int x, int y) {
	}

	/**
	 * Pointer move hook; does nothing by default.
	 */
	void onPointerMove(int x, int y) {
	}

	private int width;

	/**
	 * Return the width of the layer, taken from the view on first use.
	 */
	public final int getWidth() {
		// Zero means the width is not known yet, so a view that still reports 0 is asked again on
		// every call.
		if (width == 0) {
			width = view.viewWidth;
		}
		return width;
	}

	private int height;

	/**
	 * Return the height of the layer, taken from the view on first use.
	 */
	public final int getHeight() {
		// Zero means the height is not known yet, so a view that still reports 0 is asked again on
		// every call.
		if (height == 0) {
			height = view.viewHeight;
		}
		return height;
	}

	/**
	 * Update the screen
	 */
	void render() {
		AndroidGameView v = view;
		// Nothing is drawn until both the view and its engine exist.
		if (v != null && v.engine != null) {
			SurfaceHolder s = v.holder;
			
			// lockCanvas returns null while the surface is not ready; that frame is then skipped.
			synchronized (s) {
				Canvas canvas = s.lockCanvas(null);
				if (canvas != null) {
					// The graphics must hold this locked canvas before the engine paints through
					// it.
					v.graphics.canvas = canvas;
					v.engine.paint(v.graphics);
					v.paint.setColor(Color.GREEN);
					// Posting happens only after a successful lock, keeping lock and unlock
					// paired.
					v.holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}
}
