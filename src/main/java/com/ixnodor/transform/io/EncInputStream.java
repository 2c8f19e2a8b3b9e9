/*
 * Opens a file or wraps a stream, and reads its plain data back. The constructor looks for the
 * header by mark and reset and reads the option byte into streamOption. It then stacks a
 * decrypting stream and an inflater onto the buffered input as the option bits say, and the read
 * methods only delegate to that stack. isProtected builds one of these just to read the option
 * byte.
 */
package com.ixnodor.transform.io;

import com.ixnodor.transform.util.ArrayUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

/**
 * Reads a stream written by {@link EncOutputStream}: the magic bytes, version and option byte,
 * the optional header, then the data, decrypted and inflated as the option byte says. A stream
 * that does not start with the magic bytes is read as it stands.
 */
public class EncInputStream extends InputStream {

    private final InputStream in;
    private int streamOption;

    public EncInputStream(String fileName) throws IOException {
        // Uses the default system password and no user password, so a protected file makes the
        // constructor throw.
        this(fileName, Enc.DEFAULT_PASSWORD, null);
    }

    public EncInputStream(String fileName, char[] systemPassword, char[] userPassword) throws IOException {
        this(openFile(fileName), systemPassword, userPassword);
    }

    /**
     * @param userPassword
     *            the password the stream was written with, if it was written with one; a
     *            stream written with a user password cannot be read without it.
     */
    public EncInputStream(InputStream directIn, char[] systemPassword, char[] userPassword) throws IOException {
        // mark and reset are needed to step back over a missing header, so an input without them
        // is buffered first.
        InputStream bufferedIn = directIn.markSupported() ? directIn : new BufferedInputStream(directIn);
        if (!readStreamHeader(bufferedIn)) {
            in = bufferedIn;
            // Without the header the data is neither decrypted nor inflated, and streamOption
            // stays 0.
            return;
        }
        if ((streamOption & Enc.STREAM_OPTION_USER_PASSWORD) == 0) {
            // A password given for a stream that has none is dropped, so it does not go into the
            // password built below.
            userPassword = null;
        } else if (userPassword == null) {
            // The input is closed before throwing, because the caller gets no object through which
            // to close it.
            bufferedIn.close();
            throw new IOException("The stream is protected by a password");
        }
        // The cipher password is built from both arrays by ArrayUtils.add.
        char[] password = (char[]) ArrayUtils.add(systemPassword, userPassword);
        InputStream is = bufferedIn;
        if ((streamOption & Enc.STREAM_OPTION_ENCRYPTED) != 0) {
            is = decryptInputStream(is, password);
        }
        // Inflation is stacked over decryption, so bytes are decrypted first and then inflated;
        // the reverse order would feed encrypted bytes to the inflater.
        if ((streamOption & Enc.STREAM_OPTION_ZIPPED) != 0) {
            is = new InflaterInputStream(is);
        }
        in = is;
    }

    private static InputStream openFile(String fileName) throws IOException {
        SafeFile.doFileCheck(fileName);
        return new BufferedInputStream(new FileInputStream(fileName));
    }

    public static InputStream decryptInputStream(InputStream is, char[] password) throws IOException {
        try {
            // Any GeneralSecurityException from building the cipher is rethrown as an IOException
            // that carries its message.
            Cipher pbeCipher = Enc.createCipher(Cipher.DECRYPT_MODE, password);
            return new CipherInputStream(is, pbeCipher);
        } catch (GeneralSecurityException e) {
            throw new IOException("Error creating input stream " + e.getMessage());
        }
    }

    /**
     * Reads the magic bytes, version, option and header. Returns false, with the stream reset to
     * its start, when the magic bytes or version are not there.
     */
    private boolean readStreamHeader(InputStream directIn) throws IOException {
        // The read limit of 8 covers the five bytes that reset may have to step back over.
        directIn.mark(8);
        if (directIn.read() != Enc.STREAM_MAGIC1 || directIn.read() != Enc.STREAM_MAGIC2
                || directIn.read() != Enc.STREAM_MAGIC3 || directIn.read() != Enc.STREAM_MAGIC4
                || directIn.read() != Enc.STREAM_VERSION) {
            directIn.reset();
            return false;
        }
        // Once the magic bytes and version match there is no reset, and an end of stream here
        // fails the constructor.
        streamOption = directIn.read();
        if (streamOption == -1) {
            throw new IOException("Stream header is truncated");
        }
        if ((streamOption & Enc.STREAM_OPTION_HEADER) != 0) {
            // The header is an int length followed by that many bytes; readInt and readFully throw
            // EOFException when the stream ends early.
            DataInputStream dataInputStream = new DataInputStream(directIn);
            // The header is not part of the data.
            dataInputStream.readFully(new byte[dataInputStream.readInt()]);
        }
        return true;
    }

    /**
     * Whether the file was written with a user password. A file that cannot be read counts as not
     * protected.
     */
    public static boolean isProtected(String pathName) {
        try {
            InputStream directIn = openFile(pathName);
            try {
                // A non-null user password keeps the constructor from throwing on a protected
                // file, so the option bit can still be read.
                EncInputStream encIn = new EncInputStream(directIn, Enc.DEFAULT_PASSWORD, new char[0]);
                return (encIn.streamOption & Enc.STREAM_OPTION_USER_PASSWORD) != 0;
            } finally {
                // Closing the file input closes the stream that the EncInputStream reads from.
                directIn.close();
            }
        } catch (IOException e) {
            // Any IOException, whether from the file check, the header or the cipher, gives false.
            return false;
        }
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public int available() throws IOException {
        return in.available();
    }

    public void close() throws IOException {
        in.close();
    }
}
