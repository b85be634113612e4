package com.google.android.exoplayer.audio;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;

import java.util.Arrays;

/** Stand-in for ExoPlayer r1's AudioCapabilities: the encodings and channels of the HDMI sink, or plain stereo PCM. */
public final class AudioCapabilities {
    private final int[] supportedEncodings;
    private final int maxChannelCount;

    private AudioCapabilities(int[] supportedEncodings, int maxChannelCount) {
        // Stores the array as given; ExoPlayer r1 copies and sorts it, and uses an empty array for
        // null.
        this.supportedEncodings = supportedEncodings;
        this.maxChannelCount = maxChannelCount;
    }

    static AudioCapabilities getCapabilities(Intent hdmiPlug) {
        if (hdmiPlug == null || hdmiPlug.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return new AudioCapabilities(new int[]{AudioFormat.ENCODING_PCM_16BIT}, 2);
        }
        return new AudioCapabilities(hdmiPlug.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                hdmiPlug.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioCapabilities
                && Arrays.equals(supportedEncodings, ((AudioCapabilities) other).supportedEncodings)
                && maxChannelCount == ((AudioCapabilities) other).maxChannelCount;
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(supportedEncodings) + maxChannelCount;
    }
}
