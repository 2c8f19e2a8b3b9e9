package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.util.EnumObject;

/**
 * Enumeration of query comparison operators. Each carries the function name used for it and how
 * many argument values it takes.
 */
public class QueryOperation extends EnumObject {
    /**
     * Leaves functionName null and arguments 0.
     */
    private QueryOperation(String name, int ordinal) {
        super(name, ordinal);
    }

    /**
     * arguments is the number of values the operator takes; -1 marks a variable count, as used by
     * In.
     */
    private QueryOperation(String name, String functionName, int arguments) {
        super(name);
        this.functionName = functionName;
        this.arguments = arguments;
    }

    /**
     * Shorthand for operators that take exactly one value.
     */
    private QueryOperation(String name, String funtionName) {
        this(name, funtionName, 1);
    }

    /**
     * Gets the list of instances of this class.
     */
    public static QueryOperation[] values() {
        return (QueryOperation[]) objInfo.values();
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
    public static QueryOperation valueOf(String name) {
        return (QueryOperation) objInfo.valueOf(name);
    }

    /**
     * Gets the instance of the enumeration represented by the given ordinal.
     */
    public static QueryOperation valueOf(int ordinal) {
        return (QueryOperation) objInfo.valueOf(ordinal);
    }

    public String getFunctionName() {
        return functionName;
    }
    
    public int getArguments() {
        return arguments;
    }

    protected EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Declared before the constants, since static fields initialize in textual order.
     */
    private static final EnumClassObjectInfo objInfo =
        new EnumClassObjectInfo(QueryOperation.class);

    /**
     * Predefined instance for Equal.
     */
    public static final QueryOperation Equal =
        new QueryOperation("Equal", "eq");

    /**
     * Predefined instance for LessThan.
     */
    public static final QueryOperation LessThan =
        new QueryOperation("LessThan", "lt");

    /**
     * Predefined instance for LessThanEqual.
     */
    public static final QueryOperation LessThanEqual =
        new QueryOperation("LessThanEqual", "le");

    /**
     * Predefined instance for GreaterThan.
     */
    public static final QueryOperation GreaterThan =
        new QueryOperation("GreaterThan", "gt");

    /**
     * Predefined instance for GreaterThanEqual.
     */
    public static final QueryOperation GreaterThanEqual =
        new QueryOperation("GreaterThanEqual", "ge");

    /**
     * Predefined instance for Between.
     */
    public static final QueryOperation Between = new QueryOperation("Between", "between", 2);

    /**
     * Predefined instance for Like operation
     */
    public static final QueryOperation Like = new QueryOperation("Like", "like");

    /**
     * Predefined instance for In operation. Variable number of arguments.
     */
    public static final QueryOperation In = new QueryOperation("In", "in", -1);
    
    /**
     * Set only by the named constructors; read through getFunctionName.
     */
    String functionName;
    int arguments;
}
