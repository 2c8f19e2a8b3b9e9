/*
 * Configuration entry for an error handler, identified by name and class name, with a property
 * list. It also holds the live ErrorHandler instance for the entry, and copyEntityFrom takes that
 * instance from an old entry. Change detection compares name, class name and properties, with
 * properties compared by position.
 */
package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.external.handler.ErrorHandler;

import java.util.List;

public class ErrorHandlerConfig extends ConfigItem {
    public ErrorHandlerConfig(CommandProcessorConfigurationImpl commandProcessorConfig, String name, String className,
                              List props) {
        super(commandProcessorConfig);
        this.name = name;
        this.className = className;
        this.props = props;
    }

    public Object clone() {
        ErrorHandlerConfig defConfig = (ErrorHandlerConfig)super.clone();
        // The property list is cloned so that edits to the copy leave the original untouched; the
        // handler instance stays shared.
        defConfig.props = clone(props);
        return defConfig;
    }

    public String getName() {
        return name;
    }

    public boolean isModified(ConfigItem other) {
        // Throws ClassCastException when other is not an ErrorHandlerConfig.
        ErrorHandlerConfig otherConfig = (ErrorHandlerConfig)other;
        if (isModified(getName(), otherConfig.getName())) {
            return true;
        }
        if (isModified(getClassName(), otherConfig.getClassName())) {
            return true;
        }
        if (isPropertiesModified(getProperties(), otherConfig.getProperties())) {
            return true;
        }
        return false;
    }

    public String getConfigType() {
        return ERROR_HANDLER;
    }

    public String getClassName() {
        return className;
    }

    public List getProperties() {
        return props;
    }

    void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return getName();
    }

    /**
     * @see com.ixnodor.transform.runtime.external.ConfigItem#copyEntityFrom(com.ixnodor.transform.runtime.external.ConfigItem)
     */
    public void copyEntityFrom(ConfigItem oldConfig) {
        // oldConfig must be an ErrorHandlerConfig. Its handler instance replaces this entry's,
        // even when that instance is null.
        errorHandler = ((ErrorHandlerConfig)oldConfig).getErrorHandler();
    }

    private String name;
    private String className;
    private List props;
    private ErrorHandler errorHandler;

    public static final String ERROR_HANDLER = "ErrorHandler";
}
