/*
 * Produces Java source text for formula code generation, building on the generic data-format
 * context. create returns a new context holding the same field-access resolver, generated class
 * and design space. BigDecimal and BigInteger literals, variant wrapping, type names, default
 * values and Object-array argument lists are rendered as Java expressions. Any case not handled
 * here is passed to the superclass.
 */
package com.ixnodor.transform.design.formula.transform.java;

import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.lang.Wrapper;

import java.math.BigDecimal;
import java.math.BigInteger;

public class DataFormatJavaCGContext extends DataFormatCGContext {
    public DataFormatJavaCGContext(DataFieldAccessResolver resolver, GeneratedClass genClass,
            DesignSpace ds) {
        super(resolver, genClass, ds);
    }
    
    public FormulaValidationContext create() {
        // The new context gets no state from this one beyond the three values passed to the
        // constructor.
        DataFormatJavaCGContext context = new DataFormatJavaCGContext(
                getFieldAccessResolver(), getGeneratedClass(), getDesignSpace());
        return context;
    }
    
    /**
     * A BigInteger of 42 becomes "java.math.BigInteger.valueOf(42L)". One of 99999999999999999999
     * does not fit a long, so it becomes a constructor call on its decimal string. BigDecimal text
     * comes from Wrapper.toString.
     */
    public String generateLiteral(Object value) throws FormulaException {
        if (value instanceof BigDecimal) {
            return "Parsing.toBigDecimal(\"" + Wrapper.toString((BigDecimal) value) + "\")";
        } else if (value instanceof BigInteger) {
            String valueStr = value.toString();
            if (isLong(valueStr)) {
                return "java.math.BigInteger.valueOf(" + valueStr + "L)";
            } else {
                return "new java.math.BigInteger(\"" + valueStr + "\")";
            }
        } else {
            return super.generateLiteral(value);
        }
    }
    
    /**
     * Code whose type is OBJECT_TYPE is returned unchanged. Code of any other type is wrapped in
     * Parsing.toVariant.
     */
    public String generateToVariant(Object formulaType, String code) throws FormulaException {
        if (formulaType == FormulaType.OBJECT_TYPE) {
            return code;
        } else {
            return "Parsing.toVariant("+code+")";
        }
    }
    // Whether the value fits in a long literal
    private boolean isLong(String valueStr) {
        try {
            // Only the success of parsing matters; the parsed value is discarded.
            Long.parseLong(valueStr);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }
    /**
     * A non-null name from the data-format mapping takes precedence. Otherwise the formula type is
     * mapped to a Java class, and that class's name is used.
     */
    public String getLanguageTypeName(Object formulaType) throws FormulaException {
        String typeName = this.getLanguageTypeNameForDataFormat(formulaType);
        if (typeName == null) {
            Class languageType = this.toJavaLanguageType(formulaType);
            typeName = getLanguageNameForClass(languageType);
        }
        return typeName;
    }
     /**
      * Arrays are named by recursing on the component type, so a two-dimensional String array
      * becomes "java.lang.String[][]".
      */
     static String getLanguageNameForClass(Class cls) {
        if (!cls.isArray()) {
            return cls.getName();
        } else {
            return getLanguageNameForClass(cls.getComponentType()) + "[]";
        }
    }
    
    public String getLanguageName() {
        return "java";
    }
    
    /**
     * The big-number types default to zero constants and the reference-like types default to
     * "null". VOID_TYPE yields an empty string.
     */
    public String getDefaultValueString(Object formulaType) {
        if (formulaType.equals(BIG_INTEGER_TYPE)) {
            return "java.math.BigInteger.ZERO";
        } else if (formulaType.equals(BIG_DECIMAL_TYPE)) {
            return "com.ixnodor.transform.lang.Wrapper.ZERO_BIG_DECIMAL";
        } else if (formulaType.equals(STRING_TYPE)) {
            return "null";
        } else if (formulaType.equals(DATE_TYPE)) {
            return "null";
        } else if (formulaType.equals(ISO_DATE_TYPE)) {
            return "null";
        } else if (formulaType.equals(FormulaType.VOID_TYPE)) {
            return "";        
        } else if (formulaType.equals(BINARY_TYPE)) {
            return"null";
        } else if (formulaType.equals(STRING_BUFFER_TYPE)) {
            return "null";   
        } else if (formulaType.equals(PROPERTY_MAP_TYPE)) {
            return "null";        
        } else {
            return super.getDefaultValueString(formulaType);
        }
    }
    
    /**
     * Two arguments render as "new Object[] {a, b}", and an empty array renders as "new Object[]
     * {}".
     */
    public String generateObjectList(ExpressionNode[] args) throws FormulaException {
        StringBuffer toRet = new StringBuffer();
        toRet.append("new Object[] {");
        
        for (int i = 0; i < args.length; i++) {
            Object argumentType = getReturnType(args[i]);
            String argStr = args[i].generate(this);
            // Arguments whose type is a Class are appended as generated. Any other type goes
            // through primitiveToObject first.
            if (argumentType instanceof Class) {
                toRet.append(argStr);
            } else {
                    String valueStr = this.primitiveToObject(argStr, argumentType);
                    toRet.append(valueStr);
            }
            // A separator is added after every element except the last.
            if (i < (args.length - 1)) {
                toRet.append(", ");
            }
        }               
        toRet.append("}");
        return toRet.toString();
    }          
}
