package com.volante.util.html;

import java.io.PrintWriter;

/**
 * The page a documentation writer writes into: its output and the attributes that the writers,
 * tables and decorators of one page share.
 */
public abstract class PageContext {
    public static final int PAGE_SCOPE = 1;
    public static final int REQUEST_SCOPE = 2;
    public static final int SESSION_SCOPE = 3;
    public static final int APPLICATION_SCOPE = 4;

    public abstract Object getAttribute(String name);

    public abstract Object getAttribute(String name, int scope);

    public abstract void setAttribute(String name, Object value);

    /**
     * @return the request that the page answers
     */
    public abstract Object getRequest();

    /**
     * @return the value of a request parameter, or null
     */
    public abstract String getParameter(String name);

    public abstract PrintWriter getOut();

    public void print(String text) {
        getOut().print(text);
    }

    public void println(String text) {
        getOut().println(text);
    }

    public void println(Object obj) {
        getOut().println(obj);
    }
}
