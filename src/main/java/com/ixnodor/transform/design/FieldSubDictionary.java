/*
 * A named group of dictionary fields: look up fields by name, or merge in another group.
 */
package com.ixnodor.transform.design;

import java.util.List;

public interface FieldSubDictionary {

    FieldDictionaryInfo getFieldDictionaryInfo();

    public List getFields();

    public List getFieldsByName(String name);

    public void merge(FieldSubDictionary subDictionary);
}
