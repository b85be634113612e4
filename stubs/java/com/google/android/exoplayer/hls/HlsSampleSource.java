package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer r1's HLS source: it reads the playlist (a master playlist's RESOLUTION and
 * its first variant, the media playlist's segment durations and end tag) and loads no segment.
 */
public class HlsSampleSource {
    private static final Pattern VARIANT = Pattern.compile("#EXT-X-STREAM-INF:[^\\n]*RESOLUTION=(\\d+)x(\\d+)[^\\n]*\\n\\s*(\\S+)");
    private static final Pattern SEGMENT = Pattern.compile("#EXTINF:([\\d.]+)");

    /**
     * Callbacks take only the format or error; ExoPlayer r1's also take a source id, the format
     * one a trigger and media time.
     */
    public interface EventListener {
        void onDownstreamFormatChanged(Format format);

        void onLoadError(IOException e);
    }

    private final String url;
    private final String userAgent;
    private final EventListener eventListener;
    private Format format;

    /**
     * ExoPlayer r1's constructor takes an HlsChunkSource, LoadControl, buffer size and event
     * Handler, not a URL and user agent.
     */
    public HlsSampleSource(String url, String userAgent, EventListener eventListener) {
        this.url = url;
        this.userAgent = userAgent;
        this.eventListener = eventListener;
    }

    /** Runs on the loader thread; returns the playlist's length in ms, or -1 for a live one. */
    public long load() throws IOException {
        String playlist = fetch(url);
        Matcher variant = VARIANT.matcher(playlist);
        if (variant.find()) {
            format = new Format(Integer.parseInt(variant.group(1)), Integer.parseInt(variant.group(2)));
            playlist = fetch(new URL(new URL(url), variant.group(3)).toString());
        } else {
            format = new Format(0, 0);
        }
        if (!playlist.contains("#EXT-X-ENDLIST")) return -1;
        double seconds = 0;
        for (Matcher segment = SEGMENT.matcher(playlist); segment.find(); ) {
            seconds += Double.parseDouble(segment.group(1));
        }
        return (long) (seconds * 1000);
    }

    public void onPrepared() {
        eventListener.onDownstreamFormatChanged(format);
    }

    public void onError(IOException e) {
        eventListener.onLoadError(e);
    }

    private String fetch(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            String text = out.toString("UTF-8");
            if (!text.startsWith("#EXTM3U")) throw new IOException("not an HLS playlist: " + address);
            return text;
        } finally {
            connection.disconnect();
        }
    }
}
