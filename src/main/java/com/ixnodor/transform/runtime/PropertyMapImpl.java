/*
 * Property map backed by an ordered list of name/value entries instead of a hash table. Lookups
 * scan the list and compare each entry's cached name hash before calling equals, and new names are
 * appended, so iteration follows insertion order. Setting an existing name replaces its entry in
 * place, and setting null removes it, so no stored value is ever null. Typed getters convert
 * through MapUtils and fall back to the caller's default, while typed setters box through Wrapper.
 * The name and value lists are live views over the same list; getEntries and getNames return
 * copies.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.collection.StringList;
import com.ixnodor.transform.util.MapUtils;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Generic Property map.
 * 
 */

public class PropertyMapImpl implements PropertyMap2 {

    /**
     * Holds EntryImpl objects in insertion order; the constructor creates it, yet several lookups
     * still treat null as empty.
     */
    List propertyList;

    public PropertyMapImpl() { 
        this.propertyList = new ArrayList();
    }
    
    public Object getProperty(String name) {
        EntryImpl entry = getEntry(name);
        if (entry != null) {
            return entry.getValue();
        }
        return null;
    }

    /**
     * For example, set a=1, set b=2, set a=3 gives [a=3, b=2], and then setting a to null leaves
     * [b=2].
     */
    public void setProperty(String name, Object value) {
        if (value == null) {
            removeProperty(name);
        } else {
            EntryImpl entry = new EntryImpl(name, value);
            int index = getEntryIndex(name); // invokes name.hashCode()
            if (index != -1) {
                propertyList.set(index, entry);
            } else {
                addEntry(entry);
            }
        }
    }
    
    public void removeProperty(String name) {
        int index = getEntryIndex(name); // invokes name.hashCode()
        if (index != -1) {
            EntryImpl entry = (EntryImpl) propertyList.remove(index);
        }
    }
    
    public boolean hasProperty(String name) {
        EntryImpl entry = getEntry(name);
        return entry != null;
    }

    /**
     * A stored value is never null, so defaultValue is returned only when the name is absent.
     */
    public Object getProperty(String name, Object defaultValue) {
        Object o = getProperty(name);
        if (o != null) {
            return o;
        }
        return defaultValue;
    }
        
    /**
     * Falls back to defaultValue whenever MapUtils.toNumber yields null for the stored value.
     */
    public long getLongProperty(String name, long defaultValue) {
        Number number = MapUtils.toNumber(getProperty(name));
        if (number != null) {
            return number.longValue();
        }
        return defaultValue;
    }

    public void setLongProperty(String name, long value) {
        setProperty(name, Wrapper.box(value));
    }

    public boolean getBooleanProperty(String name, boolean defaultValue) {
        Boolean b = MapUtils.toBoolean(getProperty(name));
        if (b != null) {
            return b.booleanValue();
        }
        return defaultValue;
    }
    
    public void setBooleanProperty(String name, boolean value) {
        setProperty(name, Wrapper.box(value));
    }
    
    /**
     * intValue narrows: a converted Long of 4294967297 keeps its low 32 bits and gives 1.
     */
    public int getIntProperty(String name, int defaultValue) {
        Number number = MapUtils.toNumber(getProperty(name));
        if (number != null) {
            return number.intValue();
        }
        return defaultValue;
    }
    
    public void setIntProperty(String name, int value) {
        setProperty(name, Wrapper.box(value));
    }
    
    public double getDoubleProperty(String name, double defaultValue) {
        Number number = MapUtils.toNumber(getProperty(name));
        if (number != null) {
            return number.doubleValue();
        }
        return defaultValue;
    }
    
    public void setDoubleProperty(String name, double value) {
        setProperty(name, Wrapper.box(value));
    }

    /**
     * Any non-null value is returned through toString, so a stored Integer 5 comes back as "5".
     */
    public String getStringProperty(String name, String defaultValue) {
        Object o =getProperty(name);
        if (o != null) {
            return o.toString();
        }
        return defaultValue;
    }
    
    public void setStringProperty(String name, String value) {
        setProperty(name, value);
    }
    
    /**
     * Only a stored Date is returned; a string holding a date is not parsed and yields
     * defaultValue.
     */
    public Date getDateProperty(String name, Date defaultValue) {
        Object o = getProperty(name);
        if (o instanceof Date) {
            return (Date) o;
        }
        return defaultValue;
    }

    public void setDateProperty(String name, Date value) {
        setProperty(name, value);
    }

    /**
     * The dot is added here, so prefix "db" selects names such as "db.url".
     */
    public PropertyMap getProperties(String prefix) {
        return new PropertyMapSubset(this, prefix + ".");
    }
    
    /**
     * Copies every name from props in its order; an existing name is overwritten in place.
     */
    public void putProperties(PropertyMap props) {
        StringList names = props.getPropertyNames();
        for(Object o : names) {
            String name = (String) o;
            setProperty(name, props.getProperty(name));
        }
    }
    
    private void addEntry(EntryImpl entry) {
        if (propertyList == null) {
            propertyList = new ArrayList();
        }
        propertyList.add(entry);
    }
    
    private EntryImpl getEntry(String name) {
        if (propertyList == null) return null;
        
        // name must not be null; comparing the cached int hashes first means equals runs only for
        // entries whose hash matches.
        int searchCode = name.hashCode();
        int size = propertyList.size();
        for(Object o: propertyList) {
            EntryImpl entry = (EntryImpl) o;
            if ((entry.getKeyHashCode() == searchCode) && entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Same match rule as getEntry, but returns the list position so setProperty can replace in
     * place and removeProperty can remove.
     */
    private int getEntryIndex(String name) {
        if (propertyList == null) return -1;
        
        int searchCode = name.hashCode();
        int size = propertyList.size();
        for (int i=0; i < size; i++) {
            EntryImpl entry = (EntryImpl) propertyList.get(i);
            if ((entry.getKeyHashCode() == searchCode) && entry.getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }
    
    //returns the number of elements in this map
    public int getPropertyCount() {
        return propertyList == null ? 0 : propertyList.size();
    }
    
    public void clearProperties() {
        propertyList.clear();
    }
    
    /**
     * No dot is added here, unlike getProperties, so clear("db") removes both "db.url" and
     * "dbase".
     */
    public void clear(String prefix) {
        Iterator iterator = propertyList.iterator();
        while (iterator.hasNext()) {
            EntryImpl entry = (EntryImpl) iterator.next();
            if (entry.getName().startsWith(prefix)) {
                iterator.remove();
            }
        }
    }

    public int size() {
        return getPropertyCount();
    }
    
    /**
     * Returns the stored entry objects themselves in a new list, so that list can change without
     * touching this map.
     */
    public List getEntries(String prefix) {
        List toRet = new ArrayList();
        for(Object o : propertyList) {
            EntryImpl entry = (EntryImpl) o;
            if (entry.getName().startsWith(prefix)) {
                toRet.add(entry);
            }
        }
        return toRet;
        
    }
    
    /**
     * Live view: reads go straight to propertyList, so later additions and removals show up and
     * positions follow insertion order; add, set and removeElementAt throw.
     */
    public StringList getPropertyNames() {
        return new StringList() {
            public void add(int index, String element) { throw new UnsupportedOperationException(); }
            public String set(int index, String element) { throw new UnsupportedOperationException(); }
            public String removeElementAt(int index) { throw new UnsupportedOperationException(); }
            
            public String get(int index) {
                EntryImpl entry = (EntryImpl) propertyList.get(index);
                return entry.getName();
            }
    
            public String getValue(int index) {
                return get(index);
            }
    
            public int size() { return getPropertyCount(); }
        };
    }
    
    public StringList getNames(String prefix) {
        StringList toRet = new StringList();
        for(Object o : propertyList) {
            EntryImpl entry = (EntryImpl) o;
            if (entry.getName().startsWith(prefix)) {
                toRet.add(entry.getName());
            }
        }
        return toRet;
        
    }

    /**
     * Live, read-only view over the values, in the same order as getPropertyNames.
     */
    public List getValues() {
        return new AbstractList() {        
            public Object get(int index) {
                EntryImpl entry = (EntryImpl) propertyList.get(index);
                return entry.getValue();
            }
    
            public int size() { return getPropertyCount(); }
        };
    }
    
    /**
     * Unlike getPropertyNames, the matching names are copied into a new list.
     */
    public StringList getPropertyNames(PropertyNameFilter filter) {
        StringList keys = new StringList();
        
        for(Object o : getPropertyNames()) {
            String name = (String)o;
            if (filter.match(name)) {
                keys.add(name);
            }
        }
        
        return keys;
    }
    
    /**
     * Keys are cast to String, so a map with other key types throws ClassCastException; null
     * values remove their names.
     */
    public void setProperties(Map properties) {
        for(Object o : properties.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            String key = (String)entry.getKey();
            Object value = entry.getValue();

            setProperty(key,value);
        }
    }

    /**
     * Entries are joined by commas with no spaces, e.g. "a=1,b=2".
     */
    public String toString() {
        StringBuffer toRet = new StringBuffer();
        for (int i=0; i< propertyList.size(); i++) {
            EntryImpl entry = (EntryImpl)propertyList.get(i);
            if (i>0) {
                toRet.append(",");
            }
            toRet.append(entry.toString());
        }
        return toRet.toString();
    }

    /**
     * Each entry is cloned into a new list so the copy can be changed separately; the values
     * themselves are shared.
     */
    public Object clone() {
        try {
            PropertyMapImpl cloned = (PropertyMapImpl) super.clone();
            cloned.propertyList  = new ArrayList();
            for (int i=0;i<propertyList.size();i++) {
                EntryImpl entry = (EntryImpl) propertyList.get(i);
                cloned.propertyList.add(entry.clone());
            }
            return cloned;
            
        } catch (CloneNotSupportedException e) { 
            throw new InternalError();
        }
    }
    
    /**
     * One name/value pair; equals and hashCode follow the java.util.Map.Entry pattern of comparing
     * both parts and XOR-ing their hashes.
     */
    public static class EntryImpl implements PropertyMap.Entry, Serializable, Cloneable {
        /**
         * Cached hash of the name alone, used for lookups; it differs from hashCode(), which also
         * mixes in the value.
         */
        int hashCode;
        String name;
        Object value;
        
        public EntryImpl(String name, Object value) {
            this.name = name;
            this.value = value;
        }
    
        public String getName() {
            return name;
        }

        public Object getKey() {
            return name;
        }
        
        public Object getValue() {
            return value;
        }
        
        public boolean equals(Object o) {
            if (!(o instanceof PropertyMap.Entry)) {
                return false;
            }
            PropertyMap.Entry e = (PropertyMap.Entry) o;
                return valEquals(name, e.getName()) &&
                valEquals(value, e.getValue());
        }
        
        private static boolean valEquals(Object o1, Object o2) {
            return (o1 == null ? o2 == null : o1.equals(o2));
        }
        
        public int hashCode() {
            int keyHash = (name==null ? 0 : name.hashCode());
            int valueHash = (value==null ? 0 : value.hashCode());
            return keyHash ^ valueHash;
        }


        public String toString() {
            return name + "=" + value;
        }
        
        public int getKeyHashCode() {
            // Zero marks the cache as empty, so a name whose hash is itself zero is recomputed on
            // each call.
            if (hashCode == 0) {
                hashCode = name.hashCode();
            }
            return hashCode;
        }
        
        /**
         * Shallow copy: name, value and cached hash are shared with the original.
         */
        protected Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                throw new InternalError();
            } 
        }
    }

}
