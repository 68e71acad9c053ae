/*
 * Checks the sound prompt's two choices: music on plays the looping raw music resource, and music
 * off makes no player. It also checks that the game loop's thread leaves GameThread.run once its
 * activity is paused, stopped and destroyed.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;

import yl.jhys.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SoundMenuTest extends GameTestBase {
	/** SoundManager's player, or null when none was made. */
	static MediaPlayer music() {
		// Reading SoundManager's static field directly means asking for the player makes none.
		SoundPlayer player = ReflectionHelpers.getStaticField(SoundManager.class, "musicPlayer");
		return player == null ? null : player.mediaPlayer;
	}

	@Test
	public void leftAreaTurnsMusicOn() {
		game = GameHarness.start();
		game.await(SoundMenu.class, 3000);
		game.tap(50, GameHarness.HEIGHT - 35);
		game.await(MainMenuView.class, 3000);
		assertEquals(0, MessageBox.musicState);
		MediaPlayer music = music();
		assertEquals(yl.jhys.R.raw.music, shadowOf(music).getSourceResId());
		assertTrue(music.isPlaying());
		assertTrue(music.isLooping());
		assertNull(GameHarness.crash);
	}

	/** Whether a thread is in the game's loop. */
	static boolean looping() {
		// Scans every live thread's stack for a GameThread.run frame, so it sees the loop without
		// holding a reference to its thread.
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(e -> e.getClassName().equals(GameThread.class.getName()) && e.getMethodName().equals("run"));
	}

	@Test
	public void theLoopEndsWithItsActivity() {
		game = GameHarness.start();
		game.waitFor(SoundMenuTest::looping, 2000);
		// Robolectric's controller runs the lifecycle steps in order, and the loop thread must be
		// gone within 2 s of them.
		game.controller.pause().stop().destroy();
		game.waitFor(() -> !looping(), 2000);
		assertNull(GameHarness.crash);
	}

	@Test
	public void rightAreaLeavesMusicOff() {
		game = GameHarness.start();
		game.await(SoundMenu.class, 3000);
		game.tap(GameHarness.WIDTH - 50, GameHarness.HEIGHT - 35);
		game.await(MainMenuView.class, 3000);
		assertEquals(1, MessageBox.musicState);
		assertNull(music());
		assertNull(GameHarness.crash);
	}
}
