/*
 * Abstract output target shared by writers, tables and decorators. Subclasses supply the
 * attributes, the request and a PrintWriter, and the print methods write through that writer and
 * then check its error flag.
 */
package com.volante.util.html;

import java.io.IOException;
import java.io.PrintWriter;

/**
 * The page a documentation writer writes into: its output and the attributes that the writers,
 * tables and decorators of one page share.
 */
public abstract class PageContext {
    /**
     * Scope codes for getAttribute; each subclass decides whether it honours them.
     */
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

    /** Writes text into the page; an IOException tells that the page's output failed. */
    public void print(String text) throws IOException {
        getOut().print(text);
        check();
    }

    public void println(String text) throws IOException {
        getOut().println(text);
        check();
    }

    public void println(Object obj) throws IOException {
        getOut().println(obj);
        check();
    }

    /**
     * PrintWriter never throws IOException and only sets an error flag. checkError also flushes,
     * so every print is flushed and a failed write surfaces here as an IOException.
     */
    private void check() throws IOException {
        if (getOut().checkError()) {
            throw new IOException("The page could not be written");
        }
    }
}
