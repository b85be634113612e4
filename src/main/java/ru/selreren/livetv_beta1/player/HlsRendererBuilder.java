package ru.selreren.livetv_beta1.player;

import android.content.Context;

import com.google.android.exoplayer.hls.HlsSampleSource;

// Builds the HLS source for a stream address and hands it to the player.
public class HlsRendererBuilder implements Player.RendererBuilder {
    private final String userAgent;
    private final String url;

    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(Player player) {
        player.onRenderers(new HlsSampleSource(url, userAgent, player));
    }
}
