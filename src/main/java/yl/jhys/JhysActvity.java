package yl.jhys;

import android.app.Activity;
import android.os.Bundle;

import act.game.AndroidGameView;

/**
 * The game: its whole screen is the game view.
 */
public class JhysActvity extends Activity {
	private AndroidGameView view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new AndroidGameView(this);
		setContentView(view);
	}

	/** The game's loop ends with its activity, so a new one does not run beside it. */
	@Override
	protected void onDestroy() {
		if (view.engine != null) {
			view.engine.stop();
		}
		super.onDestroy();
	}
}
