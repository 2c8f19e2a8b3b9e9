/*
 * Mutable holder for a trust store's file path, type, secret and trust-all flag, used by
 * SSLConnectionInfoXML on read and write. Type defaults to PKCS12 and the flag to false. When the
 * flag is true, writing keeps only the flag.
 */
package com.ixnodor.transform.util.ssl;

public class TruststoreInfo {
    /**
     * Shared default instance. Its setters are public, so any change made through them is seen by
     * every user of it.
     */
    public static final TruststoreInfo EMPTY_TRUSTSTORE = new TruststoreInfo();

    private String keystoreFilePath;
    private String keystoreType = "PKCS12";
    private char[] keystoreSecret;
    private boolean trustAllCertificates=false;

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

    public boolean isTrustAllCertificates() {
        return trustAllCertificates;
    }

    public void setTrustAllCertificates(boolean trustAllCertificates) {
        this.trustAllCertificates = trustAllCertificates;
    }
}
