package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The window system's part for a SurfaceView: its holder locks a Canvas on a Bitmap the size of the
 * surface, so the game's own loop draws real frames. Registered in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class FrameSurface extends ShadowSurfaceView {

	public static final class Holder extends FakeSurfaceHolder {
		private Bitmap frame;
		private final ConcurrentLinkedQueue<Runnable> input = new ConcurrentLinkedQueue<>();

		/** Creates the surface at w x h: surfaceCreated, then surfaceChanged, on every callback. */
		public void create(int w, int h) {
			synchronized (this) {
				frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}
			for (SurfaceHolder.Callback callback : getCallbacks()) {
				callback.surfaceCreated(this);
			}
			emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, w, h);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return frame == null ? null : new Canvas(frame);
		}

		/**
		 * Hands an input event to the view between two frames, as Android delivers input at the
		 * start of a frame, and waits for it. Without a drawing loop it is handed on at once.
		 */
		public void deliver(Runnable event) {
			FutureTask<Void> task = new FutureTask<>(event, null);
			input.add(task);
			try {
				try {
					task.get(frame == null ? 0 : 2, TimeUnit.SECONDS);
				} catch (TimeoutException e) {
					if (input.remove(task)) {
						task.run();
					}
					task.get();
				}
			} catch (ExecutionException | InterruptedException e) {
				throw new RuntimeException(e.getCause());
			}
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			for (Runnable event; (event = input.poll()) != null;) {
				event.run();
			}
		}

		/** A copy of the last frame the game drew. */
		public Bitmap frame() {
			synchronized (this) {
				return frame.copy(Bitmap.Config.ARGB_8888, false);
			}
		}
	}

	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
