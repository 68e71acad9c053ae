package unnamed;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import act.game.AndroidGameView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import yl.jhys.JhysActvity;

/**
 * Does the device's part for the game: starts JhysActvity, creates its surface, and delivers
 * touches and keys to AndroidGameView as the window system would. Everything else is the game's own.
 */
public final class GameHarness {
	public static final int WIDTH = 800, HEIGHT = 480;
	/** The first exception that ended a game thread, if any. */
	public static volatile Throwable crash;

	public final ActivityController<JhysActvity> controller;
	public final JhysActvity activity;
	public final AndroidGameView view;
	public final FrameSurface.Holder holder;

	private GameHarness(int w, int h) {
		this();
		holder.create(w, h);
	}

	private GameHarness() {
		freshProcess();
		crash = null;
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
			if (crash == null) {
				crash = e;
			}
			e.printStackTrace();
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(JhysActvity.class).setup();
		activity = controller.get();
		view = AndroidGameView.instance;
		holder = (FrameSurface.Holder) view.getHolder();
	}

	/** Starts JhysActvity without creating its surface, as before the window system shows it. */
	public static GameHarness open() {
		return new GameHarness();
	}

	public static GameHarness start() {
		return start(WIDTH, HEIGHT);
	}

	public static GameHarness start(int w, int h) {
		return new GameHarness(w, h);
	}

	/** The screen on top of the chain, the one that gets input and updates. */
	public Component top() {
		Component root = ReflectionHelpers.getField(view.engine, "screen");
		return root.getLastChild();
	}

	public void touch(int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		holder.deliver(() -> view.onTouchEvent(e));
		e.recycle();
	}

	/** A finger down and, some frames later, up again. */
	public void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		sleep(150);
		touch(MotionEvent.ACTION_UP, x, y);
		sleep(150);
	}

	/** Presses and releases an Android key, as the keypad would. */
	public void key(int keyCode) {
		hold(keyCode);
		sleep(150);
		release(keyCode);
		sleep(150);
	}

	/** Waits until a screen of that type is on top, at most ms milliseconds. */
	public <T extends Component> T await(Class<T> type, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end && crash == null) {
			Component top = top();
			if (type.isInstance(top)) {
				return type.cast(top);
			}
			sleep(20);
		}
		throw new AssertionError("no " + type.getSimpleName() + " on top, but " + top().getClass().getSimpleName(), crash);
	}

	/** Ends the game's loop, as the process ending would. */
	public void stop() {
		view.engine.stop();
		sleep(120);
	}

	/** Waits until cond holds, at most ms milliseconds. */
	public void waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end || crash != null) {
				throw new AssertionError("timed out on " + top().getClass().getSimpleName(), crash);
			}
			sleep(20);
		}
	}

	/** The first screen of the chain, the one the others are drawn over. */
	public Component root() {
		return ReflectionHelpers.getField(view.engine, "screen");
	}

	/**
	 * From the sound menu to level n's start, as a player would: music off, Start, right n-1 times
	 * on the level select (which opens on level 1, as in a fresh process), OK. The level is then
	 * loading.
	 */
	public void selectLevel(int n) {
		await(SoundMenu.class, 5000);
		tap(WIDTH - 50, HEIGHT - 35);
		mainMenu();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		LevelSelectScreen select = await(LevelSelectScreen.class, 5000);
		waitFor(() -> LevelSelectScreen.state == 1, 5000);
		for (int i = 1; i < n; i++) {
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		waitFor(() -> (Integer) ReflectionHelpers.getField(select, "currentLevel") == n, 5000);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	/** Waits for the main menu on top and for the end of its intro. */
	public MainMenuView mainMenu() {
		MainMenuView menu = await(MainMenuView.class, 3000);
		waitFor(() -> !ReflectionHelpers.<Boolean>getField(menu, "introRunning"), 10000);
		return menu;
	}

	/** Waits until the player stands, closing the messages that open on the way. */
	public void awaitStanding() {
		waitFor(() -> {
			closeDialogs();
			return f(GameMap.player, "state") == 0;
		}, 5000);
	}

	/** Waits for the level to play, then closes its opening messages. */
	public GameScene play() {
		waitFor(() -> root() instanceof GameScene && GameScene.state == 0, 15000);
		sleep(200);
		closeDialogs();
		return (GameScene) root();
	}

	public GameScene enterLevel(int n) {
		selectLevel(n);
		return play();
	}

	/** Holds an Android key down until release. */
	public void hold(int keyCode) {
		holder.deliver(() -> view.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
	}

	public void release(int keyCode) {
		holder.deliver(() -> view.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode)));
	}

	/** Presses OK while a message (GameDialog: the stage-1 handbook, hints, warnings) is on top. */
	public void closeDialogs() {
		for (int i = 0; i < 20 && top() instanceof GameDialog; i++) {
			key(KeyEvent.KEYCODE_DPAD_CENTER);
		}
	}

	/** The game's statics as a new process has them (tests and runs share one class loader). */
	private static void freshProcess() {
		ReflectionHelpers.setStaticField(SoundManager.class, "musicPlayer", null);
		MessageBox.musicState = 0;
		MessageBox.expanded = false;
		TutorialScreen.tutorialOpen = false;
		ConfirmDialog.helpShown = false;
		Arrays.fill(LevelSelectScreen.levelStats, 0);
		KeyState.reset();
	}

	static int f(Object o, String name) {
		return ReflectionHelpers.<Integer>getField(o, name);
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
