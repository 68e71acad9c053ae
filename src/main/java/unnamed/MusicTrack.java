package unnamed;

/**
 * State of the music track that SoundManager last started.
 */
public final class MusicTrack {
}
