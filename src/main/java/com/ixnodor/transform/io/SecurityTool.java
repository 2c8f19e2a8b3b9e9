/*
 * Encrypts and decrypts UTF-8 strings with RSA, reads RSA keys from PEM text found on the
 * classpath or on disk, and offers a command-line entry point that can also create key pairs. Key
 * loading runs from a resource or file locator that builds a path from a base name plus a suffix,
 * through readPEM, into an X.509 or PKCS#8 key spec and a KeyFactory. Encryption uses OAEP
 * padding, while decryption tries OAEP and then PKCS#1 v1.5. Ciphertext travels as text through
 * Base64Binary. All members are static and the class keeps no state between calls.
 */
package com.ixnodor.transform.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SecurityTool {

	/**
	 * Suffixes appended to a base name to form key file names; the shown code builds paths only
	 * from the two PEM suffixes.
	 */
	public static final String PUBLIC_DER = "-public.der";
	public static final String PRIVATE_DER = "-private.der";
	public static final String PUBLIC_PEM = "-public.pem";
	public static final String PRIVATE_PEM = "-private.pem";

	/**
	 * Labels placed in the BEGIN and END marker lines; writePEM writes them and readPEM matches
	 * them.
	 */
	public static final String PUBLIC_KEY = "PUBLIC KEY";
	public static final String PRIVATE_KEY = "PRIVATE KEY";

	/**
	 * The default transformation is used for every encryption; the alternate is tried only when
	 * decryption under the default fails its padding check.
	 */
	public static final String CIPHER_PARAM_ALTERNATE = "RSA/ECB/PKCS1PADDING";
	public static final String CIPHER_PARAM_DEFAULT = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";

	/**
	 * ISO-8859-1 maps every byte to one character, so decoding the PEM text cannot fail on any
	 * byte value.
	 */
	private static final String PEM_ENCODING = "iso-8859-1";

	/**
	 * Reads the public key from the classpath resource "/volante-public.pem" again on every call.
	 */
	public static String encrypt(String str) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		PublicKey k = readPublicKeyFromResource("volante");
		return encrypt(k,str);
	}

	/**
	 * A single RSA block limits the input size: with a 2048-bit key, as generateKeyPair makes,
	 * OAEP with SHA-1 allows 256 - 2*20 - 2 = 214 bytes of UTF-8, and longer input makes doFinal
	 * throw IllegalBlockSizeException.
	 */
	public static String encrypt(PublicKey k, String str) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		// get an RSA cipher object
		final javax.crypto.Cipher cipher = javax.crypto.Cipher
				.getInstance(CIPHER_PARAM_DEFAULT);

		// encrypt the plain text using the public key
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, k);

		// UTF-8 here matches the UTF-8 decoding in decrypt, so the original string comes back.
		byte[] data = cipher.doFinal(str.getBytes("utf-8"));
		String ret = Base64Binary.fromBinary(data);
		return ret;
	}

	public static String decrypt(String str) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		PrivateKey k = readPrivateKeyFromResource("volante");
		return decrypt(k, str);
	}

	/**
	 * If OAEP decryption fails with BadPaddingException, the same text is retried with PKCS#1 v1.5
	 * padding; a failure of that second attempt propagates to the caller.
	 */
	public static String decrypt(PrivateKey k,String str) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		try {
			return decrypt(k,str, CIPHER_PARAM_DEFAULT);
		}catch(BadPaddingException e) {
			return decrypt(k, str, CIPHER_PARAM_ALTERNATE);
		}
	}

	/**
	 * The Base64 text is decoded before doFinal, so str must be in the form that encrypt returns.
	 */
	public static String decrypt(PrivateKey k,String str, String param) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {


		// get an RSA cipher object
		final javax.crypto.Cipher cipher = javax.crypto.Cipher
				.getInstance(param);

		// decrypt the cipher text using the private key
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, k);

		byte[] data = Base64Binary.toBinary(str);
		byte[] decrypted = cipher.doFinal(data);
		String ret = new String(decrypted, "utf-8");
		return ret;
	}

	public static PublicKey readPublicKeyFromResource(String baseLocation) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		// The leading slash makes the lookup start at the classpath root rather than this class's
		// package; for example "mykeys" resolves to "/mykeys-public.pem".
		String publicKeyFile = "/" + baseLocation + PUBLIC_PEM;
		InputStream publicStream = SecurityTool.class
				.getResourceAsStream(publicKeyFile);
		// getResourceAsStream returns null when the resource is absent, and that case is reported
		// as an IOException that names the path.
		if (publicStream == null)
			throw new IOException("Missing Public key resource " + publicKeyFile);
		return readPublicKey(publicStream);
	}

	public static PublicKey readPublicKeyFromFile(String baseLocation) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		SafeFile.doFileCheck(baseLocation);
		// For example "mykeys" opens "mykeys-public.pem"; the stream is closed by the
		// try-with-resources block in readPublicKey.
		InputStream publicStream = new FileInputStream(new SafeFile(baseLocation + PUBLIC_PEM));
		return readPublicKey(publicStream);
	}
	private static PublicKey readPublicKey(InputStream publicStream) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException {
		final KeyFactory kf = KeyFactory.getInstance("RSA");
		// Closing the reader also closes the underlying stream, on both success and failure.
		try (BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(publicStream, PEM_ENCODING))){
			byte[] publicBytes = readPEM(bufferedReader ,PUBLIC_KEY);
			// The PEM body must hold the X.509 SubjectPublicKeyInfo form, which is what
			// PublicKey.getEncoded produces in generateKeyPair.
			EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(publicBytes);
			PublicKey pubKey = kf.generatePublic(publicKeySpec);
			return pubKey;
		}
	}

	public static PrivateKey readPrivateKeyFromResource(String baseLocation) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		String privateKeyFile = "/" + baseLocation + PRIVATE_PEM;
		InputStream privateStream = SecurityTool.class
				.getResourceAsStream(privateKeyFile);
		if (privateStream == null)
			throw new IOException("Missing Private key resource " + privateKeyFile);
		return readPrivateKey(privateStream);
	}
	public static PrivateKey readPrivateKeyFromFile(String baseLocation) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
		SafeFile.doFileCheck(baseLocation);
		InputStream privateStream = new FileInputStream(new SafeFile(baseLocation + PRIVATE_PEM));
		return readPrivateKey(privateStream);
	}
	private static PrivateKey readPrivateKey(InputStream privateStream) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException {
		final KeyFactory kf = KeyFactory.getInstance("RSA");
		try (BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(privateStream, PEM_ENCODING))){

			byte[] privateBytes = readPEM(bufferedReader, PRIVATE_KEY);
			// The private key body must hold the PKCS#8 form, which matches what getEncoded writes
			// for the private key in generateKeyPair.
			EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(
					privateBytes);
			PrivateKey privKey = kf.generatePrivate(privateKeySpec);
			return privKey;
		}
	}


	/**
	 * Argument layout: args[0] is the command, and args[1] is either the key pair name, the text
	 * itself, or "-key" followed by args[2] as the key base path and args[3] as the text.
	 */
	public static void main(String[] args) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, IOException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, BadPaddingException {
		if(args.length==0) {
			showSyntax();
			return;
		}
		String task = args[0];
		String baseName = args[1];
		// The keypair test stands alone, while the encrypt and decrypt tests form an if-else
		// chain.
		if(task.equals("keypair")) {
			generateKeyPair(baseName);
			System.out.println("Generated key pair");
		}
		if(task.equals("encrypt")) {
			String output;
			// With "-key" the key is read from a file on disk; otherwise args[1] is the text and
			// the key comes from the fixed classpath resource.
			if(args[1].equals("-key")) {
				String keyLocation = args[2];
				PublicKey k = readPublicKeyFromFile(keyLocation);
				String str = args[3];
				output = encrypt(k,str);
			}else {
				String str = args[1];
				output = encrypt(str);
			}
			System.out.println(output);
		}else if (task.equals("decrypt")){
			String output;
			if(args[1].equals("-key")) {
				String keyLocation = args[2];
				PrivateKey k = readPrivateKeyFromFile(keyLocation);
				String str = args[3];
				output = decrypt(k,str);
			}else {
				String	str = args[1];
				output = decrypt(str);
			}
			System.out.println(output);
		}
	}
	private static void showSyntax() {
		System.out.println("syntax: security command [options] parameter...");

		System.out.println("> security keypair name");
		System.out.println("   Generates private key and public key pair");
		System.out.println("   name -  file name of the key pair");
		System.out.println("   example : security keypair mykeys");

		System.out.println("> security encrypt [-key keyLocation] text");
		System.out.println("   Encrypts the text and displays the encrypted text");
		System.out.println("   -key keyLocation -  Location where key file is present, if not provided key files should be made available as resource");
		System.out.println("   text -  text to encrypt");
		System.out.println("   example : security encrypt -key mykeys ABCD");

		System.out.println("> security decrypt [-key keyLocation] text");
		System.out.println("   Decrypts the text and displays the unencrypted text");
		System.out.println("   -key keyLocation -  Location where key file is present, if not provided key files should be made available as resource");
		System.out.println("   text -  text to decrypt");
		System.out.println("   example : security decrypt -key mykeys KTq4ZrQ5maPPXaKTDqPj+mbnHuYI0OxsaNWlqB5P0wrlTV6DpzGsk+Jel/ee7nFc");
	}

	private static void generateKeyPair(String baseName) throws NoSuchAlgorithmException, IOException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        // A 2048-bit modulus sets the 256-byte block size that limits encrypt and decrypt.
        keyGen.initialize(2048);
        KeyPair keyPair = keyGen.genKeyPair();

        PublicKey pubKey = keyPair.getPublic();
        byte[] publicEncoded = pubKey.getEncoded();
        PrivateKey privKey = keyPair.getPrivate();
        byte[] privateEncoded = privKey.getEncoded();

        String name = baseName;
        // Both files are written to the base name plus a suffix in the working path, which
        // replaces any existing files of the same name.
        PrintWriter out = new PrintWriter(new FileWriter(new SafeFile(name	+ PUBLIC_PEM)));
        writePEM(out,PUBLIC_KEY,publicEncoded);
        out.close();

		out = new PrintWriter(new FileWriter(new SafeFile(name
				+ PRIVATE_PEM)));
        writePEM(out,PRIVATE_KEY,privateEncoded);
        out.close();
	}
	/**
	 * Writes a BEGIN line, then the Base64 body in lines of 64 characters, then an END line; for
	 * example a 392-character body gives six full lines and a last line of 8.
	 */
	private static void writePEM(PrintWriter printWriter, String name,byte[] encoded) {
		String base64 = Base64Binary.fromBinary(encoded);
		printWriter.println("-----BEGIN " + name + "-----");
		// The Math.min bound keeps the last substring within the string when the length is not a
		// multiple of 64.
		for(int i=0;i<base64.length();i+=64) {
			String line = base64.substring(i, Math.min(i+64, base64.length()));
			printWriter.println(line);
		}
		printWriter.println("-----END " + name + "-----");

	}
	/**
	 * Joins every line between the matching BEGIN and END markers without line breaks and decodes
	 * the result; lines before the BEGIN marker are ignored.
	 */
	private static byte[] readPEM(BufferedReader reader,String name) throws IOException {
		boolean started = false;
		String line;
		StringBuffer str = new StringBuffer();
		while((line=reader.readLine())!=null) {
			// The marker test comes before the started test, so the BEGIN line itself is never
			// added to the body.
			if(line.startsWith("-") && line.contains("BEGIN " + name)){
				started = true;
				continue;
			}
			if(!started)
				continue;
			// The END marker is only looked for after BEGIN, so an END line that appears earlier
			// does not stop the scan.
			if(line.startsWith("-") && line.contains("END " + name))
				break;
			str.append(line);
		}
		byte[] ret = Base64Binary.toBinary(str.toString());
		return ret;
	}

}
