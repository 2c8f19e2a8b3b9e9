/*
 * Every public accessor reduces to one of two private paths. The top-level calls pass the wrapped
 * data object straight to getValue or setValue, while the section calls first pick the element at
 * an index from a DataObjectSection and then do the same. A section handle is the raw field value
 * from getSectionAt, and the other section methods cast it back to DataObjectSection, so callers
 * must pass back only what getSectionAt produced. Formatting and parsing go through the field's
 * designer type, and an empty pattern is treated as no pattern.
 */
package com.ixnodor.transform.runtime.webforms;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;

/**
 * A web form data model over a data object: a field's text is its value formatted by the field's
 * type (and the web form field's pattern, for dates), a section is the data object's section. A
 * submitted text that the type can't parse is rejected with a DataValidationException; an empty
 * text sets the field to null.
 */
public class DataObjectWebFormDataModel implements WebFormDataModel {
    DataObject dataObject;

    public DataObjectWebFormDataModel(DataObject dataObject) {
        this.dataObject = dataObject;
    }

    public DataObject getDataObject() {
        return dataObject;
    }

    public String getValueAt(String name, String pattern) {
        return getValue(dataObject, name, pattern);
    }

    public void setValueAt(String name, String value, String pattern) throws DataValidationException {
        setValue(dataObject, name, value, pattern);
    }

    /**
     * The field value itself serves as the section handle; getElementCount treats a null handle as
     * having no elements.
     */
    public Object getSectionAt(String name) {
        return dataObject.getField(name);
    }

    public Object getSectionAt(Object sectionObj, int sectionIndex, String name) {
        return element(sectionObj, sectionIndex).getField(name);
    }

    public int getElementCount(Object obj) {
        return obj == null ? 0 : ((DataObjectSection) obj).getElementCount();
    }

    public void addSectionElement(Object obj) {
        DataObjectSection section = (DataObjectSection) obj;
        // The new element comes from the section's own createElement, so it has that section's
        // element structure.
        section.addElement(section.createElement());
    }

    public boolean isEmptySectionElement(Object obj, int index) {
        return element(obj, index).isEmpty();
    }

    public boolean isEmptySection(Object obj) {
        return ((DataObjectSection) obj).isEmpty();
    }

    public void removeSectionElement(Object obj, int index) {
        ((DataObjectSection) obj).removeElement(index);
    }

    public String getValueAt(Object sectionObj, int repeatingIndex, String name, String pattern) {
        return getValue(element(sectionObj, repeatingIndex), name, pattern);
    }

    public void setValueAt(Object sectionObj, int repeatingIndex, String name, String value, String pattern)
            throws DataValidationException {
        setValue(element(sectionObj, repeatingIndex), name, value, pattern);
    }

    /**
     * Throws ClassCastException when the handle is not a DataObjectSection.
     */
    private static DataObject element(Object sectionObj, int index) {
        return ((DataObjectSection) sectionObj).getElement(index);
    }

    private static String getValue(DataObject obj, String name, String pattern) {
        // The null flag is checked first and the stored value second; either one makes the result
        // null.
        if (obj.isNull(name)) {
            return null;
        }
        Object value = obj.getField(name);
        if (value == null) {
            return null;
        }
        DesignerType type = obj.getFieldDesignerType(name);
        // Without a designer type the value's own toString is the text, and the pattern is
        // ignored.
        if (type == null) {
            return value.toString();
        }
        // An empty pattern reaches the type as null rather than as an empty string.
        return type.format(value, patternOrNull(pattern));
    }

    private static void setValue(DataObject obj, String name, String value, String pattern)
            throws DataValidationException {
        try {
            // An empty submission clears the field through setNull instead of being parsed, so it
            // never fails validation here.
            if (value == null || value.length() == 0) {
                obj.setNull(name);
                return;
            }
            DesignerType type = obj.getFieldDesignerType(name);
            // Without a designer type the text is stored as it is; otherwise the type parses it,
            // for example a date text read with the form field's pattern.
            obj.setField(name, type == null ? value : type.parse(value, patternOrNull(pattern)));
        } catch (TransformException e) {
            throw new DataValidationException(e.getMessage(), e);
        } catch (TransformRuntimeException e) {
            throw new DataValidationException(e.getMessage(), e);
        }
    }

    private static String patternOrNull(String pattern) {
        // Both null and "" give null, while a pattern such as "dd.MM.yyyy" is returned unchanged.
        return pattern == null || pattern.length() == 0 ? null : pattern;
    }
}
