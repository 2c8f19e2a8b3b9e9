/*
 * Reads and writes signed license data as ProtectParam objects. Writing signs with the private key
 * and wraps the result between <[StartEncoding]> and <[EndEncoding]> marker lines. The file writer
 * strips those markers again before saving. Reading unwraps markers when present and verifies with
 * the public key. Keys are loaded by name through the ResourceHook, either as serialized key
 * objects or as raw X.509 DSA bytes. The multi-license readers end each marked block with a comma
 * and split on commas, returning the array only when every part verifies.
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
	/**
	 * These are resource names passed to res.getResourceStream, not key material.
	 */
	private String pubStr;
	private String privStr;
	private ResourceHook res;

	public LicenseEncoder(String pubStr, String privStr, ResourceHook hook) {
		this.pubStr = pubStr;
		this.privStr = privStr;
		this.res = hook;
	}

	/**
	 * This method creates a <code>ProtectParam</code> Object from a license
	 * file String.
	 * 
	 * @param licfile
	 *            License File for in string format.
	 * @return <code>ProtectParam</code> Object
	 * @throws LicenseException
	 * @see ProtectParam
	 */

	public ProtectParam readLicenseFile(String licfile) throws LicenseException {

		String encoded = readFromFile(licfile);
		return readLicenseString(encoded);
	}

	/**
	 * Input that does not start with "<[" is treated as the bare encoding. The method returns null
	 * when decodeSigned rejects the signature.
	 */
	public ProtectParam readLicenseString(String fullString)
			throws LicenseException {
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
		return wrapLicenseString(encoded);
	}

	public void writeLicense(ProtectParam prot, String licfile)
			throws LicenseException {

		String enc = writeLicenseString(prot);
		writeToFile(licfile, enc);
	}

	private static void writeToFile(String filename, String str)
			throws LicenseException {

		try (FileOutputStream fileOut = new FileOutputStream(filename); PrintStream printer = new PrintStream(fileOut);) {


			// The string from writeLicenseString is wrapped, so this strips the markers and the
			// file holds only the encoding. readFromFile accepts both forms, because unwrapping
			// marker-free text just joins its lines.
			String toRet = unWrapLicenseString(str);
			printer.print(toRet);
			printer.flush();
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

	private static String readFromFile(String filename) throws LicenseException {
		try {
			String s = IOUtil.readFileAsString(filename);
			return unWrapLicenseString(s);
		} catch (IOException e) {
			throw new LicenseException(e.getMessage(), e);
		}
	}

	private static String unWrapLicenseString(String str)
			throws LicenseException {
		return unWrapLicenseString(new StringReader(str));
	}

	/**
	 * Joins trimmed lines with their line breaks removed. Lines before the start marker are kept
	 * as well. Markers match case-insensitively with inner spaces ignored, as in "<[ endencoding
	 * ]>". Reading stops at the first end marker, so any later text is ignored.
	 */
	private static String unWrapLicenseString(Reader reader)
			throws LicenseException {

		StringBuffer out = new StringBuffer();
		try (BufferedReader buffered = new BufferedReader(reader);) {

			boolean start = false;
			boolean end = false;
			String line;
			String code;
			while ((line = buffered.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("<[") && line.endsWith("]>")) {
					code = line.substring(2, line.length() - 2);
					code = code.trim();
					if (code.compareToIgnoreCase("StartEncoding") == 0) {
						start = true;
					} else if (code.compareToIgnoreCase("EndEncoding") == 0) {
						end = true;
						// only the first encoded block is read
						break;
					}
				} else {
					out.append(line);
				}
			}
			reader.close();

			// A start marker with no end marker, or an end marker with no start marker, is
			// invalid. Text with no markers at all passes.
			if (start != end) {
				LicenseMessage
						.throwError(LicenseMessage.NOT_A_VALID_LICENSE_FILE);
			}

			return out.toString();
		} catch (IOException e) {
			LicenseMessage.throwError(LicenseMessage.FILE_READ_ERROR);
		}
		LicenseMessage.throwError(LicenseMessage.NOT_A_VALID_LICENSE_FILE);
		return null;
	}

	/**
	 * The resource must hold a Java-serialized PublicKey. Any failure, such as a missing resource,
	 * a bad stream or a wrong class, becomes a LicenseException with LICENSE_KEY_CORRUPTION.
	 */
	private PublicKey getPublicKey(String str) throws LicenseException {
		try {
			try (InputStream in = res.getResourceStream(str);
					ObjectInputStream objIn = new ObjectInputStream(in);) {
				PublicKey key = (PublicKey) objIn.readObject();
				return key;
			}
		} catch (Exception e) {
			LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION);
			e.printStackTrace();
		}
		return null;
	}

	private PrivateKey getPrivateKey(String str) throws LicenseException {
		try {
			try (InputStream in = res.getResourceStream(str);
					ObjectInputStream objIn = new ObjectInputStream(in);) {
				PrivateKey key = (PrivateKey) objIn.readObject();
				return key;
			}
		} catch (Exception e) {
			LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Unlike the private unwrapper, this reads every block and appends a comma after each end
	 * marker. For example, blocks "AB" and "CD" give "AB,CD,". The start and end flags only record
	 * whether each marker appeared at least once.
	 */
	public static String unWrapLicenseStringArray(Reader reader)
			throws LicenseException {
		StringBuffer out = new StringBuffer();
		try (BufferedReader buffered = new BufferedReader(reader);) {

			boolean start = false;
			boolean end = false;
			String line;
			String code;
			while ((line = buffered.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("<[") && line.endsWith("]>")) {
					code = line.substring(2, line.length() - 2);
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
			reader.close();
			if (start != end) {
				LicenseMessage
						.throwError(LicenseMessage.NOT_A_VALID_LICENSE_FILE);
			}

			return out.toString();
		} catch (IOException e) {
			LicenseMessage.throwError(LicenseMessage.FILE_READ_ERROR);
		}
		LicenseMessage.throwError(LicenseMessage.NOT_A_VALID_LICENSE_FILE);
		return null;
	}

	/**
	 * Builds a DSA key from raw X.509-encoded bytes, whereas getPublicKey reads a serialized key
	 * object.
	 */
	private PublicKey getPublicKeyFromBytes(String str) throws LicenseException {
		InputStream keyfis = null;
		try {

			keyfis = res.getResourceStream(str);
			byte[] encKey = IOUtil.toByteArray(keyfis);
			keyfis.close();
			// create public key
			X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(encKey);
			KeyFactory keyFactory = KeyFactory.getInstance("DSA");
			return keyFactory.generatePublic(pubKeySpec);
		} catch (Exception e) {
			LicenseMessage.throwError(LicenseMessage.LICENSE_KEY_CORRUPTION);
			e.printStackTrace();
			return null;
		} finally {
			if (keyfis != null) {
				try {
					keyfis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The public key here comes from raw bytes. Every part must pass decodeSignedRuntime, and a
	 * single failure makes the whole result null.
	 */
	public ProtectParam[] readRuntimeLicenseString(String fullString)
			throws LicenseException {
		String encoded = fullString;
		if (fullString.startsWith("<[")) {
			encoded = unWrapLicenseStringArray(new StringReader(fullString));
		}
		PublicKey pub = getPublicKeyFromBytes(pubStr);
		if (pub != null) {
			// String.split drops trailing empty strings, so the comma after the last block adds no
			// empty element.
			String[] encodedArray = encoded.split(",");
			ProtectParam[] protArray = new ProtectParam[encodedArray.length];
			boolean flag = true;
			for (int i = 0; i < encodedArray.length; i++) {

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
	 * Same flow as readRuntimeLicenseString, but the key is read as a serialized object through
	 * getPublicKey.
	 */
	public ProtectParam[] readLicensePermissions(String permData)
			throws LicenseException {
		String encoded = permData;
		if (permData.startsWith("<[")) {
			encoded = unWrapLicenseStringArray(new StringReader(permData));
		}
		PublicKey pub = getPublicKey(pubStr);
		if (pub != null) {
			String[] encodedArray = encoded.split(",");
			ProtectParam[] protArray = new ProtectParam[encodedArray.length];
			boolean flag = true;
			for (int i = 0; i < encodedArray.length; i++) {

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
	 * The caller supplies the key instead of loading it by name; a null key yields null.
	 */
	public ProtectParam[] readRuntimeLicenseStringOSGI(String fullString,
													   PublicKey pub) throws LicenseException {
		String encoded = fullString;
		if (fullString.startsWith("<[")) {
			encoded = unWrapLicenseStringArray(new StringReader(fullString));
		}
		if (pub != null) {
			String[] encodedArray = encoded.split(",");
			ProtectParam[] protArray = new ProtectParam[encodedArray.length];
			boolean flag = true;
			for (int i = 0; i < encodedArray.length; i++) {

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
