/*
 * Click handler for the "good" rating choice: it shows that image as selected and the other two as
 * unselected, then records rating 1 on the activity.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import yl.jhys.GameDemoActivity;
import yl.jhys.R;

public final class GoodRatingListener implements View.OnClickListener {
	
	private final ImageView goodImage, normalImage, badImage;
	private GameDemoActivity activity;

	public GoodRatingListener(GameDemoActivity activity, final ImageView goodImage, final ImageView normalImage, final ImageView badImage) {
		this.activity = activity;
		this.goodImage = goodImage;
		this.normalImage = normalImage;
		this.badImage = badImage;
	}

	@Override
	public final void onClick(final View view) {
		// A click when rating 1 is already selected changes nothing.
		if(activity.selectedRating != 1) {
			this.goodImage.setImageResource(R.drawable.eva_good_bigselected);
	        this.normalImage.setImageResource(R.drawable.eva_normal_big);
	        this.badImage.setImageResource(R.drawable.eva_bad_big);
	        activity.selectedRating = 1;
		}
	}

}
