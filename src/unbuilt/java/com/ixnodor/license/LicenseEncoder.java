/*
 * Turns ProtectParam objects into signed license text and back. Writing signs with a private key
 * and wraps the result between <[StartEncoding]> and <[EndEncoding]> marker lines; the file writer
 * strips those markers again before saving. Reading accepts text with or without markers, unwraps
 * it and checks the signature with the public key. Keys are loaded by name through the
 * ResourceHook: serialized Java key objects for single licenses, and raw X.509 DSA bytes for
 * readRuntimeLicenseString, which decodes several marked blocks at once.
 */
package com.ixnodor.license;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

public class LicenseEncoder {
	private String pubStr;
	private String privStr;
	private ResourceHook res;
	
	/**
	 * pubStr and privStr are passed to hook.getResourceStream each time a key is needed.
	 */
	public LicenseEncoder(String pubStr, String privStr, ResourceHook hook) {
		this.pubStr = pubStr;
		this.privStr = privStr;
		this.res = hook;
	}

	public ProtectParam readLicenseFile(String licfile)
		throws LicenseException {
		String encoded = readFromFile(licfile);
		return readLicenseString(encoded);
	}
	
	/**
	 * Unwraps only when the text begins exactly with "<[", so leading whitespace skips unwrapping.
	 * Returns null when the signature check fails; a key that cannot be loaded throws
	 * LICENSE_KEY_CORRUPTION instead.
	 */
	public ProtectParam readLicenseString(String fullString) throws LicenseException {
		String encoded = fullString;
		if (fullString.startsWith("<[")) {
			encoded = unWrapLicenseString(fullString);
		}
		
		PublicKey pub = getPublicKey(pubStr);
		if (pub != null) {
			ProtectParam prot = new ProtectParam();
			if (prot.decodeSigned(encoded, pub)) {
				return prot;
			}			
		}
		return null;
	}

	public String writeLicenseString(ProtectParam prot) throws LicenseException {
		PrivateKey priv = getPrivateKey(privStr);
		String encoded = prot.encodeSigned(priv);
		String wrapped = wrapLicenseString(encoded);
		return wrapped;
	}

	public void writeLicense(ProtectParam prot, String licfile)
		throws LicenseException {
		String enc = writeLicenseString(prot);
		writeToFile(licfile, enc);
	}

	/**
	 * Saves the body without markers because it unwraps the wrapped text first; any IOException is
	 * reported as FILE_WRITE_ERROR.
	 */
	private static void writeToFile(String filename, String str) throws LicenseException {
		try {
			FileOutputStream fs = new FileOutputStream(filename);
			PrintStream ds = new PrintStream(fs);
			String toRet = unWrapLicenseString(str); 
			ds.print(toRet);
			ds.flush();
			fs.close();
			FileUtil.elevateFileUserPermission(filename);
		} catch (IOException e) {
			LicenseMessage.throwError(LicenseMessage.FILE_WRITE_ERROR);
		}
	}
	
	private static String wrapLicenseString(String str) {
		StringBuffer toRet = new StringBuffer();
		toRet.append("<[StartEncoding]>\n");
		toRet.append(str).append("\n");
		toRet.append("<[EndEncoding]>\n");
		return toRet.toString();
	}
	
	/**
	 * A file saved by writeToFile has no markers, so unwrapping passes it through, only joining
	 * its trimmed lines.
	 */
	private static String readFromFile(String filename) throws LicenseException {
		try {
			String s = IOUtil.readFileAsString(filename);
			return unWrapLicenseString(s);
		} catch (IOException e) {
			throw new LicenseException(e.getMessage(), e);
		}
	}
	
	private static String unWrapLicenseString(String str) throws LicenseException {
		return unWrapLicenseString(new StringReader(str));
	}
	
	/**
	 * Trims every line, treats "<[...]>" lines as markers and joins all other lines without
	 * newlines, stopping at EndEncoding. The text is accepted when both markers appear or neither
	 * does; only one of them gives NOT_A_VALID_LICENSE_FILE. Unknown markers are ignored.
	 */
	private static String unWrapLicenseString(Reader fs) throws LicenseException {
		StringBuffer out = new StringBuffer();
		try {
			BufferedReader ds = new BufferedReader(fs);
			String line;
			boolean start = false;
			boolean end = false;
			while ((line = ds.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("<[") && line.endsWith("]>")) {
					String code = line.substring(2, line.length() - 2);
					code = code.trim();
					if (code.compareToIgnoreCase("StartEncoding") == 0) {
						start = true;
					} else if (code.compareToIgnoreCase("EndEncoding") == 0) {
						end = true;
						break;
					}
				} else {
					out.append(line);
				}
			}
			fs.close();
			if(start ==  end) {
				return out.toString();
			}
		} catch (IOException e) {
			// throwError always throws, so a read error never falls through to the invalid-file
			// error below.
			LicenseMessage.throwError(LicenseMessage.FILE_READ_ERROR);
		}
		LicenseMessage.throwError(LicenseMessage.NOT_A_VALID_LICENSE_FILE);
		return null;
	}	

	/**
	 * Reads one serialized PublicKey object from the named resource; any failure, including an
	 * object of another type, becomes LICENSE_KEY_CORRUPTION.
	 */
	private PublicKey getPublicKey(String str) throws LicenseException {
		ObjectInputStream ois;
		InputStream is = null;
		try {
			is = res.getResourceStream(str);
			ois = new ObjectInputStream(is);
			PublicKey pub = (PublicKey) ois.readObject();
			return pub;

		} catch (Exception e) {
			LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION);
			e.printStackTrace();
			return null;
		}finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private PrivateKey getPrivateKey(String str) throws LicenseException {
		try {
			ObjectInputStream ois;
			InputStream is = res.getResourceStream(str);
			ois = new ObjectInputStream(is);
			PrivateKey priv = (PrivateKey) ois.readObject();
			return priv;
		} catch (Exception e) {
			LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Works like unWrapLicenseString but reads past EndEncoding and appends ',' after each block,
	 * so blocks A and B give "A,B,". start and end only record whether each marker appeared at
	 * least once.
	 */
	public static String unWrapLicenseStringArray(Reader fs) throws LicenseException{
		StringBuffer out = new StringBuffer();
		try {
			BufferedReader ds = new BufferedReader(fs);
			String line;
			boolean start = false;
			boolean end = false;
			while ((line = ds.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("<[") && line.endsWith("]>")) {
					String code = line.substring(2, line.length() - 2);
					code = code.trim();
					if (code.compareToIgnoreCase("StartEncoding") == 0) {
						start = true;
					} else if (code.compareToIgnoreCase("EndEncoding") == 0) {
						end = true;
						out.append(",");
					}
				} else {
					out.append(line);
				}
			}
			fs.close();
			if(start ==  end) {
				return out.toString();
			}
		} catch (IOException e) {
			LicenseMessage.throwError(LicenseMessage.FILE_READ_ERROR);
		}
		LicenseMessage.throwError(LicenseMessage.NOT_A_VALID_LICENSE_FILE);
		return null;
	}

	/**
	 * Reads the resource bytes as an X.509-encoded DSA public key rather than as a serialized
	 * object.
	 */
	private PublicKey getPublicKeyFromBytes(String str) throws LicenseException {
		InputStream keyfis = null;
		try {
			keyfis = res.getResourceStream(str);
			byte encKey[] = IOUtil.toByteArray(keyfis);
			keyfis.close();
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			PublicKey pubKey = keyFactory.generatePublic(pubKeySpec);
			return pubKey;
		} catch (Exception e) {
			LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION);
			e.printStackTrace();
			return null;
		} finally{
			if(keyfis != null){
				try {
					keyfis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * split drops the trailing empty piece, so "A,B," yields two entries. Every piece is decoded
	 * even after a failure, but any failed signature makes the whole result null.
	 */
	public ProtectParam[] readRuntimeLicenseString(String fullString) throws LicenseException {
		String encoded = fullString;
		if (fullString.startsWith("<[")) {
			encoded = unWrapLicenseStringArray(new StringReader(fullString));
		}
		PublicKey pub = getPublicKeyFromBytes(pubStr);
		if (pub != null) {
			String[] encodedArray = encoded.split(",");
			ProtectParam[] protArray = new ProtectParam[encodedArray.length];
			boolean flag = true;
			for (int i=0; i<encodedArray.length; i++) {
				protArray[i] = new ProtectParam();
				if (!protArray[i].decodeSignedRuntime(encodedArray[i], pub)) {
					flag = false;
				}
			}
			if (flag) {
				return protArray;
			}
		}
		return null;
	}

	/**
	 * Works like readRuntimeLicenseString but uses the caller's key; a null key returns null
	 * without decoding anything.
	 */
	public ProtectParam[] readRuntimeLicenseStringOSGI(String fullString, PublicKey pub) throws LicenseException {
		String encoded = fullString;
		if (fullString.startsWith("<[")) {
			encoded = unWrapLicenseStringArray(new StringReader(fullString));
		}
		if (pub != null) {
			String[] encodedArray = encoded.split(",");
			ProtectParam[] protArray = new ProtectParam[encodedArray.length];
			boolean flag = true;
			for (int i=0; i<encodedArray.length; i++) {
				protArray[i] = new ProtectParam();
				if (!protArray[i].decodeSignedRuntime(encodedArray[i], pub)) {
					flag = false;
				}
			}
			if (flag) {
				return protArray;
			}
		}
		return null;
	}
}
