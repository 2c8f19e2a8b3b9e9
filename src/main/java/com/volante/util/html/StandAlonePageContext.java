/*
 * PageContext for output produced outside a servlet container. It holds a PrintWriter, a simple
 * request of query string and parameters, an empty response, and one attribute map for all scopes.
 * The constructor taking a Writer and a page makes a nested context that shares the outer page's
 * request, response and attributes, so a table rendered into a cell buffer sees the same state as
 * its page.
 */
package com.volante.util.html;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * A page written to a file or a string, outside any web server. Its attributes are kept in one
 * map that answers for every scope, since the page is its own request and application.
 */
public class StandAlonePageContext extends PageContext {

    /**
     * The request of a stand-alone page: its query string and the parameters set on it.
     */
    public static class DefaultRequest {
        private final String queryString;
        /**
         * Holds only what setParameter put; nothing is parsed from the query string.
         */
        private final Map parameters = new HashMap();

        public DefaultRequest(String queryString) {
            this.queryString = queryString;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getParameter(String name) {
            return (String) parameters.get(name);
        }

        public void setParameter(String name, String value) {
            parameters.put(name, value);
        }
    }

    /**
     * The response of a stand-alone page; the page goes to the writer of the context.
     */
    public static class DefaultResponse {
    }

    private final PrintWriter out;
    private final DefaultRequest request;
    private final DefaultResponse response;
    private final Map attributes;

    public StandAlonePageContext(PrintWriter out, DefaultRequest request, DefaultResponse response) {
        this(out, request, response, new HashMap());
    }

    /**
     * A context that writes to another writer but shares the attributes and the request of the
     * given page, for a table nested in a cell of that page.
     */
    public StandAlonePageContext(Writer out, PageContext page) {
        // A PrintWriter is used as given rather than wrapped, so its error flag is the one that
        // gets checked. Sharing needs a StandAlonePageContext: any other page gives a fresh, empty
        // request and attribute map, so values set in the nested context do not reach that page.
        this(out instanceof PrintWriter ? (PrintWriter) out : new PrintWriter(out),
                page instanceof StandAlonePageContext ? ((StandAlonePageContext) page).request : new DefaultRequest(""),
                page instanceof StandAlonePageContext ? ((StandAlonePageContext) page).response : new DefaultResponse(),
                page instanceof StandAlonePageContext ? ((StandAlonePageContext) page).attributes : new HashMap());
    }

    private StandAlonePageContext(PrintWriter out, DefaultRequest request, DefaultResponse response, Map attributes) {
        this.out = out;
        this.request = request;
        this.response = response;
        this.attributes = attributes;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    /**
     * Scope is ignored, and every scope reads the same map.
     */
    public Object getAttribute(String name, int scope) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        // A null value removes the entry, so a stored null and an absent name look the same to
        // getAttribute.
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public Object getRequest() {
        return request;
    }

    public DefaultResponse getResponse() {
        return response;
    }

    public String getParameter(String name) {
        return request.getParameter(name);
    }

    public PrintWriter getOut() {
        return out;
    }
}
