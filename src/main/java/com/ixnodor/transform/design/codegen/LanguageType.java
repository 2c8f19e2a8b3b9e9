/*
 * Target-language type: names, cast-expression builder and a list-type flag.
 */
package com.ixnodor.transform.design.codegen;

public interface LanguageType {

    public String getName();

    public String getObjectTypeName();

    public String toString();

    public String castTo(String source);

    public boolean isListType();
}
