/*
 * Holds the manager, class and format arguments that were used to create a localized exception.
 * The manager field is transient, so after deserialization getResourceManager returns null while
 * the class and args remain.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;

public class LocaleResourceReference implements Serializable {
    private transient LocaleResourceManager resourceManager;
    /**
     * createFormatted passes its location class here, not the exception class.
     */
    private Class exceptionClass;
    private Object[] args;


    public LocaleResourceReference(LocaleResourceManager resourceManager, Class exceptionClass,
                                   Object[] args) {
        this.resourceManager = resourceManager;
        this.exceptionClass = exceptionClass;
        this.args = args;
    }

    public LocaleResourceManager getResourceManager() {
        return resourceManager;
    }

    public Class getExceptionClass() {
        return exceptionClass;
    }

    public Object[] getArgs() {
        return args;
    }
}
