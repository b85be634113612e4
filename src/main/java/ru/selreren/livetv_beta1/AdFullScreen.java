/*
 * Wraps a full-screen interstitial ad: the constructor attaches the callbacks and starts loading
 * one ad, showAd displays it when allowed, and each close starts the next load. isShow is true
 * while the ad is open.
 */
package ru.selreren.livetv_beta1;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdFullScreen {
    private InterstitialAd mInterstitialAd;
    private Activity activity;
    private CloseAdListner closeAdListner;
    private boolean isShow;

    public AdFullScreen(Context context, Activity activity, final CloseAdListner closeAdListner) {
        this.activity = activity;
        mInterstitialAd = new InterstitialAd(context);
        this.closeAdListner = closeAdListner;
        mInterstitialAd.setAdUnitId(context.getString(R.string.banner_ad_unit_id_full_screen));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // isShow is updated only when a listener was given, so without one isShow() stays
                // false.
                if (closeAdListner != null) {
                    isShow = false;
                    closeAdListner.closeAd();
                }
                // Loading the next ad here keeps one ready for the following showAd call.
                requestNewInterstitial();
            }

            @Override
            public void onAdOpened() {
                if (closeAdListner != null) {
                    closeAdListner.showAD();
                    isShow = true;
                }
                super.onAdOpened();
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    public interface CloseAdListner {
        void closeAd();

        void showAD();
    }


    /**
     * Returns true only when resultCode is RESULT_OK, flagShowAd is true and an ad has finished
     * loading; if no ad is loaded, a new load starts and false is returned.
     */
    public boolean showAd(int resultCode, boolean flagShowAd) {
        boolean show = false;
        if (resultCode == Activity.RESULT_OK) {
            if (flagShowAd) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    show = true;
                } else {
                    requestNewInterstitial();
                }
            }
        }
        return show;
    }

    public boolean isShow() {
        return isShow;
    }

}
