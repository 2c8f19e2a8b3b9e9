/*
 * Encrypts and decrypts strings with RSA, and includes a small command-line tool that creates key
 * pairs and runs either operation. Keys are stored as PEM text: generateKeyPair writes them
 * through writePEM, and readPEM reads them back from classpath resources or from files named by a
 * prefix plus a fixed suffix. Encryption uses OAEP padding and returns Base64Binary text.
 * Decryption reverses this and falls back to PKCS#1 v1.5 padding when OAEP padding fails.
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


    public static final String PUBLIC_DER = "-public.der";
    public static final String PRIVATE_DER = "-private.der";

    /**
     * Appended to a base name to form key file or resource names; for example, sample gives
     * sample-public.pem and sample-private.pem.
     */
    public static final String PUBLIC_PEM = "-public.pem";
    public static final String PRIVATE_PEM = "-private.pem";

    /**
     * Labels inside the BEGIN and END boundary lines, which readPEM matches to locate the key
     * body.
     */
    public static final String PUBLIC_KEY = "PUBLIC KEY";
    public static final String PRIVATE_KEY = "PRIVATE KEY";

    /**
     * Cipher.getInstance transformations; the alternate is tried only after the default reports
     * bad padding during decryption.
     */
    public static final String CIPHER_PARAM_ALTERNATE  = "RSA/ECB/PKCS1PADDING";
    public static final String CIPHER_PARAM_DEFAULT = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";

    /**
     * ISO-8859-1 maps every byte to one char, so decoding the PEM stream cannot fail on any byte.
     */
    private static final String PEM_ENCODING = "iso-8859-1";


    /**
     * Uses the public key from the classpath resource for a fixed built-in base name; a missing
     * resource raises IOException.
     */
    public static String encrypt(String text) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return encrypt(readPublicKeyFromResource("volante"), text);
    }

    /**
     * Encrypts the UTF-8 bytes in one doFinal call on a fresh Cipher. With a 2048-bit key, as
     * generateKeyPair creates, OAEP with SHA-1 allows at most 256 - 2*20 - 2 = 214 bytes; longer
     * input makes doFinal throw IllegalBlockSizeException.
     */
    public static String encrypt(PublicKey publicKey, String text) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(CIPHER_PARAM_DEFAULT);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] cipherData = cipher.doFinal(text.getBytes("utf-8"));
        String decryptedText = Base64Binary.fromBinary(cipherData);
        return decryptedText;
    }

    /**
     * Uses the private key resource for the same fixed base name as encrypt(String).
     */
    public static String decrypt(String text) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        return decrypt(readPrivateKeyFromResource("volante"), text);
    }

    public static String decrypt(PrivateKey privateKey, String text) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // A BadPaddingException under OAEP triggers a single retry with PKCS#1 v1.5, so ciphertext
        // from either scheme is accepted. If the retry also fails, its exception propagates.
        try {
            return decrypt(privateKey, text, CIPHER_PARAM_DEFAULT );
        } catch (BadPaddingException e) {
            return decrypt(privateKey, text, CIPHER_PARAM_ALTERNATE);
        }
    }

    /**
     * Decodes the Base64Binary text, decrypts it with the given transformation and reads the
     * plaintext as UTF-8.
     */
    public static String decrypt(PrivateKey privateKey, String text, String cipherParam) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException, NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(cipherParam);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] encryptedData = Base64Binary.toBinary(text);
        byte[] decryptedData = cipher.doFinal(encryptedData);
        String encryptedText = new String( decryptedData, "utf-8");
        return  encryptedText;
    }

    /**
     * The leading slash resolves the name from the classpath root, and a null stream is turned
     * into an IOException.
     */
    public static PublicKey readPublicKeyFromResource(String name) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        String path = "/" + name + PUBLIC_PEM;
        InputStream publicStream = SecurityTool.class.getResourceAsStream(path);
        if ( publicStream == null) {
            throw new IOException("Missing Public key resource " + path );
        }
        return readPublicKey(publicStream);
    }

    /**
     * Calls SafeFile.doFileCheck(name) and then opens name plus -public.pem; readPublicKey closes
     * the stream.
     */
    public static PublicKey readPublicKeyFromFile(String name) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        SafeFile.doFileCheck( name );
        InputStream publicStream = new FileInputStream( name +  PUBLIC_PEM );
        return readPublicKey(publicStream);
    }

    /**
     * Decodes the PUBLIC KEY block as an X.509 SubjectPublicKeyInfo encoding into an RSA key. The
     * reader, and with it the stream, is closed whether or not parsing succeeds.
     */
    private static PublicKey readPublicKey(InputStream publicStream) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( publicStream, PEM_ENCODING) );
        try {
            byte[] publicBytes = readPEM(bufferedReader, PUBLIC_KEY );
            EncodedKeySpec publicKeySpec = new X509EncodedKeySpec( publicBytes );
            PublicKey publicKey = kf.generatePublic(publicKeySpec);
            return publicKey;
        } finally {
            bufferedReader.close();
        }
    }


    /**
     * Same as readPublicKeyFromResource, but for name plus -private.pem.
     */
    public static PrivateKey readPrivateKeyFromResource(String name) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        String path = "/" + name + PRIVATE_PEM;
        InputStream privateStream = SecurityTool.class.getResourceAsStream( path );
        if ( privateStream == null) {
            throw new IOException("Missing Public key resource " + path );
        }
        return readPrivateKey(privateStream);
    }

    public static PrivateKey readPrivateKeyFromFile(String name) throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        SafeFile.doFileCheck( name );
        InputStream privateStream = new FileInputStream( name + PRIVATE_PEM );
        return readPrivateKey(privateStream);
    }

    /**
     * Same as readPublicKey, but decodes the PRIVATE KEY block as PKCS#8.
     */
    private static PrivateKey readPrivateKey(InputStream privateStream) throws NoSuchAlgorithmException, IOException, InvalidKeySpecException {
        KeyFactory kf = KeyFactory.getInstance("RSA");
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( privateStream, PEM_ENCODING) );
        try {
            byte[] privateBytes = readPEM(bufferedReader, PRIVATE_KEY);
            EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec( privateBytes );
            PrivateKey privateKey = kf.generatePrivate(privateKeySpec);
            return privateKey;
        } finally {
            bufferedReader.close();
        }
    }

    /**
     * args[0] selects keypair, encrypt or decrypt. If args[1] is -key, args[2] is the key file
     * prefix and args[3] the text; otherwise args[1] is the text and the built-in resource keys
     * are used. For example, encrypt -key sample ABCD reads sample-public.pem and prints the
     * ciphertext.
     */
    public static void main(String[] args) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException, IOException, IllegalBlockSizeException, InvalidKeyException, NoSuchPaddingException, BadPaddingException {
        if ( args.length == 0) {
            showSyntax();
            return;
        }

        String task = args[0];
        String name = args[1];

        if ( task.equals( "keypair" ) ) {
            generateKeyPair( name );
            System.out.println("Generated key pair");
        }

        if ( task.equals( "encrypt" ) ) {
            String output;
            if ( args[1].equals("-key")  ) {
                String keyLocation = args[2];
                PublicKey publicKey = readPublicKeyFromFile(keyLocation);
                String text = args[3];
                output =  encrypt(publicKey,   text);
            } else {
                String text = args[1];
                output = encrypt(text);
            }
            System.out.println(output);
        } else if ( task.equals( "decrypt" ) ) {
              String output;
            if ( args[1].equals("-key")  ) {
                String keyLocation = args[2];
                PrivateKey privateKey = readPrivateKeyFromFile(keyLocation);
                String text = args[3];
                output =  decrypt( privateKey,  text);
            } else {
                String text = args[1];
                output = decrypt( text);
            }
            System.out.println(output);
        }
    }

    private static void showSyntax() {
        System.out.println("syntax: security command [options] parameter...");
        System.out.println("> security keypair name");
        System.out.println("   Generates private key and public key pair");
        System.out.println("   name -  file name of the key pair");
        System.out.println("   example : security keypair sample");
        System.out.println("> security encrypt [-key keyLocation] text");
        System.out.println("   Encrypts the text and displays the encrypted text");
        System.out.println("   -key keyLocation -  Location where key file is present, if not provided key files should be made available as resource");
        System.out.println("   text -  text to encrypt");
        System.out.println("   example : security encrypt -key sample ABCD");
        System.out.println("> security decrypt [-key keyLocation] text");
        System.out.println("   Decrypts the text and displays the unencrypted text");
        System.out.println("   -key keyLocation -  Location where key file is present, if not provided key files should be made available as resource");
        System.out.println("   text -  text to decrypt");
        System.out.println("   example : security decrypt -key sample KTq4ZrQ5maPPXaKTDqPj+mbnHuYI0OxsaNWlqB5P0wrlTV6DpzGsk+Jel/ee7nFc");

    }


    /**
     * Writes a 2048-bit pair to name-public.pem and name-private.pem, overwriting existing files.
     * getEncoded yields the X.509 and PKCS#8 forms that readPublicKey and readPrivateKey expect.
     */
    private static void generateKeyPair(String arg) throws NoSuchAlgorithmException, IOException {
        KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
        keyGen.initialize(2048);
        KeyPair keyPair = keyGen.genKeyPair();
        PublicKey publicKey = keyPair.getPublic();
        byte[] publicEncoded = publicKey.getEncoded();
        PrivateKey privateKey = keyPair.getPrivate();
        byte[] privateEncoded = privateKey.getEncoded();
        String name = arg;
        PrintWriter publicWriter = new PrintWriter( new FileWriter(name + PUBLIC_PEM) );
        writePEM( publicWriter, PUBLIC_KEY, publicEncoded);
        publicWriter.close();
        PrintWriter privateWriter = new PrintWriter( new FileWriter( name + PRIVATE_PEM) );
        writePEM( privateWriter, PRIVATE_KEY, privateEncoded);
        privateWriter.close();
    }

    /**
     * Splits the Base64Binary text into lines of at most 64 characters; 100 characters give lines
     * of 64 and 36, and Math.min keeps the last substring in range.
     */
    private static void writePEM(PrintWriter printWriter, String name, byte[] encoded) {
        String base64 = Base64Binary.fromBinary(encoded);
        printWriter.println("-----BEGIN " + name + "-----");
        for (int i = 0; i < base64.length(); i += 64) {
            String line = base64.substring(i, Math.min(i + 64, base64.length()));
            printWriter.println(line);
        }
        printWriter.println("-----END " +  name + "-----");
    }

    /**
     * Ignores lines until a dash-led line contains BEGIN plus the label. It then collects lines
     * until the matching END line or end of input, and decodes the joined text, so only the first
     * matching block counts.
     */
    private static byte[] readPEM(BufferedReader reader, String name) throws IOException {
        boolean started = false;
        StringBuffer text = new StringBuffer();
        String line;
        while ( (line = reader.readLine()) != null ) {
            if ( line.startsWith("-") && line.indexOf("BEGIN " + name) != -1) {
                started = true;
                continue;
            }
            if ( ! started ) {
                continue;
            }
            if (line.startsWith("-") && line.indexOf("END " + name) != -1) {
                break;
            }
            // readLine strips line terminators, so the appended lines form one unbroken string.
            text.append( line);
        }
        byte[] bytes = Base64Binary.toBinary( text.toString() );
        return bytes;
    }

}
