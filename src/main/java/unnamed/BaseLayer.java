package unnamed;

/**
 * Layer that ignores all input.
 */
public abstract class BaseLayer extends ViewLayer {

	public BaseLayer() {
		// The view layer ignores its argument, so null is enough.
		super(null);
	}

	/**
	 * Ignores the key press.
	 */
	@Override
	protected void onKeyDown(int keyCode) {
	}

	/**
	 * Ignores the pointer press.
	 */
	@Override
	protected void onPointerDown(int x, int y) {
	}

	/**
	 * Ignores the key release.
	 */
	@Override
	protected void onKeyUp(int keyCode) {
	}

	/**
	 * Ignores the pointer release.
	 */
	@Override
	protected void onPointerUp(int x, int y) {
	}

	/**
	 * Ignores the pointer move.
	 */
	@Override
	protected void onPointerMove(int x, int y) {
	}

	/**
	 * Draw the subview.
	 */
	@Override
	public final void render() {
		// Final so that every subclass draws through the view in the same way.
		super.render();
	}
}
