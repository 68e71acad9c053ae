package yl.jhys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.PluginServer;

@RunWith(AppTestRunner.class)
public class CommentTest {
	private static final String IMEI = "860000000000001";
	private PluginServer stub;

	@Before
	public void start() throws Exception {
		stub = new PluginServer(0);
		LicenceCheckTest.network(true, "http://127.0.0.1:" + stub.port() + "/weibo-api");
	}

	@After
	public void stop() {
		stub.stop();
		System.clearProperty("quarolia.server");
	}

	/** Opens the rating dialog on a device with IMEI, picks a grade, types text, presses button. */
	private GameDemoActivity comment(int grade, String text, int button) {
		GameDemoActivity activity = Robolectric.buildActivity(GameDemoActivity.class).setup().get();
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).getView().findViewById(grade).performClick();
		((EditText) shadowOf(dialog).getView().findViewById(R.id.comments_ET)).setText(text);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void commentsReachTheStoreUntilTheLimit() throws Exception {
		GameDemoActivity cancelled = comment(R.id.good_Btn, "不发", AlertDialog.BUTTON_NEGATIVE);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(cancelled.isFinishing());
		assertTrue(stub.received.isEmpty());

		GameDemoActivity activity = comment(R.id.bad_Btn, "太难了", AlertDialog.BUTTON_POSITIVE);
		assertEquals("未下载", LicenceCheckTest.toastWhenFinished(activity));
		assertEquals(Map.of("cpId", "010", "gameId", "105", "quality", "3", "comment", "太难了"), stub.received.get(0));

		stub.markDownloaded(IMEI);
		for (String expected : List.of("评论成功", "评论成功", "评论成功", "评论次数超过三次")) {
			activity = comment(R.id.mid_Btn, "还行", AlertDialog.BUTTON_POSITIVE);
			assertEquals(expected, LicenceCheckTest.toastWhenFinished(activity));
		}
		assertEquals(5, stub.received.size());
	}
}
