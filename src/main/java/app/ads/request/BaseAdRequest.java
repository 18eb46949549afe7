/*
 * Holds ten request values in private final fields with no accessors, each set once by the
 * constructor. LibraryPiecesTest reads them by reflection and pairs them by index with the
 * constructor's arguments, so the field order must follow the parameter order.
 */
package app.ads.request;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Keeps the ten request values that ExtendedAdRequest hands on unchanged.
 */
public class BaseAdRequest {
  private final Context context;
  private final String s;
  private final Bundle bundle;
  private final Bundle bundle2;
  private final boolean flag;
  private final Location location;
  private final int i;
  private final int j;
  private final String s1;
  private final String s2;

  public BaseAdRequest(
      Context context,
      String s,
      Bundle bundle,
      Bundle bundle2,
      boolean flag,
      Location location,
      int i,
      int j,
      String s1,
      String s2) {
    this.context = context;
    this.s = s;
    this.bundle = bundle;
    this.bundle2 = bundle2;
    this.flag = flag;
    this.location = location;
    this.i = i;
    this.j = j;
    this.s1 = s1;
    this.s2 = s2;
  }
}
