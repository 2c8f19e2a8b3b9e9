package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.TransformException;

import java.util.Map;

/**
 * Represents an interface to handle REST request parts.
 */
public interface RestRequest {

    /**
     * Scheme, host, port and path address the target. Query, URI, header, cookie and form values
     * are kept separately.
     */
    String getScheme();

    void setScheme(String scheme);

    String getHost();

    void setHost(String host);

    int getPort();

    void setPort(int port);

    String getPath();

    void setPath(String path);

    /**
     * Adds parameter to the request
     *
     * @param name the parameter name
     * @param value the parameter value
     * @throws TransformException if the parameter cannot be set
     */
    void setParamValues(String name, Object value) throws TransformException;

    /**
     * Gets URI parameter
     *
     * @param name the parameter name
     * @return the URI parameter
     */
    String getURIParam(String name);

    /**
     * Gets URI parameters
     *
     * @return the URI parameters as a Map name-value pairs
     */
    Map<String, String> getURIParams();

    /**
     * Sets URI parameter
     *
     * @param name the parameter name
     * @param value the parameter value
     */
    void setURIParam(String name, String value);

    /**
     * Sets URI parameters.
     *
     * @param params the parameters as a Map name-value pairs
     */
    void setURIParams(Map<String, String> params);

    /**
     * Gets query parameter
     *
     * @param name the parameter name
     * @return the query parameter
     */
    String getQueryParam(String name);

    /**
     * Gets query parameters
     *
     * @return the query parameters as a Map name-value pairs
     */
    Map<String, String> getQueryParams();

    /**
     * Adds query parameters
     *
     * @param name the parameter name
     * @param value the parameter value
     */
    void addQueryParam(String name, String value);

    /**
     * Adds query parameters
     *
     * @param params the parameters as a Map name-value pairs
     */
    void addQueryParams(Map<String, String> params);

    /**
     * Gets header
     *
     * @param name the header name
     * @return the header value
     */
    String getHeader(String name);

    /**
     * Gets headers
     *
     * @return the headers as a Map name-value pairs
     */
    Map<String, String> getHeaders();

    /**
     * How a repeated header name is handled, replaced or kept alongside, is up to the
     * implementation.
     */
    void addHeader(String name, String value);

    void addHeaders(Map<String, String> headers);

    String getCookie(String name);

    Map<String, String> getCookies();

    void addCookie(String name, String value);

    void addCookies(Map<String, String> cookies);

    /**
     * Unlike the other parameter maps, form values are Objects rather than Strings.
     */
    Map<String, Object> getFormParams();

    Object getFormParam(String name);

    void addFormParam(String name, Object value);

    /**
     * Adds all entries of the given map.
     */
    void addFormParam(Map<String, Object> params);

    /**
     * Untyped payload. Its conversion for sending is left to the implementation.
     */
    Object getBody();

    void setBody(Object body);

}
