/*
 * Serializable code generation properties of a design element, exposing its class name.
 */
package com.ixnodor.transform.design.codegen;

import java.io.Serializable;

public interface IDesignElementCGProps extends Serializable {
    public String getClassName();
}
