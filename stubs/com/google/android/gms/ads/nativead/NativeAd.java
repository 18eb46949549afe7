/* Stand-in for the ads SDK, which cannot be had here: plain placeholder ads, no network. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/** A placeholder native ad: c() headline, a() body, b() call to action, d() icon (none). */
public class NativeAd {
    private final String headline, body, callToAction;

    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String c() { return headline; }

    public String a() { return body; }

    public String b() { return callToAction; }

    public Image d() { return null; }

    public abstract static class Image {
        public abstract Drawable a();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
