/*
 * Gives a form the same data-model contract on nested maps and lists, so it can be filled and read
 * back without a data object. A section handle is the java.util.List stored under the section
 * name, and elements are reached by index in it. All text is stored unchanged, so no validation
 * failure is ever raised. Reading a section stores an empty list when none is there, so
 * getSectionAt also changes the map.
 */
package com.ixnodor.transform.runtime.webforms;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A web form data model held in maps: a field's name maps to its text value, a section's name to
 * the list of its elements, each element a map of the same kind. Values are kept as the text the
 * form shows, so the pattern is not applied.
 */
public class MapWebFormDataModel implements WebFormDataModel {
    Map map;

    public MapWebFormDataModel(Map map) {
        this.map = map;
    }

    public Map getMap() {
        return map;
    }

    public String getValueAt(String name, String pattern) {
        Object value = map.get(name);
        // Only String values count as field text; a section list or any other object under the
        // name reads as null.
        return value instanceof String ? (String) value : null;
    }

    public void setValueAt(String name, String value, String pattern) throws DataValidationException {
        // Stores the text as given, null included, and never throws despite the declared
        // DataValidationException.
        map.put(name, value);
    }

    public Object getSectionAt(String name) {
        return sectionIn(map, name);
    }

    public Object getSectionAt(Object sectionObj, int sectionIndex, String name) {
        return sectionIn(element(sectionObj, sectionIndex), name);
    }

    private static List sectionIn(Map elementMap, String name) {
        // Any non-list value under the name, even a field's text, is replaced by a new empty list,
        // so the section always exists after this call.
        Object section = elementMap.get(name);
        if (!(section instanceof List)) {
            section = new ArrayList();
            elementMap.put(name, section);
        }
        return (List) section;
    }

    private static Map element(Object sectionObj, int index) {
        // Throws IndexOutOfBoundsException for an index outside the list and ClassCastException
        // when the element is not a map.
        return (Map) ((List) sectionObj).get(index);
    }

    public int getElementCount(Object obj) {
        return obj == null ? 0 : ((List) obj).size();
    }

    public void addSectionElement(Object obj) {
        ((List) obj).add(new java.util.HashMap());
    }

    public boolean isEmptySectionElement(Object obj, int index) {
        return isEmpty(element(obj, index));
    }

    private static boolean isEmpty(Map elementMap) {
        // Empty means no non-blank text anywhere, nested sections included. For example {Name="",
        // Lines=[{Qty=null}]} is empty, while {Lines=[{Qty="2"}]} is not.
        for (Iterator it = elementMap.values().iterator(); it.hasNext();) {
            Object value = it.next();
            if (value instanceof List) {
                List section = (List) value;
                for (int i = 0; i < section.size(); i++) {
                    if (!isEmpty((Map) section.get(i))) {
                        return false;
                    }
                }
            } else if (value != null && value.toString().length() > 0) {
                return false;
            }
        }
        return true;
    }

    public boolean isEmptySection(Object obj) {
        // A section with no elements, or a null handle, since getElementCount gives 0 for it,
        // counts as empty.
        for (int i = 0; i < getElementCount(obj); i++) {
            if (!isEmptySectionElement(obj, i)) {
                return false;
            }
        }
        return true;
    }

    public void removeSectionElement(Object obj, int index) {
        ((List) obj).remove(index);
    }

    public String getValueAt(Object sectionObj, int repeatingIndex, String name, String pattern) {
        Object value = element(sectionObj, repeatingIndex).get(name);
        return value instanceof String ? (String) value : null;
    }

    public void setValueAt(Object sectionObj, int repeatingIndex, String name, String value, String pattern)
            throws DataValidationException {
        element(sectionObj, repeatingIndex).put(name, value);
    }

    public String toString() {
        // String.valueOf prints "null" when no map is set.
        return String.valueOf(map);
    }
}
