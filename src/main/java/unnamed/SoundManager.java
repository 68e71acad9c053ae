package unnamed;

/**
 * Plays, pauses and resumes the background music.
 */
public final class SoundManager implements PlaybackListener {

	/**
	 * State variable player audio.
	 */
	private static MusicTrack musicInfo;

	/**
	 * Audio players listen device.
	 */
	private static PlaybackListener listener;

	/**
	 * Sound player. If he is null cannot use this player.
	 */
	private static SoundPlayer musicPlayer = null;

	/**
	 * Pause the music.
	 */
	public static void pauseMusic() {
		// Errors are ignored and the player is kept, so resumeMusic can still start it.
		if (musicPlayer != null) {
			try {
				musicPlayer.mediaPlayer.pause();
			}
			// Except not show.
			catch (Exception e) {
			}
		}
	}

	/**
	 * Play the music.
	 */
	public static void playMusic(String name, int loop) {
		// Any current player is stopped, released and dropped first, so at most one is held.
		if (musicPlayer != null) {
			try {
				if (musicPlayer != null) {
					musicPlayer.mediaPlayer.stop();
					musicPlayer.mediaPlayer.release();
					musicPlayer = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// If the music is switched off, nothing is started.
		if (MessageBox.musicState == 1) {
			return;
		}
		try {
			Thread.sleep(50);
			name.getClass().getResourceAsStream(name);
			// SoundPlayer always loads the same raw resource and looping is always on, whatever
			// name and loop are.
			musicPlayer = new SoundPlayer();
			if (listener == null) {
				listener = new SoundManager();
			}
			musicPlayer.mediaPlayer.setLooping(true);
			musicPlayer.mediaPlayer.start();
			musicInfo = new MusicTrack();
		} catch (Exception e) {
			System.out.println("load sound error : " + name);
			e.printStackTrace();
		}
	}

	/**
	 * Resume music.
	 */
	public static void resumeMusic() {
		// Does nothing when no player exists, for example after playMusic skipped or failed.
		if (musicPlayer != null) {
			try {
				musicPlayer.mediaPlayer.start();
			}
			// Except not show.
			catch (Exception e) {
			}
		}
	}

}
