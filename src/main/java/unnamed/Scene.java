package unnamed;

/**
 * Base for scenes drawn at a view offset (x, y) and driven by update and a five-argument onInput.
 */
public abstract class Scene {

	public abstract void render(Graphics graphics, int x, int y);
	public abstract void update();
	public abstract void onInput(int first, int second, int third, int fourth, int fifth);

}
