/*
 * Static helpers for generating function code: boxing primitive-valued code into wrapper objects,
 * building an Object array expression from argument nodes, quoting text, reading string literal
 * arguments and turning backslash escapes into characters. toObjectArray generates each argument's
 * code through the given FormulaContext, asks the same context for that argument's return type,
 * and passes both to primitiveToObject.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;

public class FormulaFunctionHelper implements FormulaTypeConstants {

    /**
     * Nullable types are reduced to their primary type first, so "int?" boxes like int. Example:
     * ("x+1", INT_TYPE) gives "new Integer(x+1)". Section, string and both date types return the
     * code unchanged; any type not matched here, such as OBJECT_TYPE or a Class, yields an empty
     * string.
     */
    public static String primitiveToObject(String str, Object objectType) {
        objectType = FormulaType.toPrimaryType(objectType);
        if(objectType instanceof DataFieldSection) {
            return str;
        }
        if(objectType.equals(INT_TYPE)) {
            return "new Integer(" + str + ")";
        }
        if(objectType.equals(LONG_TYPE)) {
            return "new Long(" + str + ")";
        }
        if(objectType.equals(CHAR_TYPE)) {
            return "new Character(" + str + ")";
        }
        if(objectType.equals(FLOAT_TYPE)) {
            return "new Float(" + str + ")";
        }
        if(objectType.equals(DOUBLE_TYPE)) {
            return "new Double(" + str + ")";
        }
        if(objectType.equals(BOOLEAN_TYPE)) {
            return "new Boolean(" + str + ")";
        }
        if(objectType.equals(FormulaTypeConstants.STRING_TYPE) ||
           objectType.equals(DATE_TYPE) ||
           objectType.equals(ISO_DATE_TYPE)) {
            return str;
        }
        return "";
    }

    /**
     * Example: arguments with code "a" of int type and "s" of String type give "new Object[] {new
     * Integer(a), s}". The ", " goes only between elements, so an empty array gives "new Object[]
     * {}".
     */
    public static String toObjectArray(FormulaContext c,
                                       ExpressionNode args[]) throws FormulaException {
        StringBuffer argsBuffer = new StringBuffer();
        argsBuffer.append("new Object[] {");
        for (int i = 0; i < args.length; i++) {
            String code = args[i].generate(c);
            Object retType = c.getReturnType(args[i]);
            argsBuffer.append(primitiveToObject(code, retType));
            if(i < args.length - 1) {
                argsBuffer.append(", ");
            }
        }
        argsBuffer.append("}");
        return argsBuffer.toString();
    }

    /**
     * The text is wrapped as it is; quotes or backslashes inside it are not escaped.
     */
    public static String getQuotedString(String str) {
        return '"' + str + '"';
    }

    /**
     * Any FormulaException while evaluating the literal means false instead of being thrown; a
     * literal of a non-String type also gives false.
     */
    public static boolean isStringLiteral(ExpressionNode node,
                                          FormulaValidationContext cxt) throws FormulaException {
        try {
            Object value = node.getLiteralValue(cxt);
            return value instanceof String;
        } catch (FormulaException e) {
            return false;
        }
    }

    /**
     * A failure to evaluate the literal is replaced by a FormulaFunctionException that names the
     * argument index and the node; the original exception is not attached.
     */
    public static String getStringLiteralValue(ExpressionNode node,
                                                  int argumentPositionIndex,
                                                  FormulaValidationContext cxt) throws
            FormulaException {
        try {
            Object lit = node.getLiteralValue(cxt);
            return (String) lit;
        }
        catch(FormulaException e) {
            throw new FormulaFunctionException( "The argument "
               + " at index " + argumentPositionIndex + "(" + node + ")"
               + " should be a string literal");
        }
    }

    /**
     * The process allows escaping of some characters. This method preprocesses
     * the escape characters.
     */
    public static String preprocess(String str) {

        StringBuffer buffer = new StringBuffer();
        // Strings without any backslash skip the scan and are returned unchanged.
        if (str.indexOf("\\") != -1) {
           int length = str.length();
           for (int i = 0; i < length; i++) {
              // A backslash that is the last character has nothing after it, so it falls to the
              // else branch and is kept as is: "a\" stays "a\".
              if (str.charAt(i) == '\\' && i + 1 < length) {
                 i++;
                 char c;
                 c = str.charAt(i);
                 // The backslash is dropped and the next character decides the output. Example: a,
                 // backslash, t, b becomes a, tab, b; an unknown escape such as backslash q keeps
                 // only q.
                 switch (c) {
                    case '\"':
                       buffer.append('\"');
                       break;
                    case '\'':
                       buffer.append('\'');
                       break;
                    case '\\':
                       buffer.append('\\');
                       break;
                    case 'b':
                       buffer.append('\b');
                       break;
                    case 'f':
                       buffer.append('\f');
                       break;
                    case 'n':
                       buffer.append('\n');
                       break;
                    case 'r':
                       buffer.append('\r');
                       break;
                    case 't':
                       buffer.append('\t');
                       break;
                    default:
                      buffer.append(str.charAt(i));
                      break;
                 }
              } else {
                 buffer.append(str.charAt(i));
              }
           }
           return buffer.toString();

        }
        return str;
    }
}
