/*
 * Saves progress with the first two levels unlocked, then opens level select from the main menu
 * and browses it with taps on the level name box. It leaves and reopens the screen, then starts
 * level 2 and checks the stats and clock the level begins with.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.HEIGHT;
import static unnamed.GameHarness.WIDTH;
import static unnamed.GameHarness.f;

import org.junit.Test;
import org.junit.runner.RunWith;

import yl.jhys.AppTestRunner;

@RunWith(AppTestRunner.class)
public class LevelSelectTest extends GameTestBase {
	private LevelSelectScreen open(MainMenuView menu) {
		game.tap(f(menu, "centerX"), f(menu, "centerY"));
		LevelSelectScreen pick = game.await(LevelSelectScreen.class, 3000);
		game.waitFor(() -> LevelSelectScreen.state == 1, 3000);
		return pick;
	}

	/** Taps the left (-1) or right (+1) half of the level name box and waits for the level shown. */
	private void browse(LevelSelectScreen pick, int way, int level) {
		// Taps the middle of the box's left or right half: for a 200 px box, x is boxLeftX + 100 -
		// 50 or boxLeftX + 100 + 50.
		int w = f(pick, "boxLeftWidth");
		game.tap(f(pick, "boxLeftX") + w / 2 + way * w / 4, f(pick, "boxY") + f(pick, "boxLeftHeight") / 2);
		game.waitFor(() -> f(pick, "currentLevel") == level, 2000);
	}

	@Test
	public void browsesUnlockedLevelsReturnsAndStartsTheChosenOne() {
		game = GameHarness.start();
		boolean[] saved = {true, true, false, false, false};
		// The saved flags must come back as LevelSelectScreen.unlocked when the screen opens, and
		// only levels 1 and 2 can be browsed.
		assertTrue(SaveStore.saveFlags("stage_rec", saved));
		LevelSelectScreen pick = open(MainMenuTest.menu(game));
		assertArrayEquals(saved, LevelSelectScreen.unlocked);
		assertEquals(1, f(pick, "currentLevel"));
		browse(pick, +1, 2);
		browse(pick, +1, 2); // level 3 is locked
		browse(pick, -1, 1);
		// The bottom-right area leaves level select for the main menu, and the bottom-left area
		// below starts the level shown.
		game.tap(WIDTH - 50, HEIGHT - 35);
		pick = open(game.mainMenu());
		browse(pick, +1, 2);
		game.tap(50, HEIGHT - 35);
		game.waitFor(() -> game.root() instanceof GameScene && GameScene.state == 0, 30000);
		assertEquals(2, GameScene.stage);
		assertArrayEquals(new int[] {2, 3, 1, 5}, LevelSelectScreen.levelStats);
		int left = f(game.root(), "minutes") * 60 + f(game.root(), "seconds");
		// At most 180 s may remain, and no more than 10 s may have run down by the time the scene
		// is read, so loading within that margin still passes.
		assertTrue("time left " + left, left > 170 && left <= 180);
		assertNull(GameHarness.crash);
	}
}
