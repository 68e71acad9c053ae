/*
 * Builds a rating dialog from the comments layout when the activity is created. The three image
 * buttons each get a listener that is given this activity and all three buttons, and the text
 * field goes to the confirm listener. The dialog appears only while the count stored under
 * "commentsNum" in this activity's private preferences is below MyConnector.COMMENTS_MAX_NUM. The
 * public fields and the handler belong to the instance that is handed to those listeners.
 */
package yl.jhys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarolia.plugin.MyConnector;

import unnamed.DismissListener;
import unnamed.GoodRatingListener;
import unnamed.CommentConfirmListener;
import unnamed.NormalRatingListener;
import unnamed.BadRatingListener;
import unnamed.ToastHandler;

public class GameDemoActivity extends Activity {


	public String comment = null;
	//评分的初始值为1
	public int selectedRating = 1;
	private int commentsNum = 0;
	public String cpId = "010";
	public String gameId = "105";
	/**
	 * This is created during field initialization with this activity, so it exists before onCreate
	 * runs.
	 */
	public Handler handler = new ToastHandler(this);// 再新建一个Handler


	@Override


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/************* 评论功能例子开始************************************/

		/* 获取当前view中的布局文件 */
		LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取布局填充器
		// With a null root, the layout's own root parameters are not applied, and the view becomes
		// the dialog's content through setView below.
		final View commentsView = factory.inflate(R.layout.comments, null);// 返回一个复杂的View,其中不包括根布局

		/* 获取布局文件中的组件 */
		ImageView good_Btn = (ImageView) commentsView
				.findViewById(R.id.good_Btn);// 获取容器上的评价等级图标
		ImageView mid_Btn = (ImageView) commentsView.findViewById(R.id.mid_Btn);
		ImageView bad_Btn = (ImageView) commentsView.findViewById(R.id.bad_Btn);
		TextView good_TV = (TextView) commentsView.findViewById(R.id.good_TV);// 获取容器上的文字阐述
		TextView mid_TV = (TextView) commentsView.findViewById(R.id.mid_TV);
		TextView bad_TV = (TextView) commentsView.findViewById(R.id.bad_TV);
		final EditText comments_ET = (EditText) commentsView
				.findViewById(R.id.comments_ET);// 玩家评论

		/* 初识界面的布置 */
		good_Btn.setOnClickListener(new GoodRatingListener(this, good_Btn,
				mid_Btn, bad_Btn));// 设置按钮监听，监听评价等级为最好

		mid_Btn.setOnClickListener(new NormalRatingListener(this, good_Btn,
				mid_Btn, bad_Btn));//监听评价等级为一般
		bad_Btn.setOnClickListener(new BadRatingListener(this, good_Btn,
				mid_Btn, bad_Btn));//监听评价等级为最坏

		good_TV.setText("好");// 设置文字描述
		mid_TV.setText("中");
		bad_TV.setText("差");
		comments_ET.setHint("评论点啥吧……");

		/* 获取Preferences对象 */
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);// 创建一个SharedPreferenses对象prefs
		// A missing key gives 0, so on a first launch the dialog appears whenever the maximum is
		// at least 1; for example, with a maximum of 3 and a stored 3, 3 > 3 is false and no
		// dialog is shown.
		commentsNum = prefs.getInt("commentsNum", 0);
		System.out.println("get comments_Num==========" + commentsNum);
		// The dialog opens while the stored count is below the maximum; a maximum of zero or less
		// turns it off entirely.
		if (MyConnector.COMMENTS_MAX_NUM > commentsNum) {
			/* 创建一个对话框，供用户选择评论 */
			new AlertDialog.Builder(GameDemoActivity.this).setTitle("评分")
					.setMessage("快给你正在玩的游戏评分吧！").setView(commentsView)
					.setPositiveButton("确定", new CommentConfirmListener(this, comments_ET))
					.setNegativeButton("取消", new DismissListener(this)).show();
		}

		/************************* 评论功能例子结束 ************************************/

	}

}
