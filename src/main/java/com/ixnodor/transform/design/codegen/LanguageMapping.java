/*
 * Stores and returns one binding object per language name.
 */
package com.ixnodor.transform.design.codegen;

public interface LanguageMapping {
    public void setLanguageBinding(String lang, Object elem);

    public Object getLanguageBinding(String lang);
}
