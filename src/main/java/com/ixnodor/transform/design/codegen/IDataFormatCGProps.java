/*
 * Code generation properties for a data format: class, meta-info and package names, and a
 * generic-class flag.
 */
package com.ixnodor.transform.design.codegen;

public interface IDataFormatCGProps extends IDesignElementCGProps {
    public String getClassName();
    public String getQualifiedClassName();
    public boolean isGenericClass();
    public String getMetaInfoClassName();
    public String getPackageName();
}
