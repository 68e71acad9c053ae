/*
 * Handler that turns the login codes posted by LoginThread into actions on the main activity:
 * codes 0, 1 and 3 show a long toast, and code 2 opens JhysActvity.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import yl.jhys.JhysActvity;
import yl.jhys.MainActivity;

public final class LoginHandler extends Handler {

	private MainActivity activity;

	public LoginHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 0:
			Toast.makeText(activity, "当前的网络不可用，请开启\n网络", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(activity, "服务端异常", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Intent intent = new Intent(activity, JhysActvity.class);
			this.activity.startActivity(intent);
			break;
		case 3:
			Toast.makeText(activity, "用户不合法", Toast.LENGTH_LONG).show();
			break;
		}
		super.handleMessage(msg);
		// The activity is finished after every message, whatever its code, including codes not
		// handled above.
		this.activity.finish();
	}
}
