/*
 * Screen components form a singly linked chain through next, where each added child goes to the
 * tail. draw paints every node from head to tail, then draws the sign overlay at the tail's
 * position. show updates only the tail and then passes it to the tail's listener, so the most
 * recently added component is the active one. screenWidth, screenHeight and owner are static and
 * shared by every component.
 */
package unnamed;

public abstract class Component {

	private byte posX, posY;
	public static int screenWidth, screenHeight;
	public static GameThread owner;
	
	protected ScreenVisitor listener;
	protected Component next;
	
	public Component() {
		// Minus one in both coordinates is the position used for the sign overlay until
		// setPosition is called.
		posX = posY = -1;
	}
	
	Component(GameThread gameThread) {
		posX = posY = -1;
		owner = gameThread;
	}
	
	public abstract void paint(Graphics graphics);
	public abstract void update();
	
	public final void addChild(Component child) {
		Component last;
		for (last = this; last.next != null; last = last.next)
			;
		last.next = child;
	}
	
	public boolean onPointerDown(int x, int y, int id) {
		return false;
	}
	
	public boolean onPointerMove(int x, int y, int id) {
		return false;
	}
	
	public boolean onPointerUp(int x, int y, int id) {
		return false;
	}
	
	public boolean onPointerCancel() {
		return false;
	}
	
	public short getCode() {
		return -1;
	}
	
	public final void draw(Graphics graphics) {
		paint(graphics);
		if (next != null) {
			next.draw(graphics);
		} else {
			UiHelper.drawSigns(graphics, posX, posY);
		}
	}
	
	public final void show() {
		if (next != null) {
			next.show();
		} else {
			update();
			if(listener != null) {
				listener.visit(this);
			}
		}
	}
	
	/**
	 * Detaches the tail; when this node has no child, previous stays this and its next is already
	 * null, so nothing changes.
	 */
	public final void removeChild() {
		Component previous = this;
		Component following;
		for (Component current = this; current.next != null; current = following) {
			following = current.next;
			previous = current;
		}
		previous.next = null;
	}
	
	public final void setListener(ScreenVisitor visitor) {
		listener = visitor;
	}
	
	public final void setPosition(int x, int y) {
		// Byte casts wrap coordinates outside -128..127, for example 200 becomes -56.
		posX = (byte)x;
		posY = (byte)y;
	}
	
	final Component getLastChild() {
		Component last;
		for (last = this; last.next != null; last = last.next)
			;
		return last;
	}
	
}
