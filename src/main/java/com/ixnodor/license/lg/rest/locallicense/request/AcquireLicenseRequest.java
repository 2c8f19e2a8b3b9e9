/*
 * A plain mutable bean: each value has a getter and a setter, and nothing is validated or
 * defaulted beyond Java's own field defaults.
 */
package com.ixnodor.license.lg.rest.locallicense.request;

/**
 * The request for a licence from the local licence manager.
 */
public class AcquireLicenseRequest {

    /**
     * A primitive, so an id that was never set reads as 0 rather than null.
     */
    private int productId;
    private String productVersion;
    private String clientId;
    private String applicationName;
    /**
     * Stored as given; the bean neither checks nor transforms it.
     */
    private String localLicenseKey;
    /**
     * Boolean objects rather than boolean, so these two flags can stay null, which is distinct
     * from an explicit false.
     */
    private Boolean headless;
    private Boolean keepAlive;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getLocalLicenseKey() {
        return localLicenseKey;
    }

    public void setLocalLicenseKey(String localLicenseKey) {
        this.localLicenseKey = localLicenseKey;
    }

    public Boolean getHeadless() {
        return headless;
    }

    public void setHeadless(Boolean headless) {
        this.headless = headless;
    }

    public Boolean getKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(Boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}
