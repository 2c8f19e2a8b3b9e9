/*
 * Builds and sends one HTTP request over HttpURLConnection. The builder collects the URL, content
 * type, TLS socket factory and headers, and send applies them to a fresh connection in a fixed
 * order before it writes any body. The returned Response wraps that same connection, so the
 * status, headers and streams are all read from it. Each send opens a new connection, so one
 * builder can send more than once.
 */
package com.ixnodor.transform.util.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends one HTTP request and gives access to its response:
 * RestInvoker.createRequest(url).contentType(..).addHeader(..).send(method, body).
 */
public class RestInvoker {

    public static RequestBuilder createRequest(String url) {
        return new RequestBuilder(url);
    }

    public static class RequestBuilder {
        private final String url;
        private String contentType;
        private SSLSocketFactory sslSocketFactory;
        /**
         * Headers are set on the connection in insertion order; adding a name again replaces its
         * earlier value.
         */
        private final Map<String, String> headers = new LinkedHashMap<String, String>();

        RequestBuilder(String url) {
            this.url = url;
        }

        /**
         * A null content type sends no Content-Type header.
         */
        public RequestBuilder contentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        /**
         * Used for https URLs; null keeps the default factory.
         */
        public RequestBuilder setSSLSocketFactory(SSLSocketFactory sslSocketFactory) {
            this.sslSocketFactory = sslSocketFactory;
            return this;
        }

        public RequestBuilder addHeader(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * Sends the request with the given method; a non-empty body is sent as UTF-8.
         */
        public Response send(String method, String body) throws IOException {
            // A malformed url surfaces here as MalformedURLException, which is an IOException;
            // opening the connection does not yet contact the server.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // An http URL yields a plain HttpURLConnection, so a factory set for it is ignored.
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection)
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            connection.setRequestMethod(method);
            if (contentType != null)
                connection.setRequestProperty("Content-Type", contentType);
            // Headers are set after the content type, so addHeader("Content-Type", ...) overrides
            // the value given to contentType.
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            // doOutput must be set before getOutputStream is called; a null or empty body writes
            // nothing, and the request goes without a body.
            if (body != null && body.length() > 0) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Without a body nothing has gone to the server yet; the first Response call that
            // needs the reply, such as getResponseCode, connects implicitly.
            return new Response(connection);
        }
    }

    public static class Response {
        private final HttpURLConnection connection;

        Response(HttpURLConnection connection) {
            this.connection = connection;
        }

        public int getResponseCode() throws IOException {
            return connection.getResponseCode();
        }

        public String getHeader(String name) {
            return connection.getHeaderField(name);
        }

        public String getContentEncoding() {
            return connection.getContentEncoding();
        }

        /**
         * The body of a successful response; null when there is none.
         */
        public InputStream getInputStream() throws IOException {
            // A 204 reply gives null rather than a stream; for error statuses
            // HttpURLConnection.getInputStream throws, and the body must be read with
            // getErrorStream instead.
            return connection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT ? null : connection.getInputStream();
        }

        /**
         * The body of an error response.
         */
        public InputStream getErrorStream() {
            return connection.getErrorStream();
        }
    }
}
