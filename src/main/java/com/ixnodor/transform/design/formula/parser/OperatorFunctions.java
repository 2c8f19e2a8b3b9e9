/*
 * String constants naming the function each formula operator stands for. They cover array access,
 * assignment and compound assignment, arithmetic, comparison, logical, conditional, unary, bitwise
 * and shift operators, null tests, and a few others such as Exists, In, Between and Val. As
 * interface fields they are implicitly public, static and final, so any class can read them, or
 * implement the interface to use them unqualified. Every value is a distinct string, so each name
 * identifies exactly one operator.
 */
package com.ixnodor.transform.design.formula.parser;

public interface OperatorFunctions {

    // assignment operator
    public final static String ARRAY_ACCESS_OPERATOR_FUNCTION = "At";
    /**
     * Each compound assignment has its own name apart from the plain arithmetic one, for example
     * PlusEqual beside Plus.
     */
    public final static String ASSIGN_OPERATOR_FUNCTION = "Set";
    public final static String PLUS_ASSIGN_OPERATOR_FUNCTION = "PlusEqual";
    public final static String MINUS_ASSIGN_OPERATOR_FUNCTION = "MinusEqual";
    public final static String MULTIPLY_ASSIGN_OPERATOR_FUNCTION = "MultiplyEqual";
    public final static String DIVIDE_ASSIGN_OPERATOR_FUNCTION = "DivideEqual";
    /**
     * The value is spelled "ModulaEqual", while the matching arithmetic constant is "Remainder".
     */
    public final static String MODULA_ASSIGN_OPERATOR_FUNCTION = "ModulaEqual";

    // Multiplicative operators
    public final static String MULTIPICATIVE_OPERATOR_FUNCTION = "Multiply";
    public final static String DIVISION_OPERATOR_FUNCTION = "Divide";
    public final static String REMAINDER_OPERATOR_FUNCTION = "Remainder";

    // Additive operators
    public final static String PLUS_OPERATOR_FUNCTION = "Plus";
    public final static String MINUS_OPERATOR_FUNCTION = "Minus";

    // Relational operators
    public final static String LESS_OPERATOR_FUNCTION = "Less";
    public final static String GREATER_OPERATOR_FUNCTION = "Greater";
    public final static String LESS_EQUAL_OPERATOR_FUNCTION = "LessEqual";
    public final static String GREATER_EQUAL_OPERATOR_FUNCTION = "GreaterEqual";

    // Equality operator
    public final static String EQUAL_OPERATOR_FUNCTION = "Equal";
    public final static String NOT_EQUAL_OPERATOR_FUNCTION = "NotEqual";

    // Logical operator
    public final static String LOGICAL_AND_OPERATOR_FUNCTION = "And";
    public final static String LOGICAL_OR_OPERATOR_FUNCTION = "Or";

    // Conditional operator
    public final static String IF_OPERATOR_FUNCTION = "If";

    // Unary operator
    public final static String UNARY_PLUS_OPERATOR_FUNCTION = "UnaryPlus";
    /**
     * Unary plus and minus have names apart from the binary Plus and Minus, so the two forms stay
     * distinct.
     */
    public final static String UNARY_MINUS_OPERATOR_FUNCTION = "UnaryMinus";
    public final static String NOT_OPERATOR_FUNCTION = "Not";

    // Bit-wise operator
    public final static String BIT_AND_OPERATOR_FUNCTION = "BitAnd";
    public final static String BIT_OR_OPERATOR_FUNCTION = "BitOr";
    /**
     * The value writes XOR in capitals, unlike the mixed case of the other bitwise names.
     */
    public final static String BIT_XOR_OPERATOR_FUNCTION = "BitXOR";
    public final static String BIT_NOT_OPERATOR_FUNCTION = "BitNot";


    // Shift operators
    public final static String BIT_LEFT_SHIFT_OPERATOR_FUNCTION = "LeftShift";
    public final static String BIT_RIGHT_SHIFT_OPERATOR_FUNCTION = "RightShift";
    public final static String BIT_UNSIGNED_RIGHT_SHIFT_OPERATOR_FUNCTION = "UnsignedRightShift";


    // null operators
    public final static String IS_NULL_OPERATOR_FUNCTION = "IsNull";
    public final static String IS_NOT_NULL_OPERATOR_FUNCTION = "IsNotNull";


    // other functions
    public final static String EXISTS_OPERATOR_FUNCTION = "Exists";
    public final static String IN_OPERATOR_FUNCTION = "In";
    public final static String BETWEEN_OPERATOR_FUNCTION = "Between";
    public final static String VAL_FUNCTION = "Val";

    // For post increment and decrement
    public final static String INCREMENT_OPERATOR_FUNCTION = "Incr";
    public final static String DECREMENT_OPERATOR_FUNCTION = "Decr";

    /**
     * The constant is named COUNT, but its value is "Length".
     */
    public final static String COUNT_OPERATOR_FUNCTION = "Length";
}
