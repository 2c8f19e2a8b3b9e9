/*
 * Manages a machine-bound license kept as two files in an application home directory: a .key file
 * describing this machine and product, and a .perm permission file granting the license.
 * checkLicense is the entry point. It calls verifyLicense, which first validates an existing
 * permission file and may confirm it online; failing that, it ensures a valid key file exists and
 * opens a registration dialog. A successful read stores the client id, product key, license id,
 * expiry and feature data in fields, then loads other .perm files in the directory as
 * supplementary licenses. Failures arrive as LicenseException and are shown in Swing dialogs.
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
     * Shared by the main permission file and the numbered extension files, and matched when
     * loadSupplementaryLicenses scans the home directory.
     */
    public static final String PERM_EXT = ".perm";

    protected static Log log = LogFactory.getLog(DesignerLicense.class);

    /**
     * The key file path is appended when this text is shown, so it ends with the path label.
     */
    static String REGISTER_MESSAGE =
            "This software is not registered yet.\n"
            + "\n"
            + "Please send the key file (as an attachment to your email) to \n"
            + "Acme Software, and obtain a valid license to register this product.\n"
            + "\n"
            + "The generated key file is written to: ";

    /**
     * Shown only for the expired-or-not-valid-on-this-machine error. Answering Yes makes
     * checkLicense retry with the permission file ignored.
     */
    static String INVALID_PERM_FILE =
            "The registration of this software has become invalid or your license period has expired.\n"
            + "If you have valid product key, press 'Yes' to continue with registration.\n"
            + "\n"
            + "Continue with registration?";

    /**
     * Holds LicenseData for each other permission file that validated, added by
     * loadSupplementaryLicenses after a successful main read.
     */
    public List getSupplementaryLicenses() {
        return supplementaryLicenses;
    }

    String apphome;
    String keyFileName;

    String permFileName;

    /**
     * Key resource names handed to each LicenseEncoder this instance creates.
     */
    String pubStr;
    String privStr;

    int prodid;
    int major;
    int minor;

    String clientId;
    long licenseId;
    String validTill;
    /**
     * Milliseconds of the expiry instant plus one day, so the license covers its whole last day.
     * It stays 0 when the license has no expiry.
     */
    long validTillTime;
    private String additionalData;
    private String productKey;

    List supplementaryLicenses = new ArrayList();

    /**
     * Only computes the key and permission file paths; nothing is read or written until
     * verifyLicense runs.
     */
    public DesignerLicense(String apphome, String licName, String pubStr, String privStr,
                           int prodid, int major, int minor) {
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
        return new File(new File(apphome), licName + ".key").getAbsolutePath();
    }

    public static String getPermFileName(String apphome, String licName) {
        return new File(new File(apphome), licName + PERM_EXT).getAbsolutePath();
    }

    /**
     * Uses the given path's parent directory as the home and IOUtil.getBaseName of the path as the
     * license name, then delegates.
     */
    public static String getFreePermExtFileName(String permFileName) {
        String home = new File(permFileName).getParent();
        String licName = IOUtil.getBaseName(permFileName);
        return getFreePermExtFileName(home, licName);
    }

    /**
     * Probes licName-ext1.perm, licName-ext2.perm and so on, returning the first path that does
     * not exist. If ext1 and ext2 exist, the ext3 path is returned.
     */
    public static String getFreePermExtFileName(String apphome, String licName) {
        for (int i = 1; ; i++) {
            File file = new File(new File(apphome), licName + "-ext" + i + PERM_EXT);
            if (!file.exists()) {
                return file.getAbsolutePath();
            }
        }
    }

    public String getValidTill() {
        return validTill;
    }

    public long getValidTillTime() {
        return validTillTime;
    }

    public String getSiteCodeFileName() {
        return keyFileName;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    /**
     * Uses the designer user home with fixed key resource names and DesignerConstants.PRODUCT_ID,
     * so that class's static block has already run by the time the id is read.
     */
    public static final DesignerLicense createInstance(int major, int minor) {
        String home = HomeUtils.getUserHome("designer");
        String licenseName = "designer";
        String pubStr = "tplus.pub";
        String privStr = "designer.pri";
        int prodid = DesignerConstants.PRODUCT_ID;
        DesignerLicense license = new DesignerLicense(home, licenseName, pubStr, privStr, prodid,
                major, minor);
        return license;
    }

    public boolean checkLicense(boolean checkStatus) {
        return checkLicense(checkStatus, false);
    }

    /**
     * Returns true only when verifyLicense succeeds, and shows the registration message with the
     * key file path when it returns false. A LicenseException may lead to a recursive call with
     * ignorePermFile true. That call can recur again each time the same expired-or-invalid error
     * appears and the user answers Yes. Any other Throwable is shown and yields false.
     */
    public boolean checkLicense(boolean checkStatus, boolean ignorePermFile) {
        boolean success = false;
        try {
            success = verifyLicense(checkStatus, ignorePermFile);
            if (!success) {
                JOptionPane.showMessageDialog(null, REGISTER_MESSAGE + getSiteCodeFileName(),
                                              "Register Your Software", JOptionPane.ERROR_MESSAGE);
            }
            return success;
        } catch (LicenseException e) {
            boolean retry = handleLicenseError(e);
            if (retry) {
                return checkLicense(checkStatus, true);
            }
        } catch (Throwable e) {
            handleLicenseError(e);
        }
        return false;
    }

    public void handleLicenseError(Throwable e) {
        String errorMessage = e.getMessage();
        JOptionPane.showMessageDialog(null, errorMessage, "License Error", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns true only for the expired-or-not-valid-on-this-machine code, and only when the user
     * confirms. The key-file-exists case shows the registration text with the key file path, and
     * every other code shows the exception message.
     */
    public boolean handleLicenseError(LicenseException e) {
        boolean retry = false;
        String errorMessage = e.getMessage();
        if (e.getErrorCode() == LicenseMessage.KEY_FILE_ALREADY_EXISTS) {
            errorMessage += " in " + getSiteCodeFileName();
        }

        if (e.getErrorCode() == LicenseMessage.LICENSE_HAS_EXPIRED_OR_IT_IS_NOT_VALID_IN_THIS_MACHINE) {
            if (JOptionPane.showConfirmDialog(null, INVALID_PERM_FILE, "License Invalid. Have Product Key?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                retry = true;
            }
        } else if (e.getErrorCode() == LicenseMessage.KEY_FILE_ALREADY_EXISTS) {
            JOptionPane.showMessageDialog(null, REGISTER_MESSAGE + getSiteCodeFileName(),
                                          "Keys File Exists", JOptionPane.ERROR_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(null, errorMessage, "License Error", JOptionPane.ERROR_MESSAGE);
        }
        return retry;
    }

    public void revokeLicense() throws LicenseException {
    }

    /**
     * When a permission file exists and is not ignored, the result depends only on that file and
     * the optional online check. Otherwise the method goes on to key file handling and the
     * registration dialog, both of which block on user input.
     */
    public boolean verifyLicense(boolean checkStatus, boolean ignorePermFile) throws
            LicenseException {
        boolean success = false;
        File permFile = new File(permFileName);
        LicenseEncoder keyEncoder = new LicenseEncoder(pubStr, privStr, new GlobalResource());

        if (permFile.exists() && !ignorePermFile) {
            success = readAndVerifyPermFile(keyEncoder);
            if (success) {
                if (LicenseBlacklist.checkBlackListed(productKey, licenseId)) {
                    checkStatus = true;  // Force check online status for blacklisted licenses.
                }
                // If the online call throws, the exception is only logged and success keeps the
                // local result. Only an explicit false from the connector becomes the exception
                // below.
                if (checkStatus) {
                    try {
                        success = LicenseGeneratorConnector.verifyLicense(permFileName);
                    } catch (LicenseException e) {
                        log.warn("[License error]" + e.getMessage());
                    } catch (RuntimeException e) {
                        log.warn("[License error]" + e);
                    }
                    if (!success) {
                        throw new LicenseException("This license is no longer valid");
                    }
                }
            }

            return success;
        }

        // Reached without a usable permission file. An existing key file that fails validation
        // triggers a prompt: Yes regenerates the file and returns false only if generation reports
        // failure, while any other answer keeps the existing file.
        File codeFile = new File(keyFileName);
        if (codeFile.exists() && !isValidKeyFile(keyFileName, prodid, major, minor, keyEncoder)) {
            if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                "The key file " + keyFileName + " seems to be invalid. Would you like to regenerate the key file?") == JOptionPane.YES_OPTION
                && !generateKeyFile(keyEncoder)) {
                return false;
            }
        }

        // Creates the key file when none exists, since the registration dialog below is given its
        // path.
        if (!codeFile.exists() && !generateKeyFile(keyEncoder)) {
            return false;
        }

        // The outcome is read back from the permission file path given to the dialog. Whether the
        // dialog was confirmed or closed, only isRegistered decides if that file is read;
        // otherwise the result is false.
        RegisterDialog registerDialog = new RegisterDialog(JOptionPane.getRootFrame(),
                                                           keyFileName, permFileName);
        if (registerDialog.showDialog()) {
            if (registerDialog.isRegistered()) {
                return readAndVerifyPermFile(keyEncoder);
            }
        } else {
            if (registerDialog.isRegistered()) {
                return readAndVerifyPermFile(keyEncoder);
            } else {
                return false;
            }
        }
        return false;
    }

    private boolean isValidKeyFile(String keyFileName, int prodid, int major, int minor, LicenseEncoder sec)
                                   throws LicenseException {
        // Reads the key file with an encoder built from the designer.pub and designer.pri names,
        // then checks the product id, version and this machine's identity against it.
        LicenseEncoder licenseEncoder = new LicenseEncoder("designer.pub", "designer.pri", new GlobalResource());
        ProtectParam prot = licenseEncoder.readLicenseFile(keyFileName);
        ParserInfo parserInfo = new ParserInfo(prot.getMachineInfo());
        if (!prot.checkValid(prodid, major, minor, parserInfo.getMach())) {
            return false;
        }
        return true;
    }

    /**
     * An UnsatisfiedLinkError, raised when a native library cannot be linked, yields false. After
     * a successful write, the LicenseSystemClock tied to the key file records the current time.
     */
    private boolean generateKeyFile(LicenseEncoder sec) throws LicenseException {
        boolean success = false;
        try {
            success = generateLicenseKeyFile(keyFileName, prodid, major, minor, sec);
        } catch (UnsatisfiedLinkError e) {
            return false;
        }

        if (success) {
            LicenseSystemClock sysClock = new LicenseSystemClock(keyFileName);
            sysClock.updateSysTime();
        }
        return true;
    }

    /**
     * Reads every .perm file in apphome other than the main one with the same product and version.
     * Files that throw LicenseException are skipped, so a bad extension file does not affect the
     * main license.
     */
    private void loadSupplementaryLicenses() {
        LicenseEncoder sec = new LicenseEncoder(pubStr, privStr, new GlobalResource());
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

    private boolean readAndVerifyPermFile(LicenseEncoder sec) throws LicenseException {
        if (readAndVerifyPermFile(sec, permFileName)) {
            loadSupplementaryLicenses();
            return true;
        }
        return false;
    }

    /**
     * On a valid file, stores the license fields in the instance and returns true. When an expiry
     * is set, the LicenseSystemClock tied to the file checks the clock has not been set back, and
     * the stored time is refreshed on every successful read. A failed validity check is reported
     * through LicenseMessage.throwError, unless a library-missing error is already recorded; in
     * that case the method just returns false.
     */
    private boolean readAndVerifyPermFile(LicenseEncoder sec, String permFileName) throws
            LicenseException {
        ProtectParam prot = sec.readLicenseFile(permFileName);

        if (prot != null) {
            ParserInfo parserInfo = new ParserInfo(prot.getMachineInfo());
            if (prot.checkValid(prodid, (byte) major, (byte) minor, parserInfo.getMach())) {
                clientId = prot.getClientId();
                productKey = prot.getProductKey();
                licenseId = prot.getLicenseId();
                Validity validity = prot.getValidity();
                Calendar valid = validity.getValidTill();
                if (valid != null) {
                    validTill =
                            DateFormat.getDateInstance(DateFormat.LONG).format(valid.getTime());
                    // Cloned so that adding a day leaves the Calendar from getValidTill unchanged.
                    // For example, an expiry on the 10th gives a validTillTime on the 11th.
                    Calendar cal = (Calendar) valid.clone();
                    cal.add(Calendar.DATE, 1);
                    validTillTime = cal.getTime().getTime();
                }

                LicenseSystemClock sysClock = new LicenseSystemClock(permFileName);

                if (valid != null && !sysClock.checkSysTime()) {
                    LicenseMessage.throwError(LicenseMessage.
                                              SYSTEM_CLOCK_HAS_BEEN_SET_BACK);
                    return false;
                }

                sysClock.updateSysTime();

                additionalData = prot.getFeatureString();
                return true;
            } else {
                if (LicenseMessage.isError() &&
                    LicenseMessage.getError() == LicenseMessage.LIBRARY_IS_MISSING) {
                    //show warning message if necessary
                } else {
                    LicenseMessage.throwError(LicenseMessage.
                                              LICENSE_HAS_EXPIRED_OR_IT_IS_NOT_VALID_IN_THIS_MACHINE);
                }
            }
        } else {
            LicenseMessage.throwError(LicenseMessage.
                                      ERROR_VERIFYING_PERMISSION_FILE);
        }
        return false;
    }

    /**
     * Applies the same validation to a supplementary file but changes no instance state and skips
     * the clock check. It returns only the feature string and expiry date as LicenseData.
     */
    private static LicenseData readPermFileStatic(LicenseEncoder sec, int prodid, int major,
                                                  int minor, String permFileName) throws LicenseException {
        ProtectParam prot = sec.readLicenseFile(permFileName);

        if (prot != null) {
            ParserInfo parserInfo = new ParserInfo(prot.getMachineInfo());
            if (prot.checkValid(prodid, (byte) major, (byte) minor, parserInfo.getMach())) {
                String clientId = prot.getClientId();
                String productKey = prot.getProductKey();
                long licenseId = prot.getLicenseId();
                Validity validity = prot.getValidity();
                Calendar valid = validity.getValidTill();
                Date validTill = null;
                if (valid != null) {
                    validTill = valid.getTime();
                }
                String additionalData = prot.getFeatureString();
                return new LicenseData(additionalData, validTill);
            } else {
                if (LicenseMessage.isError() &&
                    LicenseMessage.getError() == LicenseMessage.LIBRARY_IS_MISSING) {
                    //show warning message if necessary
                } else {
                    LicenseMessage.throwError(LicenseMessage.
                                              LICENSE_HAS_EXPIRED_OR_IT_IS_NOT_VALID_IN_THIS_MACHINE);
                }
            }
        } else {
            LicenseMessage.throwError(LicenseMessage.
                                      ERROR_VERIFYING_PERMISSION_FILE);
        }
        return null;
    }

    /**
     * Describes the current machine through a ParserInfo built from null, plus the product id and
     * version. If LicenseMessage already records an error at that point, nothing is written and
     * false is returned.
     */
    boolean generateLicenseKeyFile(String sitecodename, int prodid, int major, int minor,
                                   LicenseEncoder sec) throws LicenseException {
        ProtectParam prot = new ProtectParam(prodid, (byte) major, (byte) minor,
                                             new ParserInfo(null).getMach());

        if (LicenseMessage.isError()) {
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

    /**
     * Removing the permission file sends the next verifyLicense call through key file handling and
     * registration.
     */
    public void deletePermFile() {
        new File(permFileName).delete();
    }
}
