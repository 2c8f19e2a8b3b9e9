/*
 * Groups the SSL settings for one connection: extra name/value properties kept in insertion order,
 * an identity store and a trust store. All three start non-null. An owner of the type parameter
 * can also be attached. SSLConnectionInfoXML replaces the three parts on read and serializes them
 * on write.
 */
package com.ixnodor.transform.util.ssl;

import java.util.LinkedHashMap;
import java.util.Map;

public class SSLConnectionInfo<T> {
    private Map<String, String> additionalProperties = new LinkedHashMap<String, String>();
    private IdentitystoreInfo identitystoreInfo = new IdentitystoreInfo();
    private TruststoreInfo truststoreInfo = new TruststoreInfo();
    
    /**
     * Neither read nor written by SSLConnectionInfoXML.
     */
    private T parent;

    public Map<String, String> getAdditionalProperties() {
        return additionalProperties;
    }

    public void setAdditionalProperties(Map<String, String> additionalProperties) {
        this.additionalProperties = additionalProperties;
    }

    public IdentitystoreInfo getIdentitystoreInfo() {
        return identitystoreInfo;
    }

    public void setIdentitystoreInfo(IdentitystoreInfo identitystoreInfo) {
        this.identitystoreInfo = identitystoreInfo;
    }

    public TruststoreInfo getTruststoreInfo() {
        return truststoreInfo;
    }

    public void setTruststoreInfo(TruststoreInfo truststoreInfo) {
        this.truststoreInfo = truststoreInfo;
    }

    public T getParent() {
        return parent;
    }

    public void setParent(T parent) {
        this.parent = parent;
    }
}
