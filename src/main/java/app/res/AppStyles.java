/*
 * Holds one theme resource id in a static constant, assigned once in a static initializer.
 */
package app.res;

public final class AppStyles {
  public static final int themeId;

  static {
    themeId = 2131821647;
  }
}
