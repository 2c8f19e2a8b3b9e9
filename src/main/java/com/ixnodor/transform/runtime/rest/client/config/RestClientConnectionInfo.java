/*
 * Reads REST client connection settings (pool sizes, timeouts, keystore and truststore, SSL JNDI
 * name, on-demand start) from a "restclient" XML element and from service definitions, and answers
 * lookups by client name. The outer class hands every call to one HttpsConnectionInfo, which holds
 * global values plus a map from client name to HttpsNodeConnectionInfo. read fills the globals and
 * the per-client entries from XML. loadConnectionConfiguration then adds entries from service
 * definitions, but only for names not yet mapped and only when no global setting was read, so read
 * should run first. A lookup returns the client's value when it has an entry, otherwise the global
 * one.
 */
package com.ixnodor.transform.runtime.rest.client.config;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.rest.client.RestClientServiceDefs;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.ssl.IdentitystoreInfo;
import com.ixnodor.transform.util.ssl.SSLConnectionInfo;
import com.ixnodor.transform.util.ssl.TruststoreInfo;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RestClientConnectionInfo {

    /**
     * Shared by all instances; used here only to warn when two node elements configure the same
     * client name.
     */
    protected static Log log = LogFactory.getRuntimeLog("RESTClient");

    /**
     * Element and attribute names below are matched exactly against the XML; the same keys also
     * select values in the getProperty switches and in the service definitions' additional
     * properties.
     */
    public static final String TAG_RESTCLIENT = "restclient";
    public static final String TAG_NODE = "node";

    public static final String PROP_NAME = "name";

    public static final String PROP_MAX_CONN = "maxconnection";
    public static final String PROP_MAX_CONN_PER_HOST = "maxconnectionperhost";
    public static final String PROP_HTTPS_TRUSTALLCERTIFICATES = "trustallcertificates";
    public static final String TAG_HTTPS_KEYSTORE = "keystore";
    public static final String TAG_HTTPS_TRUSTSTORE = "truststore";
    public static final String PROP_HTTPS_KEYSTORE_FILE = "file";
    public static final String PROP_HTTPS_KEYSTORE_TYPE = "type";
    public static final String PROP_HTTPS_KEYSTORE_SECRET = "keystorepassword";
    public static final String PROP_HTTPS_KEY_SECRET = "password";
    public static final String PROP_HTTPS_KEY_ALIAS = "keyalias";
    public static final String PROP_SSL_JNDINAME = "ssljndiname";
    public static final String PROP_TIMEOUT_CONNECTION = "connecttimeout";
    public static final String PROP_TIMEOUT_SOCKET = "readtimeout";
    public static final String PROP_TIMEOUT_CONNECTION_MANAGER = "connectionpooltimeout";
    public static final String PROP_INITIALIZE_ON_DEMAND = "initondemand";

    /**
     * Holds all parsed state; the outer class adds nothing of its own.
     */
    private HttpsConnectionInfo httpsConnectionInfo = new HttpsConnectionInfo();

    /**
     * Call after read so that clients configured in XML keep their XML entry; if this ran first,
     * read would replace those entries and log a duplicate warning for each.
     */
    public void loadConnectionConfiguration(Collection<RestClientServiceDefs> clientServiceDefs) {
        httpsConnectionInfo.loadConnectionConfiguration(clientServiceDefs);
    }

    /**
     * Takes the parent element and looks for its single "restclient" child; if there is none, the
     * inner read gets null and nothing changes.
     */
    public void read(Element elem) {
        httpsConnectionInfo.read(getRestClientConfiguration(elem));
    }

    private Element getRestClientConfiguration(Element elem) {
        return XMLUtils.getSingleChildElement(elem, TAG_RESTCLIENT);
    }

    /**
     * T is not checked, so a caller assigning the result to the wrong type gets a
     * ClassCastException at the assignment, e.g. getHttpsConnectionProperty("svc",
     * "maxconnection") yields an Integer. Unknown property names return null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getHttpsConnectionProperty(String nodeName, String propName) {
        return (T) httpsConnectionInfo.getProperty(nodeName, propName);
    }

    /**
     * Names come only from entries created by read or loadConnectionConfiguration; clients served
     * by the global fallback are not listed.
     */
    public Set<String> getHttpsNodeNames() {
        return httpsConnectionInfo.getNodeNames();
    }

    /**
     * For an absent attribute DOM getAttribute gives an empty string, which every caller treats as
     * "not set" through isNotEmpty or null checks. Non-empty values are passed through
     * external-property replacement before parsing.
     */
    public static String getProcessedAttrValue(Element elem, String key) {
        String value = elem.getAttribute(key);
        return StringUtils.replaceExternalPropertiesInString(value);
    }

    /**
     * Non-static inner class, so it can reach the outer static helpers and log; its defaults (1000
     * connections, 100 per host, timeouts 0) apply until read finds the matching attributes.
     */
    class HttpsConnectionInfo {

        private Integer maxConn = 1000;
        private Integer maxConnPerHost = 100;
        private Boolean trustAllCertificates = false;
        private IdentitystoreInfo identitystoreInfo = null;
        private TruststoreInfo truststoreInfo = null;
        private Integer connectionPoolTimeout = 0;
        private Integer connectionTimeout = 0;
        private Integer socketTimeout = 0;
        private String sslJndiName;
        /**
         * Keyed by trimmed client name; a HashMap, so iteration order of names is unspecified.
         */
        private Map<String, HttpsNodeConnectionInfo> httpsNodesInfo = new HashMap<>();
        /**
         * Set by any recognised attribute or keystore/truststore child on the restclient element,
         * but not by node children; once true, service definitions add no entries at all.
         */
        private boolean globalOverrideExist = false;
        private Boolean initOnDemand = false;

        private HttpsConnectionInfo() {
        }

        private HttpsConnectionInfo(Element elem) {
            this();
            read(elem);
        }

        /**
         * Each definition is skipped when its name is already mapped, when a global setting
         * exists, or when check finds nothing configured on it, so such clients fall back to the
         * global values.
         */
        public void loadConnectionConfiguration(Collection<RestClientServiceDefs> clientServiceDefs) {

            for (RestClientServiceDefs clientServiceDef : clientServiceDefs) {
                String name = clientServiceDef.getName();
                HttpsNodeConnectionInfo configuredConnectionInfo = httpsNodesInfo.get(name);
                if (configuredConnectionInfo == null) {

                    SSLConnectionInfo<RestClientServiceDefs> connectionInfo = clientServiceDef.getConnectionInfo();
                    if (!globalOverrideExist && check(connectionInfo)) {
                        httpsNodesInfo.put(name, loadConnectionConfiguration(clientServiceDef));
                    }
                }
            }

        }

        /**
         * Counts a definition as configured when it has at least one additional property or a
         * non-empty keystore path on either its truststore or identity store.
         */
        private boolean check(SSLConnectionInfo<RestClientServiceDefs> connectionInfo) {
            Map<String, String> additionalProperties = connectionInfo.getAdditionalProperties();
            TruststoreInfo truststoreInfo = connectionInfo.getTruststoreInfo();
            IdentitystoreInfo identitystoreInfo = connectionInfo.getIdentitystoreInfo();
            return additionalProperties.size() > 0 || StringUtils.isNotEmpty(truststoreInfo.getKeystoreFilePath())
                    || StringUtils.isNotEmpty(identitystoreInfo.getKeystoreFilePath());
        }

        private HttpsNodeConnectionInfo loadConnectionConfiguration(RestClientServiceDefs clientServiceDef) {
            return new HttpsNodeConnectionInfo(clientServiceDef.getConnectionInfo());
        }

        /**
         * A null element leaves every default in place. Each numeric attribute is parsed with
         * Integer.valueOf, so a non-numeric value throws NumberFormatException and stops reading
         * the remaining settings.
         */
        public void read(Element restClientElm) {
            if (restClientElm != null) {
                {
                    String maxConn = getProcessedAttrValue(restClientElm, PROP_MAX_CONN);
                    if (StringUtils.isNotEmpty(maxConn)) {
                        this.maxConn = Integer.valueOf(maxConn);
                        globalOverrideExist = true;
                    }
                }
                {
                    String maxConnPerHost = getProcessedAttrValue(restClientElm, PROP_MAX_CONN_PER_HOST);
                    if (StringUtils.isNotEmpty(maxConnPerHost)) {
                        this.maxConnPerHost = Integer.valueOf(maxConnPerHost);
                        globalOverrideExist = true;
                    }
                }
                {
                    Element keyStoreElm = XMLUtils.getSingleChildElement(restClientElm, TAG_HTTPS_KEYSTORE);
                    if ((keyStoreElm) != null) {
                        // A fresh IdentitystoreInfo is filled and kept as the global identity
                        // store; the reader returns the same object it was given.
                        identitystoreInfo = IdentitystoreReader.read(new IdentitystoreInfo(), keyStoreElm);
                        globalOverrideExist = true;
                    }
                }
                {
                    Element trustStoreElm = XMLUtils.getSingleChildElement(restClientElm, TAG_HTTPS_TRUSTSTORE);
                    if ((trustStoreElm) != null) {
                        truststoreInfo = TruststoreReader.read(new TruststoreInfo(), trustStoreElm);
                        globalOverrideExist = true;
                    }
                }
                {
                    // Boolean.valueOf yields true only for "true" in any letter case; any other
                    // non-empty text sets false, yet still counts as a global override.
                    String trustAllCert = getProcessedAttrValue(restClientElm, PROP_HTTPS_TRUSTALLCERTIFICATES);
                    if (StringUtils.isNotEmpty(trustAllCert)) {
                        // the attribute may be given without a truststore element
                        if (truststoreInfo == null) {
                            truststoreInfo = new TruststoreInfo();
                        }
                        truststoreInfo.setTrustAllCertificates(Boolean.valueOf(trustAllCert));
                        globalOverrideExist = true;
                    }
                }
                {
                    // Pool, connect and read timeouts default to 0 when their attributes are
                    // missing or empty.
                    String connectionPoolTimeout = getProcessedAttrValue(restClientElm, PROP_TIMEOUT_CONNECTION_MANAGER);
                    if (StringUtils.isNotEmpty(connectionPoolTimeout)) {
                        this.connectionPoolTimeout = Integer.valueOf(connectionPoolTimeout);
                        globalOverrideExist = true;
                    }
                }
                {
                    String connectionTimeout = getProcessedAttrValue(restClientElm, PROP_TIMEOUT_CONNECTION);
                    if (StringUtils.isNotEmpty(connectionTimeout)) {
                        this.connectionTimeout = Integer.valueOf(connectionTimeout);
                        globalOverrideExist = true;
                    }
                }
                {
                    String socketTimeout = getProcessedAttrValue(restClientElm, PROP_TIMEOUT_SOCKET);
                    if (StringUtils.isNotEmpty(socketTimeout)) {
                        this.socketTimeout = Integer.valueOf(socketTimeout);
                        globalOverrideExist = true;
                    }
                }
                {
                    String sslJndiName = getProcessedAttrValue(restClientElm, PROP_SSL_JNDINAME);
                    if (StringUtils.isNotEmpty(sslJndiName)) {
                        this.sslJndiName = sslJndiName;
                        globalOverrideExist = true;
                    }
                }
                {
                    String initOnDemandStr = getProcessedAttrValue(restClientElm, PROP_INITIALIZE_ON_DEMAND);
                    if (StringUtils.isNotEmpty(initOnDemandStr)) {
                        initOnDemand = Boolean.valueOf(initOnDemandStr);
                        globalOverrideExist = true;
                    }
                }

                // Node elements are read after the globals because each node constructor starts
                // from the global values set above.
                NodeList childNodes = XMLUtils.getChildElementsByTagName(restClientElm, TAG_NODE);
                for (int i = 0; i < childNodes.getLength(); i++) {
                    Element childNode = (Element) childNodes.item(i);
                    String name = childNode.getAttribute(PROP_NAME);
                    // One node element may list several clients, e.g. name="a, b" creates two
                    // separate entries "a" and "b" parsed from the same element.
                    String names[] = StringUtils.split(name, ",");
                    for (int j = 0; j < names.length; j++) {
                        String clientName = StringUtils.trim(names[j]);
                        HttpsNodeConnectionInfo info = new HttpsNodeConnectionInfo(clientName, this, childNode);
                        // A later node with the same name replaces the earlier entry; the earlier
                        // one is dropped after the warning.
                        HttpsNodeConnectionInfo old = httpsNodesInfo.put(clientName, info);
                        if (old != null) {
                            log.warn("Duplicate configuration found for REST Client '" + clientName + "'.");
                        }
                    }
                }

            }
        }

        /**
         * Returns the map's live key view, so entries added later show up in it and removing a
         * name from it removes that client's entry.
         */
        protected Set<String> getNodeNames() {
            return httpsNodesInfo.keySet();
        }

        /**
         * A client with an entry answers only from that entry; global values are used only for
         * names with no entry at all.
         */
        @SuppressWarnings("unchecked")
        protected <T> T getProperty(String nodeName, String propName) {
            HttpsNodeConnectionInfo httpsNodeConnectionInfo = httpsNodesInfo.get(nodeName);
            if (httpsNodeConnectionInfo != null) {
                return (T) httpsNodeConnectionInfo.getProperty(propName);
            }
            return (T) getProperty(propName);
        }

        /**
         * Unknown keys fall through to null, which callers cannot tell apart from a setting that
         * is null, such as an unset SSL JNDI name.
         */
        @SuppressWarnings("unchecked")
        private <T> T getProperty(String propName) {
            switch (propName) {
                case PROP_MAX_CONN:
                    return (T) maxConn;
                case PROP_MAX_CONN_PER_HOST:
                    return (T) maxConnPerHost;
                case PROP_HTTPS_TRUSTALLCERTIFICATES:
                    return (T) trustAllCertificates;
                case TAG_HTTPS_KEYSTORE:
                    return (T) identitystoreInfo;
                case TAG_HTTPS_TRUSTSTORE:
                    return (T) truststoreInfo;
                case PROP_TIMEOUT_CONNECTION_MANAGER:
                    return (T) connectionPoolTimeout;
                case PROP_TIMEOUT_CONNECTION:
                    return (T) connectionTimeout;
                case PROP_TIMEOUT_SOCKET:
                    return (T) socketTimeout;
                case PROP_SSL_JNDINAME:
                    return (T) sslJndiName;
                case PROP_INITIALIZE_ON_DEMAND:
                    return (T) initOnDemand;
                default:
                    return null;
            }
        }

    }

    /**
     * Per-client settings; built either from a service definition's SSL info or from a node
     * element layered over the global values.
     */
    class HttpsNodeConnectionInfo {

        /**
         * Package-visible and set only by the constructors that take a name; the constructor from
         * SSL info leaves it null.
         */
        String name;
        private Integer maxConn = 1000;
        private Integer maxConnPerHost = 100;
        private IdentitystoreInfo identitystoreInfo;
        private TruststoreInfo truststoreInfo;
        private Integer connectionPoolTimeout = 0;
        private Integer connectionTimeout = 0;
        private Integer socketTimeout = 0;
        private String sslJndiName;
        private Boolean initOnDemand = false;

        /**
         * Stores are taken from the SSL info object, so setting the trust-all flag below changes
         * the truststore held by that SSL info.
         */
        public HttpsNodeConnectionInfo(SSLConnectionInfo sslConnectionInfo) {
            this.truststoreInfo = sslConnectionInfo.getTruststoreInfo();
            this.identitystoreInfo = sslConnectionInfo.getIdentitystoreInfo();

            Map<String, String> additionalProperties = sslConnectionInfo.getAdditionalProperties();

            {
                // Only a missing key keeps the default here; an empty string reaches
                // Integer.parseInt and throws NumberFormatException, unlike the timeout keys
                // below, which skip empty values.
                String maxConn = additionalProperties.get(PROP_MAX_CONN);
                if (maxConn != null) {
                    this.maxConn = Integer.parseInt(maxConn);
                }
            }
            {
                String maxConnPerHost = additionalProperties.get(PROP_MAX_CONN_PER_HOST);
                if (maxConnPerHost != null) {
                    this.maxConnPerHost = Integer.parseInt(maxConnPerHost);
                }
            }
            {
                String trustAllCert = additionalProperties.get(PROP_HTTPS_TRUSTALLCERTIFICATES);
                if (StringUtils.isNotEmpty(trustAllCert)) {
                    truststoreInfo.setTrustAllCertificates(Boolean.valueOf(trustAllCert));
                }
            }
            {
                String connectionPoolTimeout = additionalProperties.get(PROP_TIMEOUT_CONNECTION_MANAGER);
                if (connectionPoolTimeout != null) {
                    this.connectionPoolTimeout = Integer.parseInt(connectionPoolTimeout);
                }
            }
            {
                String connectionTimeout = additionalProperties.get(PROP_TIMEOUT_CONNECTION);
                if (StringUtils.isNotEmpty(connectionTimeout)) {
                    this.connectionTimeout = Integer.valueOf(connectionTimeout);
                }
            }
            {
                String socketTimeout = additionalProperties.get(PROP_TIMEOUT_SOCKET);
                if (StringUtils.isNotEmpty(socketTimeout)) {
                    this.socketTimeout = Integer.valueOf(socketTimeout);
                }
            }
            {
                String sslJndiName = additionalProperties.get(PROP_SSL_JNDINAME);
                if (StringUtils.isNotEmpty(sslJndiName)) {
                    this.sslJndiName = sslJndiName;
                }
            }
            {
                String initOnDemand = additionalProperties.get(PROP_INITIALIZE_ON_DEMAND);
                if (StringUtils.isNotEmpty(initOnDemand)) {
                    this.initOnDemand = Boolean.valueOf(initOnDemand);
                }
            }

        }

        /**
         * Starting point for XML nodes: copies the global pool sizes, identity store, timeouts and
         * SSL JNDI name before the element's own attributes override them.
         */
        public HttpsNodeConnectionInfo(String name, HttpsConnectionInfo httpsConnectionInfo) {
            this.name = name;
            this.maxConn = httpsConnectionInfo.maxConn;
            this.maxConnPerHost = httpsConnectionInfo.maxConnPerHost;
            this.identitystoreInfo = httpsConnectionInfo.identitystoreInfo;
            this.connectionPoolTimeout = httpsConnectionInfo.connectionPoolTimeout;
            this.connectionTimeout = httpsConnectionInfo.connectionTimeout;
            this.socketTimeout = httpsConnectionInfo.socketTimeout;
            this.sslJndiName = httpsConnectionInfo.sslJndiName;

        }

        /**
         * Any attribute left empty on the node element keeps the value copied from the globals,
         * e.g. a node giving only connecttimeout="5000" keeps the global pool sizes and read
         * timeout.
         */
        public HttpsNodeConnectionInfo(String name, HttpsConnectionInfo httpsConnectionInfo, Element elm) {
            this(name, httpsConnectionInfo);

            {
                String maxConn = getProcessedAttrValue(elm, PROP_MAX_CONN);
                if (StringUtils.isNotEmpty(maxConn)) {
                    this.maxConn = Integer.valueOf(maxConn);
                }
            }
            {
                String maxConnPerHost = getProcessedAttrValue(elm, PROP_MAX_CONN_PER_HOST);
                if (StringUtils.isNotEmpty(maxConnPerHost)) {
                    this.maxConnPerHost = Integer.valueOf(maxConnPerHost);
                }
            }
            {
                // A new identity store is created for every node, even without a keystore child,
                // so this lookup never yields null for the keystore key.
                Element keyStoreElm = XMLUtils.getSingleChildElement(elm, TAG_HTTPS_KEYSTORE);
                identitystoreInfo = new IdentitystoreInfo();
                if ((keyStoreElm) != null) {
                    IdentitystoreReader.read(identitystoreInfo, keyStoreElm);
                }
            }
            {
                // Likewise the truststore is always a new object, which the trust-all attribute
                // below can set even when no truststore child exists.
                Element trustStoreElm = XMLUtils.getSingleChildElement(elm, TAG_HTTPS_TRUSTSTORE);
                truststoreInfo = new TruststoreInfo();
                if ((trustStoreElm) != null) {
                    TruststoreReader.read(truststoreInfo, trustStoreElm);
                }
            }
            {
                // Stored on this node's truststore object, because the switch in getProperty has
                // no trust-all case and returns null for that key.
                String trustAllCert = getProcessedAttrValue(elm, PROP_HTTPS_TRUSTALLCERTIFICATES);
                if (StringUtils.isNotEmpty(trustAllCert)) {
                    truststoreInfo.setTrustAllCertificates(Boolean.valueOf(trustAllCert));
                }
            }
            {
                String connectionPoolTimeout = getProcessedAttrValue(elm, PROP_TIMEOUT_CONNECTION_MANAGER);
                if (StringUtils.isNotEmpty(connectionPoolTimeout)) {
                    this.connectionPoolTimeout = Integer.valueOf(connectionPoolTimeout);
                }
            }
            {
                String connectionTimeout = getProcessedAttrValue(elm, PROP_TIMEOUT_CONNECTION);
                if (StringUtils.isNotEmpty(connectionTimeout)) {
                    this.connectionTimeout = Integer.valueOf(connectionTimeout);
                }
            }
            {
                String socketTimeout = getProcessedAttrValue(elm, PROP_TIMEOUT_SOCKET);
                if (StringUtils.isNotEmpty(socketTimeout)) {
                    this.socketTimeout = Integer.valueOf(socketTimeout);
                }
            }
            {
                String sslJndiName = getProcessedAttrValue(elm, PROP_SSL_JNDINAME);
                if (StringUtils.isNotEmpty(sslJndiName)) {
                    this.sslJndiName = sslJndiName;
                }
            }
            {
                String initOnDemandStr = getProcessedAttrValue(elm, PROP_INITIALIZE_ON_DEMAND);
                if (StringUtils.isNotEmpty(initOnDemandStr)) {
                    initOnDemand = Boolean.valueOf(initOnDemandStr);
                }
            }
        }

        /**
         * Same key set as the global switch except the trust-all key, which falls to the default
         * and yields null.
         */
        @SuppressWarnings("unchecked")
        private <T> T getProperty(String propName) {
            switch (propName) {
                case PROP_MAX_CONN:
                    return (T) maxConn;
                case PROP_MAX_CONN_PER_HOST:
                    return (T) maxConnPerHost;
                case TAG_HTTPS_KEYSTORE:
                    return (T) identitystoreInfo;
                case TAG_HTTPS_TRUSTSTORE:
                    return (T) truststoreInfo;
                case PROP_TIMEOUT_CONNECTION:
                    return (T) connectionTimeout;
                case PROP_TIMEOUT_SOCKET:
                    return (T) socketTimeout;
                case PROP_TIMEOUT_CONNECTION_MANAGER:
                    return (T) connectionPoolTimeout;
                case PROP_SSL_JNDINAME:
                    return (T) sslJndiName;
                case PROP_INITIALIZE_ON_DEMAND:
                    return (T) initOnDemand;
                default:
                    return null;
            }
        }

    }

    /**
     * Copies file, type and password attributes onto the given truststore, leaving fields
     * unchanged when their attribute is empty, and returns the same object so callers may chain or
     * ignore the result.
     */
    private static class TruststoreReader {

        public static TruststoreInfo read(TruststoreInfo truststoreInfo, Element truststoreElm) {

            {
                String truststoreFile = getProcessedAttrValue(truststoreElm, PROP_HTTPS_KEYSTORE_FILE);
                if (StringUtils.isNotEmpty(truststoreFile)) {
                    truststoreInfo.setKeystoreFilePath(truststoreFile);
                }
            }

            {
                String truststoreType = getProcessedAttrValue(truststoreElm, PROP_HTTPS_KEYSTORE_TYPE);
                if (StringUtils.isNotEmpty(truststoreType)) {
                    truststoreInfo.setKeystoreType(truststoreType);
                }
            }
            {
                // The "password" attribute is stored as the truststore's keystore secret,
                // converted to a char array.
                String keySecret = getProcessedAttrValue(truststoreElm, PROP_HTTPS_KEY_SECRET);
                if (StringUtils.isNotEmpty(keySecret)) {
                    truststoreInfo.setKeystoreSecret(keySecret.toCharArray());
                }
            }

            return truststoreInfo;
        }

    }

    /**
     * Same pattern as the truststore reader but with separate attributes for the key alias, the
     * key password and the keystore password.
     */
    private static class IdentitystoreReader {

        public static IdentitystoreInfo read(IdentitystoreInfo identitystoreInfo, Element shipperAuthElm) {

            {
                String keyStorefile = getProcessedAttrValue(shipperAuthElm, PROP_HTTPS_KEYSTORE_FILE);
                if (StringUtils.isNotEmpty(keyStorefile)) {
                    identitystoreInfo.setKeystoreFilePath(keyStorefile);
                }
            }

            {
                String keyStoreType = getProcessedAttrValue(shipperAuthElm, PROP_HTTPS_KEYSTORE_TYPE);
                if (StringUtils.isNotEmpty(keyStoreType)) {
                    identitystoreInfo.setKeystoreType(keyStoreType);
                }
            }
            {
                // "password" sets the key secret, while "keystorepassword" below sets the keystore
                // secret, so one may be given without the other.
                String keySecret = getProcessedAttrValue(shipperAuthElm, PROP_HTTPS_KEY_SECRET);
                if (StringUtils.isNotEmpty(keySecret)) {
                    identitystoreInfo.setKeySecret(keySecret.toCharArray());
                }
            }
            {
                String keyStoreSecret = getProcessedAttrValue(shipperAuthElm, PROP_HTTPS_KEYSTORE_SECRET);
                if (StringUtils.isNotEmpty(keyStoreSecret)) {
                    identitystoreInfo.setKeystoreSecret(keyStoreSecret.toCharArray());
                }
            }

            {
                // An empty alias leaves any alias already on the object unchanged.
                String keyAlias = getProcessedAttrValue(shipperAuthElm, PROP_HTTPS_KEY_ALIAS);
                if (StringUtils.isNotEmpty(keyAlias)) {
                    identitystoreInfo.setKeyAlias(keyAlias);
                }
            }

            return identitystoreInfo;
        }

    }
}
