/*
 * Replays a steps file line by line against the app, where the word start builds the game harness
 * for JhysActvity or starts any other activity through Robolectric. The other words send a surface
 * size, touches, taps and keys to the game; fill and click views; press dialog buttons; wait;
 * print toasts; or save PNG screenshots. Waiting steps run the main looper, each failure names its
 * file and line, and the harness is stopped at the end. Game steps need start JhysActvity and then
 * surface before them.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import yl.jhys.AppTestRunner;
import yl.jhys.JhysActvity;
import yl.jhys.LicenceCheckTest;

/**
 * Runs the app from a steps file, doing the device's and the window system's part:
 * {@code mvn test -Dtest=Play -Dsteps=<file>}. The step words are in README.md.
 * Not a test: its name is outside surefire's default includes.
 */
@RunWith(AppTestRunner.class)
public class Play {
	private Activity activity;
	private GameHarness game;
	private boolean finished;

	@Test
	public void run() throws Exception {
		String steps = System.getProperty("steps");
		if (steps == null) {
			throw new IllegalArgumentException("name a steps file: -Dsteps=<file>");
		}
		device();
		// A relative steps path is resolved against the working directory, as shots are.
		List<String> lines = Files.readAllLines(file(steps).toPath(), StandardCharsets.UTF_8);
		try {
			for (int n = 0; n < lines.size(); n++) {
				String line = lines.get(n).trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line);
				try {
					// Splitting into at most three words keeps the rest of the line in w[2], so
					// type can set text that contains spaces.
					step(line.split("\\s+", 3));
				} catch (RuntimeException | AssertionError e) {
					// Failures are rethrown with the file name and the line counted from 1,
					// keeping the original as the cause.
					throw new AssertionError(steps + ":" + (n + 1) + ": " + e.getMessage(), e);
				}
				// The crash is checked after each step, so the run stops at the line whose step
				// ended the game's thread.
				if (GameHarness.crash != null) {
					throw new AssertionError("the game's thread ended, line " + (n + 1), GameHarness.crash);
				}
			}
		} finally {
			if (game != null) {
				game.stop();
			}
		}
	}

	/** What the device has: a connected WIFI network and a phone identity it may read (GameHarness adds media). */
	private static void device() {
		Context app = RuntimeEnvironment.getApplication();
		LicenceCheckTest.wifi(true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	private void step(String[] w) throws Exception {
		switch (w[0]) {
		case "start" -> {
			String name = arg(w, 1);
			// A bare class name is looked up in the yl.jhys package.
			Class<?> type = Class.forName(name.contains(".") ? name : "yl.jhys." + name);
			// Only one harness exists at a time: a new start stops the previous loop. For other
			// activities game is set to null, so later game steps fail with a message.
			if (game != null) {
				game.stop();
			}
			if (type == JhysActvity.class) {
				game = GameHarness.open();
				activity = game.activity;
			} else {
				game = null;
				finished = false;
				activity = (Activity) Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
				idle(100);
			}
		}
		case "surface" -> game().holder.create(num(w, 1), num(w, 2));
		case "down" -> touch(MotionEvent.ACTION_DOWN, w);
		case "move" -> touch(MotionEvent.ACTION_MOVE, w);
		case "up" -> touch(MotionEvent.ACTION_UP, w);
		case "tap" -> surface().tap(num(w, 1), num(w, 2));
		case "key" -> surface().key(num(w, 1));
		case "keydown" -> surface().hold(num(w, 1));
		case "keyup" -> surface().release(num(w, 1));
		case "wait" -> idle(num(w, 1));
		case "until" -> surface().await(Class.forName("unnamed." + arg(w, 1)).asSubclass(Component.class),
				w.length > 2 ? num(w, 2) : 20_000);
		// type with no text clears the view.
		case "type" -> ((TextView) view(arg(w, 1))).setText(w.length > 2 ? w[2] : "");
		case "click" -> {
			view(arg(w, 1)).performClick();
			idle(100);
		}
		case "button" -> {
			int which = switch (arg(w, 1)) {
			case "positive" -> AlertDialog.BUTTON_POSITIVE;
			case "negative" -> AlertDialog.BUTTON_NEGATIVE;
			case "neutral" -> AlertDialog.BUTTON_NEUTRAL;
			default -> throw new IllegalArgumentException("button positive|negative|neutral");
			};
			// The button step needs a showing alert, and dialog() is queried again for the click.
			if (dialog() == null) {
				throw new IllegalStateException("no dialog is showing");
			}
			dialog().getButton(which).performClick();
			idle(100);
		}
		case "toast" -> {
			// The main looper is run first, so toasts posted from other threads are shown before
			// the latest text is read.
			shadowOf(Looper.getMainLooper()).idle();
			String text = ShadowToast.getTextOfLatestToast();
			System.out.println("  toast: " + (text == null ? "(none)" : text));
		}
		case "shot" -> {
			File png = file(arg(w, 1));
			// Parent directories are made so that a shot can go to a new folder.
			png.getAbsoluteFile().getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(png)) {
				(game != null ? surface().holder.frame() : window()).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("  saved " + png.getAbsolutePath());
		}
		default -> throw new IllegalArgumentException("unknown step: " + w[0]);
		}
		// After every step but start, the top screen is printed once the surface exists.
		if (game != null && game.view.engine != null && !w[0].equals("start")) {
			System.out.println("  screen: " + game.top().getClass().getSimpleName());
		}
	}

	/** Waits ms milliseconds; meanwhile the main looper delivers what other threads sent. */
	private void idle(long ms) throws InterruptedException {
		// Sleeps in slices of at most 20 ms, idling the looper before each slice, and stops early
		// once the game's thread has crashed; wait 50 gives about three slices.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(Math.max(0, Math.min(20, end - System.currentTimeMillis())));
		} while (System.currentTimeMillis() < end && GameHarness.crash == null);
		// For activities started without the harness, it reports the next activity they started,
		// and reports only once that they are finishing.
		if (activity != null && game == null) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				System.out.println("  " + activity.getClass().getSimpleName() + " started " + next.getComponent().getShortClassName());
			}
			if (activity.isFinishing() && !finished) {
				finished = true;
				System.out.println("  " + activity.getClass().getSimpleName() + " finished");
			}
		}
	}

	private void touch(int action, String[] w) {
		surface().touch(action, num(w, 1), num(w, 2));
	}

	private GameHarness game() {
		if (game == null) {
			throw new IllegalStateException("start JhysActvity first");
		}
		return game;
	}

	private GameHarness surface() {
		if (game().view.engine == null) {
			throw new IllegalStateException("create the game's surface first: surface <w> <h>");
		}
		return game;
	}

	private static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The view with that id name, in the showing dialog or else in the activity's window. */
	private View view(String name) {
		// Ids are looked up in the app's package first and then among the platform's own, so
		// platform ids work too.
		int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
		if (id == 0) {
			id = activity.getResources().getIdentifier(name, "id", "android");
		}
		// A showing dialog is searched before the activity, so an id present in both resolves to
		// the dialog's view.
		View view = dialog() != null ? dialog().findViewById(id) : null;
		view = view != null ? view : activity.findViewById(id);
		if (id == 0 || view == null) {
			throw new IllegalArgumentException("no view with id " + name);
		}
		return view;
	}

	/** The activity's window as drawn, with the showing dialog's window over it, dimmed behind. */
	private Bitmap window() {
		View decor = activity.getWindow().getDecorView();
		// The activity window is measured to the full display and the dialog only up to it, so the
		// dialog keeps its own size. The dialog is then centred over a black layer at 0x99 alpha.
		layout(decor, View.MeasureSpec.EXACTLY);
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		if (dialog() != null) {
			View top = dialog().getWindow().getDecorView();
			layout(top, View.MeasureSpec.AT_MOST);
			canvas.drawColor(0x99000000);
			canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		return bitmap;
	}

	private static void layout(View view, int mode) {
		// Views that already have a size keep it, and only unlaid views are measured against the
		// display.
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			android.util.DisplayMetrics dm = view.getResources().getDisplayMetrics();
			view.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, mode),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, mode));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
	}

	private static String arg(String[] w, int i) {
		if (w.length <= i) {
			throw new IllegalArgumentException(w[0] + " needs " + i + " argument(s)");
		}
		return w[i];
	}

	private static int num(String[] w, int i) {
		// num reads only the first word of its argument, because w[2] holds the rest of the line:
		// tap 10 20 x gives w[2] = "20 x", which is read as 20.
		return Integer.parseInt(arg(w, i).split("\\s+")[0]);
	}

	private static File file(String path) {
		File f = new File(path);
		return f.isAbsolute() ? f : new File(System.getProperty("user.dir"), path);
	}
}
