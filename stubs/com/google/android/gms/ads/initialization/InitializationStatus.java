/* Stand-in for the ads SDK, which cannot be had here: plain placeholder ads, no network. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
