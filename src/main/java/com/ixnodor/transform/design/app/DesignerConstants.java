/*
 * Holds application identity and version values as mutable statics. They start with built-in
 * defaults and are overwritten once, when the class initializes, from the messages.designer
 * resource bundle for the default locale. The static block reads keys in order, and if any read or
 * parse fails, the exception is printed. Fields assigned before the failure keep their bundle
 * values and the rest keep their defaults. getString supplies fallbacks for optional keys, and
 * license verification is turned off for application titles containing Admin or Config.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.util.DateUtils;
import com.ixnodor.transform.util.Version;

import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class DesignerConstants {

	public static String APPLICATION_VENDOR = "Acme Software";
	public static String VENDOR_URL = "http://www.vendor.example";

	public static String APPLICATION_URL = "http://www.vendor.example";

	public static String APPLICATION_NAME = "Acme Studio";
	public static String APPLICATION_SHORT_NAME = "Designer";

	public static int MAJOR_VERSION = 5;
	public static int MINOR_VERSION = 1;
	public static int SUB_MINOR_VERSION = 0;
	public static String VERSION = DesignerConstants.MAJOR_VERSION + "."
			+ DesignerConstants.MINOR_VERSION + "."
			+ DesignerConstants.SUB_MINOR_VERSION;

	public static boolean SNAPSHOT = false;

	//String constant appended to get the release status 
	public static String RELEASE_STATUS = "";

	public static String VERSION_STR = (DesignerConstants.VERSION) + " "
			+ DesignerConstants.RELEASE_STATUS;

	/**
	 * The build number.
	 */
	public static String BUILD_NUMBER = "1580";
	public static java.util.Date BUILD_DATE = new Date("Nov 19 2014");
	public static String COMPANY_KEY_NAME = "volante";
	public static String APP_KEY_NAME = "designer";

	static ResourceBundle rsrc;
	public static boolean shouldVerifyLicense = true;

	/**
	 * System property that enables manual updates when set to "true".
	 */
	public static final String VOLANTE_MANUAL_UPDATES = "volante.manual.updates";
	

	static {

		try {
			rsrc = ResourceBundle.getBundle("messages.designer", Locale
					.getDefault());
			APPLICATION_VENDOR = rsrc.getString("designer.application.vendor");
			VENDOR_URL = rsrc.getString("designer.application.vendor.url");
			APPLICATION_URL = getString("designer.application.url", VENDOR_URL);
			APPLICATION_NAME = rsrc.getString("designer.application.title");
			APPLICATION_SHORT_NAME = getString("designer.application.shorttitle",
					"Designer");
			MAJOR_VERSION = Integer.parseInt(rsrc
					.getString("designer.version.major"));
			MINOR_VERSION = Integer.parseInt(rsrc
					.getString("designer.version.minor"));
			// The full version string is taken as is from the bundle, not built from the major and
			// minor numbers parsed above, so the bundle has to keep those values consistent.
			VERSION = rsrc.getString("designer.version");
			
			//the patch level is taken from the full version string
			SUB_MINOR_VERSION = new Version(VERSION).getMicroVersion(); 
			
			BUILD_NUMBER = rsrc.getString("designer.build.number");
			RELEASE_STATUS = rsrc.getString("designer.release.status");
			BUILD_DATE = DateUtils.parseDate(rsrc
					.getString("designer.build.date"), "MMM dd yyyy");
			VERSION_STR = (DesignerConstants.VERSION) + " "
					+ DesignerConstants.RELEASE_STATUS;
			// trim removes the trailing space left when RELEASE_STATUS is empty, so "5.1.0 "
			// becomes "5.1.0".
			VERSION_STR = VERSION_STR.trim();
			// The indexOf checks are case-sensitive: a title such as "Admin Console" turns off
			// license verification, while "admin console" does not.
			if (APPLICATION_NAME.indexOf("Admin") != -1
					|| APPLICATION_NAME.indexOf("Config") != -1)
				shouldVerifyLicense = false;
		} catch (MissingResourceException me) {
			me.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Falls back to def only for a missing key. rsrc must already be loaded, which holds here
	 * because the static block calls this only after the bundle lookup has succeeded.
	 */
	private static String getString(String property, String def) {
		String value;
		try {
			value = rsrc.getString(property);
		} catch(MissingResourceException me) {
			value = def;
		}
		return value;
	}
	
	public static boolean isManualUpdate() {
		// The comparison is exact and case-sensitive, so "TRUE" or an unset property both give
		// false.
		if ("true".equals(System.getProperty(VOLANTE_MANUAL_UPDATES))) 
			return true;
		return false;
	}
	

}
