package com.google.android.exoplayer.chunk;

/** Stand-in for ExoPlayer r1's Format: the video size read from the playlist. */
public class Format {
    public final int width;
    public final int height;

    public Format(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
