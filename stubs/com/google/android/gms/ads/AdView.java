/* Stand-in for the ads SDK, which cannot be had here: plain placeholder ads, no network. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A placeholder banner: a grey strip naming its ad unit once loaded. */
public class AdView extends TextView {
    private String adUnitId = "";

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdSize(AdSize adSize) { setMinHeight(adSize.getHeightPx()); }

    public void loadAd(AdRequest request) { setText("廣告 " + adUnitId); }

    public void destroy() { setText(""); }

    public void pause() { }

    public void resume() { }
}
