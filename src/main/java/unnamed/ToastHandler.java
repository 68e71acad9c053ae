/*
 * Handles a message by showing a long toast for codes 0 to 4 (network unavailable, server error,
 * more than three reviews, not downloaded, review succeeded) and then closing the activity.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import yl.jhys.GameDemoActivity;

public final class ToastHandler extends Handler {

	private GameDemoActivity activity;
	
	public ToastHandler(GameDemoActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
			case 0:
				Toast.makeText(this.activity, "当前的网络不可用，请开启\n网络", Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(this.activity, "服务端异常", Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(this.activity, "评论次数超过三次", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(this.activity, "未下载", Toast.LENGTH_LONG).show();
				break;
			case 4:
				Toast.makeText(this.activity, "评论成功", Toast.LENGTH_LONG).show();
				break;
		}
		super.handleMessage(message);
		// Every message, including codes with no toast, finishes the activity.
		this.activity.finish();
	}

}
