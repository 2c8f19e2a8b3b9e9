/*
 * Design element that keeps a URL string and names itself after that URL's last path segment; its
 * validation reports nothing.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;

/**
 * Design element that references a HTML file located at the
 * specified URL.
 */
public class HTMLDesignElement extends FileDesignElement {
    protected static Log log =  LogFactory.getLog(
                                                  "com.ixnodor.transform.design");
    private String url;

    private static final long serialVersionUID = -7754924792442204213L; 

    public HTMLDesignElement(String url) {
        super(url);
        this.url = url;
    }

    public void validate(ValidationMessageListener listener) {
    }

    public String getURL() {
        return url;
    }

    public void setURL(String url) {
        this.url = url;
        // Keeps the element name in step with the URL; for example "docs/help/index.html" becomes
        // "index.html".
        setName(getSimpleName(url));

    }

    /**
     * Uses File only to split off the last path segment; the path is not checked on disk.
     */
    public static String getSimpleName(String url) {
        return (new File(url)).getName();
    }

}
