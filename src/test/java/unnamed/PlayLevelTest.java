package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static unnamed.GameHarness.f;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

import yl.jhys.AppTestRunner;

/** Job 8: playing level 1 from JhysActvity. */
@RunWith(AppTestRunner.class)
public class PlayLevelTest extends GameTestBase {
	static final int UP = 19, DOWN = 20, LEFT = 21, RIGHT = 22;
	static PlayerCharacter p() {
		return GameMap.player;
	}

	static GameMap map() {
		return getStaticField(GameScene.class, "stageData");
	}

	/** Runs right, closing the warnings on the way, until the player is at pixel x. */
	void runTo(int x) {
		game.hold(RIGHT);
		game.waitFor(() -> {
			game.closeDialogs();
			return p().posX >> 8 >= x;
		}, 20000);
		game.release(RIGHT);
		game.awaitStanding();
	}

	void tapItem(ItemPanel panel, int row) {
		int h = ((AssetBitmap) getField(panel, "propsImage")).bitmap.getHeight() + f(panel, "rowGap");
		game.tap(f(panel, "iconX") + 10, f(panel, "listY") + h / 2 + row * h);
	}

	@Test
	public void playLevelOne() throws Exception {
		game = GameHarness.start();
		game.selectLevel(1);
		// the loading bar fills (grey, 16 px in, at half height)
		game.waitFor(() -> GameScene.state == 4 && game.holder.frame().getPixel(20, GameHarness.HEIGHT / 2 - 2) == 0xFF999999, 10000);
		GameScene scene = game.play();

		// the HUD's head icon, the map under the player and the player over the sky
		Bitmap head = BitmapFactory.decodeStream(game.activity.getAssets().open("mid/head01.png"));
		game.waitFor(() -> {
			Bitmap frame = game.holder.frame();
			int x = (p().posX >> 8) - GameScene.cameraX, y = (p().posY >> 8) - GameScene.cameraY;
			int sky = frame.getPixel(x, y - 70);
			return frame.getPixel(23, 23) == head.getPixel(20, 20) && frame.getPixel(x, y - 20) != sky && frame.getPixel(x, y + 16) != sky;
		}, 5000);

		// walks, jumps, and climbs the wall at the map's left edge
		int x0 = p().posX, y0 = p().posY;
		game.hold(RIGHT);
		game.waitFor(() -> p().posX > x0 + (40 << 8), 5000);
		game.release(RIGHT);
		game.waitFor(() -> f(p(), "state") == 0, 5000);
		game.hold(UP);
		game.waitFor(() -> f(p(), "state") == 2 && p().posY < y0 - (40 << 8), 5000);
		game.release(UP);
		game.waitFor(() -> f(p(), "state") == 0 && p().posY == y0, 5000);
		game.hold(LEFT);
		game.waitFor(() -> p().posX >> 8 < 32, 5000);
		game.release(LEFT);
		game.waitFor(() -> f(p(), "state") == 0, 5000);
		game.hold(UP);
		game.waitFor(() -> f(p(), "state") == 117 && p().posY < y0 - (20 << 8), 5000);
		game.release(UP);
		game.waitFor(() -> f(p(), "state") == 0 && p().posY == y0, 5000);

		// talks to the first refugee: its two lines, then the rescue counts
		MapCharacter refugee = (MapCharacter) map().charactersByWave[0][0];
		runTo((f(refugee, "tileX") - 2) * 16);
		int score = p().score;
		int[] minutes = {f(scene, "minutes")};
		assertTrue(minutes[0] < 3);
		game.key(23);
		String[] lines = getField(refugee, "lines");
		for (int i = 1; i < lines.length; i++) {
			assertEquals(lines[i], getField(game.await(GameDialog.class, 5000), "message"));
			if (i == lines.length - 1) {
				// at m:35, just after a tick, with 420 power and no bonus yet
				game.holder.deliver(() -> {
					minutes[0] = f(scene, "minutes");
					setField(scene, "seconds", 35);
					setField(scene, "tenths", 99);
					p().power = 420;
					p().bonusCount = 0;
				});
			}
			game.key(23);
		}
		game.waitFor(() -> p().refugeesRescued == 1 && game.top() == scene, 5000);
		// the rescue: 100 points and 100 power, and 15 s; power past 500 carries its overflow
		// and its first bonus adds 10 s, so the clock turns to the next minute
		int[] clock = new int[2];
		game.holder.deliver(() -> {
			clock[0] = f(scene, "minutes");
			clock[1] = f(scene, "seconds");
		});
		assertEquals(score + 100, p().score);
		assertEquals(20, p().power);
		assertTrue(clock[1] < 60);
		assertEquals(minutes[0] * 60 + 60, clock[0] * 60 + clock[1], 1);

		// low health drains 2 every 5 s; the bandage (A) makes it 1 for 30 s
		p().health = 70;
		setField(scene, "subTick", 4);
		game.waitFor(() -> p().health == 68, 5000);
		game.tap(23, 23);
		ItemPanel panel = game.await(ItemPanel.class, 5000);
		int a = GameScene.itemCountA;
		tapItem(panel, 0);
		game.waitFor(() -> GameScene.itemCountA == a - 1 && GameScene.boosting, 5000);
		// special medicine (B) heals 50
		p().health = 30;
		int b = GameScene.itemCountB;
		tapItem(panel, 1);
		game.waitFor(() -> GameScene.itemCountB == b - 1 && p().health == 80, 5000);
		// none is used at 0
		for (int i = 0; i < 20 && GameScene.itemCountA + GameScene.itemCountB > 0; i++) {
			tapItem(panel, GameScene.itemCountA > 0 ? 0 : 1);
		}
		p().health = 30;
		tapItem(panel, 0);
		tapItem(panel, 1);
		assertEquals(0, GameScene.itemCountA);
		assertEquals(0, GameScene.itemCountB);
		assertEquals(30, p().health);
		game.tap(f(panel, "closeX") + 5, f(panel, "closeY") + 5);
		game.waitFor(() -> game.top() == scene, 5000);
		p().health = 70;
		setField(scene, "subTick", 4);
		game.waitFor(() -> p().health == 69, 5000);
		setField(scene, "boostTicks", 29);
		game.waitFor(() -> !GameScene.boosting, 5000);

		// the falling stone hurts 10
		FallingStoneEvent stone = null;
		for (Scene e : map().eventsByWave[0]) {
			stone = e instanceof FallingStoneEvent ? (FallingStoneEvent) e : stone;
		}
		p().health = 100;
		runTo(f(stone, "pixelX") - 8);
		int health = p().health;
		game.waitFor(() -> p().health == health - 10, 10000);

		// the rope (column 100): Up beside it catches it, Up held climbs it, Down held slides down it
		setField(p(), "facingRight", true);
		p().setPosition(99, 49);
		game.waitFor(() -> f(p(), "state") == 0, 5000);
		game.key(UP);
		game.waitFor(() -> f(p(), "state") == 118, 5000);
		int hang = p().posY;
		game.hold(UP);
		game.waitFor(() -> f(p(), "state") == 10 && p().posY < hang - (96 << 8), 10000);
		game.release(UP);
		game.waitFor(() -> f(p(), "state") == 118, 5000);
		game.hold(DOWN);
		game.waitFor(() -> f(p(), "state") == 105, 5000);
		game.waitFor(() -> f(p(), "state") == 0 && p().posY == y0, 5000);
		game.release(DOWN);
		// walking passes the rope and stops at the block three tiles high (columns 106-107); Up
		// climbs onto it, and walking on drops off its far side
		game.hold(RIGHT);
		game.waitFor(() -> p().posX >> 8 == 106 * 16 - 8, 5000);
		game.release(RIGHT);
		game.waitFor(() -> f(p(), "state") == 0, 5000);
		game.key(UP);
		game.waitFor(() -> f(p(), "state") == 0 && p().posY == y0 - (48 << 8), 5000);
		game.hold(RIGHT);
		game.waitFor(() -> p().posX >> 8 > 108 * 16 && p().posY == y0, 5000);
		game.release(RIGHT);
		assertNull(GameHarness.crash);
	}
}
