/*
 * Records where a data object sits while a batch is processed: the constructor stores the entry on
 * the object as a property keyed by the batch id, so isObjectSerialized later finds any object
 * already registered for that batch. Field and element indices start at -1 until a setter changes
 * them.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.util.xml.QName;

public class ElementEntry {
    public ElementEntry(DataObject obj, QName qName, String batchId) {
        this.obj = obj;
        this.qName = qName;
        obj.setProperty(batchId, this);
    }
    public String toString() {
        String fieldName = "unknown field";
        // An index of -1 means no field was set, so the label keeps the placeholder text.
        if (fieldIndex >= 0) {
            fieldName = obj.getFieldName(fieldIndex);
        }
        return "ElementEntry{" + fieldName + '}';
    }

    public static boolean isObjectSerialized(DataObject obj, String batchId) {
        return obj.getProperty(batchId) != null;
    }

    public int getFieldIndex() {
        return fieldIndex;
    }

    public void setFieldIndex(int fieldIndex) {
        this.fieldIndex = fieldIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public DataObject getObj() {
        return obj;
    }

    public QName getqName() {
        return qName;
    }

    private int fieldIndex = -1;
    private int elementIndex = -1;
    DataObject obj;
    QName qName;

}
