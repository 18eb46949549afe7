/* Stand-in for the ads SDK, which cannot be had here: plain placeholder ads, no network. */
package com.google.android.gms.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;

/** A placeholder interstitial: showing it shows a short notice naming its ad unit. */
public class InterstitialAd {
    private final Context context;
    private final String adUnitId;

    private InterstitialAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public static void load(final Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdLoaded(new InterstitialAd(context, adUnitId));
            }
        });
    }

    public void show() {
        Toast.makeText(context, "廣告 " + adUnitId, Toast.LENGTH_SHORT).show();
    }
}
