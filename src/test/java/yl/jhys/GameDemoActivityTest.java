package yl.jhys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class GameDemoActivityTest {

	private static int image(ShadowAlertDialog dialog, int id) {
		return shadowOf(((ImageView) dialog.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void gradesSwapTheirImages() {
		GameDemoActivity activity = Robolectric.buildActivity(GameDemoActivity.class).setup().get();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(1, activity.selectedRating);
		assertEquals(R.drawable.eva_good_bigselected, image(dialog, R.id.good_Btn));

		dialog.getView().findViewById(R.id.bad_Btn).performClick();
		assertEquals(3, activity.selectedRating);
		assertEquals(R.drawable.eva_good_big, image(dialog, R.id.good_Btn));
		assertEquals(R.drawable.eva_bad_bigselected, image(dialog, R.id.bad_Btn));

		dialog.getView().findViewById(R.id.mid_Btn).performClick();
		assertEquals(2, activity.selectedRating);
		assertEquals(R.drawable.eva_normal_bigselected, image(dialog, R.id.mid_Btn));
		assertEquals(R.drawable.eva_bad_big, image(dialog, R.id.bad_Btn));

		// A grade already selected changes nothing.
		((ImageView) dialog.getView().findViewById(R.id.mid_Btn)).setImageResource(R.drawable.eva_good_big);
		dialog.getView().findViewById(R.id.mid_Btn).performClick();
		assertEquals(2, activity.selectedRating);
		assertEquals(R.drawable.eva_good_big, image(dialog, R.id.mid_Btn));
	}
}
