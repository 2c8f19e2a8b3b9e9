/*
 * Holds the fields of one license (product id, version, license count, start date, validity,
 * machine, IP and host bounds, feature text) and converts them to and from a compact Base64
 * string. write puts a flag word marking which optional fields are present, then the fixed fields,
 * then each present optional field in bit order; read consumes exactly that order, so the two must
 * change together. toBytes masks that payload by XOR with four random bytes appended at its end,
 * fromBytes removes the mask, and encodeSigned and decodeSigned wrap the masked bytes in a length
 * prefix plus a DSA signature. The check methods compare a decoded instance with the running
 * product's major version and machine, IP range or host name, and share one expiry rule that
 * allows a day of grace.
 */
package com.ixnodor.license;

import com.ixnodor.license.lg.wsclient.LicenseType;
import com.ixnodor.license.lg.wsclient.RuntimeLicenseType;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.util.misc.BASE64Decoder;
import com.ixnodor.util.misc.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Random;

/**
 * ProtectParam contains the basic license information like product id, product
 * version, start date, machine information.
 */
public class ProtectParam implements Cloneable, Serializable {

    /**
     * Shared logger for the runtime license checks; it carries the version-mismatch warnings and
     * the expiry banner.
     */
    protected static Log log = LogFactory.getLog(ProtectParam.class);
    /**
     * Null means no start date: write then leaves flag bit 0x01 clear and stores no date bytes.
     */
    private Calendar startDate;
    /**
     * Compared exactly by checkValid, and split on commas or matched ignoring case by
     * checkRuntimeLicenseValidByMacAddress.
     */
    String machineInfo;
    private int product;
    private int major;
    private int minor;
    private int licenseCount;
    /**
     * Starts as a Validity with no end date, which write marks with flag bit 0x20 and toString
     * shows as a permanent license.
     */
    private Validity validity = new Validity();
    private String featureString;
    String productName;
    String clientId;
    String productKey;
    /**
     * The value -1 means no license id: write leaves bit 0x0200 clear and omits the long, and
     * toString skips it.
     */
    long licenseId = -1;
    String licenseType;
    String authorizationType;
    String fromIP;
    String toIP;
    String dns;
    public static final String MACH_ID = "MACH_ID";
    public static final String IP_ADDRESS = "IP_ADDRESS";
    public static final String HOST_NAME = "HOST_NAME";

    /**
     * Constructs an empty ProtectParam object.
     */
    public ProtectParam() {
    }

    /**
     * Constructs a ProtectParam instance. This is a convenience constructor.
     */
    public ProtectParam(int product, int major, int minor, String machineInfo)
            throws LicenseException {
        this.product = product;
        this.major = major;
        this.minor = minor;
        this.machineInfo = machineInfo;
        // Start date is the moment of construction; validity keeps its default with no end date,
        // and licenseCount stays 0 until set.
        startDate = new GregorianCalendar();
    }

    /**
     * Returns the clone.
     */
    @Override
    public Object clone() {
        try {
            // Object.clone makes a shallow copy, so the clone shares the same Calendar and
            // Validity objects as the original, and changing one of those through either copy is
            // seen by both.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Because the class implements Cloneable, Object.clone does not throw here in
            // practice, so callers normally get a copy.
            return null;
        }
    }

    /**
     * Returns the feature string.
     */
    public String getFeatureString() {
        return featureString;
    }

    /**
     * Sets the feature string.
     *
     * @param feature string of feature
     */
    public void setFeatureString(String feature) {
        featureString = feature;
    }

    /**
     * Sets the product id.
     */
    public void setProduct(int id) {
        product = id;
    }

    /**
     * Sets the start date.
     */
    public void setStartDate(Calendar start) {
        startDate = start;
    }

    /**
     * Sets the Valid Till date.
     */
    public void setValidTill(Calendar till) {
        // Replaces the Validity object instead of changing the shared one, so a clone made earlier
        // keeps its previous validity.
        validity = new Validity(till);
    }

    /**
     * Sets the valid till date as never. (Permanent Validity)
     */
    public void setValidAlways() {
        validity = new Validity();
    }

    /**
     * Sets the major version.
     */
    public void setMajorVersion(int val) {
        major = val;
    }

    /**
     * Sets the minor version.
     */
    public void setMinorVersion(int val) {
        minor = val;
    }

    /**
     * Sets number of user licenses.
     */
    public void setLicenseCount(int val) {
        licenseCount = val;
    }

    /**
     * Sets the product name.
     */
    public void setProductName(String s) {
        productName = s;
    }

    /**
     * Sets the client id.
     */
    public void setClientId(String s) {
        clientId = s;
    }

    /**
     * Sets the product key.
     */
    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    /**
     * Sets the license id.
     */
    public void setLicenseId(long id) {
        licenseId = id;
    }

    /**
     * Returns validity.
     */
    public Validity getValidity() {
        return validity;
    }

    /**
     * Sets the validity.
     */
    public void setValidity(Validity validity) {
        this.validity = validity;
    }

    /**
     * Returns start date.
     */
    public Calendar getStartDate() {
        return startDate;
    }

    /**
     * Returns product id.
     */
    public int getProduct() {
        return product;
    }

    /**
     * Returns product name.
     */
    public String getProductName() {
        return productName;
    }

    /**
     * Returns client id.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns product key.
     */
    public String getProductKey() {
        return productKey;
    }

    /**
     * Returns license id.
     */
    public long getLicenseId() {
        return licenseId;
    }

    /**
     * Returns the numbers of user licenses.
     */
    public int getLicenseCount() {
        return licenseCount;
    }

    /**
     * Returns the major version.
     */
    public int getMajorVersion() {
        return major;
    }

    /**
     * Returns the minor version.
     */
    public int getMinorVersion() {
        return minor;
    }

    /**
     * Returns version as major.minor.
     */
    public String getVersion() {
        // Joins the two numbers with a dot; major 4 and minor 2 give "4.2".
        return major + "." + minor;
    }

    /**
     * Returns Machine information. The contents of machine information depend on
     * the machine license information generator.
     */
    public String getMachineInfo() {
        return machineInfo;
    }

    public String getFromIP() {
        return fromIP;
    }

    public void setFromIP(String fromIP) {
        this.fromIP = fromIP;
    }

    public String getToIP() {
        return toIP;
    }

    public void setToIP(String toIP) {
        this.toIP = toIP;
    }

    public String getDns() {
        return dns;
    }

    public void setDns(String dns) {
        this.dns = dns;
    }

    /**
     * Set the Machine Information.
     *
     * @param machineInfo
     */
    public void setMachineInfo(String machineInfo) {
        this.machineInfo = machineInfo;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public String getAuthorizationType() {
        return authorizationType;
    }

    public void setAuthorizationType(String authorizationType) {
        this.authorizationType = authorizationType;
    }

    /**
     * Returns the string representation of ProtectParam object. The
     * representation contains all the fields in user friendly format.
     */
    @Override
    public String toString() {
        // Every entry starts with ", ", so a non-empty result begins with that separator; optional
        // entries are left out when null, when runs are 0 or when licenseId is -1.
        String s = "";
        if (startDate != null) {
            s += ", StartDate = " + toString(startDate) + " ";
        }
        s += ", productid = " + product + " ";
        s += ", version = " + major + "." + minor + "  ";
        if (productName != null) {
            s += ", Product =" + productName + " ";
        }
        if (productKey != null) {
            s += ", productKey =" + productKey + " ";
        }
        if (machineInfo != null) {
            s += ", machine = " + machineInfo + " ";
        }
        // A null end date is reported as a permanent license; validity itself must not be null
        // here.
        if (validity.getValidTill() != null) {
            s += ", validTill = " + toString(validity.getValidTill()) + " ";
        } else {
            s += ", Permanent license ";
        }
        if (validity.getRuns() != 0) {
            s += ", validRuns = " + validity.getRuns() + " ";
        }
        if (clientId != null) {
            s += ", Client id = " + clientId;
        }
        if (licenseId != -1) {
            s += ", license id = " + licenseId;
        }
        if (featureString != null) {
            s += ", features = + " + featureString;
        }
        if (licenseType != null) {
            s += ", License Type = " + licenseType;
        }
        if (authorizationType != null) {
            s += ", Authorization Type = " + authorizationType;
        }
        if (fromIP != null) {
            s += ", From IP = " + fromIP;
        }
        if (toIP != null) {
            s += ", To IP = " + toIP;
        }
        if (dns != null) {
            s += ", DNS = " + dns;
        }
        return s;
    }

    /**
     * Checks if the license is valid.
     */
    public boolean checkValid(int productid, int thismajor, int thisminor,
            String thisMachInfo) throws LicenseException {
        // Checks run in order: product id, major version, machine info, then expiry. The minor
        // version is not compared. machineInfo must be set, since equals is called on it.
        if (productid != product) {
            return false;
        }
        if (major != thismajor) {
            return false;
        }
        if (machineInfo.equals(thisMachInfo) == false) {
            return false;
        }
        // No end date means the license never expires.
        if (validity.getValidTill() == null) {
            return true;
        }

        // Moving now back one day gives a grace day. With validTill at midnight of day D, at 15:00
        // on D the shifted time is 15:00 on D-1, which is before D, so the license is valid; at
        // 09:00 on D+1 the shifted time is 09:00 on D, which is not before, so it is invalid.
        GregorianCalendar dt = new GregorianCalendar();
        //Has to consider yesterday TOo.
        dt.add(Calendar.DAY_OF_MONTH, -1);
        if (dt.before(validity.getValidTill())) {
            return true;
        }
        return false;
    }

    /**
     * Encodes the license.
     */
    String encodeSigned(PrivateKey pk) throws LicenseException {
        try {

            // The signature covers the masked bytes, so a new random mask on each call gives
            // different bytes and a different signature for the same fields.
            byte bytes[] = toBytes();

            Signature dsa = Signature.getInstance("DSA");
            dsa.initSign(pk);
            dsa.update(bytes);
            byte sig[] = dsa.sign();
            // Layout is two length bytes, low byte first, then the payload, then the signature. A
            // 300-byte payload (0x012C) stores 0x2C then 0x01. Two bytes hold 16 bits, so the
            // payload must stay under 65536 bytes.
            byte signedBytes[] = new byte[bytes.length + sig.length + 2];
            signedBytes[0] = (byte) (bytes.length & 0xFF);
            signedBytes[1] = (byte) ((bytes.length >> 8) & 0xFF);
            System.arraycopy(bytes, 0, signedBytes, 2, bytes.length);
            System.arraycopy(sig, 0, signedBytes, bytes.length + 2, sig.length);

            // The whole signed array is Base64 encoded so the license can travel as text.
            BASE64Encoder enc = new BASE64Encoder();
            String encoded = enc.encode(signedBytes);
            return encoded;
        } catch (KeyException e) {
            // Key problems, unavailable algorithms and all other failures each map to their own
            // LicenseMessage code; the method returns null only after that report.
            LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION);
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            LicenseMessage.throwError(LicenseMessage.LICENSE_CHECK_NOT_AVAILABLE);
        } catch (Exception e) {
            e.printStackTrace();
            LicenseMessage.throwError(LicenseMessage.LICENSE_ENCODING_ERROR);
        }
        return null;
    }

    /**
     * Serialises the fields with write, then masks the result so the raw field bytes do not appear
     * directly in the output.
     */
    byte[] toBytes() throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(os);
        write(dos);
        byte bytes[] = os.toByteArray();
        os.close();
        //encrypt it using 4 bytes
        Random rnd = new SecureRandom();
        // Four bytes from SecureRandom form the mask; payload byte i is XORed with mask byte i %
        // 4, so bytes 0, 4, 8 and so on share mask byte 0.
        byte encryp[] = new byte[4];
        rnd.nextBytes(encryp);
        byte[] encrypted = new byte[bytes.length + 4];
        for (int i = 0; i < bytes.length; i++) {
            encrypted[i] = (byte) (bytes[i] ^ encryp[i % 4]);
        }
        // The mask goes after the payload, making the output four bytes longer; a 10-byte payload
        // becomes 14 bytes with the mask in bytes 10 to 13.
        System.arraycopy(encryp, 0, encrypted, bytes.length, 4);
        return encrypted;
    }

    void fromBytes(byte[] bytes) throws IOException {
        // The reverse of toBytes: the last four bytes are the mask and everything before them is
        // unmasked. Input must be at least four bytes long.
        byte[] decrypted = new byte[bytes.length - 4];
        byte[] decryp = new byte[4];
        System.arraycopy(bytes, (bytes.length - 4), decryp, 0, 4);
        for (int i = 0; i < decrypted.length; i++) {
            decrypted[i] = (byte) (bytes[i] ^ decryp[i % 4]);
        }
        InputStream is = new ByteArrayInputStream(decrypted);
        DataInputStream dis = new DataInputStream(is);
        // read assigns only the fixed fields and the fields whose flag bits are set, so any other
        // field keeps the value it had before decoding.
        read(dis);
    }

    /**
     * Encodes the license.
     */
    String encode() throws LicenseException {
        try {
            // The unsigned form: the masked bytes in Base64 with no length prefix or signature,
            // which is the form decode reads back.
            byte[] bytes = toBytes();
            BASE64Encoder enc = new BASE64Encoder();
            String encoded = enc.encode(bytes);
            return encoded;
        } catch (Exception e) {
            LicenseMessage.throwError(LicenseMessage.LICENSE_ENCODING_ERROR);
            return null;
        }
    }

    /**
     * Decodes the signed license string.
     */
    boolean decodeSigned(String encoded, PublicKey pub) throws LicenseException {
        try {
            BASE64Decoder dec = new BASE64Decoder();
            byte[] signedBytes = dec.decodeBuffer(encoded);

            // Rebuilds the payload length from the two prefix bytes, low byte first; bytes 0x2C
            // and 0x01 give 44 + 256 = 300. Masking with 0xFF stops sign extension, so the sum
            // falls in 0 to 65535.
            int len = signedBytes[0] & 0xFF;

            int len2 = ((signedBytes[1] & 0xFF) << 8);

            len = len + len2;

            // A length longer than the decoded data cannot describe a payload, so it is reported
            // as a license error before any copying.
            if ((len > signedBytes.length) || (len < 0)) {
                LicenseMessage.throwError(LicenseMessage.LICENSE_ERROR);
                return false;
            }
            byte byteData[] = new byte[len];
            // Everything after the two length bytes and the payload is taken as the signature.
            byte sig[] = new byte[signedBytes.length - len - 2];
            System.arraycopy(signedBytes, 2, byteData, 0, byteData.length);
            System.arraycopy(signedBytes, byteData.length + 2, sig, 0,
                    sig.length);

            Signature dsa = null;
            try {
                dsa = Signature.getInstance("DSA");
            } catch (GeneralSecurityException e) {
                LicenseMessage.throwError(LicenseMessage.LICENSE_CHECK_NOT_AVAILABLE);
                return false;
            }

            // The signature is checked against the masked payload before fromBytes runs, so fields
            // are only overwritten from data whose signature verifies.
            dsa.initVerify(pub);
            dsa.update(byteData);
            boolean verifies = dsa.verify(sig);
            if (verifies) {
                fromBytes(byteData);
                return true;
            }
            // A signature that does not match is reported as a license error and the method ends
            // by returning false.
            LicenseMessage.throwError(LicenseMessage.LICENSE_ERROR);
        } catch (KeyException e) {
            LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION, e);
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            LicenseMessage.throwError(LicenseMessage.LICENSE_ERROR, e);
        } catch (Exception e) {
            LicenseMessage.throwError(LicenseMessage.LICENSE_DECODING_ERROR, e);
        }

        return false;
    }

    /**
     * Decodes the license String.
     */
    boolean decode(String encoded) throws Exception {

        // Reads the unsigned form produced by encode; no signature is checked, and decoding or
        // read failures propagate to the caller as exceptions.
        BASE64Decoder dec = new BASE64Decoder();
        byte[] bytes = dec.decodeBuffer(encoded);
        fromBytes(bytes);
        return true;
    }

    private void write(DataOutputStream dos) throws IOException {
        // One bit per optional part: 0x01 start date, 0x02 machine, 0x08 runs, 0x10 end date or
        // 0x20 for none, 0x40 product name, 0x80 client id, 0x0100 features, 0x0200 license id,
        // 0x0400 product key, 0x0800 license type, 0x1000 from IP, 0x2000 to IP, 0x4000 DNS,
        // 0x8000 authorization type.
        int flag = 0;
        if (startDate != null) {
            flag |= 0x01;
        }
        if (machineInfo != null) {
            flag |= 0x02;
        }
        if (validity.getRuns() != 0) {
            flag |= 0x08;
        }
        if (validity.getValidTill() != null) {
            flag |= 0x10;
        } else {
            flag |= 0x20;
        }
        if (productName != null) {
            flag |= 0x40;
        }
        if (clientId != null) {
            flag |= 0x80;
        }
        if (featureString != null) {
            flag |= 0x0100;
        }
        if (licenseId != -1) {
            flag |= 0x0200;
        }
        if (productKey != null) {
            flag |= 0x0400;
        }
        if (licenseType != null) {
            flag |= 0x0800;
        }
        if (fromIP != null) {
            flag |= 0x01000;
        }
        if (toIP != null) {
            flag |= 0x02000;
        }
        if (dns != null) {
            flag |= 0x04000;
        }
        if (authorizationType != null) {
            flag |= 0x08000;
        }
        // Fixed part: flag int, product int, license count int, then one version byte, always in
        // this order.
        dos.writeInt(flag);
        dos.writeInt(product);
        dos.writeInt(licenseCount);
        // Minor sits in the top three bits and major in the low five. Minor 2 and major 4 give 2
        // << 5 = 64, plus 4, which is 68 (0x44). Only major 0 to 31 and minor 0 to 7 come back
        // unchanged from read.
        byte bt = (byte) (minor << 5);
        bt += (major & 0x1F);
        dos.writeByte(bt);
        // Optional values follow in the same order as their flag bits, and read expects them in
        // exactly this order.
        if (startDate != null) {
            writeDate(dos, startDate);
        }
        if (machineInfo != null) {
            dos.writeUTF(machineInfo);
        }
        if (validity.getRuns() != 0) {
            dos.writeInt(validity.getRuns());
        }
        if (validity.getValidTill() != null) {
            writeDate(dos, validity.getValidTill());
        }
        if (productName != null) {
            dos.writeUTF(productName);
        }
        if (clientId != null) {
            dos.writeUTF(clientId);
        }
        if (featureString != null) {
            dos.writeUTF(featureString);
        }
        if (licenseId != -1) {
            dos.writeLong(licenseId);
        }
        if (productKey != null) {
            dos.writeUTF(productKey);
        }
        if (licenseType != null) {
            dos.writeUTF(licenseType);
        }
        if (fromIP != null) {
            dos.writeUTF(fromIP);
        }
        if (toIP != null) {
            dos.writeUTF(toIP);
        }
        if (dns != null) {
            dos.writeUTF(dns);
        }
        if (authorizationType != null) {
            dos.writeUTF(authorizationType);
        }
    }

    private void read(DataInputStream dis) throws IOException {
        // Reads the fixed fields first, in write's order, and then each optional value whose flag
        // bit is set.
        int flag = dis.readInt();
        product = dis.readInt();
        licenseCount = dis.readInt();
        byte bt = dis.readByte();
        // The low five bits give major. The byte is signed, so the shift can carry in sign bits;
        // masking with 7 removes them. Minor 5 with major 0 is stored as 160, read as -96; -96 >>
        // 5 is -3, and -3 & 7 is 5.
        major = (bt & 0x1F);
        minor = bt >> 5;
        minor &= 7;
        if ((flag & 0x01) != 0) {
            startDate = readDate(dis);
        }
        if ((flag & 0x02) != 0) {
            machineInfo = dis.readUTF();
        }
        // These three checks run in this order, and each one that is set replaces validity with a
        // new Validity.
        if ((flag & 0x08) != 0) {
            validity = new Validity(dis.readInt());
        }
        if ((flag & 0x10) != 0) {
            validity = new Validity(readDate(dis));
        }
        if ((flag & 0x20) != 0) {
            validity = new Validity();
        }
        if ((flag & 0x40) != 0) {
            productName = dis.readUTF();
        }
        if ((flag & 0x80) != 0) {
            clientId = dis.readUTF();
        }
        if ((flag & 0x100) != 0) {
            featureString = dis.readUTF();
        }
        if ((flag & 0x200) != 0) {
            licenseId = dis.readLong();
        }
        if ((flag & 0x400) != 0) {
            productKey = dis.readUTF();
        }
        if ((flag & 0x800) != 0) {
            // These later strings are read only while bytes remain, so a payload that ends early
            // leaves these fields unchanged instead of failing the read.
            if (dis.available() > 0) {
                licenseType = dis.readUTF();
            }
        }
        if ((flag & 0x1000) != 0) {
            if (dis.available() > 0) {
                fromIP = dis.readUTF();
            }
        }
        if ((flag & 0x2000) != 0) {
            if (dis.available() > 0) {
                toIP = dis.readUTF();
            }
        }
        if ((flag & 0x4000) != 0) {
            if (dis.available() > 0) {
                dns = dis.readUTF();
            }
        }
        if ((flag & 0x08000) != 0) {
            if (dis.available() > 0) {
                authorizationType = dis.readUTF();
            }
        }
    }

    private String toString(java.util.Calendar dt) {

        if (dt != null) {
            // Uses the default locale's date-only format with the style code given by the
            // constant; the time of day is not shown, and a null date gives an empty string.
            String s = DateFormat.getDateInstance(DateFormat.YEAR_FIELD).
                    format(dt.getTime());
            return s;
        }
        return "";
    }

    private void writeDate(DataOutputStream ds, Calendar dt) throws IOException {
        // A null calendar leaves all three parts at zero.
        byte date = 0;
        byte month = 0;
        short year = 0;

        if (dt != null) {
            date = (byte) (dt.get(Calendar.DATE));
            month = (byte) dt.get(Calendar.MONTH);
            year = (short) dt.get(Calendar.YEAR);
        }
        // The day of month comes first. A day of 0 occurs only for a null calendar and is written
        // as that single byte; otherwise the month (0-based, as Calendar gives it) and a two-byte
        // year follow.
        ds.writeByte(date);
        if (date != 0) {
            ds.writeByte(month);
            ds.writeShort(year);
        }
    }

    private Calendar readDate(DataInputStream ds) throws IOException {
        // Mirrors writeDate: a zero day byte means no further bytes and a null result.
        int date = ds.readByte();
        int month = 0;
        int year = 0;
        if (date != 0) {
            month = ds.readByte();
            year = ds.readShort();
        }
        if (date == 0 && month == 0 && year == 0) {
            return null;
        }
        // The month is already 0-based, as GregorianCalendar expects; the result is midnight local
        // time on that day, which the expiry checks compare against.
        return new GregorianCalendar(year, month, date);
    }

    /**
     * Returns the SHA-1 digest of the given contents.
     */
    private static byte[] createMessageDigest(byte[] contents) throws Exception {
        // Computes a one-shot SHA-1 hash of the whole input; a missing algorithm surfaces as an
        // exception to the caller.
        MessageDigest sha = MessageDigest.getInstance("SHA-1");
        sha.update(contents);
        byte[] hash = sha.digest();
        return hash;
    }

    /**
     * Provide as multi-lined display String to represent the Features
     */
    public static String featureListToDisplayString(ProtectParam prot) {

        String additionalData = prot.getFeatureString();

        StringBuffer toRet = new StringBuffer();

        // With no feature text a fixed default pattern is displayed instead.
        if (additionalData == null) {
            additionalData = "volante.composer.*";
        }

        String[] strings = StringUtils.split(additionalData, "\n");

        // Each line is trimmed and blank lines are dropped, and every kept line ends with a
        // newline; " a \n\n b" becomes "a\nb\n".
        for (int i = 0; i < strings.length; i++) {
            String string = strings[i].trim();
            if (string.length() > 0) {
                toRet.append(string).append("\n");
            }
        }

        return toRet.toString();
    }

    /**
     *Check if a given IP Address of current runtime is valid or not.
     *It internally takes care of checking the validity period also.
     */
    public boolean checkRuntimeLicenseValidByIPAddress(int thismajor,
            int thisMinor, String fromIPAddress, String toIPAddress,
            String ipAddressOfCurrentRuntimeString, String findLocation)
            throws LicenseException, UnknownHostException {

        boolean isIPAddressMatched = false;
        boolean isLicenseDurationValid = false;
        boolean isValidLicense = false;

        // Only the major version is compared; a mismatch is logged and fails at once, before any
        // address lookup.
        if (major != thismajor) {
            log.warn("Acme-Runtime License Check - Major version is not matching!. Invalid Runtime License!.");
            return false;
        }

        /*
         * Check if the current IP of machine having runtime 
         * is within fromIP and toIP. If not - declare it invalid license.
         */
        //convert all ip address to long
        long ipRangeFrom = ipToLong(InetAddress.getByName(fromIPAddress));
        // InetAddress.getByName takes literal addresses as they are but may do a DNS lookup for
        // names, and throws UnknownHostException when a name cannot be resolved.
        long ipRangeTo = ipToLong(InetAddress.getByName(toIPAddress));

        //Getting the IP address of current runtime system
        InetAddress ipAddressOfCurrentRuntime = InetAddress.getByName(ipAddressOfCurrentRuntimeString);

        long ipOfCurrentRuntime = ipToLong(ipAddressOfCurrentRuntime);

        // Both ends of the range are inclusive, comparing the numeric values ipToLong produces.
        isIPAddressMatched = (ipOfCurrentRuntime >= ipRangeFrom && ipOfCurrentRuntime <= ipRangeTo);

        if (isIPAddressMatched) {

            //Check for Date.
            isLicenseDurationValid = checkRuntimeLicenseValidity(findLocation);
            // The address must fall in the range and the expiry rule must pass; an expired license
            // logs the expiry banner and yields false.
            isValidLicense = (isIPAddressMatched) && (isLicenseDurationValid);

            if (isValidLicense) {
                return isValidLicense;
            }
        }

        return isValidLicense;
    }

    public boolean checkRuntimeLicenseValidByHostName(int thismajor,
            int thisMinor, String licensedHostName,
            String hostNameOfCurrentSystem, String findLocation)
            throws LicenseException, UnknownHostException {

        if (major != thismajor) {
            log.warn("Acme-Runtime License Check - Major version is not matching!. Invalid Runtime License!.");
            return false;
        }

        boolean isValidLicense = false;
        boolean isDomainNameMatched = false;
        boolean isLicenseDurationValid = false;

        // The licensed value may list several host suffixes separated by commas, and each is tried
        // in turn.
        String[] hosts = StringUtils.split(licensedHostName, ",");

        for (String host : hosts) {

            // A match is a plain suffix test: a licensed "corp.local" matches a current host
            // "node1.corp.local".
            isDomainNameMatched = hostNameOfCurrentSystem.endsWith(host);
            if (isDomainNameMatched) {

                //Check for Date.
                isLicenseDurationValid = checkRuntimeLicenseValidity(findLocation);
                isValidLicense = (isDomainNameMatched) && (isLicenseDurationValid);

                if (isValidLicense) {
                    return isValidLicense;
                }
            }
        }
        return isValidLicense;
    }

    public boolean checkRuntimeLicenseValidByMacAddress(int thismajor,
            int thisMinor, String runtimeMachineInfo, String findLocation)
            throws LicenseException, UnknownHostException {

        if (major != thismajor) {
            log.warn("Acme-Runtime License Check - Major version is not matching!. Invalid Runtime License!.");
            return false;
        }
        boolean isMachInfoMatched = false;
        boolean isLicenseDurationValid = false;
        boolean isValidLicense = false;

        // A comma marks a list of licensed machines, any of which may match ignoring case; a
        // single value must equal the runtime value ignoring case and must not be the literal
        // "NA". In both cases the expiry rule decides the result.
        if (machineInfo.contains(",")) {

            String[] multipleNodesLicensed = machineInfo.split(",");

            for (int i = 0; i < multipleNodesLicensed.length; i++) {
                isMachInfoMatched = multipleNodesLicensed[i].equalsIgnoreCase(runtimeMachineInfo);
                if (isMachInfoMatched) {

                    //Check for Date.
                    isLicenseDurationValid = checkRuntimeLicenseValidity(findLocation);
                    isValidLicense = (isMachInfoMatched) && (isLicenseDurationValid);

                    if (isValidLicense) {
                        return isValidLicense;
                    }
                }
            }
        } else if (!machineInfo.equals("NA") && machineInfo.equalsIgnoreCase(runtimeMachineInfo)) {
            //Check for Date.
            isLicenseDurationValid = checkRuntimeLicenseValidity(findLocation);
            isValidLicense = (isLicenseDurationValid);

            if (isValidLicense) {
                return isValidLicense;
            }

        }
        return isValidLicense;
    }

    private boolean checkRuntimeLicenseValidity(String findLocation) {
        boolean isLicenseDurationValid = false;

        // No end date means the runtime license never expires.
        if (validity.getValidTill() == null) {
            isLicenseDurationValid = true;
            return isLicenseDurationValid;
        }

        GregorianCalendar dt = new GregorianCalendar();
        //Has to consider yesterday TOo.
        dt.add(Calendar.DAY_OF_MONTH, -1);
        // Applies the same one-day grace as checkValid; when it fails, a banner is logged before
        // returning false.
        if (dt.before(validity.getValidTill())) {
            isLicenseDurationValid = true;
            return isLicenseDurationValid;
        } else {
            ProtectParam.printValidLicenseInfoExpired();
        }
        return isLicenseDurationValid;
    }

    public boolean allowInvalidAndExpiredLicensesOnlyForProductionAuthorizations() {

        // True only when the authorization type is the Production name and the license type is
        // Production, the DR value, "IP" or "DNS", all compared ignoring case. Both fields must be
        // set, since equalsIgnoreCase is called on them.
        if (authorizationType.equalsIgnoreCase(LicenseType.Production.name())
                && (licenseType.equalsIgnoreCase(RuntimeLicenseType.Production.name()) || licenseType.equalsIgnoreCase(RuntimeLicenseType.DR.value) || licenseType.equalsIgnoreCase("IP") || licenseType.equalsIgnoreCase("DNS"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Logs the expiry notice between two rows of asterisks as three warning lines.
     */
    private static void printValidLicenseInfoExpired() {
        ProtectParam.printLicenseInfoFirstAndLastLine();
        log.warn("* RUNTIME LICENSE HAS EXPIRED - CONTACT ACME FOR RENEWAL *");
        ProtectParam.printLicenseInfoFirstAndLastLine();
    }

    private static void printLicenseInfoFirstAndLastLine() {
        log.warn("**********************************************************************");
    }

    /**
     * Follows the same layout and steps as decodeSigned: a two-byte length, then the payload, then
     * a DSA signature checked before fromBytes overwrites the fields.
     */
    boolean decodeSignedRuntime(String encoded, PublicKey pub) throws LicenseException {
        try {
            BASE64Decoder dec = new BASE64Decoder();
            byte[] signedBytes = dec.decodeBuffer(encoded);

            int len = signedBytes[0] & 0xFF;

            int len2 = ((signedBytes[1] & 0xFF) << 8);

            len = len + len2;

            if ((len > signedBytes.length) || (len < 0)) {
                LicenseMessage.throwError(LicenseMessage.LICENSE_ERROR);
                return false;
            }
            byte byteData[] = new byte[len];
            byte sig[] = new byte[signedBytes.length - len - 2];
            System.arraycopy(signedBytes, 2, byteData, 0, byteData.length);
            System.arraycopy(signedBytes, byteData.length + 2, sig, 0,
                    sig.length);

            Signature dsa = null;
            try {
                dsa = Signature.getInstance("DSA");
            } catch (GeneralSecurityException e) {
                LicenseMessage.throwError(LicenseMessage.LICENSE_CHECK_NOT_AVAILABLE);
                return false;
            }

            dsa.initVerify(pub);
            dsa.update(byteData);
            boolean verifies = dsa.verify(sig);
            if (verifies) {
                fromBytes(byteData);
                return true;
            }
            LicenseMessage.throwError(LicenseMessage.LICENSE_ERROR);
        } catch (KeyException e) {
            LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION, e);
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            LicenseMessage.throwError(LicenseMessage.LICENSE_ERROR, e);
        } catch (Exception e) {
            LicenseMessage.throwError(LicenseMessage.LICENSE_DECODING_ERROR, e);
        }

        return false;
    }

    /**
     * Folds the address bytes into one number, most significant first; bytes 1, 2, 3, 4 give
     * 0x01020304, which is 16909060. Masking with 0xff keeps bytes above 127 positive.
     */
    public static long ipToLong(InetAddress ip) {
        byte[] octets = ip.getAddress();
        long result = 0;
        for (byte octet : octets) {
            result <<= 8;
            result |= octet & 0xff;
        }
        return result;
    }
}
