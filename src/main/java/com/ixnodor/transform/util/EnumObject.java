package com.ixnodor.transform.util;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Template class that resembles the 1.5 enum. This will enable to define enums
 * which works on 1.4 like enum types.
 * 
 */
public abstract class EnumObject implements Comparable, Serializable {
    String name;
    int ordinal;
    private static final long serialVersionUID = 1l;

    /**
     * The ordinal is one more than the last registered constant. Plain declaration order gives 0,
     * 1, 2, and after an explicit ordinal of 10 the next implicit one is 11.
     */
    protected EnumObject(String name) {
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
        // Registration happens inside the constructor through getEnumClassObjectInfo. The
        // subclass's static info field must therefore be initialised before its constants, which
        // means declared above them.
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
     * Equality and hashing are by identity. They are final so that no subclass can make two
     * constants compare equal.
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
     * A String never equals a constant. Compare against getName() instead.
     */
    public final boolean equals(String obj) {
        return false;
    }
    public final int compareTo(Object o) {
        EnumObject other = (EnumObject) o;
        EnumObject self = this;
        // Constants with their own class bodies have different classes but share one enum type, so
        // only then is the declaring class compared.
        if (self.getClass() != other.getClass() && // optimization
                self.getDeclaringClass() != other.getDeclaringClass())
            throw new ClassCastException();
        return self.ordinal - other.ordinal;
    }
    /**
     * Returns the Class object corresponding to this enum constant's enum type.
     * Two enum constants e1 and e2 are of the same enum type if and only if
     * <tt>e1.getDeclaringClass() == e2.getDeclaringClass()</tt>. (The value
     * returned by this method may differ from the one returned by the Object.get
     * Class() method for enum constants with constant-specific class bodies.)
     * 
     * @return the Class object corresponding to this enum constant's enum type
     */
    public final Class getDeclaringClass() {
        // Walks up to the direct subclass of EnumObject. A constant body class extending Color,
        // which extends EnumObject, yields Color.
        Class clazz = getClass();
        Class zuper = clazz.getSuperclass();
        for (; zuper != EnumObject.class; zuper = clazz.getSuperclass()) {
            clazz = zuper;
        }
        return zuper == EnumObject.class ? clazz : zuper;
    }
    /**
     * Throws CloneNotSupportedException. This guarantees that enums are never
     * cloned, which is necessary to preserve their "singleton" status.
     * 
     * @return (never returns)
     */
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    protected Object readResolve() throws ObjectStreamException {
        // Deserialization returns the already registered constant with the same name, which keeps
        // identity equality intact. An unknown name throws IllegalArgumentException.
        return getEnumClassObjectInfo().valueOf(getName());
    }

    private void addObject(EnumObject obj) {
        getEnumClassObjectInfo().add(obj);
    }

    /**
     * Every subclass should implement this to return the same instance of
     * EnumClassObjectInfo. In order to return the same instance save it in a
     * static final variable.
     * 
     * @return an instance of EnumClassObjectInfo
     */
    protected abstract EnumClassObjectInfo getEnumClassObjectInfo();
    /**
     * All the behavior of the class is maintained using this class.
     */
    protected static class EnumClassObjectInfo {
        Class classToken;
        /**
         * Keyed by name. values() and getNextOrdinal rely on its registration order.
         */
        SequencedHashMap objectMap = new SequencedHashMap();
        private Object[] valuesCache;

        public EnumClassObjectInfo(Class classToken) {
            this.classToken = classToken;
        }

        void add(EnumObject obj) {
            if (objectMap.containsKey(obj.getName())) {
                // Names must be unique within one enum type. A duplicate throws while the
                // constants are being constructed.
                throw new IllegalArgumentException(
                        "Duplicate enum name " + obj.getName());
            }
            objectMap.put(obj.getName(), obj);
        }
        public Object[] values() {
            // The array is built on the first call. Constants registered later are missing from
            // it, and every caller shares the same array.
            if (valuesCache == null) {
                valuesCache = values0();
            }
            return valuesCache;
        }
        private Object[] values0() {
            Collection values = objectMap.values();
            return values
                    .toArray((Object[]) Array.newInstance(classToken, values
                            .size()));
        }
        public String[] names() {
            Set nameSet = objectMap.keySet();
            return (String[]) nameSet.toArray(new String[nameSet.size()]);
        }
        public EnumObject valueOf(String name) {
            EnumObject obj = (EnumObject) objectMap.get(name);
            if (obj == null) {
                throw new IllegalArgumentException(
                        "No constant with name " + name + ". Expected one of "
                                + objectMap.keySet());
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
        /**
         * A linear scan. Explicit ordinals need not be unique, and the first match in registration
         * order wins.
         */
        public EnumObject valueOf(int ordinal) {
            Iterator it = objectMap.values().iterator();
            while (it.hasNext()) {
                EnumObject obj = (EnumObject) it.next();
                if (obj.getOrdinal() == ordinal) {
                    return obj;
                }
            }
            throw new IllegalArgumentException(
                    "No constant with ordinal value " + ordinal);
        }
        public int getNextOrdinal() {
            if (objectMap.size() > 0) {
                EnumObject obj = (EnumObject) objectMap
                        .getValue(objectMap.size() - 1);
                return obj.getOrdinal() + 1;
            } else {
                return 0;
            }
        }
        public boolean contains(String elementType) {
            if(objectMap.containsKey(elementType)){
                return true;
            }
            return false;
        }
    }
}
