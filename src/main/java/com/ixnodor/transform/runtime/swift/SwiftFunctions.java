/*
 * Static helpers for SWIFT processing: BIC slicing, IBAN-to-bank lookups, directory queries, digit
 * extraction, message identification for several networks, and time zone and holiday lookups. The
 * providers and IBAN helpers used here are not declared in this class, so they are inherited. IBAN
 * lookups follow one path: normalize with getElectronicIBAN, take the country code, read the bank
 * identifier position and national id length for that country, cut the national id out, then query
 * the BIC Plus IBAN data by country and national id. The ReachPlus and service directory queries
 * first find Bank Directory Plus records, then follow each record's RECORD KEY.
 */
package com.ixnodor.transform.runtime.swift;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectCollectionImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.StringInputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.swift.chapsmt.CHAPSMTMessageIdentifier;
import com.ixnodor.transform.runtime.swift.gccrtgs.GCCRTGSMessageIdentifier;
import com.ixnodor.transform.runtime.swift.target2mt.TARGET2MTMessageIdentifier;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

public class SwiftFunctions extends SwiftFunctionsShared {
    public SwiftFunctions() {
    }

    /**
     * True unless SwiftFieldWriter reports the syntax by throwing TransformException.
     */
    public static boolean verifyCopyOfFieldsSyntax(String copyOfFieldsValue) {
        try {
            SwiftFieldWriter.verifyCopyOfFieldsSyntax(copyOfFieldsValue);
            return true;
        } catch (TransformException e) {
            return false;
        }
    }

    /**
     * Returns whatever BIC Plus IBAN record the provider gives for the IBAN's country and national
     * id. isValidBankID treats a null result as no match.
     */
    public static DataObject deriveBICFromIBAN(String iban) {
        iban = getElectronicIBAN(iban);
        String countryCode = getIBANCountryCode(iban);
        String nationalId = getIBANNationalID(iban);
        DataObject info = getBICPlusIBANFromNationalId(countryCode, nationalId);
        return info;
    }

    /**
     * Returns "" when the country has no structure record. The stored position is 1-based, so it
     * is shifted down before calling substring.
     */
    private static String getIBANNationalID(String iban) {
        String countryCode = getIBANCountryCode(iban);
        DataObject info = getIBANStructureInfo(countryCode);
        if (info != null) {
            int bankIdentifierPos = getIntField(info, "BANK IDENTIFIER POSITION");
            int nationalIdLength = getIntField(info, "IBAN NATIONAL ID LENGTH");
            int zeroBasedbankIdentifierPos = bankIdentifierPos - 1;
            // Example: for "GB29NWBK60161331926819" with position 5 and length 10, substring(4,
            // 14) gives "NWBK601613". An IBAN shorter than position plus length makes substring
            // throw.
            String nationalId = iban.substring(zeroBasedbankIdentifierPos, zeroBasedbankIdentifierPos + nationalIdLength);
            return nationalId;
        }
        return "";
    }

    /**
     * Same lookup chain as deriveBICFromIBAN, reduced to whether a record was found.
     */
    public static boolean isValidBankID(String iban) {
        iban = getElectronicIBAN(iban);
        String countryCode = getIBANCountryCode(iban);
        String nationalId = getIBANNationalID(iban);
        DataObject info = getBICPlusIBANFromNationalId(countryCode, nationalId);
        return info != null;
    }

    /**
     * splitBICBranchCode supplies the bank part in slot 0 and the branch part in slot 1.
     */
    public static boolean isValidBICUsingIBANDirectory(String bic) {
        String[] strings = splitBICBranchCode(bic);
        String bicCode = strings[0];
        String branchCode = strings[1];
        DataObject info = getBICPlusIBANFromBIC(bicCode, branchCode);
        return info != null;
    }

    /**
     * The only false result is a real conflict: both parent bank codes are found and differ. If
     * either lookup finds no record, the pair is accepted.
     */
    public static boolean isValidBICIBAN(String bic, String iban) {
        iban = getElectronicIBAN(iban);
        String parentBankCodeIBAN = getParentBankCodeFromIBAN(iban);
        String parentBankCodeBIC = getParentBankCodeFromBIC(bic);
        if (parentBankCodeBIC != null && parentBankCodeIBAN != null)
            return parentBankCodeIBAN.equals(parentBankCodeBIC);
        else
            return true;
    }

    /**
     * Null when the IBAN's national id has no BIC Plus IBAN record.
     */
    private static String getParentBankCodeFromIBAN(String iban) {
        String countryCode = getIBANCountryCode(iban);
        String nationalId = getIBANNationalID(iban);
        DataObject info = getBICPlusIBANFromNationalId(countryCode, nationalId);

        if (info == null)
            return null;

        return (String) info.getField("PARENT BANK CODE");
    }

    /**
     * Null when the BIC has no BIC Plus IBAN record.
     */
    private static String getParentBankCodeFromBIC(String bic) {
        String[] strings = splitBICBranchCode(bic);
        String bicCode = strings[0];
        String branchCode = strings[1];
        DataObject info = getBICPlusIBANFromBIC(bicCode, branchCode);
        if (info == null)
            return null;

        return (String) info.getField("PARENT BANK CODE");
    }

    private static DataObject getIBANStructureInfo(String countryCode) {
        return IBAN_STRUCTURE_PROVIDER.getIBANStructure(countryCode);
    }

    private static DataObject getBICPlusIBANFromNationalId(String countryCode, String uniqueNationalId) {
        return BIC_PLUS_IBAN_PROVIDER.getBICPlusIBANFromNationalId(countryCode, uniqueNationalId);
    }

    /**
     * Convenience overload that splits a full BIC before the same provider call as the
     * two-argument version.
     */
    public static DataObject getBICPlusIBANFromBIC(String bic) {
        String[] strings = splitBICBranchCode(bic);
        String bicCode = strings[0];
        String branchCode = strings[1];
        return BIC_PLUS_IBAN_PROVIDER.getBICPlusIBANFromBIC(bicCode, branchCode);
    }

    public static DataObject getBICPlusIBANFromBIC(String bicCode, String branchCode) {
        return BIC_PLUS_IBAN_PROVIDER.getBICPlusIBANFromBIC(bicCode, branchCode);
    }

    /**
     * Collects the ReachPlus rows of every Bank Directory Plus entry for the national id into one
     * new collection. It returns null when the provider returns null, and an empty collection when
     * the provider returns no entries.
     */
    public static DataObjectSection getReachPlusFromNationalId(String countryCode, String uniqueNationalId) {
        DataObjectSection bankDirectoryPlus = BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusEntriesFromNationalId(countryCode, uniqueNationalId);
        if (bankDirectoryPlus != null) {
            DataObjectSection toRet = new DataObjectCollectionImpl();
            for (int i = 0; i < bankDirectoryPlus.size(); i++) {
                DataObject dataObject = bankDirectoryPlus.get(i);
                String bdpKey = (String)dataObject.getField("RECORD KEY");
                DataObjectSection reachPlusFromBDPKey = REACHPLUS_PROVIDER.getREACHPLUSFromBDPKey(bdpKey);
                toRet.addAll(reachPlusFromBDPKey);
            }
            return toRet;
        }
        return null;
    }

    /**
     * Follows the single Bank Directory Plus record for the CHIPS id through its RECORD KEY, or
     * returns null if there is none.
     */
    public static DataObjectSection getReachPlusFromChipsId(String chipsId) {
        DataObject bankDirectoryPlus = BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromChipsId(chipsId);
        if (bankDirectoryPlus != null) {
            String bdpKey = (String)bankDirectoryPlus.getField("RECORD KEY");
            return REACHPLUS_PROVIDER.getREACHPLUSFromBDPKey(bdpKey);
        }
        return null;
    }

    /**
     * Same as the CHIPS variant, keyed by BIC.
     */
    public static DataObjectSection getReachPlusFromBIC(String bic) {
        DataObject bankDirectoryPlus = BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromBIC(bic);
        if (bankDirectoryPlus != null) {
            String bdpKey = (String)bankDirectoryPlus.getField("RECORD KEY");
            return REACHPLUS_PROVIDER.getREACHPLUSFromBDPKey(bdpKey);
        }
        return null;
    }

    public static DataObjectSection getGPIFromBDPRecordKey(String bdpRecordKey) {
        return GPI_DATA_PROVIDER.getGPIFromBDPRecordKey(bdpRecordKey);
    }

    public static DataObjectSection getGPIFromParticipantId(String participantId) {
        return GPI_DATA_PROVIDER.getGPIFromParticipantID(participantId);
    }

    public static DataObject getBankDirectoryPlusFromBIC(String bic) {
        return BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromBIC(bic);
    }

    public static DataObject getBankDirectoryPlusFromNationalId(String countryCode, String uniqueNationalId) {
        return BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromNationalId(countryCode, uniqueNationalId);
    }

    public static DataObjectSection getBankDirectoryPlusEntriesFromNationalId(String countryCode, String uniqueNationalId) {
        return BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusEntriesFromNationalId(countryCode, uniqueNationalId);
    }

    public static DataObject getBankDirectoryPlusFromChipsId(String chipsId) {
        return BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromChipsId(chipsId);
    }

    /**
     * Same gathering loop as getReachPlusFromNationalId, reading service directory rows per record
     * key instead.
     */
    public static DataObjectSection getServiceDirectoryFromNationalId(String countryCode, String uniqueNationalId) {
        DataObjectSection bankDirectoryPlus = BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusEntriesFromNationalId(countryCode, uniqueNationalId);
        if (bankDirectoryPlus != null) {
            DataObjectSection toRet = new DataObjectCollectionImpl();
            for (int i = 0; i < bankDirectoryPlus.size(); i++) {
                DataObject dataObject = bankDirectoryPlus.get(i);
                String bdpKey = (String)dataObject.getField("RECORD KEY");
                DataObjectSection serviceDirectoryFromBDPKey = SERVICE_DIRECTORY_PROVIDER.getServiceDirectoryFromBDPKey(bdpKey);
                toRet.addAll(serviceDirectoryFromBDPKey);
            }
            return toRet;
        }
        return null;
    }

    /**
     * Single-record path: null when no Bank Directory Plus record matches the CHIPS id.
     */
    public static DataObjectSection getServiceDirectoryFromChipsId(String chipsId) {
        DataObject bankDirectoryPlus = BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromChipsId(chipsId);
        if (bankDirectoryPlus != null) {
            String bdpKey = (String)bankDirectoryPlus.getField("RECORD KEY");
            return SERVICE_DIRECTORY_PROVIDER.getServiceDirectoryFromBDPKey(bdpKey);
        }
        return null;
    }

    /**
     * Single-record path keyed by BIC, with the same null rule.
     */
    public static DataObjectSection getServiceDirectoryFromBIC(String bic) {
        DataObject bankDirectoryPlus = BANK_DIRECTORY_PLUS_PROVIDER.getBankDirectoryPlusFromBIC(bic);
        if (bankDirectoryPlus != null) {
            String bdpKey = (String)bankDirectoryPlus.getField("RECORD KEY");
            return SERVICE_DIRECTORY_PROVIDER.getServiceDirectoryFromBDPKey(bdpKey);
        }
        return null;
    }

    /**
     * Each BIC part getter returns "" for a wrong length or a failed character-set check. For
     * "DEUTDEFF500" the parts are DEUT, DE, FF and 500.
     */
    public static String getBICBankCode(String bic) {
        if (!isValidBICString(bic))
            return "";

        String bankCode = bic.substring(0, 4);
        if (!CharSet.charSetA.isValid(bankCode))
            return "";

        return bankCode;
    }

    /**
     * Characters 5 and 6, checked against charSetA.
     */
    public static String getBICCountryCode(String bic) {
        if (!isValidBICString(bic))
            return "";

        String countryCode = bic.substring(4, 6);
        if (!CharSet.charSetA.isValid(countryCode))
            return "";

        return countryCode;
    }

    /**
     * Characters 7 and 8, checked against charSetC.
     */
    public static String getBICLocationCode(String bic) {
        if (!isValidBICString(bic))
            return "";

        String locationCode = bic.substring(6, 8);
        if (!CharSet.charSetC.isValid(locationCode))
            return "";

        return locationCode;
    }

    /**
     * For an 8-character BIC this is the empty string, and the result then depends on what
     * charSetC.isValid makes of "".
     */
    public static String getBICBranchCode(String bic) {
        if (!isValidBICString(bic))
            return "";

        String branchCode = bic.substring(8);
        if (!CharSet.charSetC.isValid(branchCode))
            return "";

        return branchCode;
    }

    /**
     * Checks length only, so null throws NullPointerException here, and the character checks are
     * left to the getters.
     */
    private static boolean isValidBICString(String bic) {
        return bic.length() == 8 || bic.length() == 11;
    }

    public static String extractNonZeroDigits(double num, int digitCount) {
        return extractNonZeroDigitsImpl(Wrapper.box(num), digitCount);
    }

    public static String extractNonZeroDigits(BigDecimal num, int digitCount) {
        return extractNonZeroDigitsImpl(num, digitCount);
    }

    /**
     * Formats the number without grouping and with the decimal separator always shown.
     * DecimalFormat drops integer digits beyond 15 and rounds fractions beyond 15. It then scans
     * from the right, skipping non-digits and any zeros seen before the first non-zero digit,
     * until digitCount digits are taken, and pads on the left with zeros. Example: 1200.5 with 4
     * gives "1200.5" and collects 5, 0, 0, 2, returning "2005". Zero yields all zeros.
     */
    private static String extractNonZeroDigitsImpl(Object num, int digitCount) {
        StringBuffer retValue = new StringBuffer();
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setGroupingUsed(false);
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        decimalFormat.setMaximumIntegerDigits(15);
        decimalFormat.setMaximumFractionDigits(15);
        String numString = decimalFormat.format(num);
        for (int i = numString.length() - 1;  retValue.length() < digitCount && i >= 0; i--) {
            char ch = numString.charAt(i);
            if (Character.isDigit(ch)) {
                if (retValue.length() == 0) {
                    if (ch != '0')
                        retValue.insert(0, ch);
                } else
                    retValue.insert(0, ch);
            }
        }

        if (retValue.length() < digitCount)
            fillZeros(retValue, digitCount);

        return retValue.toString();
    }

    /**
     * Prepends zeros until the buffer reaches finalLength. It does nothing if the buffer is
     * already that long or longer.
     */
    private static void fillZeros(StringBuffer buffer, int finalLength) {
        int startLength = buffer.length();
        for (int i = 0; i < finalLength - startLength; i++) {
            buffer.insert(0, '0');
        }
    }

    /**
     * Every identify method creates a fresh identifier per call. Byte arrays are wrapped in
     * ByteArrayInputSource, strings in StringInputSource, and RawMessage is passed on as it is.
     */
    public static DataObject identifySWIFTMessage(byte[] message) {
        SwiftMessageIdentifier identifier = new SwiftMessageIdentifier();
        return identifier.identifyMessage(new ByteArrayInputSource(message));
    }

    public static DataObject identifySWIFTMessage(String message) {
        SwiftMessageIdentifier identifier = new SwiftMessageIdentifier();
        return identifier.identifyMessage(new StringInputSource(message));
    }

    public static DataObject identifySWIFTMessage(RawMessage message) {
        SwiftMessageIdentifier identifier = new SwiftMessageIdentifier();
        return identifier.identifyMessage(message);
    }

    /**
     * Same wrapping pattern, using the GCC RTGS identifier.
     */
    public static DataObject identifyGCCRTGSMessage(byte[] message) {
        GCCRTGSMessageIdentifier identifier = new GCCRTGSMessageIdentifier();
        return identifier.identifyMessage(new ByteArrayInputSource(message));
    }

    public static DataObject identifyGCCRTGSMessage(String message) {
        GCCRTGSMessageIdentifier identifier = new GCCRTGSMessageIdentifier();
        return identifier.identifyMessage(new StringInputSource(message));
    }

    public static DataObject identifyGCCRTGSMessage(RawMessage message) {
        GCCRTGSMessageIdentifier identifier = new GCCRTGSMessageIdentifier();
        return identifier.identifyMessage(message);
    }

    /**
     * Same wrapping pattern, using the TARGET2 MT identifier.
     */
    public static DataObject identifyTARGET2MTMessage(byte[] message) {
        TARGET2MTMessageIdentifier identifier = new TARGET2MTMessageIdentifier();
        return identifier.identifyMessage(new ByteArrayInputSource(message));
    }

    public static DataObject identifyTARGET2MTMessage(String message) {
        TARGET2MTMessageIdentifier identifier = new TARGET2MTMessageIdentifier();
        return identifier.identifyMessage(new StringInputSource(message));
    }

    public static DataObject identifyTARGET2MTMessage(RawMessage message) {
        TARGET2MTMessageIdentifier identifier = new TARGET2MTMessageIdentifier();
        return identifier.identifyMessage(message);
    }
    /**
     * Same wrapping pattern, using the CHAPS MT identifier.
     */
    public static DataObject identifyCHAPSMTMessage(byte[] message) {
        CHAPSMTMessageIdentifier identifier = new CHAPSMTMessageIdentifier();
        return identifier.identifyMessage(new ByteArrayInputSource(message));
    }

    public static DataObject identifyCHAPSMTMessage(String message) {
        CHAPSMTMessageIdentifier identifier = new CHAPSMTMessageIdentifier();
        return identifier.identifyMessage(new StringInputSource(message));
    }

    public static DataObject identifyCHAPSMTMessage(RawMessage message) {
        CHAPSMTMessageIdentifier identifier = new CHAPSMTMessageIdentifier();
        return identifier.identifyMessage(message);
    }

    /**
     * The provider's int result is returned unchanged.
     */
    public static int getTimeZoneDifference(String countryCode, String region, Date dt) {
        return TIME_ZONE_PROVIDER.getTimeZoneDifference(countryCode, region, dt);
    }

    public static DataObject getHolidayServicesInfo(String serviceCode, Date dt) {
        return HOLIDAY_SERVICE_PROVIDER.getHolidayServicesInfo(serviceCode, dt);
    }

    /**
     * Returns the provider's int flag as is, without turning it into a boolean.
     */
    public static int isServiceHoliday(String serviceCode, Date dt) {
        return HOLIDAY_SERVICE_PROVIDER.isServiceHoliday(serviceCode, dt);
    }

    public static DataObject getHolidayInfo(String countryCode, Date dt) {
        return HOLIDAY_PROVIDER.getHolidayInfo(countryCode, dt);
    }

    /**
     * Country-level counterpart of isServiceHoliday, also passing the int flag through.
     */
    public static int isCountryHoliday(String countryCode, Date dt) {
        return HOLIDAY_PROVIDER.isCountryHoliday(countryCode, dt);
    }

    /**
     * Prints IBANs built from bank and account parts, plus a check of each result with isISOIBAN.
     */
    public static void main(String[] args)
    {
        String gbiban1 = constructIBAN("GB", "LIKI405220", "12345678");
        System.out.println(gbiban1 + "- " + isISOIBAN(gbiban1));
        String gbiban = constructIBAN("GB", "MIDL400515", "12345678");
        System.out.println(gbiban + "- " + isISOIBAN(gbiban));

        String s = getIBAN("DE", "533800424510002321");
        System.out.println(s);
        System.out.println(isISOIBAN(s));

        System.out.println(getIBAN("DE", "760903004510002321"));
    }

    /**
     * Prints the ERI code validation results for two narrative samples that differ in one code.
     */
    public static void cmtmain2(String[] args) {
        System.out.println(SwiftFunctions.applyERICodeValidation("/ACCT/XXXXXX/OCMT/USD1,1//CHGS/USD1,1/XXXX/CHGS/USD1,/"));
        System.out.println(SwiftFunctions.applyERICodeValidation("/ACCT/XXXXXX/OCMT/USD1,1//CHGS/USD1,1/XXXX/CHGSA/USD1,/"));
    }
    /**
     * Prints both inputs and then the party identification result, for checking by eye.
     */
    public static void testPartyIdentification(String fieldValue, String metaStr) {
        System.out.println("*****: fieldValue : \'" + fieldValue + "\'");
        System.out.println("*****: metaStr : " + metaStr);
        System.out.println("*****: isValidPartyIdentification : " + SwiftFunctions.isValidPartyIdentification(fieldValue, metaStr));
    }

}
