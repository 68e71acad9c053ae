package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import yl.jhys.AppTestRunner;

@RunWith(AppTestRunner.class)
public class SoundMenuTest {
	private GameHarness game;

	@After
	public void stop() {
		game.stop();
	}

	@Test
	public void leftAreaTurnsMusicOn() {
		game = GameHarness.start();
		game.await(SoundMenu.class, 3000);
		game.tap(50, GameHarness.HEIGHT - 35);
		game.await(MainMenuView.class, 3000);
		assertEquals(0, MessageBox.musicState);
		assertNull(GameHarness.crash);
	}
}
