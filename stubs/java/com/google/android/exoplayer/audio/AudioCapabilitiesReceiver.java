package com.google.android.exoplayer.audio;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

/** Stand-in for ExoPlayer r1's AudioCapabilitiesReceiver: register() reports the current capabilities. */
public final class AudioCapabilitiesReceiver {
    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void register() {
        listener.onAudioCapabilitiesChanged(AudioCapabilities.getCapabilities(
                context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG))));
    }

    public void unregister() {
        // register() only reads the sticky HDMI state and leaves no receiver behind
    }
}
