package yl.jhys;

import android.app.Activity;
import android.os.Bundle;

import act.game.AndroidGameView;

/**
 * The game: its whole screen is the game view.
 */
public class JhysActvity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new AndroidGameView(this));
	}
}
