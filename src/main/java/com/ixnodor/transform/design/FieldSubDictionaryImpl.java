/*
 * Keeps the dictionary fields in a list copied at construction, so later changes to the caller's
 * list have no effect here.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.List;

public class FieldSubDictionaryImpl implements FieldSubDictionary {
    List fields;

    FieldDictionaryInfo fieldDictionaryInfo;

    public FieldSubDictionaryImpl(List fields, FieldDictionaryInfo fieldDictionaryInfo) {
        this.fields = new ArrayList(fields);
        this.fieldDictionaryInfo = fieldDictionaryInfo;
    }

    public FieldDictionaryInfo getFieldDictionaryInfo() {
        return fieldDictionaryInfo;
    }

    /**
     * Returns the internal list itself, so changes made by callers, including those made through
     * merge, are visible here.
     */
    public List getFields() {
        return fields;
    }

    /**
     * Uses an exact, case-sensitive name match and always returns a new list, which is empty when
     * nothing matches.
     */
    public List getFieldsByName(String name) {

        List toRet = new ArrayList();
        for (int i = 0; i < fields.size(); i++) {
            DataField dataField = (DataField) fields.get(i);
            if (dataField.getName().equals(name))
                toRet.add(dataField);
        }
        return toRet;
    }

    /**
     * Appends every field of the other group without checking for duplicates; the other group's
     * key is not compared.
     */
    public void merge(FieldSubDictionary subDictionary) {
        this.fields.addAll(subDictionary.getFields());
    }
}
