/* Stand-in for the ads SDK, which cannot be had here: plain placeholder ads, no network. */
package com.google.android.gms.ads;

import android.content.Context;

/** A banner size: the given width in dp, 50 dp high. */
public class AdSize {
    private final int heightPx;

    private AdSize(int heightPx) { this.heightPx = heightPx; }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        return new AdSize((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    int getHeightPx() { return heightPx; }
}
