/*
 * Gathers HTTP connection settings for REST clients (pool sizes, timeouts, keystore and
 * truststore, SSL JNDI name and init-on-demand) and serves them by client name. read takes the
 * restclient child of a configuration element and has HttpsConnectionInfo store its attributes as
 * global values, plus one HttpsNodeConnectionInfo for each name listed on a node child.
 * loadConnectionConfiguration then adds entries built from service definitions, but only for names
 * not already present and only when the XML set no global value, so read must run before it for
 * the XML to take effect. getHttpsConnectionProperty answers from a client's own entry when one
 * exists, otherwise from the globals.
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

	protected static Log log = LogFactory.getRuntimeLog("RESTClient"); //$NON-NLS-1$

	public static final String TAG_RESTCLIENT = "restclient"; //$NON-NLS-1$
	public static final String TAG_NODE = "node"; //$NON-NLS-1$

	/**
	 * These names serve three roles: XML attribute names, keys into a service definition's
	 * additional properties, and property names accepted by getHttpsConnectionProperty.
	 */
	public static final String PROP_NAME = "name"; //$NON-NLS-1$
	public static final String PROP_MAX_CONN = "maxconnection"; //$NON-NLS-1$
	public static final String PROP_MAX_CONN_PER_HOST = "maxconnectionperhost"; //$NON-NLS-1$
	public static final String PROP_HTTPS_TRUSTALLCERTIFICATES = "trustallcertificates"; //$NON-NLS-1$
	public static final String TAG_HTTPS_KEYSTORE = "keystore"; //$NON-NLS-1$
	public static final String TAG_HTTPS_TRUSTSTORE = "truststore"; //$NON-NLS-1$

	/**
	 * Attributes of the keystore and truststore child elements; the truststore reader uses only
	 * file, type and password.
	 */
	public static final String PROP_HTTPS_KEYSTORE_FILE = "file"; //$NON-NLS-1$
	public static final String PROP_HTTPS_KEYSTORE_TYPE = "type"; //$NON-NLS-1$
	public static final String PROP_HTTPS_KEYSTORE_SECRET = "keystorepassword"; //$NON-NLS-1$
	public static final String PROP_HTTPS_KEY_SECRET = "password"; //$NON-NLS-1$
	public static final String PROP_HTTPS_KEY_ALIAS = "keyalias"; //$NON-NLS-1$
	public static final String PROP_SSL_JNDINAME = "ssljndiname"; //$NON-NLS-1$
	public static final String PROP_TIMEOUT_CONNECTION = "connecttimeout"; //$NON-NLS-1$
	public static final String PROP_TIMEOUT_SOCKET = "readtimeout"; //$NON-NLS-1$
	public static final String PROP_TIMEOUT_CONNECTION_MANAGER = "connectionpooltimeout"; //$NON-NLS-1$
	public static final String PROP_INITIALIZE_ON_DEMAND = "initondemand"; //$NON-NLS-1$

	/**
	 * The single holder of all loaded state; every public method here delegates to it.
	 */
	private HttpsConnectionInfo httpsConnectionInfo = new HttpsConnectionInfo();

	public void loadConnectionConfiguration(Collection<RestClientServiceDefs> clientServiceDefs) {
		httpsConnectionInfo.loadConnectionConfiguration(clientServiceDefs);
	}

	public  void read(Element element){
		// HttpsConnectionInfo.read does nothing when handed null, so an element without a
		// restclient child leaves all defaults in place.
		httpsConnectionInfo.read(getRestClientConfiguration(element));
	}

	private Element getRestClientConfiguration(Element element) {
		return XMLUtils.getSingleChildElement(element, TAG_RESTCLIENT);
	}

	/**
	 * The caller's target type decides T, so assigning a value of the wrong type fails with
	 * ClassCastException at the caller. For example, maxconnection yields an Integer. Unknown
	 * names give null.
	 */
	public <T> T getHttpsConnectionProperty(String nodeName, String propName) {
		return httpsConnectionInfo.getProperty(nodeName, propName);
	}

	public Set<String> getHttpsNodeNames() {
		// Returns the map's live key set, holding names from both node elements and service
		// definitions.
		return httpsConnectionInfo.getNodeNames();
	}

	class HttpsConnectionInfo {

	    /**
	     * Defaults used when the XML gives no value: 1000 connections, 100 per host, and timeouts
	     * of 0.
	     */
	    private Integer maxConn = 1000;
	    private Integer maxConnPerHost = 100;
	    private Boolean trustAllCertificates = false;
	    private IdentitystoreInfo identitystoreInfo = null;
	    private TruststoreInfo truststoreInfo = null;
		private Integer connectionPoolTimeout = 0;
		private Integer connectionTimeout = 0;
		private Integer socketTimeout = 0;
		private String sslJndiName;

	    private Map<String, HttpsNodeConnectionInfo> httpsNodesInfo = new HashMap<String, HttpsNodeConnectionInfo>();
	    /**
	     * Set by read as soon as any global attribute or a keystore or truststore child is
	     * present. Once it is true, service definitions add no entries.
	     */
	    private boolean globalOverrideExist = false;
	    private Boolean initOnDemand = false;

		private HttpsConnectionInfo() {
		}

		private HttpsConnectionInfo(Element element) {
			this();
			// Reads the element straight after the default constructor has applied the field
			// defaults.
			read(element);
		}

		public void loadConnectionConfiguration(Collection<RestClientServiceDefs> clientServiceDefs) {
			// Names that already have an entry, such as those from node elements, keep it. For
			// example, if the XML sets maxconnection="50", no service definition is added, and
			// clients without a node entry use the global 50.
			for (RestClientServiceDefs clientServiceDef : clientServiceDefs) {
				String name = clientServiceDef.getName();
				HttpsNodeConnectionInfo configuredConnectionInfo = httpsNodesInfo.get(name);
				if (configuredConnectionInfo == null) {
					SSLConnectionInfo<RestClientServiceDefs> connectionInfo = clientServiceDef.getConnectionInfo();

					if (!globalOverrideExist && check(connectionInfo))
						httpsNodesInfo.put(name, loadConnectionConfiguration(clientServiceDef));
				}
			}
		}

		private boolean check(SSLConnectionInfo<RestClientServiceDefs> connectionInfo) {
			// The truststore and identity store objects are dereferenced without a null check. The
			// result is true when the definition has any additional property or a non-empty file
			// path on either store.
			Map<String, String> additionalProperties = connectionInfo.getAdditionalProperties();
			TruststoreInfo truststoreInfo = connectionInfo.getTruststoreInfo();
			IdentitystoreInfo identitystoreInfo = connectionInfo.getIdentitystoreInfo();
			return additionalProperties.size() > 0 ||
					StringUtils.isNotEmpty(truststoreInfo.getKeystoreFilePath()) ||
					StringUtils.isNotEmpty(identitystoreInfo.getKeystoreFilePath());
		}

		private HttpsNodeConnectionInfo loadConnectionConfiguration(RestClientServiceDefs clientServiceDef) {
			return new HttpsNodeConnectionInfo( clientServiceDef.getConnectionInfo());
		}

		public void read(Element element){

	        if (element != null) {

	            // Each value first goes through replaceExternalPropertiesInString. An absent
	            // attribute reads as the empty string and leaves the default. Non-numeric text for
	            // a number throws NumberFormatException from Integer.valueOf.
	            String maxConn = getProcessedAttrValue(element, PROP_MAX_CONN);
	            if (StringUtils.isNotEmpty(maxConn)) {
	                this.maxConn = Integer.valueOf(maxConn);
	                globalOverrideExist = true;
	            }

	            String maxConnPerHost = getProcessedAttrValue(element, PROP_MAX_CONN_PER_HOST);
	            if (StringUtils.isNotEmpty(maxConnPerHost)) {
	                this.maxConnPerHost = Integer.valueOf(maxConnPerHost);
	                globalOverrideExist = true;
	            }

	            Element keyStoreElm = XMLUtils.getSingleChildElement(element, TAG_HTTPS_KEYSTORE);
	            if (keyStoreElm != null) {
	                // Replaces any earlier identity store with a fresh one filled from the
	                // keystore child.
	                identitystoreInfo = IdentitystoreReader.read(new IdentitystoreInfo(), keyStoreElm);
	                globalOverrideExist = true;
	            }

	            Element trustStoreElm = XMLUtils.getSingleChildElement(element, TAG_HTTPS_TRUSTSTORE);
	            if (trustStoreElm != null) {
	                truststoreInfo = TruststoreReader.read(new TruststoreInfo(), trustStoreElm);
	                globalOverrideExist = true;
	            }

	            // Stored on truststoreInfo, which is created here when no truststore child element
	            // was found above.
	            String trustAllCert = getProcessedAttrValue(element, PROP_HTTPS_TRUSTALLCERTIFICATES);
	            if (StringUtils.isNotEmpty(trustAllCert)) {
	                if (truststoreInfo == null) {
	                    truststoreInfo = new TruststoreInfo();
	                }
	                truststoreInfo.setTrustAllCertificates(Boolean.valueOf(trustAllCert));
	                globalOverrideExist = true;
	            }

	            String connectionPoolTimeout = getProcessedAttrValue(element, PROP_TIMEOUT_CONNECTION_MANAGER);
	            if(StringUtils.isNotEmpty(connectionPoolTimeout)){
	            	this.connectionPoolTimeout = Integer.valueOf(connectionPoolTimeout);
	            	globalOverrideExist = true;
	            }

	            String connectionTimeout = getProcessedAttrValue(element, PROP_TIMEOUT_CONNECTION);
				if(StringUtils.isNotEmpty(connectionTimeout)){
        			this.connectionTimeout = Integer.valueOf(connectionTimeout);
        			globalOverrideExist = true;
				}

				String socketTimeout = getProcessedAttrValue(element, PROP_TIMEOUT_SOCKET);
				if(StringUtils.isNotEmpty(socketTimeout)){
	            	this.socketTimeout = Integer.valueOf(socketTimeout);
	            	globalOverrideExist = true;
				}

				String sslJndiName = getProcessedAttrValue(element, PROP_SSL_JNDINAME);
				if(StringUtils.isNotEmpty(sslJndiName)){
	            	this.sslJndiName = sslJndiName;
	            	globalOverrideExist = true;
				}

				String initOnDemandStr = getProcessedAttrValue(element, PROP_INITIALIZE_ON_DEMAND);
				if(StringUtils.isNotEmpty(initOnDemandStr)){
					initOnDemand = Boolean.valueOf(initOnDemandStr);
					globalOverrideExist = true;
				}

				// Nodes are read after every global attribute, so each node entry starts from the
				// final global values. A name such as "a, b" is split on commas and trimmed into
				// the entries "a" and "b", built from the same element. A later duplicate name
				// replaces the earlier entry and logs a warning.
				NodeList childNodes = XMLUtils.getChildElementsByTagName(element, TAG_NODE);
	            for (int i = 0; i < childNodes.getLength(); i++) {
	                Element childNode = (Element) childNodes.item(i);
	                String name = childNode.getAttribute(PROP_NAME);

	                String names[] = StringUtils.split(name, ",");
	                for(int j=0;j<names.length;j++){
	                	String clientName =StringUtils.trim(names[j]);
		                HttpsNodeConnectionInfo info = new HttpsNodeConnectionInfo(clientName, this, childNode);
		                HttpsNodeConnectionInfo old = httpsNodesInfo.put(clientName, info);
		                if (old != null) {
		                    log.warn("Duplicate configuration found for REST Client '" + clientName + "'."); //$NON-NLS-1$ //$NON-NLS-2$
		                }
	                }
				}
			}
	    }

		public String getProcessedAttrValue(Element element, String key) {
			// Same substitution as the node class uses, so global and node attributes accept the
			// same external property references.
			return StringUtils.replaceExternalPropertiesInString(element.getAttribute(key));
		}

		protected Set<String> getNodeNames() {
			return httpsNodesInfo.keySet();
		}

		// Node-specific settings take precedence over the global ones
		@SuppressWarnings("unchecked")
		protected <T> T getProperty(String nodeName, String propName) {
	        // A client's entry answers every property, including ones its node never set. Those
	        // hold copied globals or class defaults, so the global value is consulted only for
	        // names with no entry.
	        HttpsNodeConnectionInfo httpsNodeConnectionInfo = httpsNodesInfo.get(nodeName);
	        if (httpsNodeConnectionInfo != null)
	            return (T) httpsNodeConnectionInfo.getProperty(propName);
	        return this.getProperty(propName);
	    }

		@SuppressWarnings("unchecked")
		private <T> T getProperty(String propName) {
	        // A null propName throws NullPointerException from the string switch; unmatched names
	        // return null.
	        switch (propName) {
	        case PROP_MAX_CONN:
	            return (T) maxConn;
	        case PROP_MAX_CONN_PER_HOST:
	            return (T) maxConnPerHost;
	        case PROP_HTTPS_TRUSTALLCERTIFICATES:
	            // The global trust-all attribute read above is stored on truststoreInfo, not in
	            // this field, which stays false.
	            return (T) trustAllCertificates;
	        case TAG_HTTPS_KEYSTORE:
	            return (T) identitystoreInfo;
	        case  TAG_HTTPS_TRUSTSTORE:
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
			}
	        return null;
	    }

	}
	/**
	 * Settings for one or more named clients, built either from a service definition or from the
	 * globals plus a node element.
	 */
	class HttpsNodeConnectionInfo {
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

		public HttpsNodeConnectionInfo(SSLConnectionInfo sslConnectionInfo ){
	        // Keeps the definition's own store objects, so the trust-all setting below is written
	        // into the definition's truststore. The name is not set by this constructor.
	        this.truststoreInfo = sslConnectionInfo.getTruststoreInfo();
	        this.identitystoreInfo = sslConnectionInfo.getIdentitystoreInfo();

	        Map<String, String> additionalProperties = sslConnectionInfo.getAdditionalProperties();
    		String maxConn = additionalProperties.get(PROP_MAX_CONN);
    		// The pool size and pool timeout are parsed whenever the key is present, so an empty
    		// value throws NumberFormatException. The remaining keys are applied only when
    		// non-empty.
    		if (maxConn != null)
    			this.maxConn = Integer.parseInt(maxConn);

    		String maxConnPerHost = additionalProperties.get(PROP_MAX_CONN_PER_HOST);
    		if (maxConnPerHost != null)
    			this.maxConnPerHost = Integer.parseInt(maxConnPerHost);

    		String trustAllCert = additionalProperties.get(PROP_HTTPS_TRUSTALLCERTIFICATES);
	        if (StringUtils.isNotEmpty(trustAllCert)) {
	            truststoreInfo.setTrustAllCertificates(Boolean.valueOf(trustAllCert));
	        }

	        String connectionPoolTimeout = additionalProperties.get( PROP_TIMEOUT_CONNECTION_MANAGER);
			if(connectionPoolTimeout !=null){
				this.connectionPoolTimeout = Integer.parseInt(connectionPoolTimeout);
			}

			String connectionTimeout = additionalProperties.get(PROP_TIMEOUT_CONNECTION);
			if (StringUtils.isNotEmpty(connectionTimeout)) {
				this.connectionTimeout = Integer.valueOf(connectionTimeout);
			}
			String socketTimeout = additionalProperties.get(PROP_TIMEOUT_SOCKET);
			if (StringUtils.isNotEmpty(socketTimeout)) {
				this.socketTimeout = Integer.valueOf(socketTimeout);
			}
			String sslJndiName = additionalProperties.get(PROP_SSL_JNDINAME);
			if (StringUtils.isNotEmpty(sslJndiName)) {
				this.sslJndiName = sslJndiName;
			}
			String initOnDemand = additionalProperties.get(PROP_INITIALIZE_ON_DEMAND);
			if (StringUtils.isNotEmpty(initOnDemand)) {
				this.initOnDemand = Boolean.valueOf(initOnDemand);
			}
		}

		public HttpsNodeConnectionInfo(String name, HttpsConnectionInfo httpsConnectionInfo) {
			this.name = name;
	        // Copies the global numbers, identity store and JNDI name. The truststore is not
	        // copied, and initOnDemand keeps its default of false.
	        this.maxConn = httpsConnectionInfo.maxConn;
	        this.maxConnPerHost = httpsConnectionInfo.maxConnPerHost;
	        this.identitystoreInfo = httpsConnectionInfo.identitystoreInfo;
	        this.connectionPoolTimeout = httpsConnectionInfo.connectionPoolTimeout;
	        this.connectionTimeout = httpsConnectionInfo.connectionTimeout;
	        this.socketTimeout = httpsConnectionInfo.socketTimeout;
	        this.sslJndiName = httpsConnectionInfo.sslJndiName;
		}

		public HttpsNodeConnectionInfo(String name, HttpsConnectionInfo httpsConnectionInfo, Element element) {
	        this(name, httpsConnectionInfo);

	        String maxConn = getProcessedAttrValue(element, PROP_MAX_CONN);
	        if (StringUtils.isNotEmpty(maxConn)) {
	            this.maxConn = Integer.valueOf(maxConn);
	        }

	        String maxConnPerHost = getProcessedAttrValue(element, PROP_MAX_CONN_PER_HOST);
	        if (StringUtils.isNotEmpty(maxConnPerHost)) {
	            this.maxConnPerHost = Integer.valueOf(maxConnPerHost);
	        }

	        /** Identitystore Info **/
	        Element keyStoreElm = XMLUtils.getSingleChildElement(element, TAG_HTTPS_KEYSTORE);
	        // The identity store and truststore are always replaced with new objects, so a node
	        // without a keystore or truststore child gets empty stores rather than the global
	        // ones.
	        identitystoreInfo = new IdentitystoreInfo();
	        if (keyStoreElm != null) {
	            IdentitystoreReader.read(identitystoreInfo, keyStoreElm);
	        }

	        /** Truststore Info **/
	        Element trustStoreElm = XMLUtils.getSingleChildElement(element, TAG_HTTPS_TRUSTSTORE);
	        truststoreInfo = new TruststoreInfo();
	        if (trustStoreElm != null) {
	            TruststoreReader.read(truststoreInfo, trustStoreElm);
	        }

	        String trustAllCert = getProcessedAttrValue(element, PROP_HTTPS_TRUSTALLCERTIFICATES);
	        if (StringUtils.isNotEmpty(trustAllCert)) {
	            // Trust-all is applied after the truststore child is read, so the attribute wins
	            // over any value the child set.
	            truststoreInfo.setTrustAllCertificates(Boolean.valueOf(trustAllCert));
	        }

	        String connectionPoolTimeout = getProcessedAttrValue(element, PROP_TIMEOUT_CONNECTION_MANAGER);
	        if(StringUtils.isNotEmpty(connectionPoolTimeout)){
	        	this.connectionPoolTimeout = Integer.valueOf(connectionPoolTimeout);
	        }

	        String connectionTimeout = getProcessedAttrValue(element, PROP_TIMEOUT_CONNECTION);
			if(StringUtils.isNotEmpty(connectionTimeout)){
    			this.connectionTimeout = Integer.valueOf(connectionTimeout);
			}

			String socketTimeout = getProcessedAttrValue(element, PROP_TIMEOUT_SOCKET);
			if(StringUtils.isNotEmpty(socketTimeout)){
            	this.socketTimeout = Integer.valueOf(socketTimeout);
			}

			String sslJndiName = getProcessedAttrValue(element, PROP_SSL_JNDINAME);
			if(StringUtils.isNotEmpty(sslJndiName)){
            	this.sslJndiName = sslJndiName;
			}

			String initOnDemandStr = getProcessedAttrValue(element, PROP_INITIALIZE_ON_DEMAND);
			if(StringUtils.isNotEmpty(initOnDemandStr)){
				initOnDemand = Boolean.valueOf(initOnDemandStr);
			}
	    }

		public String getProcessedAttrValue(Element element, String key) {
			return StringUtils.replaceExternalPropertiesInString(element.getAttribute(key));
		}

		@SuppressWarnings("unchecked")
		private <T> T getProperty(String propName) {
	        // There is no trust-all case here, so that name returns null for a client with its own
	        // entry; the setting lives on the returned truststore.
	        switch (propName) {
	        case PROP_MAX_CONN:
	            return (T) maxConn;
	        case PROP_MAX_CONN_PER_HOST:
	            return (T) maxConnPerHost;
	        case TAG_HTTPS_KEYSTORE:
	            return (T) identitystoreInfo;
	        case  TAG_HTTPS_TRUSTSTORE:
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
			}
	        return null;
	    }
	}

	private static class TruststoreReader {
	    /**
	     * Copies the file, type and password attributes when they are non-empty, without external
	     * property substitution, and returns the same object it was given.
	     */
	    public static TruststoreInfo read(TruststoreInfo truststoreInfo, Element element) {
	        if (StringUtils.isNotEmpty(element.getAttribute(PROP_HTTPS_KEYSTORE_FILE))) {
	            truststoreInfo.setKeystoreFilePath(element.getAttribute(PROP_HTTPS_KEYSTORE_FILE));
	        }
	        if (StringUtils.isNotEmpty(element.getAttribute(PROP_HTTPS_KEYSTORE_TYPE))) {
	            truststoreInfo.setKeystoreType(element.getAttribute(PROP_HTTPS_KEYSTORE_TYPE));
	        }
	        if (StringUtils.isNotEmpty(element.getAttribute(PROP_HTTPS_KEY_SECRET))) {
	            // On a truststore the password attribute becomes the keystore secret.
	            truststoreInfo.setKeystoreSecret(element.getAttribute(PROP_HTTPS_KEY_SECRET).toCharArray());
	        }
	        return truststoreInfo;
	    }
	}


	private static class IdentitystoreReader {
	    /**
	     * Fills the given identity store the same way, and also reads the key alias.
	     */
	    public static IdentitystoreInfo read(IdentitystoreInfo identitystoreInfo, Element element) {
	        if (StringUtils.isNotEmpty(element.getAttribute(PROP_HTTPS_KEYSTORE_FILE))) {
	            identitystoreInfo.setKeystoreFilePath(element.getAttribute(PROP_HTTPS_KEYSTORE_FILE));
	        }
	        if (StringUtils.isNotEmpty(element.getAttribute(PROP_HTTPS_KEYSTORE_TYPE))) {
	            identitystoreInfo.setKeystoreType(element.getAttribute(PROP_HTTPS_KEYSTORE_TYPE));
	        }
	        if (StringUtils.isNotEmpty(element.getAttribute(PROP_HTTPS_KEY_SECRET))) {
	            // Here password sets the key secret, while keystorepassword sets the keystore
	            // secret.
	            identitystoreInfo.setKeySecret(element.getAttribute(PROP_HTTPS_KEY_SECRET).toCharArray());
	        }
	        if (StringUtils.isNotEmpty(element.getAttribute(PROP_HTTPS_KEYSTORE_SECRET))) {
	            identitystoreInfo.setKeystoreSecret(element.getAttribute(PROP_HTTPS_KEYSTORE_SECRET).toCharArray());
	        }
	        if (StringUtils.isNotEmpty(element.getAttribute(PROP_HTTPS_KEY_ALIAS))) {
	            identitystoreInfo.setKeyAlias(element.getAttribute(PROP_HTTPS_KEY_ALIAS));
	        }
	        return identitystoreInfo;
	    }
	}

}
