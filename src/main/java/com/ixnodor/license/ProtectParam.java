/*
 * Holds the fields of one product license and turns them to and from compact Base64 text, either
 * signed or unsigned. write lays out a flag word whose bits say which optional fields follow, then
 * the fixed fields, then each present field in bit order, and read must consume them in exactly
 * that order. toBytes masks that layout with four random bytes appended at the end. encodeSigned
 * adds a two-byte length prefix and a trailing signature, and decodeSigned or decodeSignedRuntime
 * verify that signature before fromBytes unmasks the data and read fills this object. The check
 * methods then compare the decoded fields with the running product's version, machine, address or
 * host name and with the end date.
 */
package com.ixnodor.license;

import com.ixnodor.license.lg.wsclient.LicenseType;
import com.ixnodor.transform.io.Base64Binary;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.util.misc.BASE64Decoder;
import com.ixnodor.util.misc.BASE64Encoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.math.BigInteger;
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
import java.util.Map;
import java.util.Random;

@SuppressWarnings("serial")
public class ProtectParam implements Cloneable, java.io.Serializable {
	
	/**
	 * Shared by all instances; the runtime checks send their warnings, debug traces and the expiry
	 * banner here.
	 */
	protected static Log log = LogFactory.getLog(ProtectParam.class);
  private Calendar startDate;
  String machineInfo;
  private int product;
  private int major;
  private int minor;
  // number of licenses (copies)
  private int licenseCount;
  /**
   * Starts as a default Validity, and read, write, toString and the checks call it without a null
   * check, so setValidity must not be given null.
   */
  private Validity validity = new Validity();
  private String featureString;
  String productName;
  String clientId;
  String productKey;
  /**
   * -1 means no license id: write leaves the field out and toString skips it while it still holds
   * -1.
   */
  long licenseId = -1;
  /**
   * checkRuntimeLicenseValid calls equals on this value, so it must be set before that check runs.
   */
  String licenseType;
  String authorizationType;
  String fromIP;
  String toIP;
  String dns; 
  private int concurrentCount;
  private int temporaryLicenseCount;
  private int temporaryLicenseTimeout;
  
  /** 
   * The name of the customer to which the license was generated. 
   */
  String customerName;

  /**
   * The extensible map of additional string key-values of the license.
   */
  Map<String, String> additionalAttributes;

  /**
   * Algorithm name passed to Signature.getInstance by the signing and verifying methods.
   */
  char [] signatureAlgorithm = new char [] {'D', 'S', 'A'}; 
  String strSignatureAlgorithm = new String(signatureAlgorithm);

  /**
   * Algorithm name passed to MessageDigest.getInstance by createMessageDigest.
   */
  static char [] msgDigestAlgorithm = new char [] {'S', 'H', 'A', '-', '1'};
  static String strMsgDigestAlgorithm = new String(msgDigestAlgorithm);

  public static final String MACH_ID	= "MACH_ID";
  public static final String IP_ADDRESS 	= "IP_ADDRESS";
  public static final String HOST_NAME	=	"HOST_NAME";

  public ProtectParam () {
  }

  /**
   * A null machineInfo leaves the field null, so write omits it. startDate is set to the current
   * date and time.
   */
  public ProtectParam (int product, int major, int minor, String machineInfo) throws LicenseException {
    this.product = product;
    this.major = major;
    this.minor = minor;
    if (machineInfo != null) {
      this.machineInfo = machineInfo;
    }
    startDate = new GregorianCalendar();
  }

  /**
   * Object.clone makes a shallow copy, so the copy shares startDate, validity and
   * additionalAttributes with this object. Cloneable is implemented, so the null branch is not
   * taken.
   */
  public Object clone () {
    try {
      return super.clone ();
    } catch (CloneNotSupportedException e) {
      // This should never happen
      return null;
    }
  }

  public String getFeatureString() {
	return featureString;
}
  public void setFeatureString(String feature) {
	featureString = feature;
	}

	public void setProduct(int id) {
    this.product = id;
  }

  public void setStartDate(Calendar start) {
    this.startDate = start;
  }
  /**
   * Replaces the Validity object rather than changing it, so a clone made earlier keeps its old
   * end date.
   */
  public void setValidTill(Calendar till) {
    validity = new Validity(till);
  }
  /**
   * Installs a fresh default Validity, the same value the field starts with and the one read
   * builds when the always-valid flag is set.
   */
  public void setValidAlways () {
    validity = new Validity();
  }
  public void setMajorVersion(int val) {
    this.major = val;
  }
  public void setMinorVersion(int val) {
    this.minor = val;
  }
  public void setLicenseCount(int val) {
    licenseCount = val;
  }
  
  public void setProductName (String s) {
    this.productName = s;
  }
  
  public void setClientId (String s) {
    this.clientId = s;
  }
  public void setProductKey(String productKey) {
	this.productKey = productKey;
  }

  public void setLicenseId(long id) {
    this.licenseId = id;
  }

  public Validity getValidity() {
    return validity;
  }

  public void setValidity(Validity validity) {
    this.validity = validity;
  }

  public Calendar getStartDate() {
    return startDate;
  }
  public int getProduct() {
    return product;
  }
  public String getProductName () {
    return productName;
  }
  public String getClientId () {
    return clientId;
  }
  public String getProductKey() {
	return productKey;
  }
  public long getLicenseId() {
    return licenseId;
  }
  public int getLicenseCount() {
    return licenseCount;
  }
  public int getMajorVersion() {
    return major;
  }
  public int getMinorVersion() {
    return minor;
  }
  
  /**
   * Joins the two numbers with a dot; major 3 and minor 2 give "3.2".
   */
  public String getVersion () {
    return major + "." + minor;
  }

  public String getMachineInfo () {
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

 
  
  public Map<String, String> getAdditionalAttributes() {
	return additionalAttributes;
}

public void setAdditionalAttributes(Map<String, String> additionalAttributes) {
	this.additionalAttributes = additionalAttributes;
}

public int getConcurrentCount() {
    return concurrentCount;
  }

  public void setConcurrentCount(int concurrentCount) {
    this.concurrentCount = concurrentCount;
  }

  public int getTemporaryLicenseCount() {
    return temporaryLicenseCount;
  }

  public void setTemporaryLicenseCount(int temporaryLicenseCount) {
    this.temporaryLicenseCount = temporaryLicenseCount;
  }

  public int getTemporaryLicenseTimeout() {
    return temporaryLicenseTimeout;
  }

  public void setTemporaryLicenseTimeout(int temporaryLicenseTimeout) {
    this.temporaryLicenseTimeout = temporaryLicenseTimeout;
  }

  public String getCustomerName() {
	return customerName;
}

public void setCustomerName(String customerName) {
	this.customerName = customerName;
}
  
  
	public void setMachineInfo (String machineInfo) {
    this.machineInfo = machineInfo;
  }

  
  public String getLicenseType() {
	return licenseType;
}

public void setLicenseType(String type) {
	this.licenseType = type;
}

public String getAuthorizationType() {
	return authorizationType;
}

public void setAuthorizationType(String authorizationType) {
	this.authorizationType = authorizationType;
}



/**
 * Each part begins with a comma, so the result starts with ", ". Fields still at null, 0 or -1 are
 * left out, while product id and version always appear.
 */
public String toString () {
    String s = "";
    if (startDate != null)
      s += ", StartDate = " + toString (startDate) + " ";
    s += ", productid = " + product + " ";
    s += ", version = " + major + "." + minor + "  ";
    if (productName != null)
      s += ", Product =" + productName + " ";
    if (productKey != null)
	  s += ", productKey =" + productKey + " ";
    if (machineInfo != null)
      s += ", machine = " + machineInfo + " ";
    if (validity.getValidTill() != null)
      s += ", validTill = " + toString (validity.getValidTill()) + " ";
    else
      s += ", Permanent license ";
    if (validity.getRuns() != 0)
      s += ", validRuns = " + validity.getRuns() + " ";
    if (clientId != null)
    	s += ", Client id = " + clientId;
    if (licenseId != -1)
    	s += ", license id = " + licenseId;
    if (featureString != null)
    	s += ", features = + " + featureString;
    if (licenseType != null)
    	s += ", License Type = " + licenseType;
    if (authorizationType != null)
    	s += ", Authorization Type = " + authorizationType;
    if (fromIP != null)
    	s += ", From IP = " + fromIP;
    if (toIP != null)
    	s += ", To IP = " + toIP;
    if (dns != null)
    	s += ", DNS = " + dns;
    
    if(customerName != null ){
    	s += ", Customer Name = " + customerName;
    }
    if(additionalAttributes != null) {
    	s += ", Additional Attributes = " + additionalAttributes;
    }
    if(concurrentCount != 0) {
    	s += ", Concurrent Count = " + concurrentCount;
    }
    if(temporaryLicenseCount != 0){
    	s += ", Temporary License Count = " + temporaryLicenseCount;
    }
    if(temporaryLicenseTimeout != 0) {
    	s += ", Temporary License Timeout = " + temporaryLicenseTimeout;
    }
    return s;
  }

  /**
   * Product and major version must match exactly, but the minor version is not compared.
   * this.machineInfo must be non-null, and it has to equal the given value exactly, including
   * case.
   */
  public boolean checkValid (int productid, int major, int minor, String machineInfo) throws LicenseException {
    if (productid != this.product || this.major != major) {
      return false;
    }
    if (!this.machineInfo.equals(machineInfo)) {
      return false;
    }
    if (validity.getValidTill() == null) {
      return true; // valid always;
    }
    
	// Moving "now" back a day keeps the license valid through its last day. If validTill is time
	// T, then at T plus 12 hours dt is T minus 12 hours, which is before T, so the check passes.
	// At T plus 25 hours dt is T plus 1 hour, so it fails.
	GregorianCalendar dt = new GregorianCalendar();
    dt.add(GregorianCalendar.DAY_OF_MONTH, -1); //to valid for validTill date also.
    if (dt.before(validity.getValidTill())) {
    	return true;
    } else {
    	return false;
    }
  }
 
  /**
   * True only when authorizationType is the exact text "Testing"; the license type is not
   * consulted.
   */
  public boolean isHeadlessLicense() {
	  return StringUtils.equals(this.authorizationType, "Testing");
  }

  /**
   * Builds two length bytes, then the masked data from toBytes, then the signature over that
   * masked data, and returns the whole as Base64. toBytes picks new mask bytes on each call, so
   * two calls on the same fields give different text.
   */
  String encodeSigned (PrivateKey pk) throws LicenseException {
    try {
      byte [] byteData = toBytes();
      // create a Signature object of SHA1withDSA type
      Signature signature = Signature.getInstance(strSignatureAlgorithm);

      // initialize the signature for signing
      signature.initSign(pk);

      signature.update(byteData);

      // Now sign the data
      byte[] sig = signature.sign();

      byte [] signedBytes = new byte [byteData.length + sig.length + 2];

      // The length is stored low byte first. For 300 data bytes (0x12C) the prefix is 44 then 1,
      // and decodeSigned rebuilds 1 * 256 + 44 = 300.
      signedBytes[0] = (byte)(byteData.length & 0xFF);
      signedBytes[1] = (byte)((byteData.length >> 8) & 0xFF);
      
      System.arraycopy (byteData, 0, signedBytes, 2, byteData.length);
      System.arraycopy (sig, 0, signedBytes, byteData.length + 2, sig.length);

      BASE64Encoder enc = new BASE64Encoder();
      String encoded = enc.encode(signedBytes);
      return encoded;
    }
    catch (KeyException ke) {
      LicenseMessage.throwError (LicenseMessage.LICENSE_KEY_CORRUPTION);
      ke.printStackTrace ();
      return null;
    } catch (GeneralSecurityException gs) {
      LicenseMessage.throwError (LicenseMessage.LICENSE_CHECK_NOT_AVAILABLE);
      return null;
    }
    catch (Exception ex) {
      ex.printStackTrace ();
      LicenseMessage.throwError (LicenseMessage.LICENSE_ENCODING_ERROR);
      return null;
    }
  }

  /**
   * Serialises the fields through write, then XORs byte i with mask byte i % 4. Byte 5, for
   * example, uses mask byte 1. The result is four bytes longer than the layout.
   */
  byte[] toBytes() throws IOException {
    ByteArrayOutputStream os = new ByteArrayOutputStream ();
    java.io.DataOutputStream dos = new java.io.DataOutputStream (os);
    write (dos);
    byte [] bytes = os.toByteArray();
    os.close();
    
    // XOR the data with 4 random bytes that are appended at the end
    Random rnd = new SecureRandom();
    byte [] encryp = new byte [4];
    rnd.nextBytes(encryp);
    
    byte [] encrypted = new byte [bytes.length + 4];
    for(int i = 0; i < bytes.length; i++) {
      encrypted[i] = (byte)(bytes[i] ^ encryp[i%4]);
    }
    // The mask goes at the end so that fromBytes can find it in the last four bytes without any
    // separate key.
    System.arraycopy(encryp, 0, encrypted, bytes.length, 4);
    
    return encrypted;
  }

  /**
   * buf must hold at least the four trailing mask bytes. Each earlier byte is XORed with the same
   * mask byte toBytes used, which restores the layout that read expects.
   */
  void fromBytes(byte [] buf) throws IOException {
    byte [] decrypted = new byte [buf.length - 4];
    byte [] decryp = new byte [4];
    System.arraycopy(buf, buf.length - 4, decryp, 0, 4);
    for(int i = 0; i < decrypted.length; i++) {
      decrypted[i] = (byte)(buf[i] ^ decryp[i%4]);
    }

    InputStream is = new ByteArrayInputStream (decrypted);
    java.io.DataInputStream dis = new java.io.DataInputStream (is);
    read (dis);

  }

  /**
   * Same masked bytes as encodeSigned but with no length prefix and no signature; decode is its
   * counterpart.
   */
  String encode () throws LicenseException {
    try {
      byte [] bytes = toBytes();
      
      BASE64Encoder enc = new BASE64Encoder();
      String encoded = enc.encode(bytes);
      return encoded;
    }
    catch (Exception ex) {
      LicenseMessage.throwError (LicenseMessage.LICENSE_ENCODING_ERROR);
      return null;
    }
  }

  /**
   * Reverses encodeSigned. It splits the decoded buffer into data and signature using the length
   * prefix, and only a successful verify lets fromBytes change this object's fields; every failure
   * path returns false after passing a message to LicenseMessage.throwError.
   */
  @SuppressWarnings("deprecation")
  boolean decodeSigned (String encoded, PublicKey pub)
      throws LicenseException {
    try {
      BASE64Decoder dec = new BASE64Decoder();
      byte [] signedBytes = dec.decodeBuffer(encoded);

      // The length is rebuilt low byte first and is always between 0 and 65535, since it comes
      // from two masked bytes.
      int len = signedBytes[0] & 0xFF;
      int len2 = (signedBytes[1] & 0xFF) << 8;
      len = len2 + len;

      if (len > signedBytes.length || len < 0) {
    	  LicenseMessage.throwError (LicenseMessage.LICENSE_ERROR);
    	  return false;
      }

      byte [] byteData = new byte [len];
      // Everything after the two prefix bytes and the data is taken as the signature.
      byte [] sig = new byte [signedBytes.length - len - 2];
      System.arraycopy(signedBytes, 2, byteData, 0, byteData.length);
      System.arraycopy(signedBytes, byteData.length + 2, sig, 0, sig.length);

      // create a Signature object of SHA1withDSA type
      Signature signature = null;
      try {
        signature = Signature.getInstance(strSignatureAlgorithm);
      } catch (GeneralSecurityException gs) {
    	LicenseMessage.throwError (LicenseMessage.LICENSE_CHECK_NOT_AVAILABLE);
        return false;
      }

      // initialize the signature for verification
      signature.initVerify(pub);

      signature.update(byteData);

      // Now verify the signature
      boolean verifies = signature.verify(sig);
      if (verifies) {
        fromBytes(byteData);
        return true;
      } else {
        LicenseMessage.throwError (LicenseMessage.LICENSE_ERROR);
        return false;
      }
    } catch (KeyException ke) {
    	LicenseMessage.throwError (LicenseMessage.LICENSE_KEY_CORRUPTION, ke);
    	ke.printStackTrace();
    	return false;
    } catch (GeneralSecurityException gs) {
    	LicenseMessage.throwError (LicenseMessage.LICENSE_ERROR, gs);
    	return false;
    } catch (Exception ex) {
    	LicenseMessage.throwError (LicenseMessage.LICENSE_DECODING_ERROR, ex);
      return false;
    }
  }

  /**
   * Unsigned counterpart of encode. No signature is checked, and decoding or read errors propagate
   * to the caller.
   */
  boolean decode (String encoded) throws Exception {
    BASE64Decoder dec = new BASE64Decoder();
    byte [] bytes = dec.decodeBuffer(encoded);
    fromBytes(bytes);
    return true;
  }

  /**
   * The flag word records which optional fields are present. Values equal to null, 0 or -1 are
   * left out of the output entirely, so read cannot tell an absent field from one that was never
   * set.
   */
  private void write (java.io.DataOutputStream dos) throws IOException {
    int flag = 0;

    if (startDate != null) {
      flag |= 0x0001;
    }
    if (machineInfo != null) {
      flag |= 0x0002;
    }
    if(validity.getRuns() != 0) {
        flag |= 0x0008;
    }
    // Exactly one of 0x0010 (end date follows) and 0x0020 (no end date) is always set.
    if(validity.getValidTill() != null) {
        flag |= 0x0010;
    } else {
  	  	flag |= 0x0020;
    }
    if(productName != null) {
      flag |= 0x0040;
    }

    if(clientId != null) {
        flag |= 0x0080;
      }
    
    if(featureString != null) {
        flag |= 0x0100;
      }
    if(licenseId != -1) {
        flag |= 0x0200;
      }
    if(productKey != null) {
  	  	flag |= 0x0400;
  	  }
    
    if(licenseType != null) {
    	flag |= 0x0800;
    }
    if(fromIP != null) {
    	flag |= 0x1000;
    }
    if(toIP != null) {
    	flag |= 0x2000;
    }
    if(dns != null) {
    	flag |= 0x4000;
    }
    if(authorizationType != null){
    	flag |= 0x8000;
    }
    if(customerName != null){
    	// Bits from 0x10000 upward still fit, because the flag is written as a full four-byte int.
    	flag |= 0x10000;
    }
    if(additionalAttributes != null){
    	flag |= 0x20000;
    }
    if(concurrentCount != 0){
    	flag |= 0x40000;
    }
    if(temporaryLicenseCount != 0){
    	flag |= 0x80000;
    }
    if(temporaryLicenseTimeout != 0){
    	flag |= 0x100000;
    }
    
    
    dos.writeInt(flag);

    dos.writeInt(product);
    dos.writeInt(licenseCount);
    // Packs minor into the top three bits and major into the low five bits. Major 3 and minor 2
    // give 2 << 5 = 64, plus 3 = 67. Only majors 0 to 31 and minors 0 to 7 come back unchanged.
    byte bt = (byte) (minor << 5);
    bt += major & 0x1F;
    dos.writeByte(bt);

    // The order of these writes must match the order of the reads in read, because nothing in the
    // stream marks where one field ends.
    if (startDate != null) {
        writeDate(dos, startDate);
    }
    if (machineInfo != null) {
      dos.writeUTF(machineInfo);
    }
    if(validity.getRuns() != 0) {
      dos.writeInt(validity.getRuns());
    }
    if(validity.getValidTill() != null) {
      writeDate(dos, validity.getValidTill());
    }
    if(productName != null) {
        dos.writeUTF(productName);
      }
    if(clientId != null) {
      dos.writeUTF(clientId);
      }
    if (featureString != null) {
        dos.writeUTF(featureString);
        }
    if(licenseId != -1) {
        dos.writeLong(licenseId);
      }  
    //Product Key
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
    if (customerName != null) {
        dos.writeUTF(customerName);
    }
    if(additionalAttributes != null) {
    	// writeUTF throws UTFDataFormatException once the encoded text exceeds 65535 bytes, so the
    	// serialised map must stay within that.
    	dos.writeUTF(convertToString(additionalAttributes));
    }
    if(concurrentCount != 0){
    	dos.writeInt(concurrentCount);
    }
    if(temporaryLicenseCount != 0){
    	dos.writeInt(temporaryLicenseCount);
    }
    if(temporaryLicenseTimeout != 0){
    	dos.writeInt(temporaryLicenseTimeout);
    }
  }

  
  @SuppressWarnings("deprecation")
  private void read (java.io.DataInputStream dis) throws IOException {
    // Fields not named in the flag word keep whatever values this object already held.
    int flag = dis.readInt();

    product = dis.readInt();
    licenseCount = dis.readInt();
    byte bt = dis.readByte();

    // Unpacks the version byte; masking with 7 removes the sign bits that the arithmetic shift
    // copies in when minor is 4 or more.
    major = bt & 0x1F;

    minor =  (bt >> 5);
    minor = minor & 7;

    if((flag & 0x0001) != 0) {
      startDate = readDate(dis);
    }
    if((flag & 0x0002) != 0) {
      machineInfo = dis.readUTF();
    }
    if((flag & 0x0008) != 0) {
        // If more than one of the validity bits is set, the later assignment replaces the earlier
        // Validity.
        this.validity = new Validity(dis.readInt()); //runs;
    }
    if((flag & 0x0010) != 0) {
        this.validity = new Validity(readDate(dis)); //validTill
    }
    if((flag & 0x0020) != 0) {
  	  this.validity = new Validity();
    }
   if((flag & 0x0040) != 0) {
     productName = dis.readUTF();
   }
   if((flag & 0x0080) != 0) {
    clientId = dis.readUTF();
   }
   
   if((flag & 0x0100) != 0) {
	    featureString = dis.readUTF();
   }
   
   if((flag & 0x0200) != 0) {
		    licenseId = dis.readLong();
   }
   //PRODUCT KEY
   if((flag & 0x0400) != 0) {
		    productKey = dis.readUTF();
   }
   
   if((flag & 0x0800) != 0) {
		    // From this bit on, each field is read only if bytes remain. A flag set without its
		    // data then leaves the field as it was instead of hitting the end of the stream.
		    if (dis.available() > 0)licenseType = dis.readUTF();
   }
   if((flag & 0x1000) != 0) {
	    if (dis.available() > 0)fromIP = dis.readUTF();
   }
   if((flag & 0x2000) != 0) {
	    if (dis.available() > 0)toIP = dis.readUTF();
   }
   if((flag & 0x4000) != 0) {
	    if (dis.available() > 0)dns = dis.readUTF();
   }
   if((flag & 0x8000) != 0) {
	    if (dis.available() > 0)authorizationType = dis.readUTF();
   }
   if((flag & 0x10000) != 0) {
	    if (dis.available() > 0)customerName = dis.readUTF();
   }
   if((flag & 0x20000) != 0) {
	    if (dis.available() > 0)additionalAttributes = convertToObject(dis.readUTF());
   }
   if((flag & 0x40000) != 0) {
	    if (dis.available() > 0)concurrentCount = dis.readInt();
	}
   if((flag & 0x80000) != 0) {
	    if (dis.available() > 0)temporaryLicenseCount = dis.readInt();
   }
   if((flag & 0x100000) != 0) {
	    if (dis.available() > 0)temporaryLicenseTimeout = dis.readInt();
   }
	    
  }
  
  /**
   * Turns the Base64 text from convertToString back into a map, using Java deserialisation limited
   * by isAttributeMapClass. A class that cannot be found yields null rather than an exception.
   */
  @SuppressWarnings("unchecked")
  private Map<String, String> convertToObject(String data) throws IOException {
	
	byte[] b  = Base64Binary.toBinary(data);
	ByteArrayInputStream	bi = new ByteArrayInputStream(b);
	ObjectInputStream si = new ObjectInputStream(bi) {
		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// Every class named in the stream is checked before it is loaded, and a class outside
			// the allowed packages stops deserialisation with InvalidClassException.
			if (!isAttributeMapClass(desc.getName())) {
				throw new InvalidClassException(desc.getName(), "Unexpected type in license attributes");
			}
			return super.resolveClass(desc);
		}

		@Override
		protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
			// Dynamic proxy classes are always refused here, whatever interfaces they name.
			throw new InvalidClassException("Unexpected proxy type in license attributes");
		}
	};
	try {
		return (Map<String, String>) si.readObject();
	} catch (ClassNotFoundException cnfe) {
		return null;
	}
  }

  /**
   * Strips array markers and checks the package of the element type. "[Ljava.lang.String;" becomes
   * "java.lang.String", whose package is java.lang, so it is accepted. "java.util.HashMap" is
   * accepted as java.util.
   */
  private static boolean isAttributeMapClass(String name) {
	  String n = name;
	  boolean isArray = false;
	  while (n.startsWith("[")) {
		  n = n.substring(1);
		  isArray = true;
	  }
	  if (isArray) {
		  // After the brackets, a single character is a primitive element type such as "[B", and
		  // it is accepted.
		  if (n.length() == 1) {
			  return true;
		  }
		  if (n.startsWith("L") && n.endsWith(";")) {
			  n = n.substring(1, n.length() - 1);
		  }
	  }
	  int dot = n.lastIndexOf('.');
	  // A name with no dot gets an empty package, which matches none of the three allowed packages
	  // and is refused.
	  String pkg = dot < 0 ? "" : n.substring(0, dot);
	  return pkg.equals("java.lang") || pkg.equals("java.util") || pkg.equals("java.util.concurrent");
  }

  /**
   * Serialises the map with ObjectOutputStream and returns it as Base64, ready for writeUTF in
   * write.
   */
  private String convertToString(Map<String, String> additionalAttributes) throws IOException {
	  
	  ByteArrayOutputStream	bo = new ByteArrayOutputStream();
	  ObjectOutputStream so = new ObjectOutputStream(bo);
	  so.writeObject( additionalAttributes );
	  so.flush();
	  return Base64Binary.fromBinary( bo.toByteArray() );
  }

  /**
   * Uses the long date style of the default locale, so the text changes with the JVM's locale. A
   * null calendar gives "".
   */
  private String toString (Calendar dt) {
    if (dt != null) {
      String s = DateFormat.getDateInstance (DateFormat.LONG).format(dt.getTime());
      return s;
    }
    return "";
  }

  /**
   * Writes the day, then the 0-based Calendar month as a byte and the year as a short. The 15th of
   * the third month is written as 15, 2 and the year. A day of 0 stands for no date and is written
   * alone.
   */
  private void writeDate (java.io.DataOutputStream ds, Calendar date) throws IOException {
    byte day = 0;
    byte month = 0;
    short year = 0;
    if (date != null) {
      day = (byte)date.get(Calendar.DATE);
      month = (byte)date.get(Calendar.MONTH);
      year = (short) date.get(Calendar.YEAR);
    }
    ds.writeByte(day);
    if (day != 0) {
      ds.writeByte(month);
      ds.writeShort(year);
    } 
  }
  @SuppressWarnings("deprecation")
  private Calendar readDate (java.io.DataInputStream ds) throws IOException {
    // The month is read back 0-based, which is the form the GregorianCalendar constructor expects.
    // A leading 0 gives null without reading further bytes.
    int day = ds.readByte();
    int month = 0;
    int year = 0;
    if (day != 0) {
      month = ds.readByte();
      year = ds.readShort();
    }
    if (day ==0 && month == 0 && year == 0) {
        return null;
    }
    return new GregorianCalendar (year, month, day);
  }

  /**
   * Returns the digest of contents computed with the algorithm named in strMsgDigestAlgorithm.
   */
  private static byte[] createMessageDigest(byte[] contents) throws Exception{
    MessageDigest sha = MessageDigest.getInstance(strMsgDigestAlgorithm);
    sha.update(contents);
    byte[] hash = sha.digest();
    return hash;
  }

	/**
	 * Splits the feature string on newlines, trims each line, drops blank ones and ends every kept
	 * line with a newline. A null feature string is replaced by a fixed default pattern.
	 */
	public static String featureListToDisplayString(ProtectParam prot) {
		String additionalData = prot.getFeatureString();
		StringBuffer toRet = new StringBuffer();
		if(additionalData == null) {
			additionalData = "volante.composer.*";
		}
		String [] strings = StringUtils.split(additionalData, "\n");
		for (int i=0;i<strings.length;i++) {
			String string = strings[i];
			string = string.trim();
			if(string.length() > 0) {
				toRet.append(string).append("\n");
			}
		}
		return toRet.toString();
	}

	/**
	 * Only the major version is compared. The two comma lists are paired by position, and the
	 * current address passes if it falls inclusively between any pair's bounds.
	 */
	public boolean checkRuntimeLicenseValidByIPAddress(int thismajor, int thisMinor,
			String fromIPAddress, String toIPAddress, String ipAddressOfCurrentRuntimeString, String findLocation) throws LicenseException, UnknownHostException{
		
	    if(major != thismajor) {
	    	log.warn( "Volante-Runtime License Check - Major version is not matching!. Invalid Runtime License!." );
	    	return false;
	    }
	    
	    boolean isIPAddressMatched = false;
	    
	    String	[] fromIPAddresses 	= StringUtils.split(fromIPAddress, ",");
	    String 	[] toIPAddresses 	= StringUtils.split(toIPAddress, ",");
	    
	    // Stops at the shorter list, so unpaired entries in the longer list are ignored.
	    for (int i = 0; i < fromIPAddresses.length && i <  toIPAddresses.length ; i++) {
	    	
	    	BigInteger ipRangeFrom = ipToBigInteger(fromIPAddresses[ i ]);
	    	BigInteger ipRangeTo  = ipToBigInteger( toIPAddresses [ i ]);
	    	BigInteger ipOfCurrentRuntime =  ipToBigInteger(ipAddressOfCurrentRuntimeString);
	    	
	    	isIPAddressMatched = (ipOfCurrentRuntime.compareTo(ipRangeFrom) >= 0  && ipOfCurrentRuntime.compareTo(ipRangeTo) <= 0);
	    	
	    	if(isIPAddressMatched){
	    		return true;
	    	}
	    	
	    }
	    
	    return false;
	    
	}


/**
 * Only the major version is compared. The current host passes when it ends with any
 * comma-separated licensed entry.
 */
public boolean checkRuntimeLicenseValidByHostName(int thismajor, int thisMinor,
		String licensedHostName, String hostNameOfCurrentSystem, String findLocation) throws LicenseException, UnknownHostException{
	
    if(major != thismajor) {
    	log.warn( "Volante-Runtime License Check - Major version is not matching!. Invalid Runtime License!." );
    	return false;
    }
    
    boolean isDomainNameMatched = false;
    
    String	[] hosts = StringUtils.split(licensedHostName, ",");
    

    for (String host : hosts) {
	    
    	// A plain, case-sensitive suffix test: entry "b.c" matches host "a.b.c".
    	isDomainNameMatched = (hostNameOfCurrentSystem.endsWith(host) );
    	
    	if(isDomainNameMatched){
    		return true;
    	}
    }
    
    return false;
    
}
	
/**
 * Only the major version is compared. The stored machine info must match the runtime value,
 * ignoring case.
 */
public boolean checkRuntimeLicenseValidByMacAddress(int thismajor, int thisMinor ,
		String runtimeMachineInfo, String findLocation) throws LicenseException, UnknownHostException{
	
    if(major != thismajor) {
    	log.warn( "Volante-Runtime License Check - Major version is not matching!. Invalid Runtime License!." );
    	return false;
    }
    
    boolean isMachInfoMatched = false; 
    
    if(machineInfo.contains(",")){
    	
    	// Entries are not trimmed, so a space after a comma becomes part of the entry and must
    	// also appear in runtimeMachineInfo.
    	String [] multipleNodesLicense 	= machineInfo.split(",");
    	
    	for(String multipleNodeLicense : multipleNodesLicense){
    		
    		isMachInfoMatched = multipleNodeLicense.equalsIgnoreCase( runtimeMachineInfo );
    		
    		if(isMachInfoMatched){
    			return true;
    		}
    	}
    	
    	return false;
    	
    }else{
    	
    	// A single stored value of "NA" never matches, whatever the runtime reports.
    	if( machineInfo.equals( "NA" ) )
    		return false;
    	else
    		return machineInfo.equalsIgnoreCase( runtimeMachineInfo );
	}
    
}

/**
 * Uses the same one-day allowance as checkValid, but logs the expiry banner before returning
 * false.
 */
public boolean checkRuntimeLicenseValidity(String findLocation){
	
	if(validity.getValidTill() == null) {
      return true;
    }
	GregorianCalendar dt = new GregorianCalendar();
    dt.add(GregorianCalendar.DAY_OF_MONTH, -1); //to valid for validTill date also.
    if (dt.before(validity.getValidTill())) {
    	return true;
    } else {
    	printValidLicenseInfoExpired();
    	return false;
    }

	
}

/**
 * Logs the expiry message between two lines of asterisks.
 */
protected static void printValidLicenseInfoExpired() {
	printLicenseInfoFirstAndLastLine();
	log.warn("* RUNTIME LICENSE HAS EXPIRED - CONTACT VOLANTE FOR RENEWAL *");
	printLicenseInfoFirstAndLastLine();
}

private static void printLicenseInfoFirstAndLastLine() {
	log.warn( "**********************************************************************" );
}

/**
 * Follows the same steps and error handling as decodeSigned: rebuild the length prefix, split data
 * and signature, verify, and only then unmask and read.
 */
@SuppressWarnings("deprecation")
boolean decodeSignedRuntime( String encoded, PublicKey pub ) throws LicenseException {
	try {
		BASE64Decoder dec = new BASE64Decoder();
		byte[] signedBytes = dec.decodeBuffer(encoded);

		int len = signedBytes[0] & 0xFF;
		int len2 = (signedBytes[1] & 0xFF) << 8;
		len = len2 + len;

		if (len > signedBytes.length || len < 0) {
			LicenseMessage.throwError(LicenseMessage.LICENSE_ERROR);
			return false;
		}

		byte[] byteData = new byte[len];
		byte[] sig = new byte[signedBytes.length - len - 2];
		System.arraycopy(signedBytes, 2, byteData, 0, byteData.length);
		System.arraycopy(signedBytes, byteData.length + 2, sig, 0, sig.length);

		// create a Signature object of SHA1withDSA type
		Signature signature = null;
		try {
			signature = Signature.getInstance(strSignatureAlgorithm);
		} catch (GeneralSecurityException gs) {
			LicenseMessage.throwError(LicenseMessage.LICENSE_CHECK_NOT_AVAILABLE);
			return false;
		}

		// initialize the signature for verification
		signature.initVerify(pub);

		signature.update(byteData);

		// Now verify the signature
		boolean verifies = signature.verify(sig);
		if (verifies) {
			fromBytes(byteData);
			return true;
		} else {
			LicenseMessage.throwError(LicenseMessage.LICENSE_ERROR);
			return false;
		}
	} catch (KeyException ke) {
		LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION, ke);
		ke.printStackTrace();
		return false;
	} catch (GeneralSecurityException gs) {
		LicenseMessage.throwError(LicenseMessage.LICENSE_ERROR, gs);
		return false;
	} catch (Exception ex) {
		LicenseMessage.throwError(LicenseMessage.LICENSE_DECODING_ERROR, ex);
		return false;
	}
}

/**
 * Converts an address to an unsigned number for range tests. An empty string or an unknown host
 * gives zero.
 */
private static BigInteger ipToBigInteger(String ip) {
		try {
			
			if (StringUtils.isEmpty(ip)) {
				return BigInteger.ZERO;
			}
 
			// getByName accepts literal addresses and host names, and a host name triggers a name
			// lookup.
			InetAddress inetAddress = InetAddress.getByName(ip);
			byte[] bytes = inetAddress.getAddress();
			return new BigInteger(1, bytes);
 
		} catch (UnknownHostException e) {
			return BigInteger.ZERO;
		}
}

/**
 * Product and major version must match. Production licenses also need a case-sensitive machine
 * match, while every other license type is checked only against its end date.
 */
public boolean checkRuntimeLicenseValid( int productid, int thismajor, int thisMinor ,String thisMachInfo ) throws LicenseException {
		log.debug("2.1");
	    log.debug("productid:"+productid);
		log.debug("product:"+this.product);
		log.debug("major:"+this.major);
	    log.debug("thismajor:"+thismajor);
	    if( productid != this.product || this.major != thismajor ) {
	      return false;
	    }
	    log.debug("2.2");
	    
	    log.debug("machineInfo @ license file is:"+machineInfo);
	    log.debug("machineInfo @ SimpleRuntime Instance is:"+thisMachInfo);
	    
	    boolean isMachInfoMatched = false; 
	    
	    // licenseType must be non-null here; the value is compared with the name of the Production
	    // constant.
	    if(this.licenseType.equals( LicenseType.Production.name() )){
	    	
	    	log.debug("License Type is :"+LicenseType.Production+". Checking the Runtime License File for the MacInfo of the system!");
	    	
		    if( this.machineInfo.contains( "," ) ){
		    	
		    	log.debug("2.3");
		    	log.debug("checking macinfo with multiple nodes:");
		    	
		    	
		    	// For a comma-separated list the method returns from inside this branch: true on
		    	// the first exact match, false otherwise.
		    	String [] multipleNodesLicensed 	= this.machineInfo.split(",");
		    	
		    	for(int i = 0 ; i < multipleNodesLicensed.length ; i++  ){
		    		
		    		isMachInfoMatched = multipleNodesLicensed[i].equals(thisMachInfo);
		    		
		    		log.debug( "Checking RuntimeLicense of"+multipleNodesLicensed[i] +"with SimpleRuntimeInstance MachInfo"+thisMachInfo);
		    		
		    		if(isMachInfoMatched){
		    			log.debug( "RuntimeLicense is verified:");
		    			isMachInfoMatched = true;
		    			return isMachInfoMatched;
		    		}
		    	}
		    	return isMachInfoMatched;
		    }
		    else
		    {
		    	log.debug("2.4");
		    	log.debug("checking macinfo with single node:");
		    	
		      // A single stored value must equal thisMachInfo exactly. On a match the method goes
		      // on to the end-date test below.
		      if (!this.machineInfo.equals(thisMachInfo)) {
		        return isMachInfoMatched;
		      }
		    }
		    
		    log.debug("2.5");
		    if (this.getValidity().getValidTill() == null) {
		      return true; // valid always;
		    }
			GregorianCalendar dt = new GregorianCalendar();
		    dt.add(GregorianCalendar.DAY_OF_MONTH, -1); //to valid for validTill date also.
		    if (dt.before( this.getValidity().getValidTill())) {
		    	return true;
		    }
	    	
	    }else{
	    	log.debug("License Type is :"+licenseType+". Only Checking the Validity time!..");
	    	if (this.getValidity().getValidTill() == null) {
	    		return true; // valid always;
	    	}
	    	GregorianCalendar dt = new GregorianCalendar();
	    	dt.add(GregorianCalendar.DAY_OF_MONTH, -1); //to valid for validTill date also.
	    	if (dt.before( this.getValidity().getValidTill())) {
	    		return true;
	    	}
	  }
	    
    // Reached only when the end date has passed under the same one-day allowance used by
    // checkValid.
    log.debug("2.6");
    return false;
  }
}
