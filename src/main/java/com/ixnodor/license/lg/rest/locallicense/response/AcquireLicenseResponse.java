/*
 * JAXB-bound body of the /license/acquire reply; the connector keeps all four values after a
 * successful acquire.
 */
package com.ixnodor.license.lg.rest.locallicense.response;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The XML must use this root element name; default JAXB access binds the fields through the getter
 * and setter pairs.
 */
@XmlRootElement(name = "AcquireLicenseResponse")
public class AcquireLicenseResponse {

    private String sessionToken;
    private String validTill;
    private String licenseType;
    /**
     * A primitive, so it reads false when the element is absent.
     */
    private boolean expired;

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }
}
