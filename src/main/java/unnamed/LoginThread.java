/*
 * Background thread that asks the server whether the activity's start and end keys are legal and
 * posts the outcome to the activity's handler as a code from 0 to 3.
 */
package unnamed;

import com.quarolia.plugin.ConnectServer;
import com.quarolia.plugin.UserInfo;

import yl.jhys.MainActivity;

public final class LoginThread extends Thread {

	private MainActivity activity;

	public LoginThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {
			UserInfo userInfo = new ConnectServer(activity).isLegal(activity.startKey, activity.endKey);
			if (userInfo == null) {
				activity.handler.sendEmptyMessage(0);
			} else {
				// Server results 0, 1 and 2 become codes 1, 2 and 3; a null answer is code 0, and
				// any other result posts nothing.
				if (userInfo.getResult() == 0) {
					activity.handler.sendEmptyMessage(1);
				} else if (userInfo.getResult() == 1) {
					userInfo.getUserId();
					userInfo.getNickName();
					activity.handler.sendEmptyMessage(2);
				} else if (userInfo.getResult() == 2) {
					activity.handler.sendEmptyMessage(3);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
