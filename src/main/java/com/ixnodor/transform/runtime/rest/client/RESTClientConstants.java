/*
 * Collects the string keys used to configure the REST client and to name response details, along
 * with SSL and timeout settings. The class holds key names only, never values, and cannot be
 * instantiated.
 */
package com.ixnodor.transform.runtime.rest.client;

public class RESTClientConstants {

    public static final String PROP_MAX_LENGTH = "restclient.responsecontentmaxlength";
    
    public static final String PROP_MIN_LENGTH = "restclient.responsecontentminlength";
    
    /**
     * AbstractRestResponse.init reads this key from the context as a semicolon-separated list.
     */
    public static final String PROP_KEEP_REQUIRED_CONTEXT = "restclient.keepresponsedetails";
        
    public static final String PROP_NON_BLOCKING = "restclient.nonblocking";
    
    public static final String PROP_IN_CHUNK = "restclient.in.chunk";
    
    public static final String PROP_IN_FORM_BOUNDARY = "restclient.in.form.boundary";

    public static final String PROP_OUT_STREAM = "restclient.out.stream";
    
    public static final String PROP_OUT_CACHED_STREAM = "restclient.out.cachedstream";
    
    public static final String PROP_OUT_CACHE_SIZE = "restclient.out.cachesize";
    
    /**
     * These response-detail names carry no restclient. prefix, unlike the configuration keys
     * around them.
     */
    public static final String PROP_CONTENT_TYPE = "contenttype";
    
    public static final String PROP_PROTOCOLVERSION = "protocolversion";
    
    public static final String PROP_STATUS_MESSAGE = "statusmessage";
    
    public static final String PROP_CONTENT_LENGTH = "contentlength";
    
    public static final String PROP_BODY = "body";
    
    public static final String PROP_ENCODING = "encoding";
    
    public static final String PROP_HEADERS = "headers";

    public static final String PROP_COOKIES = "cookies";
     
    public static final String PROP_TRUST_ALL_CERTIFICATES = "restclient.trustallcertificates";    
    
    public static final String REST_CLIENT_SCHEME = "restclient.scheme";

    public static final String REST_CLIENT_HOST = "restclient.host";

    public static final String REST_CLIENT_PORT = "restclient.port";

    /**
     * This key is spelled with a capital P, unlike the all-lowercase keys beside it, so
     * exact-match lookups must use this casing.
     */
    public static final String REST_CLIENT_BASEPATH = "restclient.basePath";

    public static final String REST_CLIENT_PATH = "restclient.path";
    
    //SSL Configurations
    public static final String REST_CLIENT_SSL_CONTEXT_JNDI_NAME = "restclient.ssl.jndiname";
    
    public static final String REST_CLIENT_SSL_KEYSTORE_FILE = "restclient.ssl.certificate";
    
    public static final String REST_CLIENT_SSL_KEYSTORE_TYPE = "restclient.ssl.type";
    
    /**
     * Constants in this group name where passwords are configured; they hold only the key text.
     */
    public static final String REST_CLIENT_SSL_KEYSTORE_SECRET = "restclient.ssl.keystorepassword";
    
    public static final String REST_CLIENT_SSL_KEY_SECRET = "restclient.ssl.password";
    
    public static final String REST_CLIENT_SSL_KEY_ALIAS = "restclient.ssl.keyalias";
    
    public static final String REST_CLIENT_SSL_TRUSTSTORE_FILE = "restclient.ssl.truststorecertificate";
                    
    public static final String REST_CLIENT_SSL_TRUSTSTORE_TYPE = "restclient.ssl.truststoretype";
    
    public static final String REST_CLIENT_SSL_TRUSTSTORE_SECRET = "restclient.ssl.truststorepassword";

    // HTTP Timeout configurations 
    public static final String REST_CLIENT_TIMEOUT_SOCKET = "restclient.timeout.read";
    
    public static final String REST_CLIENT_TIMEOUT_CONNECTION = "restclient.timeout.connect";
    
    /**
     * Connection-pool timeout key, separate from the read and connect timeout keys above.
     */
    public static final String REST_CLIENT_TIMEOUT_CONNECTIONPOOL = "restclient.timeout.connectionpool";
    
    // constant holder; instantiation always fails
    private RESTClientConstants() throws RestClientException{
        
        // Class.toString yields "class " followed by the fully qualified name, so the message
        // reads "Utility Class - class
        // com.ixnodor.transform.runtime.rest.client.RESTClientConstants".
        throw RestClientException.restClientExceptionFormatted("RC107", "Utility Class - " + RESTClientConstants.class.toString());
    }
}
