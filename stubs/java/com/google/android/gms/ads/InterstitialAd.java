package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd: loadAd marks it loaded; show() opens a
 * plain full-screen dialog with a "Close" button and reports it opened; closing reports it closed.
 */
public class InterstitialAd {
    private final Context context;
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // Marks the ad loaded at once, with no request and no onAdLoaded call; the real SDK throws
        // IllegalStateException when no ad unit ID is set.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(context);
        text.setText("Ad " + adUnitId);
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(text);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnShowListener(d -> adListener.onAdOpened());
        dialog.setOnDismissListener(d -> adListener.onAdClosed());
        dialog.show();
    }
}
