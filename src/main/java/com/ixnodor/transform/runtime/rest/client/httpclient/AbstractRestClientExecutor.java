/*
 * Builds and caches HTTP clients of the subclass's type T: one shared client configured with a
 * null node name, plus one client per named HTTPS node. Subclasses supply execute and the actual
 * client construction through getHttpClient. The constructor builds the shared client and eagerly
 * builds every node whose "initondemand" flag is false. Other nodes are built lazily by
 * getHttpsClient(String) under a lock and kept in a concurrent map. getHttpsClient(String,
 * TransformContext) chooses between a one-off client built from per-call context properties and
 * the cached node client, falling back to the shared client. Every path goes through
 * initSSLContext, which either looks up an SSLContext by JNDI name or assembles one from
 * truststore and keystore files, and then passes it to getHttpClient with a hostname verifier.
 */
package com.ixnodor.transform.runtime.rest.client.httpclient;

import com.ixnodor.transform.io.FilenameUtils;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.rest.client.RestClientApploader;
import com.ixnodor.transform.runtime.rest.client.RestClientException;
import com.ixnodor.transform.runtime.rest.client.RestResponse;
import com.ixnodor.transform.runtime.rest.client.config.RestClientConnectionInfo;
import com.ixnodor.transform.runtime.rest.client.httpclient.ssl.AliasSelectionStrategy;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.ssl.IdentitystoreInfo;
import com.ixnodor.transform.util.ssl.TruststoreInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.pool.ConnPoolControl;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.ssl.TrustStrategy;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.errors.ValidationException;

/**
 * Abstract base whose instances own their client cache, so each executor instance builds its own
 * shared and per-node clients.
 */
public abstract class AbstractRestClientExecutor<T> {

    protected static Log log = LogFactory.getRuntimeLog("RESTClient");
    /**
     * Lower-case extensions that the truststore and keystore file names must carry, checked
     * through the ESAPI file name validator before anything is loaded.
     */
    private final static List<String> ALLOWED_KEYSTORE_EXTS = Arrays.asList(".p12", ".pfx", ".jks");

    private RestClientApploader apploader = RestClientApploader.getInstance();
    /**
     * Field initializers run before the constructor body, so connectionInfo is already set when
     * initHttpsClient reads node names and properties from it.
     */
    private RestClientConnectionInfo connectionInfo = apploader.getConnectionInfo();

    /**
     * Stays null if building the shared client failed, because initHttpsClient only logs that
     * error.
     */
    private T httpCommonClient;
    /**
     * Keyed by node name; concurrent so the unsynchronized first lookup in getHttpsClient(String)
     * can run alongside a put made under the lock.
     */
    private Map<String, T> httpsClients = new ConcurrentHashMap<String, T>();

    public AbstractRestClientExecutor() {
        initHttpsClient();
    }

    public T getHttpCommonClient() {
        return httpCommonClient;
    }

    /**
     * Double-checked lookup: the lock is taken only on a cache miss, and the map is read again
     * inside it so that two threads asking for the same uncached node build only one client. If
     * building throws, nothing is stored and the next call tries again.
     */
    public T getHttpsClient(String nodeName) throws RestClientException {
        T httpClient = httpsClients.get(nodeName);
        if (httpClient == null) {
            /* A new client is being instantiated. Synchronize */
            synchronized (this) {
                T httpClient1 = httpsClients.get(nodeName);
                if (httpClient1 == null) {
                    T newHttpClient = initHttpCommonClient(nodeName);
                    httpsClients.put(nodeName, newHttpClient);
                    return newHttpClient;
                } else {
                    return httpClient1;
                }
            }
        }
        return httpClient;
    }

    public abstract RestResponse execute (HttpUriRequest httpUriRequest, RestClientImpl restClientImpl, LookupContext context, TransformContext cxt) throws TransformException;

    /**
     * Any of the SSL context properties, or a trust-all property that is present at all, selects a
     * freshly built client that is not cached. Otherwise the cached client for the node is used,
     * and the shared client is the last fallback.
     */
    protected T getHttpsClient(String clientNodeName, TransformContext cxt) throws IOException, TransformException {

        String isTrustAllStr = (String) cxt.getProperty("restclient.trustallcertificates");
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
        // other value means false.
        Boolean isTrustAll = Boolean.parseBoolean(isTrustAllStr);
        log.debug("IsTrustAllCertificates : " + isTrustAll);

        T httpsClient = null;

        String keystoreFile = (String) cxt.getProperty("restclient.ssl.certificate");
        String truststoreFile = (String) cxt.getProperty("restclient.ssl.truststorecertificate");
        String sslContextJndiName = (String) cxt.getProperty("restclient.ssl.jndiname");

        // The test is on isTrustAllStr being present, so even the value "false" takes the
        // customized branch.
        if (StringUtils.isNotEmpty(keystoreFile) || StringUtils.isNotEmpty(sslContextJndiName) || StringUtils
                .isNotEmpty(truststoreFile) || isTrustAllStr != null) {
            String keystoreSecret = (String) cxt.getProperty("restclient.ssl.keystorepassword");
            // Empty or missing passwords become null, which later lets loadKeyMaterial fall back
            // from the keystore password to the key password.
            char[] keystoreSecretChar = StringUtils.isNotEmpty(keystoreSecret) ? keystoreSecret.toCharArray() : null;
            String keySecret = (String) cxt.getProperty("restclient.ssl.password");
            char[] keySecretChar = StringUtils.isNotEmpty(keySecret) ? keySecret.toCharArray() : null;
            String keyAlias = (String) cxt.getProperty("restclient.ssl.keyalias");
            String keystoreType = (String) cxt.getProperty("restclient.ssl.type");
            String truststoreType = (String) cxt.getProperty("restclient.ssl.truststoretype");

            String truststoreSecret = (String) cxt.getProperty("restclient.ssl.truststorepassword");
            char[] truststoreSecretChar = StringUtils.isNotEmpty(truststoreSecret) ? truststoreSecret.toCharArray() :
                    null;

            httpsClient = getCustomizedHttpsClient(clientNodeName, sslContextJndiName, keystoreFile, keystoreType,
                    keystoreSecretChar, keySecretChar, keyAlias, truststoreFile, truststoreType, truststoreSecretChar,
                    isTrustAll);
        } else {
            httpsClient = getHttpsClient(clientNodeName);
        }

        // Covers a subclass getHttpClient that returns null.
        if (httpsClient == null) {
            httpsClient = getHttpCommonClient();
        }

        return httpsClient;
    }

    private void initHttpsClient() {
        // Initializing http Client.
        try {
            // A null node name makes connectionInfo return the global settings. A failure is
            // logged and leaves httpCommonClient null.
            httpCommonClient = initHttpCommonClient(null);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        // Initialize https Client if initOnDemand is false.
        Set<String> nodeNameSet = connectionInfo.getHttpsNodeNames();
        Iterator<String> iterator = nodeNameSet.iterator();
        while (iterator.hasNext()) {
            String nodeName = iterator.next();
            // A node whose build fails here is missing from the map, so getHttpsClient(String)
            // will try to build it again on first request.
            boolean initOnDemand = (Boolean) connectionInfo.getHttpsConnectionProperty(nodeName, "initondemand");
            if (!initOnDemand) {
                try {
                    httpsClients.put(nodeName, initHttpCommonClient(nodeName));
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Reads the node's JNDI name, identity store and truststore settings; with a null node these
     * are the global ones.
     */
    private T initHttpCommonClient(String nodeName) throws RestClientException {
        String sslJndiName = (String) connectionInfo.getHttpsConnectionProperty(nodeName, "ssljndiname");
        IdentitystoreInfo identitystoreInfo = (IdentitystoreInfo) connectionInfo.getHttpsConnectionProperty(nodeName,
                "keystore");
        TruststoreInfo trustStoreInfo = (TruststoreInfo) connectionInfo.getHttpsConnectionProperty(nodeName,
                "truststore");

        return initHttpClientWithKeyStore(nodeName, sslJndiName, identitystoreInfo, trustStoreInfo);
    }

    /**
     * Only positive limits are applied, so zero or a negative value leaves the pool's own default.
     * For example, maxconnection 50 and maxconnectionperhost 0 give setMaxTotal(50) and no
     * per-route change.
     */
    public void setConnectionManagerProps(ConnPoolControl connManager, String nodeName) {

        //Set Max Connection
        Integer maxConn = (Integer) connectionInfo.getHttpsConnectionProperty(nodeName, "maxconnection");
        Integer maxConnPerHost = (Integer) connectionInfo.getHttpsConnectionProperty(nodeName,
                "maxconnectionperhost");

        if (maxConn > 0) {
            log.debug("Setting property - Maximum connection to " + maxConn + " for " + (nodeName == null ?
                    "Global Client." : "Client - " + nodeName));
            connManager.setMaxTotal(maxConn);
        }

        if (maxConnPerHost > 0) {
            log.debug("Setting property - Maximum connection per host to " + maxConnPerHost + " for " + (nodeName == null ?
                    "Global Client." : "Client - " + nodeName));
            connManager.setDefaultMaxPerRoute(maxConnPerHost);
        }

    }

    /**
     * Each timeout is in milliseconds and is set only when positive. For example, connecttimeout
     * 5000 with readtimeout 0 sets the connect timeout and leaves the socket timeout at the
     * builder default.
     */
    public RequestConfig getRequestConfig(String nodeName) {

        RequestConfig.Builder configBuilder = RequestConfig.custom();
        RestClientConnectionInfo connectionInfo = this.connectionInfo;
        Integer connectionTimeout = (Integer) connectionInfo.getHttpsConnectionProperty(nodeName, "connecttimeout");
        Integer socketTimeout = (Integer) connectionInfo.getHttpsConnectionProperty(nodeName, "readtimeout");
        Integer connectionPoolTimeout = (Integer) connectionInfo.getHttpsConnectionProperty(nodeName,
                "connectionpooltimeout");

        //Set connection pool timeout
        if (connectionPoolTimeout > 0) {
            configBuilder.setConnectionRequestTimeout(connectionPoolTimeout);
            log.debug("Setting property - ConnectionPool Timeout to " + connectionPoolTimeout + " ms for " + (nodeName == null ?
                    "Global Client." : "Client - " + nodeName));
        }

        //Set connection timeout
        if (connectionTimeout > 0) {
            configBuilder.setConnectTimeout(connectionTimeout);
            log.debug("Setting property - Connection Timeout to " + connectionTimeout + " ms for " + (nodeName == null ?
                    "Global Client." : "Client - " + nodeName));
        }

        //Set socket timeout
        if (socketTimeout > 0) {
            configBuilder.setSocketTimeout(socketTimeout);
            log.debug("Setting property - Socket Timeout to " + socketTimeout + " ms for " + (nodeName == null ?
                    "Global Client." : "Client - " + nodeName));
        }

        return configBuilder.build();
    }

    /**
     * Subclass hook that turns the prepared SSLContext into a client; hostnameVerifier is null
     * unless all certificates are trusted.
     */
    protected abstract T getHttpClient(SSLContext sslContext, HostnameVerifier hostnameVerifier, String nodeName);


    private T initHttpClientWithKeyStore(String nodeName, String sslJndiName, IdentitystoreInfo identitystoreInfo,
                                         TruststoreInfo trustStoreInfo) throws RestClientException {
        // The EMPTY constants stand in for missing store settings so that the getters below can be
        // called without null checks.
        identitystoreInfo = (identitystoreInfo != null) ? identitystoreInfo : IdentitystoreInfo.EMPTY_IDENTITYSTORE;
        trustStoreInfo = (trustStoreInfo != null) ? trustStoreInfo : TruststoreInfo.EMPTY_TRUSTSTORE;

        // The node name passed to initSSLContext is used there only in log and error messages.
        SSLContext sslContext = initSSLContext(StringUtils.fixEmpty(nodeName), sslJndiName,
                identitystoreInfo.getKeystoreFilePath(), identitystoreInfo.getKeystoreType(),
                identitystoreInfo.getKeystoreSecret(), identitystoreInfo.getKeySecret(), identitystoreInfo.getKeyAlias(),
                trustStoreInfo.getKeystoreFilePath(), trustStoreInfo.getKeystoreType(), trustStoreInfo.getKeystoreSecret(),
                trustStoreInfo.isTrustAllCertificates());
        HostnameVerifier hostnameVerifier = getHostnameVerifier(trustStoreInfo.isTrustAllCertificates());

        return getHttpClient(sslContext, hostnameVerifier, nodeName);
    }

    /**
     * Unlike the node path, every checked or runtime failure is wrapped in a TransformException,
     * and the result is not stored in any cache.
     */
    public T getCustomizedHttpsClient(String nodeName, String jndiName, String keystorePath, String keystoreType, char[] keystoreSecret,
                                            char[] keySecret, String keyAlias, String truststorePath, String truststoreType, char[] truststoreSecret,
                                            boolean trustAll) throws TransformException {

        try {
            SSLContext sslContext = initSSLContext(StringUtils.fixEmpty(nodeName), jndiName, keystorePath, keystoreType, keystoreSecret,
                    keySecret, keyAlias, truststorePath, truststoreType, truststoreSecret, trustAll);
            HostnameVerifier hostnameVerifier = getHostnameVerifier(trustAll);
            T customizedHttpsClient = getHttpClient(sslContext, hostnameVerifier, nodeName);
            return customizedHttpsClient;
        } catch (Exception e) {
            throw new TransformException("Error on initializing http client.", e);
        }
    }


    private HostnameVerifier getHostnameVerifier(boolean trustAll) {
        // NoopHostnameVerifier accepts any host name; null leaves the choice to getHttpClient.
        return trustAll ? NoopHostnameVerifier.INSTANCE : null;
    }

    /**
     * A non-empty JNDI name takes precedence, and every store argument is then ignored. Otherwise
     * trust material is loaded first and key material second into one builder. With neither path
     * nor trustAll, the builder's default context is returned.
     */
    private SSLContext initSSLContext(String nodeName, String jndiName, String keystorePath, String keystoreType, char[] keystoreSecret,
                                      char[] keySecret, String keyAlias, String truststorePath, String truststoreType, char[] truststoreSecret,
                                      boolean trustAll) throws RestClientException {
        if (StringUtils.isNotEmpty(jndiName)) {
            try {
                return getSSLContextFromJNDI(jndiName);
            } catch (NamingException e) {
                throw new RestClientException(nodeName + " - Unable to lookup '" + jndiName + "'.", e);
            }
        } else {
            SSLContextBuilder sslContextBuilder = SSLContexts.custom();
            try {
                // ESAPI rejects names whose extension is outside ALLOWED_KEYSTORE_EXTS with a
                // ValidationException, caught below. For example, "trust.jks" passes and
                // "trust.pem" is rejected. The final true lets the validator accept an empty name.
                if (truststorePath != null) {
                    //Validating truststorepath file extension before loading.
                    ESAPI.validator().getValidFileName("SSL Truststore", FilenameUtils.getName(truststorePath),
                            ALLOWED_KEYSTORE_EXTS, true);

                    URL resource = getKeystoreURL(truststorePath);
                    // A URL with an empty file part is treated the same as a resource that was not
                    // found.
                    if (resource != null && StringUtils.isNotEmpty(resource.getFile())) {
                        InputStream truststoreCert = resource.openStream();
                        if (truststoreCert != null) {
                            log.debug(nodeName + " - Loading truststore file '" + truststorePath + "'");
                            // With trustAll, self-signed certificates are accepted in addition to
                            // the store's entries; a null strategy leaves trust decisions to the
                            // store alone.
                            loadTrustMaterial(sslContextBuilder, truststoreCert, truststoreType, truststoreSecret, trustAll ? TrustSelfSignedStrategy.INSTANCE : null);
                        }
                    } else {
                        throw new RestClientException("Unable to find the file '" + truststorePath + "' for '" + nodeName + "'.");
                    }
                } else if (trustAll) {
                    // With no truststore file but trustAll set, only the self-signed strategy is
                    // registered through the builder.
                    sslContextBuilder.loadTrustMaterial(TrustSelfSignedStrategy.INSTANCE);
                }

                // The key material is validated and resolved exactly like the truststore, but uses
                // the key alias and both passwords.
                if (keystorePath != null) {
                    //Validating keystorepath file extension before loading.
                    ESAPI.validator().getValidFileName("SSL Keystore", FilenameUtils.getName(keystorePath),
                            ALLOWED_KEYSTORE_EXTS, true);

                    URL resource = getKeystoreURL(keystorePath);
                    if (resource != null && StringUtils.isNotEmpty(resource.getFile())) {
                        InputStream keystoreCert = resource.openStream();
                        if (keystoreCert != null) {
                            log.debug(nodeName + " - Loading keystore file '" + keystorePath + "'");
                            loadKeyMaterial(sslContextBuilder, keystoreCert, keystoreType, keystoreSecret, keySecret, keyAlias);
                        }
                    } else {
                        throw new RestClientException("Unable to find the Identity store file '" + keystorePath + "' for '" + nodeName + "'.");
                    }
                }

                return sslContextBuilder.build();
            } catch (NoSuchAlgorithmException | KeyStoreException | ValidationException | CertificateException | UnrecoverableKeyException | IOException | KeyManagementException e) {
                throw new RestClientException(nodeName + " - " + e.getMessage(), e);
            }
        }
    }

    /**
     * The path is first tried as a full URL such as "file:/opt/certs/id.p12". A plain path such as
     * "certs/id.p12" is malformed as a URL and is looked up on the class path instead, where an
     * absent resource yields null.
     */
    private URL getKeystoreURL(String validKeystorePath) {
        URL resource;
        try {
            resource = new URL(validKeystorePath);
        } catch (MalformedURLException e) {
            resource = getClass().getClassLoader().getResource(validKeystorePath);
        }
        return resource;
    }

    private void loadKeyMaterial(SSLContextBuilder sslContextBuilder, InputStream fileStream, String type, char[] keyStoreSecret, char[] keySecret, String keyAlias) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, UnrecoverableKeyException {
        // When no keystore password is set, the key password also opens the keystore. For example,
        // keystorepassword unset with password "x" uses "x" for both.
        char[] keystoreSecretChar = keyStoreSecret == null ? keySecret : keyStoreSecret;
        KeyStore keyStore = getKeyStore(fileStream, type, keystoreSecretChar);
        // An alias strategy is created only for a non-empty alias; null lets the builder pick the
        // key itself.
        final AliasSelectionStrategy aliasStrategy = StringUtils.isNotEmpty(keyAlias) ? new AliasSelectionStrategy(keyAlias) : null;
        sslContextBuilder.loadKeyMaterial(keyStore, keySecret, aliasStrategy);
    }

    private void loadTrustMaterial(SSLContextBuilder sslContextBuilder, InputStream fileStream, String type, char[] keystoreSecret, TrustStrategy trustStrategy) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
        KeyStore keyStore = getKeyStore(fileStream, type, keystoreSecret);
        sslContextBuilder.loadTrustMaterial(keyStore, trustStrategy);
    }

    /**
     * The stream is closed in the finally block, so it is released even when the type is unknown
     * or the password is wrong.
     */
    private KeyStore getKeyStore(InputStream fileStream, String type, char[] keystoreSecret) throws IOException, KeyStoreException, CertificateException, NoSuchAlgorithmException {
        KeyStore keyStore = KeyStore.getInstance(type);
        try {
            keyStore.load(fileStream, keystoreSecret);
        } finally {
            if (fileStream != null) {
                fileStream.close();
            }
        }
        return keyStore;
    }

    private SSLContext getSSLContextFromJNDI(String sslJNDIName) throws NamingException, RestClientException {
        InitialContext initialContext = new InitialContext();
        log.debug("Lookup SSLContext by name '" + sslJNDIName + "'");
        // Anything other than an SSLContext, including null, is reported with the class name that
        // was actually found.
        Object sslContext = initialContext.lookup(sslJNDIName);
        if (sslContext instanceof SSLContext) {
            return (SSLContext) sslContext;
        } else {
            throw new RestClientException("Error looking up '" + (sslContext != null ? sslContext.getClass().getName() : null) + "' by name '" + sslJNDIName + "'. Not of expected type");
        }
    }


    /**
     * Returns the given entity unchanged; it is public and not final, so subclasses can override
     * it.
     */
    public HttpEntity getFormHttpEntity(HttpEntity httpEntity) throws IOException {
        return httpEntity;
    }
}
