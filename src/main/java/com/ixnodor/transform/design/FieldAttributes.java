/*
 * Keeps an ordered list of name/value attribute pairs, each with a runtime flag, and answers
 * lookups by name. The backing list is created on the first add and dropped again by removeAll, so
 * a fresh or emptied instance holds null rather than an empty list. The name lookups scan the
 * whole list in insertion order, and clone gives the copy its own list that still holds the same
 * pair objects.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FieldAttributes implements Serializable, Cloneable{
    
    /**
     * One name/value pair; runtime starts false unless set through the three-argument addAttribute
     * or setRuntime.
     */
    public static class FieldAttribute implements Serializable {
        String name;
        String value;
        boolean runtime;
        
        FieldAttribute(String name, String value) {
            this.name = name;
            this.value = value;
        }
        
        public String getName() {
            return name;
        }
        
        public String getValue() {
            return value;
        }
        
        public String toString() {
            return name + "=" + value;
        }
        
        public boolean isRuntime() {
            return runtime;
        }
        
        public void setRuntime(boolean runtime) {
            this.runtime = runtime;
        }
    }
    
    /**
     * Raw list of FieldAttribute in insertion order; null until the first add and after removeAll,
     * so getAttributes can return null.
     */
    List attributes;
    
    /**
     * The copy gets a new list but the same FieldAttribute objects, so calling setRuntime on an
     * entry is seen by both instances, while adds and removes are not.
     */
    protected Object clone() {
        try {
            FieldAttributes fieldAttributes = (FieldAttributes) super.clone();
            if(this.attributes != null) {
                fieldAttributes.attributes = new ArrayList(this.attributes);
            }
            return fieldAttributes;

        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }        
    }

    public List getAttributes() {
        return attributes;
    }
    
    public void removeAll() {
        attributes = null;
    }
    
    /**
     * Duplicate names are kept as separate entries, and getValuesByName returns all of them.
     */
    public void addAttribute(String name, String value) {
        if (attributes == null) {
            attributes = new ArrayList();
        }
        attributes.add(new FieldAttribute(name, value));
    }

    public void addAttribute(String name, String value, boolean runtime) {
        if (attributes == null) {
            attributes = new ArrayList();
        }
        FieldAttribute fieldAttribute = new FieldAttribute(name, value);
        fieldAttribute.setRuntime(runtime);
        attributes.add(fieldAttribute);
    }

    /**
     * FieldAttribute does not override equals, so only that exact object is removed; returns false
     * when no list exists yet.
     */
    public boolean removeAttribute(FieldAttribute fieldAttribute) {
        return attributes != null && attributes.remove(fieldAttribute);
    }
    
    /**
     * Two passes: the first counts matches to size the array exactly, the second fills it. With
     * entries a=1, b=2, a=3, asking for "a" gives {"1", "3"}; with no list or no match it returns
     * StringUtils.EMPTY_ARRAY, never null.
     */
    public String[] getValuesByName(String attributeName) {
        if (attributes != null) {
            int count = 0;
            for (Iterator a = attributes.iterator(); a.hasNext();) {
                FieldAttribute fieldAttribute = (FieldAttribute) a.next();
                if (fieldAttribute.getName().equals(attributeName)) {
                    count++;
                }
            }
            if (count > 0) {
                String[] toRet = new String[count];
                int index = 0;
                for (Iterator a = attributes.iterator(); a.hasNext();) {
                    FieldAttribute fieldAttribute = (FieldAttribute) a.next();
                    if (fieldAttribute.getName().equals(attributeName)) {
                        toRet[index++] = fieldAttribute.getValue();
                    }
                }
                return toRet;
            }
        }
        return StringUtils.EMPTY_ARRAY;
    }
    
    /**
     * Returns the value of the earliest added entry with that name, or null when there is none or
     * no list.
     */
    public String getFirstValueByName(String attributeName) {
        if (attributes != null) {
            int count = 0;
            for (Iterator a = attributes.iterator(); a.hasNext();) {
                FieldAttribute fieldAttribute = (FieldAttribute) a.next();
                if (fieldAttribute.getName().equals(attributeName)) {
                    return fieldAttribute.getValue();
                }
            }
        }
        return null;
    }
    
    /**
     * Each entry prints as name=value, so two entries give "[a=1, b=2]"; an absent list prints as
     * "".
     */
    public String toString() {
        if (attributes != null) {
            return attributes.toString();
        }
        return "";
    }
}
