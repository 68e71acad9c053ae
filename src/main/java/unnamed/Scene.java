package unnamed;

/**
 * Base for scenes drawn at a view offset (x, y), placed once at level load and driven by update.
 */
public abstract class Scene {

	public abstract void render(Graphics graphics, int x, int y);
	public abstract void update();
	public abstract void place(int tileX, int row, int tileY, int wave, int param);

}
