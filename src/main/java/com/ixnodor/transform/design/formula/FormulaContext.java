package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;
import com.ixnodor.transform.util.IOUtil;

import java.util.List;

/**
 * Interface used to generate syntax specific to a programming language.
 */
public interface FormulaContext extends FormulaValidationContext {
    /**
     * Interface fields are implicitly public static final, so every implementation shares this
     * separator. The identity-keyed constants declared below likewise compare only by reference,
     * because Object equality is identity.
     */
    String lineSeparator = IOUtil.LINE_SEPARATOR;

    /**
     * Represents type of C-sharp language.
     */
    public static final String CSHARP_LANGUAGE = "c#";
    /**
     * Represents type of CPP language
     */
    public static final String CPP_LANGUAGE = "cpp";
    /**
     * Represents type of Java language.
     */
    public static final String JAVA_LANGUAGE = "java";
    /**
     * Key for context variable. Value of the key is FieldAccessNode
     */
    public static final Object FIELD_ACCESS = new Object();
    /**
     * Key for context variable. Value of the key is FieldAccessNode
     */
    public static final Object FIELD_ACCESS_WITH_NULL = new Object();
    /**
     * Key for context variable. Value of the key is FieldAccessVariantNode
     */
    public static final Object FIELD_ACCESS_VARIANT = new Object();

    /**
     * Generates an array access using array index to access the element.
     * @param arrayExpression The expression to access the array.
     * @param index The index expression. Result should of the index expression should be of type int.
     * @return the code to access the arrayExpression at index.
     */
    public String generateArrayAccess(ExpressionNode arrayExpression, ExpressionNode index) throws FormulaException;

    /**
     * Generates a function code.
     * @param function The function.
     * @param returnValue Name of the variable where the value should be stored.
     * @param args Arguments to be passed to the function.
     * @return the function code.
     */
    public String generateFunctionCode(FunctionNode function, String returnValue, ExpressionNode[] args) throws FormulaException;

    /**
     * Generates code for accessing a variable value.
     * @param variableName The name of the varialble.
     * @param returnType The return type of the expression formula.
     * @return the variable code.
     */
    public String generateVariableGet(String variableName, Object returnType) throws FormulaException;

    /**
     * Generates code for accessing a variable value.
     * @param object The expression to access the variable.
     * @param variableName The name of the varialble.
     * @param returnType The return type of the expression formula.
     * @return the code to access the variable.
     */
    public String generateVariableGet(ExpressionNode object, String variableName, Object returnType) throws FormulaException;

    /**
     * Generate local variable definition.
     * @param variableName Name of the variable.
     * @param nullable Indicates whether variable is nullable or not.
     * @param initialValue The initial value of the variable. Some languages require that a variable should be
     * initialized when the variable is defined.
     * @param variableType The type of the variable.
     * @return The code for local variable definition.
     */
    public String generateLocalVariableDefinition(String variableName, boolean nullable, ExpressionNode initialValue,
                                                 Object variableType) throws FormulaException;

    /**
     * Generates code to assign the value to the variableName.
     * @param variableName The variable name.
     * @param value The expression node.
     * @return the code to set the variableName.
     */
    public String generateVariableSet(String variableName, ExpressionNode value) throws FormulaException;

    /**
     * Generate code to assign the value to the field access.
     * @param object The expression to access the field.
     * @param variableName The name of the field.
     * @param value The value to be assigned.
     * @return the code to set the field.
     */
    public String generateVariableSet(ExpressionNode object, String variableName, ExpressionNode value) throws FormulaException;

    /**
     * Generates code to set null value to the given variable.
     * @param variableName The variable name.
     * @return the code to clear the value.
     */
    public String generateVariableSetNull(String variableName) throws FormulaException;

    /**
     * Generates code to set null the value in the field access.
     * @param object The expression to access the field.
     * @param variableName The name of the field.
     * @return the code to set null the field access.
     */
    public String generateVariableSetNull(ExpressionNode object, String variableName) throws FormulaException;

    /**
     * Generates code to check if the variable is null.
     * @param variableName The variable name.
     * @return the code to check null.
     */
    public String generateVariableIsNull(String variableName) throws FormulaException;

    /**
     * Generates code to check if the value of field access is null.
     * @param object The expression to access the field.
     * @param variableName The name of the field.
     * @return the code to check null.
     */
    public String generateVariableIsNull(ExpressionNode object, String variableName) throws FormulaException;

    /**
     * Generates code to check if the variable is not null.
     * @param variableName The variable name.
     * @return the code to check not null.
     */
    public String generateVariableIsNotNull(String variableName) throws FormulaException;

    /**
     * Generates code to check if the value of field access is not null.
     * @param object The expression to access the field.
     * @param variableName The name of the field.
     * @return the code to check not null.
     */
    public String generateVariableIsNotNull(ExpressionNode object, String variableName) throws FormulaException;

    /**
     * Generates code to check if the variable name exists in the underlying symbol table.
     * @param variableName The variable name.
     * @return the code to check if the variable exists.
     */
    public String generateVariableExists(String variableName) throws FormulaException;

    /**
     * Generates code to check if the value of field access exists.
     * @param object The expression to access the field.
     * @param variableName The name of the field.
     * @return the code to check if the field access exists.
     */
    public String generateVariableExists(ExpressionNode object, String variableName) throws FormulaException;

    /**
     * Generates code for a constant literal.
     * @param value The value of the literal.
     * @return the code for the literal.
     */
    public String generateLiteral(Object value) throws FormulaException;

    /**
     * Redeclared beside getPropertyOrNull. A caller that must tolerate a missing property should
     * use getPropertyOrNull, which returns null in that case instead of treating the absence as an
     * error.
     */
    @Override
    public String getProperty(String name) throws FormulaException;

    /**
     * Gets the value of the property from the source document. Property
     * values are constant literals and it is not an error if the property
     * does not exist. In which case a null is returned.
     * @param name The property name.
     * @return the constant literal representing the value of the property.
     */
    public String getPropertyOrNull(String name) throws FormulaException;

    /**
     * Gets the language type name for the specified type.
     * @param formulaType The type of the expression formula.
     * @return the type name in the current language.
     */
    public String getLanguageTypeName(Object formulaType) throws FormulaException;

    /**
     * Gets the code for converting a primitive type to object.
     * @param value The code for the primitive value.
     * @param primitiveType The primitive type of the value.
     * @return the code for converting the primitive value to the equivalent object.
     */
    public String primitiveToObject(String value, Object primitiveType) throws FormulaException;

    /**
     * Gets the code for converting an object into a primitive type.
     * @param value The code for the object value.
     * @param primitiveType The primitive type to which the value should be converted.
     * @return the code for converting the object to a primitive value.
     */
    public String objectToPrimitive(String value, Object primitiveType) throws FormulaException;

    /**
     * Gets the language for which code is being generated - java, c# or cpp.
     * @return the programming language.
     */
    public String getLanguageName();

    /**
     * Gets a unique string for naming the variables created during transformation.
     * @return the unique context identifier.
     */
    public String getUniqueContextIdentifier();

    /**
     * Generates code to convert the primitive value to a string.
     * @param value The code for the primitive value.
     * @param type The primitive type of the value.
     * @return the code for converting the primitive value to a string.
     */
    public String generatePrimitiveToString(String value, Object type) throws FormulaException;

    /**
     * If the string is a symbolic constant, replace it with the appropriate
     * string.
     * @param text The text to be checked for a symbolic constant.
     * @return the same text if it is not a constant or the corresponding value
     * if it is a constant.
     */
    public String replaceConstantLiteral(String text) throws FormulaException;

    /**
     * Adds statement to be executed before the expression.
     * @param statement The statement that should be executed.
     */
    public void addPreStatement(String statement);

    /**
     * Returns default value used to initialize the variable.
     * @return the default value used to initialize the variable..
     */
    public String getDefaultValueString(Object type);

    /**
     * Generates an object list containing the given arguments.
     * @param nodes An array of expression nodes.
     * @return an object list.
     */
    public String generateObjectList(ExpressionNode[] nodes) throws FormulaException;

    /**
     * Returns the cahracter used to separate the fields of a class, when creating
     * classname.fieldName syntax.
     * @return the class field separator.
     * @see #getEmitableClassName(String)
     */
    public String getClassFieldSeparator();

    /**
     * Changes the specified class name to be appropriate for being used to create
     * classname.fieldName syntax. For example, in C#, a class name will have "global::"
     * prefix when it is being used in classname.fieldName syntax.
     * @param className The name of the class, which will be changed for being used
     * to create classname.filename syntax.
     * @return the to be emitted class name.
     * @see #getClassFieldSeparator()
     */
    public String getEmitableClassName(String className);

    /**
     * Applies implicit cast to the value if required.
     * @param fromType The type to be cast from.
     * @param value The value to be cast.
     * @param toType The type to be cast to.
     * @return a cast node or orginal node.
     */
    public String applyImplicitCast(Object fromType, Object toType, String value) throws FormulaException;

    /**
     * Applies implicit cast to the node if required. If node is a literal, then
     * the literal is cast at compile time.
     * @param fromType The type to be cast.
     * @param node The expression to be cast.
     * @return a cast node or orginal node.
     */
    public String applyImplicitCast(Object fromType, ExpressionNode node) throws FormulaException;

    /**
     * Returns the text the target language uses for a null value. It is language specific, like
     * the other generate methods, so callers should not hard-code a literal.
     */
    public String getLanguageNull();

    /**
     * Indicates whether debugging information is to be generated. The location and
     * variable-tracking methods that follow are declared alongside it.
     */
    public boolean isDebugInfo();

    /**
     * Generates location information for the statement. The localOnly flag is passed through to
     * the implementation unchanged.
     */
    public String generateLocationInfo(StatementNode node, boolean localOnly);

    /**
     * Takes the list of generated statements and returns a list with inserted statements merged
     * in. The lists are raw, so element types are not checked at compile time.
     */
    public List getInsertedStatements(List statements);

    /**
     * Queues a statement to be placed before the current one. This parallels addPreStatement,
     * which places its statement before the expression.
     */
    public void insertStatementBefore(String statement);

    /**
     * Notifies the context that a variable has been assigned. Implementations can then record the
     * change.
     */
    public void debugVariableModified(String variableName);

    /**
     * Generates code that converts a value of fromType into a variant. See FormulaType.useVariant
     * for the switch between Object and variant types.
     */
    public String generateToVariant(Object fromType, String value) throws FormulaException;

    /**
     * Gets the preferred return type for the current phase. This is used by literal nodes
     * if they find more than one type to choose from.
     * @return the preferred return type.
     */
    public Object getPreferredReturnType();

    /**
     * Redeclared from FormulaValidationContext so that code generation and validation share one
     * answer on whether nullable types are preferred.
     */
    @Override
    public boolean isNullablePreferred();
}
