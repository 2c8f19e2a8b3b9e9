/*
 * Holds the product's version numbers and build details. They start from built-in defaults, and
 * the static block overwrites them from the messages.designer resource bundle for the default
 * locale. The reads run in order, so a missing key or a bad number stops the rest: earlier fields
 * keep their bundle values, and later ones keep their defaults or stay null.
 */
package com.ixnodor.transform.util;

import java.util.Locale;
import java.util.ResourceBundle;

public class VersionConstants {

  public static int MAJOR_VERSION = 6;
  public static int MINOR_VERSION = 0;
  public static int SUB_MINOR_VERSION = 1;
  public static int PRODUCT_ID = 10;
  public static String VERSION =
      MAJOR_VERSION + "." + MINOR_VERSION + "." + SUB_MINOR_VERSION;
  public static String BUILD_NUMBER;
  public static String BUILD_DATE;
  public static String APPLICATION_TITLE;
  static ResourceBundle rsrc;

  static {
    try {
      rsrc =
          ResourceBundle.getBundle("messages.designer", Locale.getDefault());
      MAJOR_VERSION = Integer.parseInt(rsrc.getString("designer.version.major"));
      MINOR_VERSION = Integer.parseInt(rsrc.getString("designer.version.minor"));
      VERSION = rsrc.getString("designer.version");
      // The micro number is taken from the full version string, so "6.0.1" gives 1, and it is 0
      // when that string has no third part.
      SUB_MINOR_VERSION = new Version(VERSION).getMicroVersion();
      BUILD_NUMBER = rsrc.getString("designer.build.number");
      BUILD_DATE = rsrc.getString("designer.build.date");
      APPLICATION_TITLE = rsrc.getString("designer.application.title");
      try {
        // This read has its own catch, so a missing or bad product id leaves PRODUCT_ID at 10
        // without losing the values read before it.
        PRODUCT_ID = Integer.parseInt(
            rsrc.getString("designer.product.id"));  // If no product id exists default to 10
      } catch (Exception ex) {
        ex.printStackTrace();
      }

    } catch (Exception exc) {
      exc.printStackTrace();
    }
  }
}
