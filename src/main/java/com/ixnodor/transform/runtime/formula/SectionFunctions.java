package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Look-ups of section elements by field value. A resource section that is searched often gets an
 * index on the field (createIndex, which generated resource code calls after loading); look-ups
 * use the index while the section keeps the size it had when the index was built, and scan the
 * section otherwise.
 */
public class SectionFunctions {
    /**
     * Section (by identity) to field name to index.
     */
    private static final Map indexes = Collections.synchronizedMap(new IdentityHashMap());

    private static final class Index {
        final int size;
        final Map firstByValue = new HashMap();

        Index(int size) {
            this.size = size;
        }
    }

    public static void createIndex(DataObjectSection sec, String fieldName) {
        int size = sec.getElementCount();
        Index index = new Index(size);
        for (int i = 0; i < size; i++) {
            DataObject element = sec.getElement(i);
            Object value = element.getField(fieldName);
            if (value != null && !index.firstByValue.containsKey(value)) {
                index.firstByValue.put(value, element);
            }
        }
        synchronized (indexes) {
            Map byField = (Map) indexes.get(sec);
            if (byField == null) {
                byField = new HashMap();
                indexes.put(sec, byField);
            }
            byField.put(fieldName, index);
        }
    }

    /**
     * Indexes the section that the object is an element of; an object outside any section has
     * nothing to index.
     */
    public static void createIndex(DataObject obj, String fieldName) {
        DataObjectSection section = obj.getParentSection();
        if (section != null) {
            createIndex(section, fieldName);
        }
    }

    /**
     * The first element whose field holds the value, or null. Values of different types never
     * match.
     */
    public static DataObject secFindFirstFieldWithValue(DataObjectSection sec, String fieldName, Object value) {
        if (sec == null) {
            return null;
        }
        Index index = null;
        synchronized (indexes) {
            Map byField = (Map) indexes.get(sec);
            if (byField != null) {
                index = (Index) byField.get(fieldName);
            }
        }
        int size = sec.getElementCount();
        if (index != null && index.size == size && value != null
                && !(value instanceof BigDecimal) && !(value instanceof Calendar)) {
            return (DataObject) index.firstByValue.get(value);
        }
        for (int i = 0; i < size; i++) {
            DataObject element = sec.getElement(i);
            if (sameValue(element.getField(fieldName), value)) {
                return element;
            }
        }
        return null;
    }

    private static boolean sameValue(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b) == 0;
        }
        return a.equals(b);
    }
}
