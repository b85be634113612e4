package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.hls.HlsSampleSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer r1's player, which no registry here serves. It decodes nothing: prepare()
 * fetches the source's HLS playlist on a thread of its own and walks the playback states (PREPARING,
 * then BUFFERING and READY, ENDED once an ended playlist's segments have passed, or the error and
 * IDLE). Callbacks arrive on the main thread.
 */
public class ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_BUFFERING = 3;
    public static final int STATE_READY = 4;
    public static final int STATE_ENDED = 5;

    public interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(Exception error);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final int[] selectedTracks = new int[2];
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private volatile boolean released;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void prepare(final HlsSampleSource source) {
        post(() -> setState(STATE_PREPARING));
        new Thread(() -> {
            try {
                long durationMs = source.load();
                post(() -> {
                    source.onPrepared();
                    setState(STATE_BUFFERING);
                    setState(STATE_READY);
                    if (durationMs >= 0) handler.postDelayed(() -> setState(STATE_ENDED), durationMs);
                });
            } catch (IOException e) {
                post(() -> {
                    source.onError(e);
                    for (Listener listener : listeners) listener.onPlayerError(e);
                    setState(STATE_IDLE);
                });
            }
        }, "ExoPlayer loader").start();
    }

    /** Tells the listeners at once, and only when the value changes. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** type 0: video, 1: audio; index -1 turns the track off. */
    public void setSelectedTrack(int type, int index) {
        selectedTracks[type] = index;
    }

    public int getSelectedTrack(int type) {
        return selectedTracks[type];
    }

    public void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
    }

    private void setState(int state) {
        playbackState = state;
        for (Listener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
    }

    private void post(final Runnable runnable) {
        handler.post(() -> {
            if (!released) runnable.run();
        });
    }
}
