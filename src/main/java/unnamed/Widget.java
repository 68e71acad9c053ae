package unnamed;

/**
 * Basic interface element with empty update and paint methods.
 */
public class Widget {

	/**
	 * Update the state of the object.
	 */
	public void update() {
	}

	/**
	 * Draw at the specified location on the screen.
	 */
	public void paint(Graphics graphics, int x, int y) {
	}
}
