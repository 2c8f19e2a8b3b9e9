/*
 * Adds three contact properties, name, URL and mail, to what AbstractRestApplication holds; they
 * are stored as given and start null.
 */
package com.ixnodor.transform.runtime.rest.server;

import com.ixnodor.transform.runtime.rest.AbstractRestApplication;

/**
 * The application served by the REST server, with the contact details that the API documents
 * (Swagger, RAML) publish.
 */
public class RestServerApplication extends AbstractRestApplication {

    /**
     * Each contact value is optional; nothing here checks the URL or mail format.
     */
    private String contactName;
    private String contactURL;
    private String contactMail;

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactURL() {
        return contactURL;
    }

    public void setContactURL(String contactURL) {
        this.contactURL = contactURL;
    }

    public String getContactMail() {
        return contactMail;
    }

    public void setContactMail(String contactMail) {
        this.contactMail = contactMail;
    }
}
