/*
 * Defines the fixed set of formula types as singleton instances compared by identity, most with a
 * nullable twin whose toPrimaryType returns the base. Each instance adds itself to basicTypes from
 * its constructor; valueOf finds types by name in that list, and prepareTypeMap scans it once to
 * build the primary-to-nullable map behind toNullableType. isNullableType also treats list and
 * data object classes, data formats and the object type as nullable.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.collection.ValueList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Represents formula types.
 * Primitive types int, long, float, double, boolean, char are represented
 * by instances of this class. Formula types should be subclass of primitive
 * type, Object or collection types : ValueList, DataObject, DataFormat,
 * InputStream or OutputStream.
 */
public class FormulaType {
    /**
     * Named as the base name plus the suffix, e.g. "int?", so valueOf("int?") finds it like any
     * other type.
     */
    static class NullableFormulaType extends FormulaType {
        private FormulaType baseType;
        NullableFormulaType(FormulaType baseType) {
            super(baseType.getName() + NULLABLE_SUFFIX);
            this.baseType = baseType;
        }

        public FormulaType toPrimaryType() {
            return baseType;
        }
    }

    public static final String NULLABLE_SUFFIX = "?";
    /**
     * this flag is to switch between Object and Variant types in the transformation engine
     * for expressions.
     */
    public static final boolean useVariant = false;
    /**
     * Built lazily by prepareTypeMap on the first toNullableType call.
     */
    private static HashMap primaryToNullable;


    /**
     * Must be initialized before the first constant below, because static initializers run in
     * textual order and each constructor adds to this list.
     */
    static List basicTypes = new ArrayList();

    /**
     * Each nullable constant follows its base, since its constructor reads the base's name.
     */
    public static final FormulaType INT_TYPE = new FormulaType("int");
    public static final FormulaType NULLABLE_INT_TYPE = new NullableFormulaType(INT_TYPE);
    public static final FormulaType FLOAT_TYPE = new FormulaType("float");
    public static final FormulaType NULLABLE_FLOAT_TYPE = new NullableFormulaType(FLOAT_TYPE);
    public static final FormulaType DOUBLE_TYPE = new FormulaType("double");
    public static final FormulaType NULLABLE_DOUBLE_TYPE = new NullableFormulaType(DOUBLE_TYPE);
    public static final FormulaType BOOLEAN_TYPE = new FormulaType("boolean");
    public static final FormulaType NULLABLE_BOOLEAN_TYPE = new NullableFormulaType(BOOLEAN_TYPE);
    public static final FormulaType DATE_TYPE = new FormulaType("Date");
    public static final FormulaType NULLABLE_DATE_TYPE = new NullableFormulaType(DATE_TYPE);
    public static final FormulaType STRING_TYPE = new FormulaType("String");
    public static final FormulaType NULLABLE_STRING_TYPE = new NullableFormulaType(STRING_TYPE);
    public static final FormulaType CHAR_TYPE = new FormulaType("char");
    public static final FormulaType NULLABLE_CHAR_TYPE = new NullableFormulaType(CHAR_TYPE);
    public static final FormulaType LONG_TYPE = new FormulaType("long");
    public static final FormulaType NULLABLE_LONG_TYPE = new NullableFormulaType(LONG_TYPE);
    public static final FormulaType BINARY_TYPE = new FormulaType("binary");
    public static final FormulaType NULLABLE_BINARY_TYPE = new NullableFormulaType(BINARY_TYPE);
    public static final FormulaType VOID_TYPE = new FormulaType("void");
    public static final FormulaType BIG_INTEGER_TYPE = new FormulaType("biginteger");
    public static final FormulaType NULLABLE_BIG_INTEGER_TYPE = new NullableFormulaType(BIG_INTEGER_TYPE);
    public static final FormulaType BIG_DECIMAL_TYPE = new FormulaType("bigdecimal");
    public static final FormulaType NULLABLE_BIG_DECIMAL_TYPE = new NullableFormulaType(BIG_DECIMAL_TYPE);
    public static final FormulaType SCALED_DECIMAL_TYPE = new FormulaType("ScaledDecimal");
    public static final FormulaType NULLABLE_SCALED_DECIMAL_TYPE = new NullableFormulaType(SCALED_DECIMAL_TYPE);
    public static final FormulaType ISO_DATE_TYPE = new FormulaType("isodate");
    public static final FormulaType NULLABLE_ISO_DATE_TYPE = new NullableFormulaType(ISO_DATE_TYPE);
    public static final FormulaType RAW_MESSAGE_TYPE = new FormulaType("raw");
    public static final FormulaType NULLABLE_RAW_MESSAGE_TYPE = new NullableFormulaType(RAW_MESSAGE_TYPE);
    /**
     * These types, and VOID_TYPE, have no nullable twin, so toNullableType returns them unchanged.
     */
    public static final FormulaType STRING_BUFFER_TYPE = new FormulaType("StringBuffer");
    public static final FormulaType PROPERTY_MAP_TYPE = new FormulaType("PropertyMap");
    public static final FormulaType OBJECT_TYPE = new FormulaType("object");
    public static final FormulaType MAP_TYPE = new FormulaType("map");
    /**
     * Declared as Object but still registered, so valueOf("Unknown") returns it.
     */
    public static final Object UNKNOWN_TYPE = new FormulaType("Unknown");

    String name;

    /**
     * Every instance, subclasses included, registers here; there is no duplicate check, and
     * valueOf returns the first registered match for a name.
     */
    protected FormulaType(String name) {
        this.name = name;
        basicTypes.add(this);
    }

    public String toString() {
        return name;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear, case-sensitive scan: "Int" finds nothing and throws IllegalArgumentException.
     */
    public static FormulaType valueOf(String name) {
        for(int i = 0; i < basicTypes.size(); i++) {
            FormulaType ft = (FormulaType)basicTypes.get(i);
            if(ft.getName().equals(name)) {
                return ft;
            }
        }
        throw new IllegalArgumentException("unknown formula type " + name);
    }

    public FormulaType toPrimaryType() {
        return this;
    }

    /**
     * Values that are not FormulaType instances, such as Class objects or formats, pass through
     * unchanged.
     */
    public static Object toPrimaryType(Object formulaType) {
        if(formulaType instanceof FormulaType) {
            return ((FormulaType)formulaType).toPrimaryType();
        }
        return formulaType;
    }

    public static boolean isNullableType(Object ftype) {
        if(ftype instanceof NullableFormulaType) {
            return true;
        } else if(ftype instanceof Class) {
            if(ValueList.class.isAssignableFrom((Class)ftype) ||
                    DataObject.class.isAssignableFrom((Class)ftype)) {
                return true;
            }
        } else if(ftype instanceof DataFormat) {
            return true;
        } else if (ftype == FormulaType.OBJECT_TYPE) {
            return true;
        }
        return false;
    }

    /**
     * Example: INT_TYPE gives NULLABLE_INT_TYPE; a type already nullable or without a twin is
     * returned as given.
     */
    public static Object toNullableType(Object primaryType) {
        prepareTypeMap();
        Object nullableType = primaryToNullable.get(primaryType);
        if(nullableType != null) {
            return nullableType;
        } else {
            return primaryType;
        }
    }

    public static List getBasicTypes() {
        return basicTypes;
    }
    /**
     * Each caller passes through this synchronized method before reading the map, so it is built
     * once. It holds only the types registered at that moment; types created later never enter it.
     */
    private static synchronized void prepareTypeMap() {
        if(primaryToNullable == null) {
            primaryToNullable = new HashMap();
            List basicTypes = FormulaType.getBasicTypes();
            FormulaType types[] = (FormulaType [])basicTypes.toArray(new FormulaType[basicTypes.size()]);
            for (int i = 0; i < types.length; i++) {
                FormulaType ft = types[i];
                FormulaType primType = ft.toPrimaryType();
                // Only nullable twins differ from their primary type, so each adds one
                // primary-to-nullable entry.
                if(ft != primType) {
                    primaryToNullable.put(primType, ft);
                }
            }
        }
    }
}
