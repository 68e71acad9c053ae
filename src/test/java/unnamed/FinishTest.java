/*
 * Plays level 1 to its exit character twice, once before and once after five rescues. It checks
 * the result text, the next level unlocked and the saved flags, and that a restarted game reads
 * the unlock back; level 5 instead ends with the all-stages message and changes no unlocks.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;
import static unnamed.GameHarness.f;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

import yl.jhys.AppTestRunner;

/** Job 10: the exit character ends a stage once five refugees are rescued. */
@RunWith(AppTestRunner.class)
public class FinishTest extends GameTestBase {
	/** Puts the player beside the exit character (kind 5) and presses OK there. */
	static String talkToExit(GameHarness game) {
		for (Widget w : PlayLevelTest.map().charactersByWave[0]) {
			if (f(w, "kind") == 5) {
				// One column left on the same row is within the two columns MapCharacter needs for
				// its talk to start.
				GameMap.player.setPosition(f(w, "tileX") - 1, f(w, "tileY"));
			}
		}
		game.awaitStanding();
		game.key(23);
		return message(game, "");
	}

	/** The text of the message on top once it starts with start. */
	static String message(GameHarness game, String start) {
		// An empty start matches any message, so talkToExit returns whichever message opens first.
		game.waitFor(() -> game.top() instanceof GameDialog && ((String) getField(game.top(), "message")).startsWith(start), 5000);
		return getField(game.top(), "message");
	}

	static boolean[] locked() {
		return new boolean[] {true, false, false, false, false};
	}

	@Test
	public void fiveRescuesFinishTheStageAndUnlockTheNext() {
		LevelSelectScreen.unlocked = locked();
		game = GameHarness.start();
		game.enterLevel(1);

		// before five rescues the exit character only says "not yet"
		assertEquals("Rescue all five refugees first!", talkToExit(game));
		game.closeDialogs();
		assertEquals(0, GameScene.state);

		// Setting the count directly skips the rescues themselves.
		GameMap.player.refugeesRescued = 5;
		GameMap.player.score = 500;
		assertEquals("Well done! Everyone is safe now.", talkToExit(game));
		game.key(23);
		String text = message(game, "Time");
		assertTrue(text, text.matches("Time +\\d+:\\d\\d\nScore +500\nRefugees +5\n"));
		assertTrue(LevelSelectScreen.unlocked[1]);
		game.closeDialogs();
		game.await(LevelSelectScreen.class, 5000);
		// One flag per level: 0 once open, 1 while locked, so levels 1 and 2 are now saved as
		// open.
		assertArrayEquals(new byte[] {0, 0, 1, 1, 1}, SaveStore.loadFlags("stage_rec"));
		LevelSelectScreen select = (LevelSelectScreen) game.top();
		// Key 22 is right on the pad.
		game.key(22);
		game.waitFor(() -> f(select, "currentLevel") == 2, 5000);

		// the game started again reads the unlock back
		game.stop();
		// The static is reset to only level 1 open, so reaching level 2 proves the unlock came
		// back from the saved flags.
		LevelSelectScreen.unlocked = locked();
		game = GameHarness.start();
		game.selectLevel(2);
		game.play();
		assertEquals(2, GameScene.stage);
		assertTrue(Arrays.equals(new boolean[] {true, true, false, false, false}, LevelSelectScreen.unlocked));
		assertNull(GameHarness.crash);
	}

	@Test
	public void lastLevelShowsTheAllStagesMessage() {
		LevelSelectScreen.unlocked = new boolean[] {true, true, true, true, true};
		game = GameHarness.start();
		game.enterLevel(5);
		GameMap.player.refugeesRescued = 5;
		talkToExit(game);
		game.key(23);
		message(game, "Congratulations! You have passed all the stages.");
		game.closeDialogs();
		game.await(LevelSelectScreen.class, 5000);
		assertTrue(Arrays.equals(new boolean[] {true, true, true, true, true}, LevelSelectScreen.unlocked));
		assertNull(GameHarness.crash);
	}
}
