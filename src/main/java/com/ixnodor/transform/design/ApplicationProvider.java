package com.ixnodor.transform.design;

import com.ixnodor.transform.design.app.ext.IApplication;

/**
 * Implemented by objects that can supply the application being worked on.
 */
public interface ApplicationProvider {

    /** Get the application being used. */
    public IApplication getApplication();
}
