/*
 * Wraps a native-ad row whose root view must itself be a NativeAdView, because the constructor
 * casts it. The headline, body, call-to-action and icon views are registered with the ad view once
 * here, so binding only has to fill them.
 */
package tw.alvenor.free.travel.taiwan;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAdView;

/** A list row holding a native ad (R.layout.ad_unified). */
public class AdViewHolder extends RecyclerView.ViewHolder {
    private final NativeAdView adView;

    public AdViewHolder(View view) {
        super(view);
        adView = (NativeAdView) view;
        adView.setHeadlineView(view.findViewById(R.id.ad_headline));
        adView.setBodyView(view.findViewById(R.id.ad_body));
        adView.setCallToActionView(view.findViewById(R.id.ad_call_to_action));
        adView.setIconView(view.findViewById(R.id.ad_app_icon));
    }

    public NativeAdView getAdView() {
        return adView;
    }
}
