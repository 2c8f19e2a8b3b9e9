/*
 * Holds an outgoing request's target address, its URI, query, header, cookie and form parameters
 * and its body behind the RestRequest accessors. Each map getter returns the live map, so edits
 * made through it change the request. The add and set methods merge into the existing map, and a
 * repeated name replaces the earlier value. Only headers are matched without regard to case; the
 * other maps are case-sensitive. The fields have package access, so classes in this package can
 * read them directly.
 */
package com.ixnodor.transform.runtime.rest.client;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class AbstractRestRequest implements RestRequest {

    String scheme;

    String host;

    /**
     * Stays 0 until setPort is called.
     */
    int port;

    String path;

    Map<String, String> uriMap = new HashMap<String, String>();

    Map<String, String> queryMap = new HashMap<String, String>();

    /**
     * Case-insensitive ordering makes "Accept" and "ACCEPT" one key: adding both leaves a single
     * entry with the later value, and getHeader finds it under any casing. Unlike the HashMaps,
     * this map rejects a null name with NullPointerException.
     */
    Map<String, String> headerMap = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

    Map<String, String> cookieMap = new HashMap<String, String>();

    /**
     * Form values are kept as Object, not String, so one map can hold values of mixed types.
     */
    Map<String, Object> formMap = new HashMap<String, Object> ();
    
    Object body;

    @Override
    public String getScheme() {
        return scheme;
    }

    @Override
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public void setHost(String hostName) {
        this.host = hostName;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getURIParam(String name) {
        return uriMap.get(name);
    }

    @Override
    public Map<String, String> getURIParams() {
        return uriMap;
    }

    @Override
    public void setURIParam(String name, String value) {
        uriMap.put(name, value);
    }

    @Override
    public void setURIParams(Map<String, String> params) {
        // A null map makes putAll throw NullPointerException; each entry replaces any value
        // already stored under its name.
        uriMap.putAll(params);
    }

    @Override
    public String getQueryParam(String name) {
        return queryMap.get(name);
    }

    @Override
    public Map<String, String> getQueryParams() {
        return queryMap;
    }

    @Override
    public void addQueryParam(String name, String value) {
        // Only one value is kept per query name; a second add with the same name replaces the
        // first.
        queryMap.put(name, value);
    }

    @Override
    public void addQueryParams(Map<String, String> params) {
        queryMap.putAll(params);
    }

    @Override
    public String getHeader(String name) {
        return headerMap.get(name);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headerMap;
    }

    @Override
    public void addHeader(String name, String value) {
        headerMap.put(name, value);
    }

    @Override
    public void addHeaders(Map<String, String> headers) {
        headerMap.putAll(headers);
    }

    @Override
    public String getCookie(String name) {
        return cookieMap.get(name);
    }

    @Override
    public Map<String, String> getCookies() {
        return cookieMap;
    }

    @Override
    public void addCookie(String name, String value) {
        cookieMap.put(name, value);
    }

    @Override
    public void addCookies(Map<String, String> cookies) {
        cookieMap.putAll(cookies);
    }
    
    @Override
    public Map<String, Object> getFormParams(){
        return formMap;
    }

    @Override
    public Object getFormParam(String name){
        return formMap.get(name);
    }

    @Override
    public void addFormParam(String name, Object value){
        formMap.put(name, value);
    }
    
    @Override
    public void addFormParam(Map<String, Object> params){
        formMap.putAll(params);
    }
      
    @Override
    public Object getBody(){
        return body; 
    }
    

    @Override
    public void setBody(Object body){
        this.body = body;
    }

}
