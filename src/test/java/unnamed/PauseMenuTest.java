package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.f;

import org.junit.Test;
import org.junit.runner.RunWith;

import yl.jhys.AppTestRunner;

/** Job 9: the pause menu, opened with the pause button (soft right) in level 1. */
@RunWith(AppTestRunner.class)
public class PauseMenuTest extends GameTestBase {
	/** Opens the menu with the pause button and taps its row: 0 Resume, 1 Options, 2 Help, 3 Restart, 4 Exit. */
	OptionMenu choose(int row) {
		if (!(game.top() instanceof OptionMenu)) {
			game.tap(GameHarness.WIDTH - 20, 20);
		}
		OptionMenu menu = game.await(OptionMenu.class, 5000);
		game.tap(GameHarness.WIDTH - f(menu, "menuWidth") / 2, f(menu, "menuY") + f(menu, "itemHeight") * row + 10);
		return menu;
	}

	/** Taps Yes or No on the dialog on top. */
	void answer(boolean yes) {
		ConfirmDialog box = game.await(ConfirmDialog.class, 5000);
		game.tap(f(box, yes ? "leftHitX" : "rightHitX") + 10, f(box, "hitY") + 10);
	}

	@Test
	public void pauseMenu() {
		game = GameHarness.start();
		GameScene scene = game.enterLevel(1);

		// Options and Help open over the menu and close back to it
		OptionMenu menu = choose(1);
		MessageBox sound = game.await(MessageBox.class, 5000);
		game.tap(f(sound, "closeX") + 5, f(sound, "closeY") + 5);
		assertSame(menu, game.await(OptionMenu.class, 5000));
		choose(2);
		TutorialScreen help = game.await(TutorialScreen.class, 5000);
		game.tap(f(help, "closeX") + 5, f(help, "closeY") + 5);
		assertSame(menu, game.await(OptionMenu.class, 5000));

		// Resume
		choose(0);
		game.waitFor(() -> game.top() == scene, 5000);

		// Restart: No returns to the menu, Yes reloads the level
		PlayerCharacter player = GameMap.player;
		player.health = 50;
		menu = choose(3);
		answer(false);
		assertSame(menu, game.await(OptionMenu.class, 5000));
		choose(3);
		answer(true);
		game.waitFor(() -> game.root() != scene && game.root() instanceof GameScene, 5000);
		game.play();
		assertNotSame(player, GameMap.player);
		assertEquals(100, GameMap.player.health);

		// Exit: No returns to the menu, Yes goes to the main menu
		menu = choose(4);
		answer(false);
		assertSame(menu, game.await(OptionMenu.class, 5000));
		choose(4);
		answer(true);
		game.await(MainMenuView.class, 5000);
		assertNull(GameHarness.crash);
	}
}
