/*
 * Holds the application's identity, version and build fields as mutable statics with built-in
 * defaults, and a static block then overwrites them from the messages.designer resource bundle for
 * the default locale. Static initializers run in textual order, so the defaults above are assigned
 * first and the bundle values replace them when the class loads. If the bundle or a required key
 * is missing, the block stops at that key and every later field keeps its default. The block also
 * derives the product id and the license-check flag used by the licensing code.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.util.DateUtils;
import com.ixnodor.transform.util.Version;

import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Constants used by Designer.
 *
 */
public final class DesignerConstants {
    public static String APPLICATION_VENDOR = "Acme Software";
    public static String VENDOR_URL = "http://www.acme-software.example";
    public static String APPLICATION_URL = "http://www.acme-software.example";
    public static String APPLICATION_NAME = "Acme Designer";
    public static String APPLICATION_SHORT_NAME = "Designer";
    public static int MAJOR_VERSION = 5;
    public static int MINOR_VERSION = 1;
    public static int SUB_MINOR_VERSION = 0;
    /**
     * Built from the three default ints as a dotted string. The static block replaces it with the
     * bundle's designer.version value.
     */
    public static String VERSION = MAJOR_VERSION + "." + MINOR_VERSION + "." + SUB_MINOR_VERSION;
    public static boolean SNAPSHOT = false;
    public static String RELEASE_STATUS = "";
    public static String VERSION_STR = VERSION + " " + RELEASE_STATUS;
    public static String BUILD_NUMBER = "1580";
    public static Date   BUILD_DATE = new Date("Nov 19 2014");
    public static String COMPANY_KEY_NAME = "volante";
    public static String APP_KEY_NAME = "designer";

    /**
     * Used only for optional keys: it returns defVal when the key is absent. It assumes rsrc is
     * loaded, so it is only called inside the static block after getBundle has succeeded.
     */
    private static String getString(String key, String defVal) {
        try {
            return rsrc.getString(key);
        } catch (MissingResourceException e) {
            return defVal;
        }
    }

    static ResourceBundle rsrc;
    /**
     * Cleared by the static block when the application title contains Admin or Config.
     */
    public static boolean shouldVerifyLicense = true;
    /**
     * Defaults to 10. The static block keeps a bundle value only when it is 10 or 20.
     */
    public static int PRODUCT_ID = 10;

    static {
        try {
            rsrc = ResourceBundle.getBundle("messages.designer", Locale.getDefault());
            // Required keys call rsrc.getString directly, so a missing key throws
            // MissingResourceException and skips every later assignment. Optional keys go through
            // getString with a fallback.
            APPLICATION_VENDOR = rsrc.getString("designer.application.vendor");
            VENDOR_URL = rsrc.getString("designer.application.vendor.url");
            APPLICATION_URL = getString("designer.application.url", VENDOR_URL);
            APPLICATION_NAME = rsrc.getString("designer.application.title");
            APPLICATION_SHORT_NAME = getString("designer.application.shorttitle", "Designer");
            
            MAJOR_VERSION = Integer.parseInt(rsrc.getString("designer.version.major"));
            MINOR_VERSION = Integer.parseInt(rsrc.getString("designer.version.minor"));
            VERSION = rsrc.getString("designer.version");
            // The micro part is parsed from the full version string rather than read from its own
            // key, so VERSION must be assigned before this line.
            SUB_MINOR_VERSION = new Version(VERSION).getMicroVersion();
            BUILD_NUMBER = rsrc.getString("designer.build.number");
            RELEASE_STATUS = rsrc.getString("designer.release.status");
            BUILD_DATE = DateUtils.parseDate(rsrc.getString("designer.build.date"), "MMM dd yyyy");
            // trim drops the trailing space when the status is empty: a version of 3.2 with an
            // empty status gives "3.2", not "3.2 ".
            VERSION_STR = (VERSION + " " + RELEASE_STATUS).trim();
            if (APPLICATION_NAME.indexOf("Admin") != -1 || APPLICATION_NAME.indexOf("Config") != -1) {
                shouldVerifyLicense = false;
            }
            // Nested so that a missing or non-numeric product id leaves PRODUCT_ID at its default
            // without aborting the outer block. A parsed value such as 30 is forced back to 10.
            try {
                PRODUCT_ID = Integer.parseInt(rsrc.getString("designer.product.id"));
                if (!(PRODUCT_ID == 10 || PRODUCT_ID == 20)) {
                    PRODUCT_ID = 10;
                }
            } catch (Exception e) {
                // Ignore it.
                e.printStackTrace();
            }
        } catch (MissingResourceException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String VOLANTE_MANUAL_UPDATES = "volante.manual.updates";

    /**
     * Returns true only when the system property is exactly the lowercase string true. An absent
     * property or any other value, including TRUE, gives false.
     */
    public static boolean isManualUpdate() {
        String manual = System.getProperty(VOLANTE_MANUAL_UPDATES);
        if ("true".equals(manual)) {
            return true;
        }
        return false;
    }
}
