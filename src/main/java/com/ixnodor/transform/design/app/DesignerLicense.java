/*
 * Licenses the designer on this machine. verifyLicense reads the permission file and checks it
 * against the product id, version and machine, optionally confirming it online; if there is no
 * permission file, or it is to be ignored, it makes sure a site key file exists and opens a
 * registration dialog. checkLicense wraps this with message dialogs. After an expired-or-invalid
 * error, if the user says they hold a product key, it retries while ignoring the permission file.
 * A successful read fills the client, product key, license id, expiry and feature fields, then
 * loads every other .perm file in the same home as a supplementary license.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.license.LicenseEncoder;
import com.ixnodor.license.LicenseException;
import com.ixnodor.license.LicenseMessage;
import com.ixnodor.license.ParserInfo;
import com.ixnodor.license.ProtectParam;
import com.ixnodor.license.Validity;
import com.ixnodor.license.comm.LicenseSystemClock;
import com.ixnodor.license.lg.wsclient.LicenseGeneratorConnector;
import com.ixnodor.transform.design.ui.lic.RegisterDialog;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

public class DesignerLicense {

	/**
	 * Suffix for the main and extension permission files; loadSupplementaryLicenses lists files by
	 * the same extension without the dot.
	 */
	public static final String PERM_EXT = ".perm";
    protected static Log log = LogFactory.getLog(DesignerLicense.class);

    String keyFileName;
    String permFileName;
    String apphome;
    String pubStr;
    String privStr;
    int prodid;
    int major;
    int minor;
    String clientId;
    long licenseId;
    /**
     * Long-style date text of the expiry, set only by a successful read of a permission file that
     * carries an expiry date.
     */
    String validTill;
    /**
     * Expiry plus one day in epoch milliseconds, so the whole last day still counts; stays 0 when
     * no expiry has been read.
     */
    long validTillTime;
    private String additionalData;
    private String productKey;
	/**
	 * Holds LicenseData for the other .perm files in apphome; entries are appended after each
	 * successful main-file read, and the getter returns this same list, not a copy.
	 */
	List supplementaryLicenses = new ArrayList();

    public List getSupplementaryLicenses() {
        return supplementaryLicenses;
    }

    public DesignerLicense( String apphome, String licName,
        String pubStr, String privStr, int prodid, int major, int minor) {

        // Only stores settings and resolves the two absolute paths; no file is read or written
        // here.
        this.apphome = apphome;
        this.pubStr = pubStr;
        this.privStr = privStr;
        this.prodid = prodid;
        this.major = major;
        this.minor = minor;

        permFileName = getPermFileName(apphome, licName);
        keyFileName = getKeyFileName(apphome, licName);
    }

    public static String getKeyFileName(String apphome, String licName) {
        // The key file is licName plus ".key" inside apphome, made absolute, e.g. "designer.key"
        // for the name designer.
        return new File( new File(apphome), licName+".key").getAbsolutePath();
    }

    public static String getPermFileName(String apphome, String licName) {
        return new File( new File(apphome), licName+PERM_EXT).getAbsolutePath();
    }

    public static String getFreePermExtFileName(String permFileName) {
        String home = new File(permFileName).getParent();
        String licName = IOUtil.getBaseName(permFileName);
        return getFreePermExtFileName(home, licName);
    }

    public static String getFreePermExtFileName(String apphome, String licName) {
        // Probes licName-ext1.perm, licName-ext2.perm and so on, returning the first that does not
        // exist; if ext1 and ext2 exist, the ext3 path is returned.
        int i = 1;
        while (true) {
            File file = new File( new File(apphome), licName+"-ext"+i+PERM_EXT);
            if (!file.exists()) {
                return file.getAbsolutePath();
            }
            i++;
        }
    }


    public String getValidTill() {
        return validTill;
    }

    public long getValidTillTime() {
        return validTillTime;
    }

    /*
     * Gets the name of site code file.
     */
    public String getSiteCodeFileName() {
        return keyFileName;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    /*
     * Creates a DesignerLicense.
     */
   public static final DesignerLicense createInstance(int major, int minor) {
        // Fixed settings: home from HomeUtils for "designer", license name "designer", product id
        // 10, and the resource names handed to LicenseEncoder.
        String apphome = HomeUtils.getUserHome( "designer");
        String licName = "designer";
        String pubStr = "tplus.pub";
        String privStr = "designer.pri";
        int prodid = 10;

        DesignerLicense license = new DesignerLicense( apphome, licName, pubStr, privStr, prodid, major, minor);
        return license;
    }

    public boolean checkLicense(boolean checkStatus) {
        // Same as checkLicense(checkStatus, false), so an existing permission file is read first.
        return checkLicense(checkStatus, false);
    }

    public boolean checkLicense(boolean checkStatus, boolean ignorePermFile) {
        try {
            // A false result means no valid registration was reached, so the register message with
            // the key file path is shown before returning false.
            boolean success = verifyLicense(checkStatus, ignorePermFile);
            if (!success) {
                JOptionPane.showMessageDialog( null, REGISTER_MESSAGE+getSiteCodeFileName() , "Register Your Software", JOptionPane.ERROR_MESSAGE);
            }
            return success;
        } catch (LicenseException e) {
            if (handleLicenseError(e)) {
                // The retry passes ignorePermFile true, so verifyLicense skips the rejected
                // permission file and goes to the key file and registration dialog; recursion
                // stops once the user declines or no LicenseException is thrown.
                return checkLicense(checkStatus, true);
            } else {
                return false;
            }
        } catch (Throwable e) {
            // Any other failure picks the Throwable overload, which only shows the message, so it
            // is never retried.
            handleLicenseError(e);
            return false;
        }
    }

    public void handleLicenseError(Throwable e) {
        String errorMessage = e.getMessage();
        JOptionPane.showMessageDialog( null, errorMessage, "License Error", JOptionPane.ERROR_MESSAGE);
    }

    public boolean handleLicenseError(LicenseException e) {
        // Returns true only for the expired-or-invalid code when the user answers Yes; every other
        // code just shows a dialog.
        boolean retry = false;
        String errorMessage = e.getMessage();

        if (e.getErrorCode() == LicenseMessage.KEY_FILE_ALREADY_EXISTS) {
            errorMessage = errorMessage+" in "+getSiteCodeFileName();
        }
        if (e.getErrorCode() == LicenseMessage.LICENSE_HAS_EXPIRED_OR_IT_IS_NOT_VALID_IN_THIS_MACHINE) {
            if (JOptionPane.showConfirmDialog( null, INVALID_PERM_FILE,
                "License Invalid. Have Product Key?", JOptionPane.YES_NO_OPTION )==JOptionPane.YES_OPTION) {
                retry = true;
            }
        } else if (e.getErrorCode() == LicenseMessage.KEY_FILE_ALREADY_EXISTS) {
            JOptionPane.showMessageDialog( null, REGISTER_MESSAGE+getSiteCodeFileName() , "Keys File Exists", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog( null, errorMessage, "License Error", JOptionPane.ERROR_MESSAGE);
        }
        return retry;
    }

    /**
     * Ends with a label; callers append the key file path.
     */
    static String REGISTER_MESSAGE = "This software is not registered yet.\n\n"+"Please send the key file (as an attachment to your email) to \n"
        +"Example Software Inc., and obtain a valid license to register this product."
        +"\n\n"+"The generated key file is written to: ";

    /**
     * Shown in a Yes/No dialog; Yes makes checkLicense retry without the permission file.
     */
    static String INVALID_PERM_FILE = "The registration of this software has become invalid or your license period has expired.\n"
        +"If you have valid product key, press 'Yes' to continue with registration.\n\n"
        +"Continue with registration?";

    public void revokeLicense() throws LicenseException {}

    public boolean verifyLicense(boolean checkStatus, boolean ignorePermFile) throws LicenseException {
        File permFile = new File(permFileName);
        LicenseEncoder keyEncoder = new LicenseEncoder( pubStr, privStr, new GlobalResource());
        // An existing permission file decides the outcome alone unless the caller asked to ignore
        // it.
        if (permFile.exists() && !ignorePermFile) {
            boolean success = readAndVerifyPermFile( keyEncoder);
            if (success) {
                // A blacklisted product key and license id pair forces the online check even when
                // the caller passed false.
                if (LicenseBlacklist.checkBlackListed(productKey, licenseId)) {
                    checkStatus = true;
                }
                if (checkStatus) {
                    try {
                        success = LicenseGeneratorConnector.verifyLicense(permFileName);
                    } catch (LicenseException e) {
                        // On an exception success keeps its local value, so a failed remote call
                        // leaves the license accepted; only a false answer from the connector
                        // leads to the throw below.
                        log.warn("[License error]"+e.getMessage());
                    } catch (RuntimeException e) {
                        log.warn("[License error]"+e);
                    }
                    if (!success) {
                        throw new LicenseException( "This license is no longer valid");
                    }
                }
            }
            // Returns here whether or not the file verified, so the key file and dialog are only
            // reached when the permission file is missing or ignored.
            return success;
        }

        // Check Keys File
        File codeFile = new File(keyFileName);
        if (codeFile.exists()) {
            if (!isValidKeyFile(keyFileName, prodid, major, minor, keyEncoder)) {
                // Answering No or cancelling keeps the existing key file and goes on to the
                // registration dialog.
                if ( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "The key file "+keyFileName+" seems to be invalid. Would you like to regenerate the key file?")==JOptionPane.YES_OPTION) {
                    if (!generateKeyFile(keyEncoder)) {
                        return false;
                    }
                }
            }
        }

        // Re-checked because the file may never have existed; a failed generation ends the check
        // with false.
        if (!codeFile.exists()) {
            if (!generateKeyFile(keyEncoder)) {
                return false;
            }
        }

        // Whichever way the dialog closes, a registration it reports is verified by reading
        // permFileName again, which also reloads supplementary licenses.
        RegisterDialog dialog = new RegisterDialog( JOptionPane.getRootFrame(), keyFileName, permFileName);
        if (dialog.showDialog()) {
            if (dialog.isRegistered()) {
                return readAndVerifyPermFile( keyEncoder);
            }
        } else {
            // The dialog may report failure even though a registration took place
            if (dialog.isRegistered()) {
                return readAndVerifyPermFile(keyEncoder);
            }
        }
        return false;
    }

    /*
     * Check if key file is valid
     */
    private boolean isValidKeyFile(String keyFileName, int prodid, int major,
                             int minor, LicenseEncoder sec) throws LicenseException{

        // Reads the key file through an encoder built on the designer.pub and designer.pri
        // resources, then checks product id, version and the machine value ParserInfo derives from
        // the file's machine info.
        LicenseEncoder licenseEncoder = new LicenseEncoder( "designer.pub", "designer.pri", new GlobalResource());
        ProtectParam prot = licenseEncoder.readLicenseFile(keyFileName);
        ParserInfo parserInfo = new ParserInfo(prot.getMachineInfo());
        if( prot.checkValid(prodid, major, minor, parserInfo.getMach()) == false )
            return false;
        return true;
    }

    /**
     *  This method generates the key file if not present.
     **/
    private boolean generateKeyFile(LicenseEncoder sec) throws LicenseException {
        // Create new file.
        boolean success = false;
        try {
            // The caught UnsatisfiedLinkError comes from the native code behind key generation; it
            // ends with false.
            success = generateLicenseKeyFile( keyFileName, prodid, major, minor, sec);
        } catch (UnsatisfiedLinkError e) {
            // The DLL library to generate keys file is not available in this machine.
            return false;
        }
        if (success) {
            // After a successful write, LicenseSystemClock stamps the key file's time record.
            LicenseSystemClock sysClock = new LicenseSystemClock(keyFileName);
            sysClock.updateSysTime();
        }
        return true;
    }

    private void loadSupplementaryLicenses() {
        LicenseEncoder sec = new LicenseEncoder( pubStr, privStr, new GlobalResource());

        // Every .perm file in apphome except the main one is read; the main file is skipped by
        // string equality with its absolute path.
        List perm = IOUtil.getAllFiles(new File(apphome).getAbsolutePath(), false, "perm");
        for (int i = 0; i < perm.size(); i++) {
            String fileName = (String) perm.get(i);
            if (!fileName.equals(permFileName)) {
                try {
                    LicenseData licenseData = readPermFileStatic(sec, prodid, major, minor, fileName);
                    supplementaryLicenses.add(licenseData);
                } catch (LicenseException e) {
                }

            }
        }
    }

    private boolean readAndVerifyPermFile(LicenseEncoder sec) throws LicenseException  {
        // Supplementary licenses are loaded only after the main permission file verifies.
        if (readAndVerifyPermFile( sec, permFileName)) {
            loadSupplementaryLicenses();
            return true;
        }
        return false;
    }

    /*
     * Reads the permission file
     */
    private boolean readAndVerifyPermFile( LicenseEncoder sec, String permFileName) throws LicenseException {
        ProtectParam prot = sec.readLicenseFile( permFileName);
        if (prot != null) {
          ParserInfo parserInfo = new ParserInfo(prot.getMachineInfo());
          // Major and minor are cast to byte, so versions above 127 wrap, e.g. 200 becomes -56.
          if(prot.checkValid(prodid, (byte)major, (byte)minor, parserInfo.getMach())) {

              clientId = prot.getClientId();
              productKey = prot.getProductKey();
              licenseId = prot.getLicenseId();
              Validity validity = prot.getValidity();
              Calendar valid = validity.getValidTill();
              if (valid != null) {
                  // Formatted with the default locale's long date style.
                  validTill = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG).format(valid.getTime());
                  Calendar cal = (Calendar)valid.clone();
                  // Adding a day moves the cutoff to the start of the following day.
                  cal.add( Calendar.DAY_OF_MONTH, 1);
                  validTillTime = cal.getTime().getTime();
              }
              LicenseSystemClock sysClock = new LicenseSystemClock(permFileName);
              if (valid != null) {
                  // Only licenses with an expiry are checked against a clock set back; licenses
                  // without one still get their time stamped below.
                  if (!sysClock.checkSysTime()) {
                      LicenseMessage.throwError( LicenseMessage.SYSTEM_CLOCK_HAS_BEEN_SET_BACK);
                      // This return is reached only if throwError returns instead of throwing.
                      return false;
                  }
              }
              sysClock.updateSysTime();
              additionalData = prot.getFeatureString();
              return true;
          } else {
              // An earlier library-missing error is kept rather than replaced by the
              // expired-or-invalid code.
              if (!LicenseMessage.isError() || LicenseMessage.getError() != LicenseMessage.LIBRARY_IS_MISSING) {
                  LicenseMessage.throwError( LicenseMessage.LICENSE_HAS_EXPIRED_OR_IT_IS_NOT_VALID_IN_THIS_MACHINE);
              }
              return false;
          }
      } else {
          LicenseMessage.throwError( LicenseMessage.ERROR_VERIFYING_PERMISSION_FILE);
          return false;
      }
    }

    /**
     * Applies the same checks as readAndVerifyPermFile but sets no fields and touches no clock
     * record, returning only the feature string and the raw expiry date without the added day.
     */
    private static LicenseData readPermFileStatic( LicenseEncoder sec, int prodid, int major, int minor, String permFileName) throws LicenseException {
        ProtectParam prot = sec.readLicenseFile( permFileName);
        if (prot != null) {
          ParserInfo parserInfo = new ParserInfo(prot.getMachineInfo());
          if(prot.checkValid(prodid, (byte)major, (byte)minor, parserInfo.getMach())) {

              prot.getClientId();
              prot.getProductKey();
              prot.getLicenseId();
              Validity validity = prot.getValidity();
              Calendar valid = validity.getValidTill();
              Date validTill = null;
              if (valid != null) {
                  validTill = valid.getTime();
              }
              String additionalData = prot.getFeatureString();
              return new LicenseData(additionalData, validTill);
          } else {
              if (!LicenseMessage.isError() || LicenseMessage.getError() != LicenseMessage.LIBRARY_IS_MISSING) {
                  LicenseMessage.throwError( LicenseMessage.LICENSE_HAS_EXPIRED_OR_IT_IS_NOT_VALID_IN_THIS_MACHINE);
              }
              return null;
          }
      } else {
          LicenseMessage.throwError( LicenseMessage.ERROR_VERIFYING_PERMISSION_FILE);
          return null;
      }
    }



    boolean generateLicenseKeyFile( String sitecodename, int prodid, int major,
                                 int minor, LicenseEncoder sec) throws LicenseException {

      // The machine value here comes from a ParserInfo given no stored machine info, whereas the
      // read paths parse it from the file.
      ParserInfo parserInfo = new ParserInfo( null);
      ProtectParam prot = new ProtectParam(prodid, (byte)major,
                                           (byte)minor, parserInfo.getMach());
      // A pending LicenseMessage error stops before anything is written.
      if(LicenseMessage.isError()) {
        return false;
      }

      sec.writeLicense(prot, sitecodename);
      return true;
    }

    public String getClientId() {
        return clientId;
    }

    public String getProductKey() {
        return productKey;
    }

    public long getLicenseId() {
        return licenseId;
    }

    public void deletePermFile() {
    	// The delete result is ignored and fields read earlier keep their values.
    	new File(permFileName).delete();
    }


}
