/*
 * Validates a runtime local license by loading a license properties file and asking the
 * LocalLicenseGeneratorConnector singleton to acquire a license with the configured key and email.
 * Files in the directory named by an environment variable are tried first, and the classpath
 * resource is tried only if none of them validates. All state is static and shared: a found-file
 * flag, plus the URL, key, email, validity and type from the most recently read file, which feed
 * the warning banner logged after each attempt. On a valid session the key is copied to
 * RuntimeLicenseVerifierSingleton.productKey and a RuntimeLocalLicenseEvent publisher is
 * registered.
 */
package com.ixnodor.license;

import com.ixnodor.license.lg.rest.locallicense.LocalLicenseGeneratorConnector;
import com.ixnodor.license.lg.rest.locallicense.runtime.RuntimeLocalLicenseEvent;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class RuntimeLocalLicenseVerifier {

    protected static final Log log = LogFactory.getLog("RuntimeLicenseVerifierSingleton");

    private static String localLicenseURL;
    private static String localLicenseKey;
    private static String validity; // valid upto: <validity>
    private static String licenseType;
    private static String emailId; // Licensed To: <emailId>
    /**
     * Set as soon as any candidate file or resource is opened, even if it then fails validation,
     * and never reset to false, so isLocalLicenseAvailable only reflects files seen by earlier
     * validation calls.
     */
    private static boolean localLicenseFileFound;

    private RuntimeLocalLicenseVerifier() {
    }

	static boolean isLocalLicenseAvailable() {
		return localLicenseFileFound;
	}

	static boolean validateLocalLicense() throws IOException {

		if(validLocalLicenseByEnv()) {
			return true;
		}

	    // The resource is looked up through the loader of RuntimeLicenseVerifierSingleton rather
	    // than this class.
	    ClassLoader classLoader = RuntimeLicenseVerifierSingleton.class.getClassLoader();
		return validateLocalLicenseByClasspath(classLoader);
	}
	/**
	 * An absent resource returns false without changing any state, while an IOException from
	 * reading the resource propagates to the caller.
	 */
	public static boolean validateLocalLicenseByClasspath(ClassLoader classLoader) throws IOException {
		try (InputStream propertyStream = classLoader.getResourceAsStream("volante-runtime-license.properties")) {
			if (null != propertyStream) {
				localLicenseFileFound = true;
				Properties properties = new Properties();
				properties.load(propertyStream);
				return readAndValidateLocalLicense(properties);
			} else {
				return false;
			}
		}
	}

	private static boolean validLocalLicenseByEnv() throws IOException {

		String volanteRuntimeHome = System.getenv("VOLANTE_RUNTIME_HOME");
		if(volanteRuntimeHome != null) {
			File volanteHome = new SafeFile(volanteRuntimeHome);
			// The pattern must match the whole file name, and the dot before "properties" matches
			// any character; only direct entries of the directory are listed, with no recursion
			// into subdirectories.
			File[] files = volanteHome.listFiles(new FileFilter() {
				public boolean accept(File pathname) {
					return pathname.getName().matches("(.*)volante-runtime-license(.*).properties");
				}
			});

			// listFiles returns null when the path is not a readable directory, and in that case
			// the method falls through to false.
			if(files != null) {
				// Files are tried in the order listFiles returns them, and the first one that
				// validates stops the loop. Each file that fails still logs its own banner and
				// overwrites the shared URL, key and email.
				for (File file : files) {
					localLicenseFileFound = true;
					Properties properties = new Properties();
					try (InputStream fileStream = new FileInputStream(file)) {
						properties.load(fileStream);
					}
					if (readAndValidateLocalLicense(properties)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Missing properties default to the empty string, so after this runs the URL, key and email
	 * fields are never null.
	 */
	private static boolean readAndValidateLocalLicense(Properties properties) {
		try {
			LocalLicenseGeneratorConnector licenseGeneratorConnector = LocalLicenseGeneratorConnector.getInstance();
			// get appName, localLicenseURL and auth key values
			String applicationName = properties.getProperty("volante.local.license.applicationName", "");
			localLicenseURL = properties.getProperty("volante.local.license.url", "");
			localLicenseKey = properties.getProperty("volante.local.licenseKey", "");
			emailId = properties.getProperty("volante.local.license.emailId", "");
			boolean keepAlive = Boolean.parseBoolean(properties.getProperty("volante.local.license.keepAlive","false"));
			System.setProperty("designer.local.license.url", localLicenseURL);// keep the system property in sync with the configured URL

			boolean isValidSession;
			// An empty configured name yields the fixed base name alone, while a name X yields the
			// base name, an underscore and X.
			if(StringUtils.isEmpty(applicationName)) {
				applicationName = "Volante Runtime";
			} else {
				applicationName = "Volante Runtime" + "_" + applicationName;
			}
			// acquireLicense and the later connector calls may throw LicenseException, which the
			// catch below reports as an invalid license.
			isValidSession = licenseGeneratorConnector.acquireLicense(applicationName, localLicenseKey, emailId, true, keepAlive);
			if (isValidSession) {
				// Validity and type are only refreshed on a valid session, so a later failed
				// attempt still shows the values from an earlier success in its banner.
				validity = licenseGeneratorConnector.getValidTill();
				licenseType = licenseGeneratorConnector.getLicenseType();
				RuntimeLicenseVerifierSingleton.productKey = localLicenseKey;
				licenseGeneratorConnector.addLocalLicensePublisher(new RuntimeLocalLicenseEvent());
			}
			// Expiry is checked whether or not the session was valid; in this branch the banner
			// reads INVALID even though the method returns true.
			if(licenseGeneratorConnector.isExpired()) {
				ProtectParam.printValidLicenseInfoExpired();
				printValidConcurrentLicenseInfo(false, null);
				return true; // an expired license is reported but still accepted
			} else {
				printValidConcurrentLicenseInfo(isValidSession, null);
				return isValidSession;
			}
		} catch (LicenseException e) {
			log.debug(e.getMessage(),e);
			printValidConcurrentLicenseInfo(false, e.getMessage());
			return false;
		}
	}

	/**
	 * The banner is a star line, the detail lines and another star line, all at warn level.
	 */
	private static void printValidConcurrentLicenseInfo(boolean validOrInvalid, String errorMessage) {
		printLicenseInfoFirstAndLastLine();
		printLicenseInfoDetails(validOrInvalid, errorMessage);
		printLicenseInfoFirstAndLastLine();

	}

	private static void printLicenseInfoFirstAndLastLine() {
		log.warn("**********************************************************************");
	}

	private static void printLicenseInfoDetails(boolean validOrInvalid, String errorMessage) {
		String strValidOrInvalid = "";
		if(validOrInvalid) {
			strValidOrInvalid += "VALID";
		} else {
			strValidOrInvalid += "INVALID";
		}
		log.warn("* " + strValidOrInvalid + " VOLANTE RUNTIME LOCAL LICENSE FOUND" + " *");
		if(localLicenseURL != null) {
			log.warn("* " + "LOCAL LICENSE URL                 :: " + localLicenseURL + " *");

		}
		if(localLicenseKey != null) {
			log.warn("* " + "LOCAL LICENSE KEY                 :: " + maskKey(localLicenseKey) + " *");
		}
		if(StringUtils.isNotEmpty(emailId)) {
			log.warn("* " + "LICENSED TO                       :: " + emailId + " *");
		}

		// Validity is only non-null after a successful session in this JVM; when no type was
		// reported, the type line falls back to a fixed designer-license note.
		if (validity != null) {
			log.warn("* " + "VALIDITY                          :: " + validity + " *");
			if (StringUtils.isNotEmpty(licenseType)) {
				log.warn("* " + "License Type                      :: " + licenseType
						+ " *");
			} else {
				log.warn("* " + "License Type                      :: "
						+ "Designer License (Should not be used in production)" + " *");
			}
		}

		if(StringUtils.isNotEmpty(errorMessage)) {
			log.warn("* " + "Error Cause                       :: " + errorMessage + " *");
		}
	}

	// shows only the last four characters of a longer key
	private static String maskKey(String key) {
		// Only keys longer than four characters keep their last four visible: "ABCDEFGH" becomes
		// "****EFGH", "ABCD" becomes "****", and an empty key stays empty.
		int visible = key.length() > 4 ? 4 : 0;
		StringBuilder masked = new StringBuilder();
		for (int i = 0; i < key.length() - visible; i++) {
			masked.append('*');
		}
		return masked.append(key.substring(key.length() - visible)).toString();
	}
}
