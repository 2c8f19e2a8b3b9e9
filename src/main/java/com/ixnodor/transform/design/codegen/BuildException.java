package com.ixnodor.transform.design.codegen;

import com.ixnodor.transform.design.DesignerException;

/**
 * Failure raised during a build. The no-argument form carries no message.
 */
public class BuildException extends DesignerException {

    public BuildException(String message, Throwable e) {
        super(message, e);
    }
    
    public BuildException(String message) {
        super(message);
    }

    public BuildException() {
    }

}
