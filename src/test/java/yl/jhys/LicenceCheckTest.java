package yl.jhys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.PluginServer;

@RunWith(AppTestRunner.class)
public class LicenceCheckTest {
	private PluginServer stub;

	/** The device's part: a connected WIFI network (or none), and the plug-in pointed at base. */
	static void network(boolean wifi, String base) {
		wifi(wifi);
		System.setProperty("quarolia.server", base);
	}

	/** A connected WIFI network as the active one, or no active network. */
	public static void wifi(boolean wifi) {
		NetworkInfo info = null;
		if (wifi) {
			info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
					true, NetworkInfo.State.CONNECTED);
			ReflectionHelpers.setField(info, "mTypeName", "WIFI");
		}
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Runs the main looper until the activity finishes (its handler finishes it after every answer). */
	static String toastWhenFinished(android.app.Activity activity) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10_000; !activity.isFinishing() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("activity finished", activity.isFinishing());
		return ShadowToast.getTextOfLatestToast();
	}

	@Before
	public void start() throws Exception {
		stub = new PluginServer(0);
	}

	@After
	public void stop() {
		stub.stop();
		System.clearProperty("quarolia.server");
	}

	@Test
	public void refusedLicenceToastsAndFinishes() throws Exception {
		network(true, "http://127.0.0.1:" + stub.port() + "/weibo-api");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("用户不合法", toastWhenFinished(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(Map.of("cpId", "010", "gameId", "105"), stub.received.get(0));
	}

	@Test
	public void noNetworkOrNoServerToastsTheNetwork() throws Exception {
		network(false, "http://127.0.0.1:" + stub.port() + "/weibo-api");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("当前的网络不可用，请开启\n网络", toastWhenFinished(activity));
		assertTrue(stub.received.isEmpty());

		int closed;
		try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closed = socket.getLocalPort();
		}
		ShadowToast.reset();
		network(true, "http://127.0.0.1:" + closed + "/weibo-api");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("当前的网络不可用，请开启\n网络", toastWhenFinished(activity));
	}
}
