/*
 * One instance can be registered for state, error, size, format and load-error events, since it
 * implements all three Player listener interfaces. Every line goes to logcat under a single tag.
 * Times are seconds since startSession; before that call, sessionStartTimeMs is 0, so the times
 * count from boot.
 */
package ru.selreren.livetv_beta1.player;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;
import java.util.Locale;

// Logs what the player tells it, timed from startSession.
public class EventLogger implements Player.Listener, Player.InfoListener, Player.InternalErrorListener {
    private static final String TAG = "EventLogger";

    private long sessionStartTimeMs;

    public void startSession() {
        sessionStartTimeMs = SystemClock.elapsedRealtime();
        Log.d(TAG, "start [0]");
    }

    public void endSession() {
        Log.d(TAG, "end [" + getSessionTimeString() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        Log.d(TAG, "state [" + getSessionTimeString() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e(TAG, "playerFailed [" + getSessionTimeString() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // This line carries no session time, unlike the others.
        Log.d(TAG, "videoSizeChanged [" + width + ", " + height + ", " + unappliedRotationDegrees + ", " + pixelWidthHeightRatio + "]");
    }

    @Override
    public void onVideoFormatEnabled(Format format) {
        Log.d(TAG, "videoFormat [" + getSessionTimeString() + ", " + format.width + "x" + format.height + "]");
    }

    @Override
    public void onLoadError(IOException e) {
        Log.e(TAG, "loadError [" + getSessionTimeString() + "]", e);
    }

    private String getSessionTimeString() {
        // Elapsed milliseconds since the session start divided by 1000 and printed with two
        // decimals; for example, 12340 ms prints 12.34. Locale.US keeps the dot as the decimal
        // separator.
        return String.format(Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartTimeMs) / 1000f);
    }
}
