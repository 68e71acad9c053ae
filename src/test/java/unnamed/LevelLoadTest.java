/*
 * Drives each of the five levels from level select through the game scene's update steps by hand,
 * with the game loop stopped. For each level it checks the loaded map size and the player's start
 * tile. It checks that every first-wave character stands on a floor tile with air at its own tile.
 * It also checks that the levels' first-wave events together span twelve classes.
 */
package unnamed;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import yl.jhys.AppTestRunner;

/** Starts each level from LevelSelectScreen and runs GameScene's loading phases on the files. */
@RunWith(AppTestRunner.class)
public class LevelLoadTest {
	/** The row the player and the refugees stand on: the floor is the row below. */
	private static final int[] ROW = {49, 71, 71, 71, 71};

	@Test
	public void levelsLoadFromTheirFiles() {
		// The harness is started only to build the view and its engine; stopping it at once leaves
		// no loop running, so the scene below moves only when the test calls update.
		GameHarness game = GameHarness.start();
		game.stop();
		Set<Class<?>> events = new HashSet<>();
		for (int level = 1; level <= 5; level++) {
			LevelSelectScreen.levelStats[0] = level;
			LevelSelectScreen pick = new LevelSelectScreen();
			LevelSelectScreen.state = 1;
			KeyState.press(-5);
			pick.update();
			KeyState.reset();
			GameScene scene = ReflectionHelpers.getField(game.view.engine, "screen");
			for (int i = 0; i < 41; i++) {
				scene.update();
			}
			assertEquals(0, GameScene.state);
			// The map must measure 160 by 80 tiles of 16 pixels each, so 2560 by 1280 pixels.
			assertEquals(160 * 16, TileMap.mapPixelWidth);
			assertEquals(80 * 16, TileMap.mapPixelHeight);
			int row = ROW[level - 1];
			// Positions are fixed point with 8 fraction bits. The player starts at the middle of
			// column 4, so posX >> 8 is 72, and for level 1 posY >> 8 is 49 * 16 + 8 = 792.
			assertEquals(4 * 16 + 8, GameMap.player.posX >> 8);
			assertEquals(row * 16 + 8, GameMap.player.posY >> 8);
			GameMap map = ReflectionHelpers.getStaticField(GameScene.class, "stageData");
			int refugees = 0, exits = 0;
			for (Widget w : map.charactersByWave[0]) {
				int x = ReflectionHelpers.getField(w, "tileX"), y = ReflectionHelpers.getField(w, "tileY");
				assertEquals(row, y);
				assertEquals(3, TileMap.getTile(x, y + 1));
				assertEquals(0, TileMap.getTile(x, y));
				// Characters of kind 5 are counted as the exit and all others as refugees, so each
				// level needs exactly one of kind 5.
				if ((int) ReflectionHelpers.getField(w, "kind") == 5) exits++; else refugees++;
			}
			assertEquals(1, exits);
			assertTrue(refugees >= 5);
			for (Scene e : map.eventsByWave[0]) {
				events.add(e.getClass());
			}
			Graphics g = new Graphics();
			g.canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
			scene.paint(g);
		}
		assertEquals(12, events.size());
		assertNull(GameHarness.crash);
	}
}
