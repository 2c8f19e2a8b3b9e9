/*
 * Mutable holder for an identity keystore's file path, type, secrets and key alias.
 * SSLConnectionInfoXML fills it when reading and reads it back when writing. Type defaults to
 * PKCS12 and the other fields start null. Secrets are char arrays kept and returned by reference.
 */
package com.ixnodor.transform.util.ssl;

public class IdentitystoreInfo {
    /**
     * Shared instance with all defaults. Its setters are public, so a change made through them is
     * seen by every user of the instance.
     */
    public static final IdentitystoreInfo EMPTY_IDENTITYSTORE = new IdentitystoreInfo();

    private String keystoreFilePath;
    private String keystoreType = "PKCS12";
    private char[] keystoreSecret;
    private char[] keySecret;
    private String keyAlias;

    public String getKeystoreFilePath() {
        return keystoreFilePath;
    }

    public void setKeystoreFilePath(String keystoreFilePath) {
        this.keystoreFilePath = keystoreFilePath;
    }

    public String getKeystoreType() {
        return keystoreType;
    }

    public void setKeystoreType(String keystoreType) {
        this.keystoreType = keystoreType;
    }

    public char[] getKeystoreSecret() {
        return keystoreSecret;
    }

    public void setKeystoreSecret(char[] keystoreSecret) {
        this.keystoreSecret = keystoreSecret;
    }

    public char[] getKeySecret() {
        return keySecret;
    }

    public void setKeySecret(char[] keySecret) {
        this.keySecret = keySecret;
    }

    public String getKeyAlias() {
        return keyAlias;
    }

    public void setKeyAlias(String keyAlias) {
        this.keyAlias = keyAlias;
    }
}
