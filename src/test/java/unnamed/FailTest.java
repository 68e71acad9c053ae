package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.setField;

import org.junit.Test;
import org.junit.runner.RunWith;

import yl.jhys.AppTestRunner;

/** Job 11: time out and death end the stage with the result and nothing new unlocked. */
@RunWith(AppTestRunner.class)
public class FailTest extends GameTestBase {
	/** Closes the result and checks that the level select has the unlocks it had before. */
	void backWithNothingNew(boolean[] before, byte[] saved) {
		game.closeDialogs();
		game.await(LevelSelectScreen.class, 5000);
		assertArrayEquals(before, LevelSelectScreen.unlocked);
		assertArrayEquals(saved, SaveStore.loadFlags("stage_rec"));
		assertNull(GameHarness.crash);
	}

	@Test
	public void timeOut() {
		LevelSelectScreen.unlocked = FinishTest.locked();
		game = GameHarness.start();
		GameScene scene = game.enterLevel(1);
		setField(scene, "minutes", 0);
		setField(scene, "seconds", 2);
		assertTrue(FinishTest.message(game, "Time").startsWith("Time      Time out\nScore"));
		backWithNothingNew(FinishTest.locked(), new byte[] {0, 1, 1, 1, 1});
	}

	/**
	 * Level n, with the levels up to it open: intoHarm leads the player to death, after which the
	 * result shows no rescue and the level select has nothing new unlocked.
	 */
	void die(int n, Runnable intoHarm) {
		boolean[] open = new boolean[5];
		byte[] saved = new byte[5];
		for (int i = 0; i < 5; i++) {
			open[i] = i < n;
			saved[i] = (byte) (i < n ? 0 : 1);
		}
		LevelSelectScreen.unlocked = open.clone();
		game = GameHarness.start();
		game.enterLevel(n);
		intoHarm.run();
		game.waitFor(() -> GameMap.player.health == 0 && GameMap.player.gameOver, 10000);
		assertTrue(FinishTest.message(game, "Time").contains("\nRefugees    0\n"));
		backWithNothingNew(open, saved);
	}

	/** Puts the player at column x of its row, standing. */
	void placeAt(int x) {
		GameMap.player.setPosition(x, (GameMap.player.posY >> 8) / 16);
		game.awaitStanding();
	}

	@Test
	public void deathByMagma() {
		// at the edge of the first pit, the player climbs down into it, where the magma kills
		die(4, () -> {
			for (Scene e : PlayLevelTest.map().eventsByWave[0]) {
				if (e instanceof MagmaHazard) {
					placeAt(GameHarness.f(e, "tileX") - 2);
					break;
				}
			}
			game.key(20);
		});
	}

	@Test
	public void deathByFallingOffTheMap() {
		// running right three columns before the hole (columns 90-92) of level 2, the player hops into
		// it and falls more than 100 px below the map
		die(2, () -> {
			placeAt(87);
			game.hold(22);
			game.waitFor(() -> GameMap.player.posY >> 8 > TileMap.mapPixelHeight, 5000);
			game.release(22);
		});
		assertTrue((GameMap.player.posY >> 8) - 100 > TileMap.mapPixelHeight);
	}
}
