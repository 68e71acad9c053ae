package unnamed;

/**
 * Callback that receives a screen.
 */
public interface ScreenVisitor {

	/**
	 * Called with one screen; no pointer position is passed.
	 */
	void visit(Component screen);
}
