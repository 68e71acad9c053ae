package unnamed;

/**
 * Listener of the audio player.
 */
public interface PlaybackListener {
}
