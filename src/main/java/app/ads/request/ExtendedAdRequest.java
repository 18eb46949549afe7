/*
 * Extends BaseAdRequest with one extra value. The constructor passes its first ten arguments
 * unchanged to the superclass constructor and keeps the last one in a final field.
 */
package app.ads.request;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.hu;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ExtendedAdRequest extends BaseAdRequest {
  private final hu requestParcel;

  public ExtendedAdRequest(
      Context context,
      String s,
      Bundle bundle,
      Bundle bundle2,
      boolean flag,
      Location location,
      int i,
      int j,
      String s1,
      String s2,
      hu requestParcel) {
    super(context, s, bundle, bundle2, flag, location, i, j, s1, s2);
    // Stored as given, with no null check; ParametersAreNonnullByDefault only declares intent.
    this.requestParcel = requestParcel;
  }
}
