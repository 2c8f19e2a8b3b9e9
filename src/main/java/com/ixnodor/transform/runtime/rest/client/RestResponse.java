package com.ixnodor.transform.runtime.rest.client;

import com.ixnodor.transform.runtime.TransformException;

import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

/**
 * Represents an interface to handle response parameters.
 */
public interface RestResponse {

    /**
     * Gets the locale from response message.
     *
     * @return the locale
     */
    Locale getLocale();

    /**
     * Protocol name from the status line, such as HTTP in "HTTP/1.1 200 OK".
     */
    String getProtocol();

    /**
     * Version part of the status line, 1.1 in the example above.
     */
    String getProtocolVersion();

    /**
     * Text that follows the status code, OK in the example above. Outcome checks should rely on
     * getStatusCode, since the phrase may vary.
     */
    String getReasonPhrase();

    /**
     * Gets the status code from response message.
     *
     * @return the status code
     */
    int getStatusCode();

    /**
     * Sets the status code to a response message.
     *
     * @param statusCode the status code
     */
    void setStatusCode(int statusCode);

    /**
     * Gets the header for response message.
     *
     * @param name the header name
     * @return the header
     */
    String getHeader(String name);

    /**
     * Gets the headers for response message.
     *
     * @return the headers as a Map name-value pairs
     */
    Map<String, String> getHeaders();

    /**
     * Sets the header for response message.
     *
     * @param name the header name
     * @param value the header value
     */
    void setHeader(String name, String value);

    /**
     * Sets the headers for response message.
     *
     * @param headers the headers as a Map name-value pairs
     */
    void setHeaders(Map<String, String> headers);

    /**
     * Gets a cookie for a response message.
     *
     * @param name the cookie name
     * @return the cookie
     */
    String getCookie(String name);

    /**
     * Gets cookies for response message.
     *
     * @return the cookies as a Map name-value pairs
     */
    Map<String, String> getCookies();

    /**
     * Sets a cookie for a response message.
     *
     * @param name the cookie name
     * @param value the cookie value
     */
    void setCookie(String name, String value);

    /**
     * Sets cookies with name to a response message.
     *
     * @param cookies the cookies as a Map name-value pairs
     */
    void setCookies(Map<String, String> cookies);

    /**
     * The MIME type
     *
     * @return the MIME type of a response message.
     */
    String getMimeType();

    /**
     * Sets the MIME type for a response message.
     *
     * @param mimeType the MIME type
     */
    void setMimeType(String mimeType);

    /**
     * The charset
     *
     * @return the charset of the response message.
     */
    Charset getCharset();

    /**
     * Sets the charset for a response message.
     *
     * @param charset the charset
     */
    void setCharset(Charset charset);

    /**
     * Gets a response message payload.
     *
     * @return the response message payload
     */
    Object getBody() throws TransformException;

    /**
     * Sets the response message payload.
     *
     * @param body the response message payload
     */
    void setBody(Object body);

}
