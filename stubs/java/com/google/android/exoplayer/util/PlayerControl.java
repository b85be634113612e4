package com.google.android.exoplayer.util;

import com.google.android.exoplayer.ExoPlayer;

/** Stand-in for ExoPlayer r1's PlayerControl: play and pause through playWhenReady. */
public class PlayerControl {
    private final ExoPlayer exoPlayer;

    public PlayerControl(ExoPlayer exoPlayer) {
        this.exoPlayer = exoPlayer;
    }

    /**
     * Only these three of r1's MediaPlayerControl methods exist.
     */
    public void start() {
        exoPlayer.setPlayWhenReady(true);
    }

    public void pause() {
        exoPlayer.setPlayWhenReady(false);
    }

    public boolean isPlaying() {
        return exoPlayer.getPlayWhenReady();
    }
}
