/*
 * Callback for a playback start signal and the current track's title, artist and album.
 */
package fenvazo.tamilaudiopro.Receiver;

public interface PlayerCallback {
    void onStart();

    void onTrackInfo(String title, String artistName, String album);
}
