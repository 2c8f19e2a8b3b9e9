/*
 * Decides once per JVM whether the host holds a usable runtime license, and logs a banner
 * describing whichever license it checked. getInstance builds the sole instance, and its
 * constructor tries the license sources in a fixed order, stopping at the first valid one. A
 * runtime.perm may be on the classpath, inside license jars in the runtime home directory, or
 * loose there; a designer.perm in that directory comes next, and a local license check is the last
 * resort. Each permission file is decoded into ProtectParam entries and matched against this
 * machine's MAC addresses, IP addresses and host names. The entry being checked is copied into
 * static fields that the banner printer and the production-authorization rule both read.
 */
package com.ixnodor.license;

import com.ixnodor.license.lg.manager.GlobalResource;
import com.ixnodor.license.lg.wsclient.LicenseType;
import com.ixnodor.license.lg.wsclient.RuntimeLicenseType;
import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.VersionConstants;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Checks the runtime permission file
 */
public class RuntimeLicenseVerifierSingleton {

	/**
	 * Result of the constructor's search, which isRuntimeLicenseValid returns on every later call.
	 * It is static, so a second instance would overwrite it.
	 */
	private static boolean isRuntimeLicenseJarAvailable;

	// The logging framework
    protected static final Log log = LogFactory.getLog("RuntimeLicenseVerifierSingleton");

	/**
	 * PRODUCT_ID. This will be matched with the runtime permission file.
	 */
	public static int PRODUCT_ID = VersionConstants.PRODUCT_ID;

	/**
	 * MAJOR_VERSION. This will be matched with the runtime permission file.
	 */
	public static int MAJOR_VERSION = VersionConstants.MAJOR_VERSION;

	/**
	 * MINOR_VERSION. This will be matched with the runtime permission file.
	 */
	public static int MINOR_VERSION = VersionConstants.MINOR_VERSION;

	/**
	 * The runtime manifest file name. The value is "MANIFEST.MF"
	 */
	public static final String RUNTIME_MANIFEST = "MANIFEST.MF";

    /**
     * Names of the machine identifiers: MAC address, IP address and host name.
     */
    public static final String MACH_ID = "MACH_ID";
    public static final String IP_ADDRESS = "IP_ADDRESS";
    public static final String HOST_NAME = "HOST_NAME";
    /**
     * Charset used to turn permission-file bytes into the text handed to LicenseEncoder.
     */
    private static final String DEFAULT_ENCODING = "UTF-8";

    private static final boolean skipLicCheck = false;

    private static final boolean skipLicViolation = false;

    /**
     * Lazily created by getInstance, so the file and network checks run at most once while it
     * stays set.
     */
    private static RuntimeLicenseVerifierSingleton instance;

    /**
     * Set by any reader that actually opens a license file, even one that later fails to validate
     * or throws. The constructor uses it to decide whether to print the "not found" banner.
     */
    private static boolean runtimeLicenseFileFound = false;

    /**
     * Tries each source only while the result is still false, so the earlier sources take
     * priority. All steps share one try block, so an exception from an earlier source skips every
     * later source and leaves the result false.
     */
    private RuntimeLicenseVerifierSingleton() {
        try {
        	
        	//check if runtime jar available, if not available check designer perm file available
        	isRuntimeLicenseJarAvailable = readAndCheckRuntimePermFromClassPath();
        	if(!isRuntimeLicenseJarAvailable){
        		isRuntimeLicenseJarAvailable = readAndCheckLicenseJarFromClassPathSimple();
        	}
        	
        	if(!isRuntimeLicenseJarAvailable) {
        		isRuntimeLicenseJarAvailable = validateDesignerPermAndRuntimeJarFromVolanteHome();
        	}
        	
        	if (!isRuntimeLicenseJarAvailable) {
				// The local check also reports whether it found a file, which replaces the flag
				// the earlier steps left false.
				isRuntimeLicenseJarAvailable = RuntimeLocalLicenseVerifier.validateLocalLicense();
        		runtimeLicenseFileFound = RuntimeLocalLicenseVerifier.isLocalLicenseAvailable();
			}
        	
         } catch(Exception e) {
			e.printStackTrace();
            log.error(e.getMessage());
        } finally {
        	// Runs even after an exception. It prints the framed warning only when no source
        	// opened a file, and adds the not-found line only when no license validated.
        	String volanteHome = System.getenv("VOLANTE_RUNTIME_HOME");
        	if(!runtimeLicenseFileFound) {
        		log.warn("**********************************************************************");
        		if(volanteHome != null){
        			log.debug("* VOLANTE_RUNTIME_HOME :: " +volanteHome + " *");
        		}
        		if(!isRuntimeLicenseJarAvailable){
        			log.warn("* VOLANTE RUNTIME LICENSE NOT FOUND *");
        		}
	        	log.warn("**********************************************************************");
        	}
        }
    }

    /**
     * Synchronized so that concurrent first callers cannot both run the costly constructor.
     */
    public static synchronized RuntimeLicenseVerifierSingleton getInstance(){
    	
        if(instance == null){
            instance = new RuntimeLicenseVerifierSingleton();
        }
        return instance;
    }

    /**
     * Determines whether the Runtime Environment has an appropriate license to run Volante software.
     * @return boolean true if appropriate license has been found, false otherwise.
     */
    public boolean isRuntimeLicenseValid() {
    	// Reflects only the state at construction time. A license file changed afterwards is not
    	// seen until the class is reloaded.
    	return isRuntimeLicenseJarAvailable;
    }



	/**
     * Validates the runtime permission file from the RuntimeData
     * with the LICENSED value of the runtime permission file.
     *
     * @param protectParams The protect params.
     * @param logText The log text.
     * @return Returns boolean whether the runtime permission file is valid.
     */
    public static boolean checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
    		ProtectParam[] protectParams, String logText) throws Exception{

    	// Stays false unless a machine match is followed by a passing validity check. Those cases
    	// return early, so reaching the end means no entry passed, and an empty array also yields
    	// false.
    	boolean isValidLicense = false;
    	boolean isValidityValid = false;
    	for(int i=0; i< protectParams.length; i++){

    		String licensedMachId = protectParams[i].getMachineInfo();
            String licensedIpAddressRangeFrom = protectParams[i].getFromIP();
            String licensedIPAddressRangeTo = protectParams[i].getToIP();
            String licensedHostName = protectParams[i].getDns();
            // These copies must happen before the checks below, because printValidLicenseInfo and
            // allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations read them from the
            // statics rather than from the entry. Every entry needs a license type, since it is
            // lower-cased next.
            authorizationType = protectParams[i].getAuthorizationType();
            licenseType = protectParams[i].getLicenseType();
            productKey = protectParams[i].getProductKey();
            clientId = protectParams[i].getClientId();
            customerName = protectParams[i].getCustomerName();
            validity = protectParams[i].getValidity();
            additionalProperties = protectParams[i].getAdditionalAttributes();

            log.warn("Started to check the runtime license jar/perm file of "+(i+1) );


	        // An enterprise license skips machine matching when its validity passes, or when the
	        // production rule allows it. Otherwise it logs INVALID and still falls through to the
	        // machine checks below.
	        if(licenseType.toLowerCase().contains("enterprise")) {
	        	if(protectParams[i].checkRuntimeLicenseValidity(logText)){
	        		printValidLicenseInfo(true, logText);
	    			return true;
	    		}

	        	// A production authorization is accepted even with a failed validity check. The
	        	// banner still says INVALID while the method returns true.
	        	boolean productionCheck = allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations();
	    		if(productionCheck){
	    			printValidLicenseInfo(false, logText);
	    			return true;
	    		}

	    		printValidLicenseInfo(false, logText);
	        }

            // Normal licensing algorithm.
	    	if(licensedMachId != null && !licensedMachId.equals("NA")){
            	// Tries every MAC address of this host. The first one that matches the entry and
            	// passes validity, or the production rule, ends the whole search.
            	List macInfoOfRuntimeEnv = NetworkMachInfo.getAllMacAddresses();

            	for(Object aMacInfoOfRuntimeEnv : macInfoOfRuntimeEnv){
            		String macAddress = (String) aMacInfoOfRuntimeEnv;
            		isValidLicense = protectParams[i].checkRuntimeLicenseValidByMacAddress(
                            MAJOR_VERSION ,MINOR_VERSION, macAddress, logText);
            		if(isValidLicense) {
		        		// Validity is checked only after a machine match, so isValidityValid keeps
		        		// its earlier value for entries that never match.
		        		isValidityValid = protectParams[i].checkRuntimeLicenseValidity(logText);
    	        		if(isValidityValid){
    	        			printValidLicenseInfo(true, logText);
    	        			return true;
    	            	}

    	        		boolean productionCheck = allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations();
    	        		if(productionCheck){
    	        			printValidLicenseInfo(false, logText);
    	        			return true;
    	        		}

		        	}
        		}
            	// Logged once per entry after every address has failed.
            	printValidLicenseInfo(false, logText);
            }
            // Both ends of the range must be present. An entry with only one end skips the IP
            // check.
            if(licensedIpAddressRangeFrom != null
            		&& licensedIPAddressRangeTo != null){
            	List ipAddressesOfRuntimeEnv = NetworkMachInfo.getAllIPAddresses();
            	for(Object anIpAddressesOfRuntimeEnv : ipAddressesOfRuntimeEnv){

	        		String ipAddressOfCurrentRuntime = (String) anIpAddressesOfRuntimeEnv;


	            	isValidLicense = protectParams[i].checkRuntimeLicenseValidByIPAddress(
                            MAJOR_VERSION ,MINOR_VERSION, licensedIpAddressRangeFrom,
	            			licensedIPAddressRangeTo, ipAddressOfCurrentRuntime, logText);
	            	if(isValidLicense){
	            		isValidityValid = protectParams[i].checkRuntimeLicenseValidity(logText);
		        		if(isValidityValid){
		        			printValidLicenseInfo(true, logText);
		        			return true;
		            	}

		        		boolean productionCheck = allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations();
		        		if(productionCheck){
		        			printValidLicenseInfo(false, logText);
		        			return true;
		        		}
			        	}
        		}
            	printValidLicenseInfo(false, logText);
            }
            // Host names are tried last, so an entry with a machine id, an IP range and a host
            // name is tested three ways in that order.
            if(licensedHostName != null){
            	List hostNamesOfRuntimeEnv = NetworkMachInfo.getAllHostNames();
            	for(Object aHostNamesOfRuntimeEnv : hostNamesOfRuntimeEnv){

            		String hostNameOfCurrentRuntime = (String)aHostNamesOfRuntimeEnv;

            		isValidLicense = protectParams[i].checkRuntimeLicenseValidByHostName(
                            MAJOR_VERSION, MINOR_VERSION, licensedHostName,
            				hostNameOfCurrentRuntime, logText);
            		if(isValidLicense){
            			isValidityValid = protectParams[i].checkRuntimeLicenseValidity(logText);
		        		if(isValidityValid){
		        			printValidLicenseInfo(true, logText);
		        			return true;
		            	}

		        		boolean productionCheck = allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations();
		        		if(productionCheck){
		        			printValidLicenseInfo(false, logText);
		        			return true;
		        		}
			        	}
        		}
            	printValidLicenseInfo(false, logText);
            }

    	}
    	// Every path where both flags are true has already returned, so this result is false.
    	return isValidLicense && isValidityValid;
    }

    /**
     * Details of the entry currently being checked, shared by the checking, rule and printing
     * methods. The designer check resets them all to null, so the banner falls back to designer
     * defaults.
     */
    static String authorizationType = null;
	static String licenseType = null;
    static String productKey = null;
	static String clientId = null;
	static String customerName = null;
    static Validity validity = null;
    static Map<String, String> additionalProperties = null;

        /**
         * Whether to allow the expired and invalid licenses only for the production authorization
         * of Production and DR license types, including their enterprise variants.
         */
        public static boolean allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations() {
            // Enum name() gives the constant's identifier, so a license type of "production" in
            // any case matches here. DR is compared through its value field instead.
            boolean productionType = licenseType.equalsIgnoreCase(RuntimeLicenseType.Production.name()) || licenseType.equalsIgnoreCase(RuntimeLicenseType.DR.value);
            boolean enterpriseProduction = containsIgnoreCase(licenseType, "enterprise") &&  (containsIgnoreCase(licenseType, RuntimeLicenseType.Production.value) || containsIgnoreCase(licenseType, RuntimeLicenseType.DR.value));
            // Requires the authorization type to equal "Production", ignoring case, and it must be
            // non-null. For example, license type "PRODUCTION" with authorization "production"
            // gives true, while license type "Test" gives false.
            return authorizationType.equalsIgnoreCase(LicenseType.Production.name()) && (productionType || enterpriseProduction);
        }

    /**
     * Null-tolerant substring test that ignores case; a null on either side counts as no match.
     */
    private static boolean containsIgnoreCase(String licenseType, String value) {
        if(licenseType == null || value == null){
            return false;
        }
        return licenseType.toLowerCase().contains(value.toLowerCase());
    }

    private static boolean readAndCheckRuntimePermFromClassPath()
    throws Exception {
    	// Class.getResource treats a leading "/" as an absolute resource name. Where the separator
    	// is "\", the name is resolved relative to this class's package instead.
    	String folderSeparator = System.getProperty("file.separator");
    	URL runtimePermFileURL = RuntimeLicenseVerifierSingleton.class.
    	getResource(folderSeparator+"runtime.perm");

    	boolean isValidLicense = false;
    	if(runtimePermFileURL != null) {
    		//only a plain file, not an entry inside a jar
        	if("file".equalsIgnoreCase(runtimePermFileURL.getProtocol()) ) {
        		// Only reached for a file: URL, so a runtime.perm packed inside a jar is left to
        		// the class-loader lookup that follows.
        		InputStream runtimePermIS = runtimePermFileURL.openStream();
        		if(runtimePermIS != null) {
        			String runtimePermFilePath = runtimePermFileURL.getPath();
        			// Drops the leading "/" only for the log text. For example,
        			// "/opt/app/runtime.perm" becomes "opt/app/runtime.perm".
        			runtimePermFilePath = runtimePermFilePath.substring(1);
        			// Marked found before decoding, so a file that fails to parse still suppresses
        			// the not-found banner.
        			runtimeLicenseFileFound = true;
        			ProtectParam[] runtimeProtectParam =
        				readPermFileData(runtimePermIS, new GlobalResource());
        			isValidLicense = checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
        					runtimeProtectParam,  runtimePermFilePath +" in application classpath.");
        		}
        	}
    	}

    	return isValidLicense;

    }

    //validate runtime.perm found through the class loader, possibly inside a jar
    private static boolean readAndCheckLicenseJarFromClassPathSimple() throws Exception {
    	// ClassLoader.getResource takes names without a leading "/", and this lookup can return a
    	// jar: URL as well as a file: URL.
    	URL runtimePermFileURL = RuntimeLicenseVerifierSingleton.class.getClassLoader().
    	getResource("runtime.perm");
    	boolean isValidLicense = false;
    	if(runtimePermFileURL != null) {
    		InputStream runtimePermFileInputStream = runtimePermFileURL.openStream();
    		if(runtimePermFileInputStream != null) {
    			String runtimePermFilePath = runtimePermFileURL.getPath();
	    		// Trims the path to the containing jar for the log. For example,
	    		// "file:/opt/lib/x.jar!/runtime.perm" yields "opt/lib/x.jar", and a plain
	    		// "/opt/classes/runtime.perm" yields "opt/classes/runtime.perm".
	    		int firstIndexOfFileSeparator = runtimePermFilePath.indexOf("/");
	    		int lastIndexOfFileSeparator = runtimePermFilePath.lastIndexOf("!/");
	    		if(lastIndexOfFileSeparator != -1) {
	    			runtimePermFilePath =
	    				runtimePermFilePath.substring(firstIndexOfFileSeparator+1,
	    						lastIndexOfFileSeparator);
	    		} else {
	    			runtimePermFilePath =
	    				runtimePermFilePath.substring(firstIndexOfFileSeparator+1);
	    		}
	    		// Set before decoding, like the classpath file check above.
	    		runtimeLicenseFileFound = true;
	    		ProtectParam[] protectParam = readPermFileData(runtimePermFileInputStream, new GlobalResource());
	    		isValidLicense =  checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
	    				protectParam ,runtimePermFilePath + " in application classpath.");
    		}
    	}

    	return isValidLicense;
    }

    /**
     * Reads the runtime permission file Data.
     * @param is The runtime permission file input stream.
     * @param resourceHook
     * @return ProtectParam The protect params.
     * @throws Exception
     */
    public static ProtectParam[] readPermFileData(InputStream is, ResourceHook resourceHook)
    throws Exception{
        // Reads the whole stream before decoding, because the encoder parses one string that may
        // hold several entries.
        byte[] bFile = IOUtil.readStream(is);
        String allEncodedRuntimeDetails = new String(bFile, DEFAULT_ENCODING);
        // Runtime files are read with the runtime public key resource and an empty second key
        // name. The hook passed in locates those resources.
        LicenseEncoder encoder = new LicenseEncoder("tplus_runtime.pub", "", resourceHook);
        ProtectParam[] protectParams = encoder.readRuntimeLicenseString(allEncodedRuntimeDetails);
        return protectParams;
    }

    /**
     * Reads the designer permission file Data.
     * @param is The designer permission file input stream.
     * @return ProtectParam The protect param.
     */
    public static ProtectParam readDesignerPermFileData(InputStream is)
    	throws Exception {
    	// Designer files hold a single entry and use the designer key pair, always through a
    	// GlobalResource.
    	byte[] bFile = IOUtil.readStream(is);
        String allEncodedRuntimeDetails = new String(bFile, DEFAULT_ENCODING);
        LicenseEncoder encoder = new LicenseEncoder("tplus.pub", "designer.pri", new GlobalResource());
        ProtectParam protectParam = encoder.readLicenseString(allEncodedRuntimeDetails);
        return protectParam;
    }

    //look for runtime license jars in VOLANTE_RUNTIME_HOME first
    static synchronized boolean validateDesignerPermAndRuntimeJarFromVolanteHome()
    	throws Exception {
    	boolean isValidLicense = false;
    	// With the variable unset, every runtime-home check is skipped and the result is false.
    	String volanteHome = System.getenv("VOLANTE_RUNTIME_HOME");

    	if(volanteHome != null){
    		try {
	    		URL licenseJarURL = null;
	        	File volanteHomeDir = new SafeFile(volanteHome);

            	// File.listFiles returns null when the path is not a readable directory, which the
            	// null test below covers.
            	File[] listOfRuntimeJars = findFilesOfVolanteLicense(volanteHomeDir);
            	if(listOfRuntimeJars != null) {
            	    int fileCount = listOfRuntimeJars.length;
    				for(File listOfRuntimeJar: listOfRuntimeJars){
    					runtimeLicenseFileFound = true;

    					String licenseJarPath = listOfRuntimeJar.toURI().toURL().getPath();
    					// Builds a jar: URL so that runtime.perm is read straight from inside each
    					// matching jar. The first jar that validates ends the search.
    					licenseJarURL = new URL("jar:file:" + licenseJarPath +
							"!/runtime.perm");
    					InputStream runtimePermFileInputStream = licenseJarURL.openStream();
    					ProtectParam[] protectParam =
    								readPermFileData(runtimePermFileInputStream, new GlobalResource());
    					isValidLicense = checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
    								protectParam, listOfRuntimeJar.getName() +" in "+volanteHome+" folder.");
    					if(isValidLicense) {
    						return isValidLicense;
    					}
    				}
            	}
        	} catch(Exception e) {
        		// A jar that cannot be opened or decoded ends the jar loop but not the search. The
        		// loose runtime.perm and designer.perm checks still run.
        		e.printStackTrace();
        	}

        	//then look for runtime.perm
        	if (!isValidLicense) {
        		// Unlike the jar loop, this step has no local catch. Its exceptions reach the
        		// constructor and skip the designer and local checks.
        		isValidLicense = validateRuntimePermFileInVolanteHome(volanteHome);
        	}

        	//finally look for designer.perm
        	if(!isValidLicense) {
        		isValidLicense = validateDesignerPermFileInVolanteRuntimeHome(volanteHome);
        	}
        }

    	return isValidLicense;
    }

	private static boolean validateRuntimePermFileInVolanteHome(String volanteHome)
			throws Exception {
		boolean isValidLicense = false;
		// SafeFile is built from the joined path, and the file is read only if it exists.
		File runtimePermFile = new SafeFile(volanteHome+
				System.getProperty("file.separator")+"runtime.perm");
		if(runtimePermFile != null) {
			if (runtimePermFile.exists()) {
				runtimeLicenseFileFound = true;
				FileInputStream runtimePermIS = new FileInputStream(runtimePermFile);
				ProtectParam[] runtimeProtectParam =
					readPermFileData(runtimePermIS, new GlobalResource());
				isValidLicense = checkRuntimeLicenseByMacAddressOrIPAddressOrHostName(
						runtimeProtectParam,  runtimePermFile.getName() +" in "+volanteHome+" folder.");
			}
		}
		return isValidLicense;
	}

    private static boolean validateDesignerPermFileInVolanteRuntimeHome(String volanteHome)
    	throws Exception {
    	boolean isValidLicense = false;
		File designerPermFile = new SafeFile(volanteHome+
				System.getProperty("file.separator")+"designer.perm");
		if(designerPermFile != null) {
			if (designerPermFile.exists()) {
				try {
					runtimeLicenseFileFound = true;
					FileInputStream fis = new FileInputStream(designerPermFile);
					ProtectParam designerProtectParam = readDesignerPermFileData(fis);

    						// Clears details left by any runtime entry checked earlier, so the
    						// banner shows designer defaults rather than stale runtime values.
    						authorizationType = null;
    				        licenseType = null;
    				        productKey = null;
    						clientId = null;
    						customerName = null;
    				        validity = null;
    				        additionalProperties = null;

    				        // Publishes the runtime home as a JVM-wide system property before the
    				        // designer entry is parsed and checked.
    				        System.setProperty("designer.home", volanteHome);
					ParserInfo parserInfo = new ParserInfo(designerProtectParam.getMachineInfo());
					// The designer entry is checked against the product id and the major version,
					// with minor version 0, and against the machine value ParserInfo extracts from
					// the entry's machine info.
					isValidLicense = designerProtectParam.checkValid(
                            PRODUCT_ID,
                            MAJOR_VERSION,0, parserInfo.getMach());
					if(!isValidLicense) {
						printValidLicenseInfo(isValidLicense, designerPermFile.getName() +
								" in "+volanteHome+" folder.");
						return isValidLicense;
					}
					printValidLicenseInfo(true, designerPermFile.getName() + " in " +
							volanteHome + " folder.");
				return true;
				} catch(Exception | LinkageError e) {
					// Catching LinkageError as well means missing or broken classes during the
					// designer check yield false rather than aborting the constructor.
					e.printStackTrace();
				}
			}
		}
		return isValidLicense;
    }

    /**
     * Frames the details between two star lines so that each check's outcome appears as one block
     * in the log.
     */
    private static void printValidLicenseInfo(boolean validOrInvalid, String findLocation) {
    	printLicenseInfoFirstAndLastLine();
    	printLicenseInfoDetails(validOrInvalid, findLocation);
    	printLicenseInfoFirstAndLastLine();
    }

	private static void printLicenseInfoDetails(boolean validOrInvalid, String findLocation) {
		String strValidOrInvalid = "";
		if(validOrInvalid) {
			strValidOrInvalid = "VALID";
		} else {
			strValidOrInvalid = "INVALID";
		}

		log.warn("* " + strValidOrInvalid  + " VOLANTE RUNTIME LICENSE FOUND *");

		// The file location is logged at debug level only, while the other details use warn.
		if(findLocation != null) {
			log.debug("* RUNTIME LICENSE FILE        :: " + findLocation + " *");
		}

        if(productKey!=null){
      	  log.warn("* PRODUCT KEY                 :: " + productKey + " *");
        }


        if(customerName!=null){
            log.warn("* LICENSED TO                 :: " + customerName + " *");
      	}
        // A validity with no end date is reported as "Always", otherwise as a long-style localized
        // date.
        if(validity!=null){
      	  Calendar validTill = validity.getValidTill();
              if(validTill == null){
                  log.warn("* VALIDITY                    :: Always *");
              } else {
                  String format = DateFormat.getDateInstance(DateFormat.LONG).format(validTill.getTime());
                  log.warn("* VALIDITY                    :: " + format + " *");
              }
        }
        // Writes "Designer" back into the shared static, so a later banner or production-rule call
        // sees that value until the next entry is copied in.
        if(licenseType==null){
      	  licenseType = "Designer";
        }

        if(authorizationType!=null){
      	  log.warn("* AUTHORIZATION TYPE          :: " + authorizationType + " *");
        } else {
      	 log.warn("* AUTHORIZATION TYPE          :: Designer License *");
        }

        if(additionalProperties!=null){
          	for(Map.Entry<String, String> stringStringEntry : additionalProperties.entrySet()){
          		String key = stringStringEntry.getKey();
              StringBuilder stringBuilder = new StringBuilder();
              // Pads each extra attribute key to 28 characters, so its "::" lines up with the
              // fixed labels above.
              StringUtils.pad(stringBuilder, key, ' ', false, 28);
              log.warn("* " + stringBuilder.toString() + ":: " + stringStringEntry.getValue() + " *");
          	}

        }

        log.warn("* RUNTIME LICENSE TYPE        :: "+ licenseType + " *");
	}

	private static void printLicenseInfoFirstAndLastLine() {
		 log.warn("**********************************************************************");

    }

    private static File[] findFilesOfVolanteLicense(File dir) {
    	// The dots in this pattern match any character, so any name containing the runtime-license
    	// marker and ending in some character followed by "jar" is accepted.
    	String regex = "(.*)volante-runtime-license(.*).jar";
        FileFilter fileFilter = new FileFilter() {
          @Override
          public boolean accept(File pathname) {
              return pathname.getName().matches(regex);
          }
        };
        // Only files directly inside the directory are listed; subdirectories are not searched.
        return dir.listFiles(fileFilter);
      }

}
