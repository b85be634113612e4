/*
 * prepare() clears the last format and asks the RendererBuilder for a source, which comes back
 * through onRenderers into ExoPlayer.prepare, so a builder must call onRenderers. Format changes
 * from the HLS source update getFormat and also produce a size callback. AppTest treats a non-null
 * format as the sign that the player is ready. Listeners sit in a copy-on-write list, so one can
 * be added or removed while a notification loop is running.
 */
package ru.selreren.livetv_beta1.player;

import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.util.PlayerControl;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

// Wraps ExoPlayer for the player screen: the renderer builder gives it the source, and the state,
// error and video size reach the screen's listeners.
public class Player implements ExoPlayer.Listener, HlsSampleSource.EventListener {
    /**
     * Track type index for video, used with ExoPlayer's track selection calls.
     */
    public static final int TYPE_VIDEO = 0;

    public interface RendererBuilder {
        void buildRenderers(Player player);
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface InfoListener {
        void onVideoFormatEnabled(Format format);
    }

    public interface InternalErrorListener {
        void onLoadError(IOException e);
    }

    private final RendererBuilder rendererBuilder;
    private final ExoPlayer player;
    private final PlayerControl playerControl;
    /**
     * Copy-on-write, so a listener may remove itself while being notified without causing a
     * ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;
    private Surface surface;
    private Format videoFormat;
    private boolean backgrounded;
    /**
     * Starts at IDLE, so an initial IDLE from ExoPlayer is not passed on; only changes are.
     */
    private int lastReportedState = ExoPlayer.STATE_IDLE;

    public Player(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        player = new ExoPlayer();
        player.addListener(this);
        playerControl = new PlayerControl(player);
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    // The stand-in renders no frame; the surface is only kept while the screen has one.
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    public void blockingClearSurface() {
        // Only drops the kept reference and waits on nothing.
        surface = null;
    }

    public Format getFormat() {
        return videoFormat;
    }

    public void setBackgrounded(boolean backgrounded) {
        // Acts only on a change. Backgrounding deselects the video track with -1, foregrounding
        // selects track 0, and repeated calls with the same value do nothing.
        if (this.backgrounded != backgrounded) {
            this.backgrounded = backgrounded;
            player.setSelectedTrack(TYPE_VIDEO, backgrounded ? -1 : 0);
        }
    }

    public int getSelectedTrack(int type) {
        return player.getSelectedTrack(type);
    }

    public void setSelectedTrack(int type, int index) {
        player.setSelectedTrack(type, index);
    }

    public void prepare() {
        // The format is reset so that a non-null getFormat() means the new source has delivered a
        // format, not the previous one.
        videoFormat = null;
        rendererBuilder.buildRenderers(this);
    }

    void onRenderers(HlsSampleSource source) {
        // Package-private callback for RendererBuilder; HlsRendererBuilder calls it synchronously
        // from inside buildRenderers.
        player.prepare(source);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void release() {
        // The surface is dropped first, so nothing here refers to it after the release.
        surface = null;
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only a new state is reported: the screen starts playback on every READY it is told of,
        // so a pause (a call, an ad) must not come back to it as READY.
        if (playbackState != lastReportedState) {
            lastReportedState = playbackState;
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        // Unlike state changes, errors are passed on every time with no de-duplication.
        for (Listener listener : listeners) {
            listener.onError(e);
        }
    }

    @Override
    public void onDownstreamFormatChanged(Format format) {
        // Stored before notifying, so listeners that call getFormat() see the new format.
        videoFormat = format;
        if (infoListener != null) {
            infoListener.onVideoFormatEnabled(format);
        }
        // No rotation or pixel ratio is taken from the format; 0 and 1 are reported. For example,
        // a 1920x1080 format reports 1920, 1080, 0, 1.
        onVideoSizeChanged(format.width, format.height, 0, 1);
    }

    @Override
    public void onLoadError(IOException e) {
        // Load errors go only to the single internal listener, never to the state listeners'
        // onError.
        if (internalErrorListener != null) {
            internalErrorListener.onLoadError(e);
        }
    }

    /**
     * Sends the size to every registered Listener; onDownstreamFormatChanged calls it after each
     * format change.
     */
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (Listener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }
}
