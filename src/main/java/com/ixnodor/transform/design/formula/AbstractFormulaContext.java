/*
 * Shared base for formula contexts that resolves and caches the return types of formula nodes. It
 * converts between formula types and Java classes in both directions, renders values as
 * formula-language or Java source literals, and picks statement terminators for emitted code. It
 * also gathers per-run state: deduplicated pre-statements, warnings, synthesized formats and
 * string properties. Function invocations go to the parent context when one is set, and function
 * return types are delegated to the supplied FunctionContext. reset() clears warnings,
 * pre-statements and synthesized formats, but leaves invocations, properties, phase and strict
 * mode as they are.
 */
package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.exception.ExceptionHelper;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.design.formula.ast.ClosureBlock;
import com.ixnodor.transform.design.formula.ast.ClosureBlockWithContext;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.Function;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.design.function.FunctionInvocation;
import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.Variant;
import com.ixnodor.transform.runtime.cache.Map;
import com.ixnodor.transform.util.EscapedStringLiteral;
import com.ixnodor.transform.util.IOUtil;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public abstract class AbstractFormulaContext implements FormulaValidationContext, FormulaTypeConstants {
    /**
     * Starts as "validation"; getReturnType compares it with equals, so values given to setPhase
     * must match exactly.
     */
    private String phase = "validation";
    /**
     * Forwarded to EscapedStringLiteral for every string and char literal rendered by
     * generateFormulaLiteral and generateLiteral.
     */
    protected boolean useUnicodeEscape = true; 
    
    /**
     * Only stored and returned at this level; nothing here reads it.
     */
    private boolean strictMode;

    /**
     * Receives every getFunctionReturnType call, with this context passed as its first argument.
     */
    FunctionContext functionCxt;

    /**
     * Never throws, so execution continues after a failed check; the debug entry carries a fresh
     * Exception only to record the caller's stack trace.
     */
    protected static void logassert(boolean v, String msg) {
        if (!v) {
            log.error("Assertion failed. " + msg);
            log.debug("Assertion failed. ", new Exception());
        }
    }

    public AbstractFormulaContext(FunctionContext functionCxt) {
        this.functionCxt = functionCxt;
    }

    /**
     * Resolves a node's type once and stores it on the node through setComputedReturnType, so a
     * later call returns the cached value without recomputing.
     */
    public Object getReturnType(FormulaNode expr) throws FormulaException {
        // fixDynaType is applied to both the cached and the freshly computed value, so callers
        // never see an unfixed type.
        Object retType = expr.getComputedReturnType();
        retType = TypeFunctions.fixDynaType(retType);
        if (retType == null) {
            if (getPhase().equals("CG")) {
            }
            try {
                // The node computes its own type against this context.
                retType = expr.getReturnType(this);
                retType = TypeFunctions.fixDynaType(retType);
                // Accepted kinds are formula types, type-of-type values, Java classes, sections,
                // formats and both closure block kinds. A null result throws; a non-null value of
                // any other kind is only logged and is still cached below.
                if (!(retType instanceof FormulaType) && !(retType instanceof FormulaTypeType) &&
                        !(retType instanceof Class) &&    
                        !(retType instanceof DataFieldSection) &&    
                        !(retType instanceof DataFormat) &&
                        !(retType instanceof ClosureBlock) &&
                        !(retType instanceof ClosureBlockWithContext)) {
                    if (retType == null) {
                        log.error("Unexpected formula type " + retType  + " in "
                                + expr.toString());
                        throw new FormulaException ("Unexpected formula type " + retType  + " in "
                                + expr.toString());
                    } else {
                        log.error("Unexpected formula type " + retType  + " in "
                                + expr.toString() +  " of class " + retType.getClass().toString());
                    }
                }
                
                expr.setComputedReturnType(retType);
            } catch (FormulaException e) {
                // This also catches the exception raised just above for a null type, so every
                // FormulaException leaving this method carries the node's start and end location.
                e.updateLocation(expr.getStartLocation(), expr.getEndLocation());
                throw e;
            }
        }
        return retType;
        
    }

    /**
     * Identity hook: both literal generators pass each quoted string through it before returning.
     */
    public String replaceConstantLiteral(String literalValue)throws FormulaException {
        return literalValue;
    }

    /**
     * Statements to place ahead of the current code, kept in insertion order; addPreStatement
     * skips any string already present by equals.
     */
    List preStatements = new ArrayList();
    
    /**
     * Filled by addWarning and cleared by reset; getWarnings hands out this same list, not a copy.
     */
    private List warnings = new ArrayList();

    public void addPreStatement(String stmt) {
        if (!preStatements.contains(stmt)) {
            preStatements.add(stmt);
        }
    }

    public void clearPreStatements() {
        preStatements.clear();
    }
    
    /**
     * Returns a snapshot array, so clearing afterwards leaves the returned array intact. Example:
     * adding "a", "a", "b" and then calling getPreStatements(true) returns ["a", "b"] and leaves
     * the list empty.
     */
    public String[] getPreStatements(boolean clear) {
        String[] pre = (String[]) preStatements.toArray(new String[preStatements.size()]);
        if (clear) {
            preStatements.clear();
        }
        return pre;
    }

    /**
     * Parses the given string into a value of the given formula type.
     * Returns null for types that are not supported.
     */
    public Object getLiteralValueFromString(String value, FormulaType formulaType) {
        // Nullable types are reduced to their primary type first, so a nullable int parses exactly
        // like INT_TYPE.
        formulaType = formulaType.toPrimaryType();
        if (formulaType == INT_TYPE) {
            // Parse failures propagate as NumberFormatException; nothing is caught here.
            return new Integer(Integer.parseInt(value));
        } else if (formulaType == LONG_TYPE) {
            return new Long(Long.parseLong(value));
        } else if (formulaType == DOUBLE_TYPE) {
            return new Double(Double.parseDouble(value));
        } else if (formulaType == FLOAT_TYPE) {
            return new Float(Float.parseFloat(value));
        } else if (formulaType == CHAR_TYPE) {
            // Only the first character is kept, and an empty string throws
            // StringIndexOutOfBoundsException.
            return new Character(value.charAt(0));
        } else if (formulaType == BOOLEAN_TYPE) {
            // Any text other than "true" in any letter case yields false rather than an error.
            return Boolean.valueOf(value);
        } else if (formulaType == STRING_TYPE) {
            return value;
        } else {
            return null;
        }
    }

    /**
     * Converts a Java value to its literal form in the formula language. This is different
     * from value.toString().
     */
    
    public String generateFormulaLiteral(Object value) throws FormulaException {
    	// Formula-language suffixes: Long 5 gives "5l", BigDecimal 1.5 gives "1.5m", BigInteger 7
    	// gives "7n" and Float 2.5 gives "2.5f", while Integer and Double stay bare. The null
    	// check comes last because instanceof is false for null.
    	if (value instanceof Integer) {
    		return value.toString(); 
    	} else if(value instanceof Long) {
    		return value.toString() + "l";
    	} else if(value instanceof BigDecimal) {
    		return value.toString() + "m";
    	} else if(value instanceof BigInteger) {
    		return value.toString() + "n";
    	} else if(value instanceof Double) {
    		return value.toString(); 
    	} else if(value instanceof Float) {
    		return value.toString() + "f";
    	} else if(value instanceof String) {
    		// The text is escaped, wrapped in double quotes, and then offered to
    		// replaceConstantLiteral.
    		return replaceConstantLiteral("\"" + EscapedStringLiteral.toStringLiteral(value.toString(), useUnicodeEscape) + "\"");
    	} else if(value instanceof Date) {
    		return value.toString();
    	} else if(value instanceof Boolean) {
    		return value.toString();
    	} else if(value instanceof Character) {
    		return convertToLiteral(((Character)value).charValue(),useUnicodeEscape); 
    	} else if(value == null) {
    		return "null";
    	}
    	// Any other type, such as Calendar or byte[], is rejected.
    	throw new FormulaException("Formula error : not a literal");
    }
    
    /**
     * Java-source variant: Long takes "L". There is no BigDecimal or BigInteger branch, so those
     * throw here. null becomes "((String)null)", a cast that gives the null a String type in Java
     * source.
     */
    public String generateLiteral(Object value)  throws FormulaException{
        if (value instanceof Integer) {
            return value.toString(); 
        } else if(value instanceof Long) {
            return value.toString() +"L";
        } else if(value instanceof Double) {
            return value.toString(); 
        } else if(value instanceof Float) {
            return value.toString() +"f";
        } else if(value instanceof String) { 
            return replaceConstantLiteral("\"" + EscapedStringLiteral.toStringLiteral(value.toString(),useUnicodeEscape) + "\"");
        } else if(value instanceof Date) {
            return value.toString();
        } else if(value instanceof Boolean) {
            return value.toString();
        } else if(value instanceof Character) {
            return convertToLiteral(((Character)value).charValue(), this.useUnicodeEscape); 
        } else if(value == null) {
            return "((String)null)";
        }
        throw new FormulaException("Formula error : not a literal");
    }
    
    public Object getListType(Object formulaType) throws FormulaException {
        return TypeFunctions.getListType(formulaType);
    }
    public Object getListElementType(Object listType) throws FormulaException {
        return TypeFunctions.getListElementType(listType);
    }

    /**
     * No-op hook at this level.
     */
    public void instantiateFunction(Function function, ExpressionNode[] args, Object retType)
            throws FormulaException {
    }
    
    /**
     * Returns the parent context, to which function invocations are delegated.
     */
    public FormulaValidationContext getParentContext() {
        return parentContext;
    }

    public void setParentContext(FormulaValidationContext parentContext) {
        this.parentContext = parentContext;
    }

    /**
     * With a parent, additions always go to the parent, removals try locally first and then the
     * parent, and containment checks the parent first and then the local set.
     */
    FormulaValidationContext parentContext;

    /**
     * Adds a function invocation to be included in the target class. Returns false if it
     * was already present.
     */
    public boolean addFunctionInvocation(FunctionInvocation invocation) {
        // When a parent exists nothing enters this context's own set, and the parent's answer is
        // returned as is.
        if (parentContext != null) {
            return parentContext.addFunctionInvocation(invocation);
        } else {
            if (functionInvocations.contains(invocation)) {
                return false;
            } else {
                functionInvocations.add(invocation);
                return true;
            }
        }
    }

    public void removeFunctionInvocation(FunctionInvocation invocation) {
        // The parent is asked only when the local set held no equal invocation.
        if (functionInvocations.remove(invocation)) {
            return;
        } else if (parentContext != null) {
            parentContext.removeFunctionInvocation(invocation);
        }
    }

    public boolean containsFunctionInvocation(FunctionInvocation invocation) {
        // True if either the parent chain or the local set holds an equal invocation.
        if (parentContext != null && parentContext.containsFunctionInvocation(invocation)) {
            return true;
        } else if (functionInvocations.contains(invocation)) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    /**
     * A HashSet, so duplicates are detected through the equals and hashCode of FunctionInvocation;
     * reset does not clear it.
     */
    Set functionInvocations = new HashSet();

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    /**
     * No deduplication: adding the same format twice stores it twice. The getter returns this live
     * list.
     */
    List synthesizedFormats = new ArrayList();

    public List getSynthesizedFormats() {
        return synthesizedFormats;
    }

    public void addSynthesizedFormat(DataFormat dataFormat) {
        synthesizedFormats.add(dataFormat);

    }

    /**
     * Maps a Java class back to a formula type. Primitives, String, byte[], Date, Calendar,
     * RawMessage, Map and void map to base types, wrapper classes map to nullable types, and
     * Variant maps to OBJECT_TYPE.
     */
    public Object toFormulaType(Object languageType) throws FormulaException {

        if (languageType instanceof Class) {
            Class cls = (Class) languageType;
            if (cls.equals(int.class)) {
                return INT_TYPE;
            } else if (cls.equals(long.class)) {
                return LONG_TYPE;
            } else if (cls.equals(BigInteger.class)) {
                return BIG_INTEGER_TYPE;
            } else if (cls.equals(BigDecimal.class)) {
                return BIG_DECIMAL_TYPE;
            } else if (cls.equals(ScaledDecimal.class)) {
                return SCALED_DECIMAL_TYPE;
            } else if (cls.equals(Variant.class)) {
                return OBJECT_TYPE;
            } else if (cls.equals(char.class)) {
                return CHAR_TYPE;
            } else if (cls.equals(float.class)) {
                return FLOAT_TYPE;
            } else if (cls.equals(double.class)) {
                return DOUBLE_TYPE;
            } else if (cls.equals(boolean.class)) {
                return BOOLEAN_TYPE;
            } else if (cls.equals(byte[].class)) {
                return BINARY_TYPE;
            } else if (cls.equals(String.class)) {
                return STRING_TYPE;
            } else if (cls.equals(Date.class)) {
                return DATE_TYPE;
            } else if (cls.equals(RawMessage.class)) {
                return RAW_MESSAGE_TYPE;
            } else if (cls.equals(Map.class)) {
                return MAP_TYPE;
            } else if (cls.equals(Calendar.class)) {
                return ISO_DATE_TYPE;
            } else if (cls.equals(void.class)) {
                return VOID_TYPE;
            } else if (DataObject.class.isAssignableFrom(cls)
                   && TransformException.class.isAssignableFrom(cls)){
                ExceptionMessage transformExceptionMessage = ExceptionHelper.getTransformExceptionMessage();
                return transformExceptionMessage.getExceptionFormat(); 
            } else if (cls.equals(Integer.class)) {
                return FormulaType.NULLABLE_INT_TYPE;
            } else if (cls.equals(Long.class)) {
                return FormulaType.NULLABLE_LONG_TYPE;
            } else if (cls.equals(Double.class)) {
                return FormulaType.NULLABLE_DOUBLE_TYPE;
            } else if (cls.equals(Float.class)) {
                return FormulaType.NULLABLE_FLOAT_TYPE;
            } else if (cls.equals(Boolean.class)) {
                return FormulaType.NULLABLE_BOOLEAN_TYPE;
            } else if (cls.equals(Character.class)) {
                return FormulaType.NULLABLE_CHAR_TYPE;
            } else {
                // Unlisted classes, for example StringBuffer, pass through as the class itself.
                return cls;
            }
        } else {
            // null ends here too, since instanceof is false for it.
            throw new FormulaException("Unsupported type " + languageType);
        }
    }

    /**
     * Dispatches on nullability: NULLABLE_INT_TYPE gives Integer.class, while INT_TYPE gives
     * int.class.
     */
    public static Class getJavaClassType(Object formulaType) throws FormulaException {
        boolean variantType = FormulaType.isNullableType(formulaType);
        if (variantType) {
            return getJavaClassTypeNullable(formulaType);
        } else {
            return getJavaClassTypeBasic(formulaType);
        }
    }

    /**
     * Strips nullability before mapping, so NULLABLE_INT_TYPE gives int.class here.
     */
    public static Class getJavaClassBaseType(Object formulaType) throws FormulaException {
        return getJavaClassTypeBasic(FormulaType.toPrimaryType(formulaType));
    }

    /**
     * Compares with equals in a fixed order. Sections and formats map to the SECTION_TYPE and
     * MESSAGE_TYPE constants, a Class passes through, and anything else throws.
     */
    private static Class getJavaClassTypeBasic(Object formulaType) throws FormulaException {

        if (formulaType.equals(INT_TYPE)) {
            return int.class;
        } else if (formulaType.equals(LONG_TYPE)) {
            return long.class;
        } else if (formulaType.equals(BIG_INTEGER_TYPE)) {
            return BigInteger.class;
        } else if (formulaType.equals(BIG_DECIMAL_TYPE)) {
            return BigDecimal.class;
        } else if (formulaType.equals(SCALED_DECIMAL_TYPE)) {
            return ScaledDecimal.class;
        } else if (formulaType.equals(OBJECT_TYPE)) {
            return Variant.class;
        } else if (formulaType.equals(CHAR_TYPE)) {
            return char.class;
        } else if (formulaType.equals(FLOAT_TYPE)) {
            return float.class;
        } else if (formulaType.equals(DOUBLE_TYPE)) {
            return double.class;
        } else if (formulaType.equals(BOOLEAN_TYPE)) {
            return boolean.class;
        } else if (formulaType.equals(STRING_TYPE)) {
            return String.class;
        } else if (formulaType.equals(BINARY_TYPE)) {
            return byte[].class;
        } else if (formulaType.equals(STRING_BUFFER_TYPE)) {
            return StringBuffer.class;
        } else if (formulaType.equals(DATE_TYPE)) {
            return Date.class;
        } else if (formulaType.equals(ISO_DATE_TYPE)) {
            return Calendar.class;
        } else if (formulaType.equals(VOID_TYPE)) {
            return void.class;
        } else if (formulaType.equals(RAW_MESSAGE_TYPE)) {
            return RawMessage.class;
        } else if (formulaType.equals(MAP_TYPE)) {
            return Map.class;
        } else if ( formulaType instanceof DataFormatCollection) {
            return SECTION_TYPE;
        } else if ( formulaType instanceof DataFieldSection) {
            return SECTION_TYPE;
        } else if (formulaType instanceof DataFormat) {
            ExceptionMessage transformExceptionMessage = ExceptionHelper.getTransformExceptionMessage();
            // Identity comparison: only the exact exception format instance maps to
            // TransformException.class, and every other format maps to MESSAGE_TYPE.
            if (formulaType == transformExceptionMessage.getExceptionFormat()) {
                return TransformException.class;
            } else {
                return MESSAGE_TYPE;
            }
        } else if (formulaType instanceof Class) {
            return (Class) formulaType;
        } else {
            throw new FormulaException("Unsupported type " + formulaType);
        }
    }

    /**
     * Mirrors the basic mapping with wrapper classes, and OBJECT_TYPE still gives Variant. It has
     * no StringBuffer, void or Map branches, and a DataFormat always gives MESSAGE_TYPE with no
     * exception-format check.
     */
    private static Class getJavaClassTypeNullable(Object formulaType) throws FormulaException {
        if (formulaType.equals(FormulaType.NULLABLE_INT_TYPE)) {
            return Integer.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_LONG_TYPE)) {
            return Long.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_BIG_INTEGER_TYPE)) {
            return BigInteger.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_BIG_DECIMAL_TYPE)) {
            return BigDecimal.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_SCALED_DECIMAL_TYPE)) {
            return ScaledDecimal.class;
        } else if (formulaType.equals(OBJECT_TYPE)) {
            return Variant.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_CHAR_TYPE)) {
            return Character.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_FLOAT_TYPE)) {
            return Float.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_DOUBLE_TYPE)) {
            return Double.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_BOOLEAN_TYPE)) {
            return Boolean.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_STRING_TYPE)) {
            return String.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_BINARY_TYPE)) {
            return byte[].class;
        } else if (formulaType.equals(FormulaType.NULLABLE_DATE_TYPE)) {
            return Date.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_ISO_DATE_TYPE)) {
            return Calendar.class;
        } else if (formulaType.equals(FormulaType.NULLABLE_RAW_MESSAGE_TYPE)) {
            return RawMessage.class;
        } else if ( formulaType instanceof DataFormatCollection) {
            return SECTION_TYPE;
        } else if ( formulaType instanceof DataFieldSection) {
            return SECTION_TYPE;
        } else if (formulaType instanceof DataFormat) {
            return MESSAGE_TYPE;
        } else if (formulaType instanceof Class) {
            return (Class) formulaType;
        } else {
            throw new FormulaException("Unsupported type " + formulaType);
        }
    }

    /**
     * Converts a formula type to the corresponding Java class. Nullable types map to
     * wrapper classes, the others to primitive classes where applicable.
     */
    public Class toJavaLanguageType(Object formulaType) throws FormulaException {
        // A null class is turned into a FormulaException that names the formula type.
        Class type = getJavaClassType(formulaType);
        if (type ==  null) {
            throw new FormulaException("Unknown formula type " + formulaType);
        }
        return type;
    }

    public Class toJavaLanguageBaseType(Object formulaType) throws FormulaException {
        Class type = getJavaClassBaseType(formulaType);
        if (type ==  null) {
            throw new FormulaException("Unknown formula type " + formulaType);
        }
        return type;
    }

    /**
     * A Hashtable, so a null key or value passed to setProperty throws NullPointerException.
     */
    private Hashtable properties = new Hashtable();
    
    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    /**
     * Throws for a missing key; use getPropertyOrNull when absence is expected.
     */
    public String getProperty (String key) throws FormulaException {
        String value= (String)properties.get(key);
        if (value == null) {
            throw new FormulaException("No property by name " + key + " defined");
        } else {
            return value;
        }
    }
    
    /**
     * Fixed at false at this level, as is isPreprocessing.
     */
    public boolean isNullablePreferred() {
        return false;
    }

    public boolean isPreprocessing() {
        return false;
    }    
    
    public String getPropertyOrNull (String key) throws FormulaException {
        String value= (String)properties.get(key);
        return value;
        
    }
    
    /**
     * Hands this context to the FunctionContext, which computes the return type for the named
     * function and its arguments.
     */
    public Object getFunctionReturnType(FunctionNode functionNode, String name, ExpressionNode[] args) throws FormulaException {
        return functionCxt.getFunctionReturnType(this, functionNode, name, args);
    }

    protected FunctionContext getFunctionContext() {
        return functionCxt;
    }
    
    public abstract Object getArrayElementType(Object formulaType) throws FormulaException;

    public String getStatementTerminator() {
        return ";";
    }

    /**
     * Suppresses ";" when the trimmed code is empty or already ends with ";", "}" or ":". Example:
     * "x = 1" gives ";", while "if (a) {}" gives "".
     */
    public String getStatementTerminator(String code) {
        code = code.trim();
        if (code.length() == 0 || code.endsWith(";") || code.endsWith("}") || code.endsWith(":")) {
            return "";
        } else {
            return ";";
        }
    }

    /**
     * Same rule as getStatementTerminator, plus a line separator when the untrimmed code lacks a
     * trailing "\n". Example: "a = b" gives ";" plus the separator, while "a = b;\n" gives "".
     */
    public String getStatementLineTerminator(String code) {
        String trimedCode = code.trim();
        String toRet = ";";
        if (trimedCode.length() == 0 || trimedCode.endsWith(";") || trimedCode.endsWith("}") || trimedCode.endsWith(":")) {
            toRet = "";
        }
        if (!code.endsWith("\n")) {
            toRet +=getLineTerminator(); 
        }
        return toRet;
        
    }

    /**
     * Unlike the instance version, an empty string is not exempted: "" gives ";".
     */
    public static String getStatementTerminatorGlobal(String code) {
        code = code.trim();
        if (code.endsWith(";") || code.endsWith("}") || code.endsWith(":")) {
            return "";
        } else {
            return ";";
        }
    }
    
    public void initNew(FormulaValidationContext cxt) {
    }
    
    
    /**
     * True only for a LiteralNode whose value is null; any other node kind gives false.
     */
    protected boolean isNullLiteral(ExpressionNode node) {
    	if (node instanceof LiteralNode) {
    		LiteralNode literalNode = (LiteralNode) node; 
    		if (literalNode.getValue() == null) {
    			return true;  
    		}
    	}
    	return false;
    }

    /**
     * Prepends zeros until the length reaches maxLength: "7" with 3 gives "007". Strings already
     * at or past maxLength, or any maxLength of zero or less, come back unchanged.
     */
    public static String padZero(String str, int maxLength) {
        while (str.length() < maxLength) {
            str = "0" + str;
        }
        return str;
    }
    /**
     * Wraps the escaped character in single quotes, as a char literal.
     */
    public static String convertToLiteral(char val, boolean useUnicodeEscape) {
        return "'" + EscapedStringLiteral.convertToLiteral(val, useUnicodeEscape) + "'";
        
    }
    
    /**
     * Returns the line separator used in generated code.
     */
    public String getLineTerminator() {
        return IOUtil.LINE_SEPARATOR;
    }
    
    /**
     * Always throws at this level.
     */
    public String generatePrimitiveToString(String valueObject, Object formulaType) throws FormulaException {
        throw new FormulaException("Code generation not supported in this context");
    }
    
    public void addWarning(FormulaWarning warning) {
        warnings.add(warning);
    }
    
    public List getWarnings() {
        return warnings;
    }
    
    /**
     * Clears only warnings, pre-statements and synthesized formats, so function invocations,
     * properties, phase and strict mode survive a reset.
     */
    public void reset() {
        warnings.clear();
        preStatements.clear();
        synthesizedFormats.clear();
    }
}
