package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.setField;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import yl.jhys.AppTestRunner;

/** Job 11: time out and death end the stage with the result and nothing new unlocked. */
@RunWith(AppTestRunner.class)
public class FailTest {
	private GameHarness game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}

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

	@Test
	public void deathByMagma() {
		LevelSelectScreen.unlocked = new boolean[] {true, true, true, true, false};
		game = GameHarness.start();
		game.enterLevel(4);
		// at the edge of the first pit, the player climbs down into it, where the magma kills
		for (Scene e : PlayLevelTest.map().gridOfTextureTiles_1[0]) {
			if (e instanceof MagmaHazard) {
				GameMap.player.setPosition(PlayLevelTest.f(e, "tileX") - 2, (GameMap.player.posY >> 8) / 16);
				break;
			}
		}
		game.waitFor(() -> {
			game.closeDialogs();
			return PlayLevelTest.f(GameMap.player, "state") == 0;
		}, 5000);
		game.key(20);
		game.waitFor(() -> GameMap.player.health == 0 && GameMap.player.gameOver, 5000);
		assertTrue(FinishTest.message(game, "Time").contains("\nRefugees    0\n"));
		backWithNothingNew(new boolean[] {true, true, true, true, false}, new byte[] {0, 0, 0, 0, 1});
	}
}
