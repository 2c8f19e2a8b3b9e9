/*
 * Base for identity-compared constants. Each constructor registers the new instance by name in the
 * EnumClassObjectInfo its subclass returns, which keeps the constants in registration order and
 * serves lookups by name or by ordinal. compareTo orders constants by ordinal, and readResolve
 * maps a deserialized copy back to the registered instance.
 */
package com.ixnodor.transform.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class    EnumObject   implements Comparable, Serializable {
    String name;
    int ordinal;
    private static final long serialVersionUID = 1;

    protected EnumObject(String name) {
        // Called during construction, so the subclass's info must exist before its first constant
        // is built. The ordinal is 0 when none are registered, else the last registered one's plus
        // 1; after ordinals 0 and 5, the next is 6.
        init(name, getEnumClassObjectInfo().getNextOrdinal());
    }

    protected EnumObject(String name, int ordinal) {
        init(name, ordinal);
    }

    private void init(String name, int ordinal) {

        if (name == null) {
            throw new NullPointerException("The name of enum cannot be null");
        }
        this.name = name;
        this.ordinal = ordinal;
        // A second constant with an already registered name makes add throw
        // IllegalArgumentException.
        addObject(this);
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public int getOrdinal() {
        return ordinal;
    }

    /**
     * Identity hash, matching identity-based equals.
     */
    public final int hashCode() {
        return super.hashCode();
    }

    public final boolean equals(Object obj) {
        return this == obj;
    }

    public final boolean equals(EnumObject obj) {
        return this == obj;
    }

    /**
     * A constant never equals its own name string.
     */
    public final boolean equals(String obj) {
        return false;
    }

    public final int compareTo(Object o) {
        EnumObject other = (EnumObject) o;
        EnumObject self = this;
        if (self.getClass() != other.getClass() && // optimization
                self.getDeclaringClass() != other.getDeclaringClass())
            throw new ClassCastException();
        // Ordinal difference; for example, ordinals 2 and 5 give -3.
        return self.ordinal - other.ordinal;
    }

    public final Class getDeclaringClass() {
        Class clazz = getClass();
        Class zuper;
        // Climbs until the class whose direct superclass is EnumObject, so a constant-specific
        // subclass reports its enum class.
        for (zuper = clazz.getSuperclass(); zuper != EnumObject.class; zuper = clazz.getSuperclass()) {
            clazz = zuper;
        }
        return zuper == EnumObject.class ? clazz : zuper;
    }

    /**
     * Forbidding clones keeps one instance per constant, which identity equals relies on.
     */
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * An unknown name here throws IllegalArgumentException from valueOf.
     */
    protected Object readResolve() throws ObjectStreamException {
        return getEnumClassObjectInfo().valueOf(getName());
    }

    /** Cache the objects in this class */
    private void addObject(EnumObject obj) {
        getEnumClassObjectInfo().add(obj);
    }

    protected abstract EnumClassObjectInfo getEnumClassObjectInfo();

    protected static class EnumClassObjectInfo {

        /**
         * Keyed by name in registration order; getNextOrdinal reads the last entry by index.
         */
        SequencedHashMap objectMap = new SequencedHashMap();
        Class classToken;
        private Object[] valuesCache;

        public EnumClassObjectInfo(Class classToken) {
            this.classToken = classToken;
        }

        void add(EnumObject obj) {
            if (objectMap.containsKey(obj.getName())) {
                throw new IllegalArgumentException("Duplicate enum name " + obj.getName());
            }
            objectMap.put(obj.getName(), obj);
        }

        public Object[] values() {
            // Built on the first call and then reused, so it holds only the constants registered
            // by that time.
            if (valuesCache == null) {
                valuesCache = values0();
            }
            return valuesCache;
        }

        private Object[] values0() {
            Collection values = objectMap.values();
            // Array created with classToken's component type, so callers can cast the result to
            // the subclass array type.
            return values.toArray((Object[]) Array.newInstance(classToken, values.size()));
        }

        public String[] names() {
            Set nameSet = objectMap.keySet();
            return (String[]) nameSet.toArray(new String[nameSet.size()]);
        }

        public EnumObject valueOf(String name) {
            EnumObject obj = (EnumObject) objectMap.get(name);
            if (obj == null) {
                throw new IllegalArgumentException("No constant with name "
                        + name
                        + ". Expected one of " + objectMap.keySet());
            }
            return obj;
        }

        public EnumObject valueOf(String name, EnumObject defaultValue) {
            EnumObject obj = (EnumObject) objectMap.get(name);
            if (obj == null) {
                return defaultValue;
            }
            return obj;
        }

        public EnumObject valueOf(int ordinal) {
            // Linear scan in registration order that returns the first constant with a matching
            // ordinal.
            Iterator it = objectMap.values().iterator();
            EnumObject obj;
            while (it.hasNext()) {
                obj = (EnumObject) it.next();
                if (obj.getOrdinal() == ordinal) {
                    return obj;
                }
            }
            throw new IllegalArgumentException("No constant with ordinal value " + ordinal);
        }

        public int getNextOrdinal() {
            if (objectMap.size() > 0) {
                EnumObject obj = (EnumObject) objectMap.getValue(objectMap.size() - 1);
                return obj.getOrdinal() + 1;
            }
            return 0;
        }

        public boolean contains(String elementType) {
            return objectMap.containsKey(elementType);
        }


    } //EnumClassObjectInfo

}
