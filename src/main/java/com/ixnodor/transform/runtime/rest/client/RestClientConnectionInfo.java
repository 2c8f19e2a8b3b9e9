/*
 * Holds REST client connection settings in three groups: global pool limits, the HTTP protocol
 * version and per-node HTTPS keystore entries. Each group starts with defaults and can be
 * overridden from the matching child element of an endpoint XML element. Callers read and write
 * values by group name and key through setProperty and getProperty, which dispatch to the matching
 * inner holder. HTTPS values go through their own node-keyed accessors. Each global limit accepts
 * only its first non-empty value, so whichever source supplies one first, the XML or a setter
 * call, fixes it.
 */
package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RestClientConnectionInfo {
   
	/**
	 * Tag names of the endpoint's child elements; GLOBAL_SETTINGS and HTTP_SETTINGS also serve as
	 * group names for setProperty and getProperty.
	 */
	public static final String GLOBAL_SETTINGS = "global-settings";
	public static final String HTTP_SETTINGS = "http-settings";
	public static final String HTTPS_SETTINGS = "https-settings";
	
	/**
	 * Attribute names on the global-settings element, also used as keys for the global group.
	 */
	public static final String PROP_MAX_CONN = "maxconnection";
	public static final String PROP_MAX_CONN_PER_HOST = "maxconnectionperhost";
	
	public static final String PROP_SCHEME = "scheme";
	/**
	 * Attribute on the http-settings element and the only key the HTTP group acts on.
	 */
	public static final String PROP_PROTOCOL = "protocolversion";
	public static final String PROP_PORT = "port";
	
	/**
	 * Each https-settings child element named node carries a name attribute, used as the lookup
	 * key, plus keystore and password attributes.
	 */
	public static final String PROP_HTTPS_NODE = "node";
	public static final String PROP_HTTPS_NAME = "name";
	public static final String PROP_HTTPS_KEYSTORE = "keystore";
	public static final String PROP_HTTPS_PWD = "password";
	
	GlobalConnectionInfo globalConnInfo;
	HttpConnectionInfo httpConnInfo;
	HttpsConnectionInfo httpsConnInfo;
	
	/**
	 * Defaults only: 1000 total connections, 100 per host, protocol version 1.1 and no HTTPS
	 * nodes.
	 */
	public RestClientConnectionInfo(){
		globalConnInfo = new GlobalConnectionInfo();
		httpConnInfo = new HttpConnectionInfo();
		httpsConnInfo = new HttpsConnectionInfo();
	}
	
	/**
	 * Each inner constructor keeps its defaults when it is given null instead of a settings
	 * element.
	 */
	public RestClientConnectionInfo(Element endPointNode){
		globalConnInfo = new GlobalConnectionInfo(XMLUtils.getSingleChildElement(endPointNode,GLOBAL_SETTINGS));
		httpConnInfo = new HttpConnectionInfo(XMLUtils.getSingleChildElement(endPointNode,HTTP_SETTINGS));
		httpsConnInfo = new HttpsConnectionInfo(XMLUtils.getSingleChildElement(endPointNode,HTTPS_SETTINGS));
	}
	
	/**
	 * Group names other than global-settings and http-settings are ignored; HTTPS values are set
	 * through setHttpsConnInfoProperty instead.
	 */
	public void setProperty(String name,String key,String property){
		if(GLOBAL_SETTINGS.equals(name)){
        	setGlobalConnInfoProperty(key, property);
		}
		else if(HTTP_SETTINGS.equals(name)){
        	setHttpConnInfoProperty(key, property);
		}
	}

	/**
	 * Returns an Integer for global keys, a String for the protocol key of the HTTP group, and
	 * null for any other group or key.
	 */
	public Object getProperty(String name, String key){
		Object property = null;
		
		if(GLOBAL_SETTINGS.equals(name)){
			property = getGlobalConnInfoProperty(key);
		}
		else if(HTTP_SETTINGS.equals(name)){
			property =  getHttpConnInfoProperty(key);
		}
		    
		return property;
	}
	
	public void setGlobalConnInfoProperty(String key, String property){
		globalConnInfo.setProperty(key,property);
	}
	
	public Object getGlobalConnInfoProperty(String key){
		return  globalConnInfo.getProperty(key);
	}

	public void setHttpConnInfoProperty(String key, String property){
		httpConnInfo.setProperty(key,property);
	}

	public Object getHttpConnInfoProperty(String key){
		return  httpConnInfo.getProperty(key);
	}
	
	/**
	 * Only changes nodes that were loaded from XML; a value for an unknown node name is dropped
	 * without notice.
	 */
	public void setHttpsConnInfoProperty(String nodeName, String key, String property){
		httpsConnInfo.setProperty(nodeName,key,property);
	}

	public String getHttpsConnInfoProperty(String nodeName, String key){
		return  httpsConnInfo.getProperty(nodeName,key);
	}
	
	class HttpsConnectionInfo{
		Map<String,String> property;
		/**
		 * Maps each node's name attribute to a map holding its keystore and password values.
		 */
		Map<String,Map<String,String>> propertyCollection;
		
		public HttpsConnectionInfo(){
			property = new HashMap<String, String>();
			propertyCollection = new HashMap<String, Map<String,String>>();
		}
		
		public HttpsConnectionInfo(Element httpsSettings){
			property = new HashMap<String, String>();
			propertyCollection = new HashMap<String, Map<String,String>>();
			
			if(httpsSettings == null)
				return;
			
			NodeList nodes = XMLUtils.getChildElementsByTagName(httpsSettings, PROP_HTTPS_NODE);
			Map<String,String> property = null;
			
			for(int i=0;i< nodes.getLength();i++){
				Element node = (Element) nodes.item(i);
				
				// A new map per node, so no two nodes share entries.
				property = new HashMap<String, String>();
				property.put(PROP_HTTPS_KEYSTORE,node.getAttribute(PROP_HTTPS_KEYSTORE));
				property.put(PROP_HTTPS_PWD,node.getAttribute(PROP_HTTPS_PWD));
				// A node whose name repeats an earlier one replaces that earlier entry.
				propertyCollection.put(node.getAttribute(PROP_HTTPS_NAME), property);
			}
			
			
		}
		
		
		public void setProperty(String nodeName, String key, String property){
			Map<String,String> props = propertyCollection.get(nodeName);
			if(props != null)
				props.put(key, property);		
		}
		
		public String getProperty(String nodeName, String key){
			String property = null;
			
			Map<String,String> props = propertyCollection.get(nodeName);
			if(props != null)
				property = props.get(key);	
			
			return property;
		}
	}
	
	class HttpConnectionInfo{
		
		String protocolVersion;
		
		public HttpConnectionInfo(){
			protocolVersion = "1.1";
		}
		
		/**
		 * The protocolversion attribute overrides the 1.1 default only when it is non-empty,
		 * because it goes through setProtocolVersion.
		 */
		public HttpConnectionInfo(Element httpSettings){
			protocolVersion = "1.1";
			
			if(httpSettings == null)
				return;
			
			setProtocolVersion(httpSettings.getAttribute(PROP_PROTOCOL));
		}
		
		public void setProperty(String key, String property){
			if(PROP_PROTOCOL.equals(key)){
				setProtocolVersion(property);
			}
		}
		
		/**
		 * Only protocolversion is recognised; any other key returns null.
		 */
		public Object getProperty(String key){
			String property = null;
			if(PROP_PROTOCOL.equals(key)){
				property = getProtocolVersion();
			}
			
			return property;
		}
		
	
		public String getProtocolVersion() {
			return protocolVersion;
		}
		
		/**
		 * Empty or null input leaves the current version in place.
		 */
		public void setProtocolVersion(String protocolVersion) {
				if(StringUtils.isNotEmpty(protocolVersion))
					this.protocolVersion = protocolVersion;
		}
		
	}
	
	class GlobalConnectionInfo{
	
		int maxConn;
		/**
		 * Each flag stays true until a value has been applied to its limit; once the flag is
		 * cleared, that limit can no longer change.
		 */
		boolean isMaxConn;
		
		int maxConnPerHost;
		boolean isMaxConnPerHost;
		
		public GlobalConnectionInfo(){
			
			maxConn = 1000;
			isMaxConn = true;
			
			maxConnPerHost = 100;
			isMaxConnPerHost = true;
		}
		
		/**
		 * Because each setter accepts only the first non-empty value, limits read here from XML
		 * attributes make later setProperty calls for those keys have no effect.
		 */
		public GlobalConnectionInfo(Element globalSettings){
			
			maxConn = 1000;
			isMaxConn = true;
			
			maxConnPerHost = 100;
			isMaxConnPerHost = true;
			
			if(globalSettings == null)
				return ;
			
			setMaxConn(globalSettings.getAttribute(PROP_MAX_CONN));
			setMaxConnPerHost(globalSettings.getAttribute(PROP_MAX_CONN_PER_HOST));
		}
		
		public void setProperty(String key, String property){
			if(PROP_MAX_CONN.equals(key)){
				setMaxConn(property);
			}else if(PROP_MAX_CONN_PER_HOST.equals(key)){
				setMaxConnPerHost(property);
			}
		}
		
		/**
		 * The int limits are boxed to Integer; an unknown key gives null.
		 */
		public Object getProperty(String key){
			Integer property = null;
			if(PROP_MAX_CONN.equals(key)){
				property = getMaxConn();
			}else if(PROP_MAX_CONN_PER_HOST.equals(key)){
				property = getMaxConnPerHost();
			}
			
			return property;
		}
	
		/**
		 * Example: on a fresh instance setMaxConn("200") stores 200 and clears the flag, and a
		 * following setMaxConn("500") leaves 200. A non-numeric value makes Integer.parseInt throw
		 * NumberFormatException and leaves the flag set.
		 */
		public void setMaxConn(String maxConn) {
			if(isMaxConn && StringUtils.isNotEmpty(maxConn)){
				this.maxConn = Integer.parseInt(maxConn);
				isMaxConn = false;
			}		
		}
		
		public int getMaxConn() {
			return maxConn;
		}
		
		public void setMaxConnPerHost(String maxConnPerHost) {
			if(isMaxConnPerHost && StringUtils.isNotEmpty(maxConnPerHost)){
				this.maxConnPerHost = Integer.parseInt(maxConnPerHost);
				isMaxConnPerHost = false;
			}		
		}
		
		public int getMaxConnPerHost() {
			return maxConnPerHost;
		}

	}
}
