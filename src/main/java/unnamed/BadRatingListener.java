/*
 * Click handler for the bad rating button. It puts the selected drawable on the bad image and the
 * plain big drawables on the good and normal images, then stores rating 3 in the activity's
 * selectedRating field.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import yl.jhys.GameDemoActivity;
import yl.jhys.R;

public final class BadRatingListener implements View.OnClickListener {

	private GameDemoActivity activity;
	
	private final ImageView goodView;
	  private final ImageView normalView;
	  private final ImageView badView;

	  public BadRatingListener(GameDemoActivity activity,
	      ImageView goodView,
	      ImageView normalView,
	      ImageView badView) {
	    this.activity=activity;
	    this.goodView = goodView;
	    this.normalView = normalView;
	    this.badView = badView;
	  }

	  @Override
	  public final void onClick(View view) {
	    // A repeat click while 3 is already stored changes nothing.
	    if (activity.selectedRating  != 3) {
	      goodView.setImageResource(R.drawable.eva_good_big);
	      normalView.setImageResource(R.drawable.eva_normal_big);
	      badView.setImageResource(R.drawable.eva_bad_bigselected);
	      activity.selectedRating = 3;
	    }
	  }

}
