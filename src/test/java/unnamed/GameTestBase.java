package unnamed;

import org.junit.After;

/** A test that starts the game: its loop is ended after each test, as the process ending would. */
public abstract class GameTestBase {
	protected GameHarness game;

	@After
	public void stop() {
		if (game != null) {
			game.stop();
		}
	}
}
