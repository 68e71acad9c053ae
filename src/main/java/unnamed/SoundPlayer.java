package unnamed;

import act.game.AndroidGameView;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Holds the media player for the background music.
 */
public final class SoundPlayer {

	/**
	 * Read when the object is created, so the view instance must already exist.
	 */
	private Context con = AndroidGameView.instance.getContext();

	/**
	 * Player for the background music.
	 */
	public MediaPlayer mediaPlayer;

	public SoundPlayer() {
		// Always the same raw resource; create returns null when it fails.
		mediaPlayer = MediaPlayer.create(con, yl.jhys.R.raw.music);
	}
}
