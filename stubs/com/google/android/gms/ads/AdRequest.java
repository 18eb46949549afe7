/* Stand-in for the ads SDK, which cannot be had here: plain placeholder ads, no network. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() { return new AdRequest(); }
    }
}
