/*
 * Dialog confirm handler: on click it copies the EditText's text into the activity's comment field
 * as a String, then starts a CommentTask that is given this listener.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;

import yl.jhys.GameDemoActivity;

public final class CommentConfirmListener implements DialogInterface.OnClickListener {
   final GameDemoActivity activity;
   private final EditText input;

   public CommentConfirmListener(GameDemoActivity activity, EditText text) {
      this.activity = activity;
      this.input = text;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.comment = "" + this.input.getText();
      (new CommentTask(this)).start();
   }
}
