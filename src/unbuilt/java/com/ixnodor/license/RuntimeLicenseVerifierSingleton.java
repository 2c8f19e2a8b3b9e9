/*
 * Decides once, when the class loads, whether a runtime license is present and valid for this
 * machine, and keeps the answer in a static flag that isRuntimeLicenseValid returns. The
 * constructor tries three sources in order and stops at the first success: runtime.perm as a class
 * resource, runtime.perm through the class loader (possibly inside a jar), then license jars and
 * perm files in the directory named by an environment variable. Each source is decoded into
 * ProtectParam entries by readPermFileData. checkRuntimeLicenseByMacAddressOrIPAddressOrHostName
 * then matches those entries against this machine's MAC addresses, IP addresses and host names.
 * While matching, it copies each entry's details into static fields that the production check and
 * the log banner read.
 */
package com.ixnodor.license;

import com.ixnodor.license.lg.manager.GlobalResource;
import com.ixnodor.license.lg.wsclient.LicenseType;
import com.ixnodor.license.lg.wsclient.RuntimeLicenseType;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.VersionConstants;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

public class RuntimeLicenseVerifierSingleton {

	/**
	 * Written only by the constructor; stays false if every source fails or an exception stops the
	 * search.
	 */
	private static boolean isRuntimeLicenseJarAvailable;

	protected static final Log log = LogFactory
			.getLog("RuntimeLicenseVerifierSingleton");

	public static int PRODUCT_ID = VersionConstants.PRODUCT_ID;

	public static int MAJOR_VERSION = VersionConstants.MAJOR_VERSION;

	public static int MINOR_VERSION = VersionConstants.MINOR_VERSION;

	public static final String RUNTIME_MANIFEST = "MANIFEST.MF";

	public static final String MACH_ID = "MACH_ID";

	public static final String IP_ADDRESS = "IP_ADDRESS";

	public static final String HOST_NAME = "HOST_NAME";

	private static final String DEFAULT_ENCODING = "UTF-8";

	private final static boolean skipLicCheck = false;

	private final static boolean skipLicViolation = false;

	/**
	 * Created eagerly during class initialization, so loading the class runs the whole license
	 * search before any method returns.
	 */
	private static RuntimeLicenseVerifierSingleton instance = new RuntimeLicenseVerifierSingleton();

	/**
	 * Set by any lookup that locates a license file, even one that then fails to validate; it only
	 * decides whether the constructor's closing "not found" banner is printed.
	 */
	private static boolean runtimeLicenseFileFound = false;

	private RuntimeLicenseVerifierSingleton() {

		// Each later source runs only if the previous one returned false, so a valid classpath
		// license stops the search before the environment directory is touched.
		try {
			// check for- runtime.perm in classpath
			isRuntimeLicenseJarAvailable = readAndCheckRuntimePermFromClassPath();

			// check for - volante-runtime-license.jar in classpath
			if (!isRuntimeLicenseJarAvailable) {
				isRuntimeLicenseJarAvailable = readAndCheckLicenseJarFromClassPathSimple();
			}
			// check for VOLANTE_RUNTIME_HOME
			if (!isRuntimeLicenseJarAvailable) {

				isRuntimeLicenseJarAvailable = validateDesignerPermAndRuntimeJarFromVolanteHome();
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
		} finally {
			String volanteHome = System.getenv("VOLANTE_RUNTIME_HOME");
			// The banner appears only when no source located a file at all; a file that was found
			// but rejected is reported by printValidLicenseInfo instead.
			if (!runtimeLicenseFileFound) {
				log.warn("**********************************************************************");
				if (volanteHome != null) {
					log.debug("* VOLANTE_RUNTIME_HOME :: "
							+ volanteHome + " *");
				}
				if (!isRuntimeLicenseJarAvailable) {
					log.warn("* VOLANTE RUNTIME LICENSE NOT FOUND *");
				}
				log.warn("**********************************************************************");
			}
		}
	}

	/**
	 * Returns the single instance of RuntimeLicenseVerifierSingleton, creating
	 * it if needed. Creating the instance looks up the runtime license and
	 * validates it against the current system.
	 *
	 * @return the singleton instance
	 */
	public static synchronized RuntimeLicenseVerifierSingleton getInstance() {
		if (instance == null) {
			instance = new RuntimeLicenseVerifierSingleton();
		}
		return instance;
	}

	/**
	 * Indicates whether runtime license is available or not
	 *
	 * @return boolean
	 */
	public static boolean isRuntimeLicenseValid() {
		// The first call to this method loads the class, which runs the full search before the
		// flag is read.
		return isRuntimeLicenseJarAvailable;
	}

	/**
	 * checks whether machine info, IP Address, DNS name of the current system
	 * matches "licensed" information in runtime.perm
	 *
	 * @param protectParams
	 *            array of license entries read from the runtime license
	 * @param logText
	 *            location of the license file, used in the log output
	 * @return boolean flag indicating success or failure
	 */
	private static boolean checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
			ProtectParam[] protectParams, String logText) throws Exception {

		// For each entry, up to three criteria are tried in order: MAC, IP range, host name; a
		// criterion is tried only if the entry defines it. The first local value that matches
		// returns true at once. Each criterion that fails ORs in the production check for that
		// entry, so the method still returns true when any failing entry has a Production
		// authorization with a qualifying license type.
		boolean isValidLicense = false, isValidLicenseAfterProductionCheck = false;
		for (int i = 0; i < protectParams.length; i++) {
			String licensedMachId = protectParams[i].getMachineInfo();
			String licensedIpAddressRangeFrom = protectParams[i].getFromIP();
			String licensedIPAddressRangeTo = protectParams[i].getToIP();
			String licensedHostName = protectParams[i].getDns();
			// The statics are overwritten before any check, so the production check and the banner
			// always describe the entry currently being examined.
			authorizationType = protectParams[i].getAuthorizationType();
			licenseType = protectParams[i].getLicenseType();
			productKey = protectParams[i].getProductKey();
			clientId = protectParams[i].getClientId();
			validity = protectParams[i].getValidity();
			log.warn("Started to check the runtime license jar/perm file of " + (i+1));

			// "NA" marks an entry with no machine binding. For example, an entry with machine info
			// "NA", an IP range and no DNS name is checked only against the local IP addresses.
			if (licensedMachId != null && !licensedMachId.equals("NA")) {
				// read out runtime environment MAC address and see if matches
				// licensed machine info
				List macInfoOfRuntimeEnv = NetworkMachInfo.getAllMacAddresses();

				Iterator itr = macInfoOfRuntimeEnv.iterator();
				while (itr.hasNext()) {
					String macAddress = (String) itr.next();
					isValidLicense = protectParams[i]
							.checkRuntimeLicenseValidByMacAddress(
									MAJOR_VERSION, MINOR_VERSION, macAddress,
									logText);
					if (isValidLicense) {
						printValidLicenseInfo(isValidLicense, logText);
						return isValidLicense;
					}
				}
				// Runs after every local MAC address has failed; once the accumulated result is
				// true, later entries cannot reset it.
				boolean productionCheck = RuntimeLicenseVerifierSingleton.allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations();
				printValidLicenseInfo(false, logText);
				if(!isValidLicenseAfterProductionCheck){
					isValidLicenseAfterProductionCheck = productionCheck;
				}
			}

			if (licensedIpAddressRangeFrom != null
					&& licensedIPAddressRangeTo != null) {
				// read out runtime environment IP addresses and see if one lies
				// in the licensed IP address range
				List ipAddressesOfRuntimeEnv = NetworkMachInfo
						.getAllIPAddresses();

				Iterator itrOfIPAddresses = ipAddressesOfRuntimeEnv.iterator();
				while (itrOfIPAddresses.hasNext()) {
					String ipAddressOfCurrentRuntime = (String) itrOfIPAddresses
							.next();
					isValidLicense = protectParams[i]
							.checkRuntimeLicenseValidByIPAddress(
									MAJOR_VERSION, MINOR_VERSION,
									licensedIpAddressRangeFrom,
									licensedIPAddressRangeTo,
									ipAddressOfCurrentRuntime, logText);
					if (isValidLicense) {
						printValidLicenseInfo(isValidLicense, logText);
						return isValidLicense;
					}
				}
				boolean productionCheck = RuntimeLicenseVerifierSingleton.allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations();
				printValidLicenseInfo(false, logText);
				if(!isValidLicenseAfterProductionCheck){
					isValidLicenseAfterProductionCheck = productionCheck;
				}
			}

			if (licensedHostName != null) {
				// read out runtime environment host names and see if one
				// matches the licensed host name
				List hostNamesOfRuntimeEnv = NetworkMachInfo.getAllHostNames();

				Iterator itrOfHostNames = hostNamesOfRuntimeEnv.iterator();
				while (itrOfHostNames.hasNext()) {
					String hostNameOfCurrentRuntime = (String) itrOfHostNames
							.next();
					isValidLicense = protectParams[i]
							.checkRuntimeLicenseValidByHostName(MAJOR_VERSION,
									MINOR_VERSION, licensedHostName,
									hostNameOfCurrentRuntime, logText);
					if (isValidLicense) {
						printValidLicenseInfo(isValidLicense, logText);
						return isValidLicense;
					}
				}
				boolean productionCheck = RuntimeLicenseVerifierSingleton.allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations();
				printValidLicenseInfo(false, logText);
				if(!isValidLicenseAfterProductionCheck){
					isValidLicenseAfterProductionCheck = productionCheck;
				}
			}
			// no valid match for this entry; continue with the next one
		}
		// Reaching here means no criterion matched, since a match returns early, so the result
		// rests on the accumulated production check.
		return isValidLicenseAfterProductionCheck || isValidLicense;
	}
	
	/**
	 * State shared per entry: the matching loop writes it, the designer path clears it, and the
	 * production check and the banner read it.
	 */
	static String authorizationType = null;
	static String licenseType = null;
	static String productKey = null;
	static String clientId = null;
	static Validity validity = null;
	/**
	 * Returns true only when the authorization type is Production and the license type is
	 * Production, the DR value, "IP" or "DNS", ignoring case. authorizationType and licenseType
	 * must be non-null when it is called, because equalsIgnoreCase is invoked on them.
	 */
	public static boolean allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations(){
		
		if(authorizationType.equalsIgnoreCase(LicenseType.Production.name()) 
				&& (licenseType.equalsIgnoreCase(RuntimeLicenseType.Production.name()) 
						|| licenseType.equalsIgnoreCase(RuntimeLicenseType.DR.value) 
						|| licenseType.equalsIgnoreCase("IP") 
						|| licenseType.equalsIgnoreCase("DNS"))){
			
			return true;
		}
		return false;
	}

	private static boolean readAndCheckRuntimePermFromClassPath()
			throws Exception {
		boolean isValidLicense = false;

		// With a leading "/", Class.getResource resolves from the classpath root rather than from
		// this class's package.
		URL runtimePermFileURL = RuntimeLicenseVerifierSingleton.class
				.getResource(System.getProperty("file.separator")
						+ "runtime.perm");

		if (runtimePermFileURL != null) {
			InputStream runtimePermIS = runtimePermFileURL.openStream();

			if (runtimePermIS != null) {
				String runtimePermFilePath = runtimePermFileURL.getPath();
				// Getting rid of / at the starting of the path
				runtimePermFilePath = runtimePermFilePath.substring(1);
				// Set before decoding, so a file that cannot be decoded still counts as found.
				runtimeLicenseFileFound = true;

				// Retrieving array of runtime signature from perm file
				ProtectParam[] runtimeProtectParam = readPermFileData(runtimePermIS);

				isValidLicense = checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
						runtimeProtectParam, runtimePermFilePath
								+ " in application classpath.");
			}
		}

		return (isValidLicense);
	}

	private static boolean readAndCheckLicenseJarFromClassPathSimple()
			throws Exception {
		boolean isValidLicense = false;

		// ClassLoader.getResource takes a name without a leading slash and can return an entry
		// inside a jar on the classpath.
		URL runtimePermFileURL = RuntimeLicenseVerifierSingleton.class
				.getClassLoader().getResource("runtime.perm");
		if (runtimePermFileURL != null) {
			InputStream runtimePermFileInputStream = runtimePermFileURL
					.openStream();

			if (runtimePermFileInputStream != null) {
				String runtimePermFilePath = runtimePermFileURL.getPath();

				// Getting rid of file:/ from path string
				int firstIndexOfFileSeparator = runtimePermFilePath
						.indexOf("/");
				int lastIndexOfFileSeparator = runtimePermFilePath
						.lastIndexOf("!/");
				// Getting rid of the !/runtime.perm from end of the path
				// string
				// if the path has no !/ then index will be -1.
				if (lastIndexOfFileSeparator != -1) {
					// For "file:/opt/lib/a.jar!/runtime.perm", the first "/" is at index 5 and the
					// cut ends before "!/", leaving "opt/lib/a.jar" for the log text.
					runtimePermFilePath = runtimePermFilePath.substring(
							firstIndexOfFileSeparator + 1,
							lastIndexOfFileSeparator);
				} else {
					// A plain path such as "/opt/conf/runtime.perm" has its first "/" at index 0,
					// leaving "opt/conf/runtime.perm".
					runtimePermFilePath = runtimePermFilePath
							.substring(firstIndexOfFileSeparator + 1);
				}

				runtimeLicenseFileFound = true;
				ProtectParam[] protectParam = readPermFileData(runtimePermFileInputStream);
				isValidLicense = checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
						protectParam, runtimePermFilePath
								+ " in application classpath.");
			}
		}

		return isValidLicense;
	}

	/**
	 * Reads the whole stream, decodes it as UTF-8 and hands the text to LicenseEncoder configured
	 * with the runtime public key resource; a single perm file yields an array of entries.
	 */
	public static ProtectParam[] readPermFileData(InputStream is)
			throws Exception {
		byte[] bFile = IOUtil.readStream(is);

		String allEncodedRuntimeDetails = new String(bFile, DEFAULT_ENCODING);

		LicenseEncoder decrypter = new LicenseEncoder(
				"tplus_runtime.pub", "", new GlobalResource());

		ProtectParam[] protectParams = decrypter
				.readRuntimeLicenseString(allEncodedRuntimeDetails);
		return protectParams;
	}

	/**
	 * Same steps as readPermFileData, but with the designer key resources and a single entry as
	 * the result.
	 */
	public static ProtectParam readDesignerPermFileData(InputStream is)
			throws Exception {
		byte[] bFile = IOUtil.readStream(is);

		String allEncodedRuntimeDetails = new String(bFile, DEFAULT_ENCODING);

		LicenseEncoder decrypter = new LicenseEncoder(
				"tplus.pub", "designer.pri",
				new GlobalResource());

		ProtectParam protectParam = decrypter
				.readLicenseString(allEncodedRuntimeDetails);
		return protectParam;
	}

	/**
	 * Searches the environment directory in three steps: matching license jars, then runtime.perm,
	 * then designer.perm; it returns as soon as one validates. Failures inside the jar loop are
	 * caught here, but exceptions from the two perm-file steps reach the constructor.
	 */
	synchronized static boolean validateDesignerPermAndRuntimeJarFromVolanteHome()
			throws Exception {
		boolean isValidLicense = false;
		String volanteHome = System.getenv("VOLANTE_RUNTIME_HOME");

		if (volanteHome != null) {
			try {
				URL licenseJarURL = null;

				File volanteHomeDir = new File(volanteHome);
				// listFiles returns null when the path is not a directory or cannot be read, which
				// skips straight to the perm files.
				File[] listOfRuntimeJars = findFilesOfVolanteLicense(volanteHomeDir);

				if (listOfRuntimeJars != null) {
					int fileCount = listOfRuntimeJars.length;

					for (int j = 0; j < fileCount; j++) {
						runtimeLicenseFileFound = true;

						String licenseJarPath = listOfRuntimeJars[j].toURI()
								.toURL().getPath();

						// For a jar at /opt/rt/x.jar this builds
						// "jar:file:/opt/rt/x.jar!/runtime.perm", reading runtime.perm from inside
						// that jar.
						licenseJarURL = new URL("jar:file:" + licenseJarPath
								+ "!/runtime.perm");

						InputStream runtimePermFileInputStream = licenseJarURL
								.openStream();

						ProtectParam[] protectParam = readPermFileData(runtimePermFileInputStream);
						isValidLicense = checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
								protectParam,
								listOfRuntimeJars[j].getName() + " in "
										+ volanteHome + " folder.");

						if (isValidLicense) {
							return (isValidLicense);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (isValidLicense == false) {
				isValidLicense = validateRuntimePermFileInVolanteHome(volanteHome);
			}
			if (isValidLicense == false) {
				isValidLicense = validateDesignerPermFileInVolanteRuntimeHome(volanteHome);
			}
		}

		return (isValidLicense);
	}

	private static boolean validateRuntimePermFileInVolanteHome(
			String volanteHome) throws Exception {
		boolean isValidLicense = false;
		File runtimePermFile = new File(volanteHome
				+ System.getProperty("file.separator") + "runtime.perm");

		// Only an existing file counts as found; if it is missing, the method returns false
		// without reading anything.
		if (runtimePermFile != null && runtimePermFile.exists()) {
			runtimeLicenseFileFound = true;

			FileInputStream runtimePermIS = new FileInputStream(runtimePermFile);
			ProtectParam[] runtimeProtectParam = readPermFileData(runtimePermIS);

			isValidLicense = checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
					runtimeProtectParam, runtimePermFile.getName() + " in "
							+ volanteHome + " folder.");
		}
		return isValidLicense;
	}

	private static boolean validateDesignerPermFileInVolanteRuntimeHome(
			String volanteHome) throws Exception {
		boolean isValidLicense = false;

		File designerPermFile = new File(volanteHome
				+ System.getProperty("file.separator") + "designer.perm");

		if (designerPermFile != null && designerPermFile.exists()) {
			try {
				ProtectParam designerProtectParam;

				runtimeLicenseFileFound = true;

				FileInputStream fis = new FileInputStream(designerPermFile);

				// Reading designer.perm
				designerProtectParam = readDesignerPermFileData(fis);
				// Clearing the shared entry details makes the banner show the designer defaults
				// instead of values left over from an earlier runtime entry.
				authorizationType = null;
				licenseType = null;
				productKey = null;
				clientId = null;
				validity = null;
				NetworkMachInfo.getAllMacAddresses();
				// Sets a JVM-wide system property that stays visible to all code in the process
				// after this check.
				System.setProperty("designer.home", volanteHome);
				ParserInfo parserInfo = new ParserInfo(
						designerProtectParam.getMachineInfo());

				// Validated against PRODUCT_ID and MAJOR_VERSION with a minor version of 0, using
				// the machine value ParserInfo derives from the entry's machine info.
				isValidLicense = designerProtectParam.checkValid(PRODUCT_ID,
						MAJOR_VERSION, 0, parserInfo.getMach());

				if (isValidLicense) {
					printValidLicenseInfo(true,
							designerPermFile.getName() + " in " + volanteHome
									+ " folder.");
				}
			} catch (Exception e) {
				// Any failure while reading or validating designer.perm is printed and leaves the
				// result false.
				e.printStackTrace();
			}
		}
		return isValidLicense;
	}

	/**
	 * Frames the details between two asterisk rules in the log.
	 */
	private static void printValidLicenseInfo(boolean validOrInvalid,
			String findLocation) {
		printLicenseInfoFirstAndLastLine();

		printLicenseInfoDetails(validOrInvalid, findLocation);

		printLicenseInfoFirstAndLastLine();
	}

	private static void printLicenseInfoDetails(boolean validOrInvalid,
			String findLocation) {
		String strValidOrInvalid = "";
		if (validOrInvalid)
			strValidOrInvalid = "VALID";
		else
			strValidOrInvalid = "INVALID";
		log.warn("* " + strValidOrInvalid + " VOLANTE RUNTIME LICENSE FOUND *");

		if (findLocation != null) {
			log.debug("* RUNTIME LICENSE FILE        :: " + findLocation + " *");
		}
		if (productKey != null) {
			log.warn("* PRODUCT KEY                 :: " + productKey + " *");
		}
		if (clientId != null) {
			log.warn("* LICENSED TO                 :: " + clientId + " *");
		}
		if (validity != null) {
			log.warn("* VALIDITY                    :: " + validity + " *");
		}
		// Writes back to the shared field, so the "Designer" label persists for any later reader
		// until the next entry overwrites it.
		if (licenseType == null) {
			licenseType = "Designer";
		}
		if (authorizationType != null) {
			log.warn("* AUTHORIZATION TYPE          :: " + authorizationType
					+ " *");
		} else {
			log.warn("* AUTHORIZATION TYPE          :: Designer License *");
		}
		log.warn("* RUNTIME LICENSE TYPE        :: " + licenseType + " *");

	}

	private static void printLicenseInfoFirstAndLastLine() {
		log.warn("**********************************************************************");
	}

	/**
	 * Accepts names that contain the runtime-license marker and end in "jar"; subdirectories are
	 * listed only if their names match too.
	 */
	private static File[] findFilesOfVolanteLicense(File dir) {
		return dir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				return pathname.getName().matches(
						"(.*)volante-runtime-license(.*).jar");
			}
		});
	}
}
