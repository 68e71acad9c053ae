/*
 * Walks the main menu from the sound prompt: its intro ignores keys, the arrows step through five
 * options clamped at both ends, and a tap on the box opens the selected option's screen. Options
 * turns music off and on and releases the paused player. Help pages through ten actions, and About
 * scrolls clamped to its text. Exit asks before ending the process, and a security manager that
 * traps System.exit turns that exit into a recorded exception.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.HEIGHT;
import static unnamed.GameHarness.WIDTH;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.GameHarness.f;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import yl.jhys.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MainMenuTest extends GameTestBase {
	/** From the sound prompt (music on) to the main menu, once its intro is over. */
	static MainMenuView menu(GameHarness game) {
		game.await(SoundMenu.class, 3000);
		game.tap(50, HEIGHT - 35);
		return game.mainMenu();
	}

	/** Moves right to option n and taps the middle of the box. */
	static void choose(GameHarness game, MainMenuView menu, int n) {
		for (int i = 0; i < n; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		// The selection is polled until it reaches n, so the box tap opens option n and not one
		// the keys have not yet reached.
		game.waitFor(() -> f(menu, "selected") == n, 2000);
		game.tap(f(menu, "centerX"), f(menu, "centerY"));
	}

	private String label(MainMenuView menu) {
		return ReflectionHelpers.<String[]>getField(menu, "labels")[f(menu, "selected")];
	}

	@Test
	public void introThenOptionsCycleClampedAndTheBoxChooses() {
		game = GameHarness.start();
		game.await(SoundMenu.class, 3000);
		game.tap(50, HEIGHT - 35);
		MainMenuView menu = game.await(MainMenuView.class, 3000);
		// After 2.5 s of the intro it must still be running, and the right key sent then must
		// leave the selection at Start once the intro ends.
		long start = ReflectionHelpers.getField(menu, "startTime");
		game.waitFor(() -> System.currentTimeMillis() - start > 2500, 5000);
		assertTrue(ReflectionHelpers.<Boolean>getField(menu, "introRunning"));
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT); // not taken during the intro
		game.waitFor(() -> !ReflectionHelpers.<Boolean>getField(menu, "introRunning"), 5000);
		assertEquals("Start", label(menu));

		SpriteAnimation run = ReflectionHelpers.getField(menu, "runAnim");
		// The arrow hit points come from frame 0 of the running animation. y is the frame's
		// vertical middle, and the left point lies nearer the frame's left edge than the right
		// point, since 3L + R is less than L + 3R whenever R exceeds L.
		int y = f(menu, "buttonHitY") + (run.getTop(0) + run.getBottom(0)) / 2;
		int left = f(menu, "leftHitX") + (3 * run.getLeft(0) + run.getRight(0)) / 2;
		int right = f(menu, "rightHitX") + (run.getLeft(0) + 3 * run.getRight(0)) / 2;
		// A left tap on the first option leaves it at Start, so the options do not wrap.
		game.tap(left, y);
		assertEquals("Start", label(menu));
		// Four right taps reach Exit, and the fifth must keep it there, showing the clamp at the
		// last option.
		for (String option : new String[] {"Options", "Help", "About", "Exit", "Exit"}) {
			game.tap(right, y);
			game.waitFor(() -> option.equals(label(menu)), 2000);
		}
		game.tap(left, y);
		game.waitFor(() -> "About".equals(label(menu)), 2000);
		game.tap(f(menu, "centerX"), f(menu, "centerY"));
		game.await(DialogBox.class, 3000);
		assertNull(GameHarness.crash);
	}

	@Test
	public void optionsTurnMusicOffAndOnAndCloseToTheMenu() {
		game = GameHarness.start();
		MainMenuView menu = menu(game);
		choose(game, menu, 1);
		MessageBox box = game.await(MessageBox.class, 3000);
		int y = f(box, "hitY") + f(box, "buttonH") / 2;
		// The right button sets music state 1 and pauses the current player; the left one sets
		// state 0 with a player that plays and loops, while the paused one ends.
		game.tap(f(box, "rightHitX") + f(box, "buttonW") / 2, y);
		game.waitFor(() -> MessageBox.musicState == 1, 2000);
		MediaPlayer paused = SoundMenuTest.music();
		assertFalse(paused.isPlaying());
		game.tap(f(box, "leftHitX") + f(box, "buttonW") / 2, y);
		game.waitFor(() -> MessageBox.musicState == 0, 2000);
		MediaPlayer music = SoundMenuTest.music();
		assertTrue(music.isPlaying() && music.isLooping());
		// the paused player is let go of
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
		game.tap(WIDTH - 50, HEIGHT - 35);
		assertSame(menu, game.await(MainMenuView.class, 3000));
		assertNull(GameHarness.crash);
	}

	@Test
	public void helpPagesThroughAllTenActionsAndCloses() {
		String[] captions = {"Jump", "Sideslip", "Land", "Dive forward", "Climb up", "Slip downstairs",
				"Climb and hold", "Get down the wall", "Kick the wall and turn", "Jump and roll over"};
		game = GameHarness.start();
		MainMenuView menu = menu(game);
		choose(game, menu, 2);
		TutorialScreen help = game.await(TutorialScreen.class, 3000);
		String[] names = ReflectionHelpers.getField(help, "actionNamesZh");
		String[] tips = ReflectionHelpers.getField(help, "actionTips");
		assertArrayEquals(captions, ReflectionHelpers.getField(help, "actionNames"));
		assertEquals(names.length, tips.length);
		int x = f(help, "panelX") + f(help, "panelWidth") * 7 / 8;
		int y = f(help, "panelY") + f(help, "boxRightHeight") / 2;
		// The loop runs one tap past the last page: shown stays at the last index, so tapping next
		// on the last page must not move beyond it.
		for (int page = 0; page <= names.length; page++) {
			int shown = Math.min(page, names.length - 1);
			game.waitFor(() -> f(help, "pageIndex") == shown, 2000);
			SpriteAnimation anim = ReflectionHelpers.getField(help, "guideAnimation");
			assertEquals(names[shown], ReflectionHelpers.getField(anim, "name"));
			assertFalse(tips[shown].isEmpty());
			game.tap(x, y);
		}
		game.tap(WIDTH - 50, HEIGHT - 35);
		game.await(MainMenuView.class, 3000);
		assertNull(GameHarness.crash);
	}

	@Test
	public void aboutScrollsItsTextAndCloses() {
		game = GameHarness.start();
		MainMenuView menu = menu(game);
		choose(game, menu, 3);
		DialogBox about = game.await(DialogBox.class, 3000);
		// below is the number of lines under the window. Pressing down one time more than that
		// must still stop the offset at below; for example, 12 lines in a 9-line window stop at 3.
		int below = ReflectionHelpers.<TextLineList>getField(about, "textLayout").size - f(about, "visibleLines");
		assertTrue("text longer than its window", below > 0);
		for (int i = 0; i <= below; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		game.waitFor(() -> f(about, "scrollOffset") == below, 2000);
		game.key(KeyEvent.KEYCODE_DPAD_UP);
		game.waitFor(() -> f(about, "scrollOffset") == below - 1, 2000);
		game.tap(WIDTH - 50, HEIGHT - 35);
		game.await(MainMenuView.class, 3000);
		assertNull(GameHarness.crash);
	}

	/** What System.exit throws while the trap is set. */
	static final class Exit extends SecurityException {
		/**
		 * Set from checkExit, so the test can read the status that System.exit was called with.
		 */
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	@Test
	public void exitAsksNoReturnsYesEndsTheProcess() {
		game = GameHarness.start();
		MainMenuView menu = menu(game);
		choose(game, menu, 4);
		ConfirmDialog ask = game.await(ConfirmDialog.class, 3000);
		int y = f(ask, "hitY") + f(ask, "buttonH") / 2;
		// The right button answers No and returns to the same menu, whose box tap then asks again.
		game.tap(f(ask, "rightHitX") + f(ask, "buttonW") / 2, y);
		game.await(MainMenuView.class, 3000);
		game.tap(f(menu, "centerX"), f(menu, "centerY"));
		ConfirmDialog again = game.await(ConfirmDialog.class, 3000);
		// The manager allows every permission but turns any System.exit into an Exit thrown from
		// the call. The JVM keeps running, and the game's thread ends with the Exit recorded as
		// GameHarness.crash.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		try {
			game.tap(f(again, "leftHitX") + f(again, "buttonW") / 2, y);
			game.waitFor(() -> GameHarness.crash instanceof Exit, 3000);
			assertEquals(0, ((Exit) GameHarness.crash).status);
		} finally {
			// Removing the manager and clearing crash keep the trapped exit out of later tests and
			// out of this test's own crash checks.
			System.setSecurityManager(null);
			GameHarness.crash = null;
		}
	}
}
