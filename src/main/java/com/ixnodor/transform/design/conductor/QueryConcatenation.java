package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.util.EnumObject;

/**
 * Enumeration of how query search criteria are joined. The only instances are the constants And
 * and Or.
 */
public class QueryConcatenation extends EnumObject {
    private QueryConcatenation(String name, int ordinal) {
        super(name, ordinal);
    }

    private QueryConcatenation(String name) {
        super(name);
    }

    /**
     * Gets the list of instances of this class.
     */
    public static QueryConcatenation[] values() {
        return (QueryConcatenation[]) objInfo.values();
    }

    /**
     * Covenience method to fetch names of the instances of this class.
     */
    public static String[] names() {
        return objInfo.names();
    }

    /**
     * Gets the instance of the enumeration represented by the given name.
     */
    public static QueryConcatenation valueOf(String name) {
        return (QueryConcatenation) objInfo.valueOf(name);
    }

    /**
     * Gets the instance of the enumeration represented by the given ordinal.
     */
    public static QueryConcatenation valueOf(int ordinal) {
        return (QueryConcatenation) objInfo.valueOf(ordinal);
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Declared before the constants on purpose: static fields initialize in textual order, so this
     * is set before And or Or is constructed.
     */
    private static final EnumClassObjectInfo objInfo =
        new EnumClassObjectInfo(QueryConcatenation.class);

    /**
     * Predefined instance for Concatenation. Indicates join between search
     * criteria.
     */
    public static final QueryConcatenation And = new QueryConcatenation("And");

    /**
     * Predefined instance for Or Operation.
     */
    public static final QueryConcatenation Or = new QueryConcatenation("Or");
}
