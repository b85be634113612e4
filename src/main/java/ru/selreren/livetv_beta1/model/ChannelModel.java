/*
 * Plain holder for the channel-list JSON. In GridTest's payload, channels holds objects with id
 * and name and adFullScreenSettings holds timeShowAd, so these field names match the JSON keys.
 */
package ru.selreren.livetv_beta1.model;

import java.util.List;

public class ChannelModel {
    public List<Channel> channels;
    public int timeBuffering;
    public AdFullScreenSettings adFullScreenSettings;

    public static class Channel {
        public String id;
        public String name;
        public String logo;
        public String stream;
        public String streamHq;
        public String[] stream_array;
        public String webview;

        public Channel(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }

    public static class AdFullScreenSettings {
        /**
         * A string, like the quoted "600000" in the test JSON.
         */
        public String timeShowAd;
        public int amountStepsShowAD;
    }
}
