/*
 * Pairs the feature string and expiry date read from a supplementary permission file; a null date
 * means the file carried no expiry.
 */
package com.ixnodor.transform.design.app;

import java.util.Date;

public class LicenseData {

    String additionalData;
    Date validTill;

    LicenseData( String additionalData, Date validTill) {
        this.additionalData = additionalData;
        this.validTill = validTill;
    }

    public String getAdditionalData() {
        return additionalData;
    }

    public Date getValidTill() {
        return validTill;
    }

}
