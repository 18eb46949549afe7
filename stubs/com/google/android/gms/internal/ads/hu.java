/* Stand-in for the ads SDK, which cannot be had here: plain placeholder ads, no network. */
package com.google.android.gms.internal.ads;

/** The request parcel an ad request carries. */
public class hu {
}
