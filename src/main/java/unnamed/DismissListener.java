/*
 * Dialog click listener whose click does nothing; the activity passed to its constructor is not
 * stored.
 */
package unnamed;

import android.content.DialogInterface;

import yl.jhys.GameDemoActivity;

public final class DismissListener implements DialogInterface.OnClickListener {
   public DismissListener(GameDemoActivity activity) {
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
