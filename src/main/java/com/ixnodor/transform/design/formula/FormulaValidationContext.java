package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.Function;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.transform.LocalVariableInfo;
import com.ixnodor.transform.design.function.FunctionInvocation;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.List;

/**
 * Interface to access global formula data like inputs, outputs and global variables.
 */
public interface FormulaValidationContext {
    /**
     * An interface field, so it is shared by all implementations and created once when the
     * interface is initialized.
     */
    public static final Log log = LogFactory.getLog("com.ixnodor.transform.design.formula");

    /**
     * Retrieves the return type of the node. The nodes can be of type:
     * FunctionNode, VariableNode or AccesssorNode.
     * @param node The node for which the return type is sought.
     * @return the return type of the node.
     */
    public Object getReturnType(FormulaNode node) throws FormulaException;

    /**
     * Gets the element type for the given array type, as used for indexed access.
     */
    public Object getArrayElementType(Object array) throws FormulaException;

    /**
     * Looks up a variable by name alone. The overload below looks it up on a given owner object.
     */
    public VariableInfo getVariableInfo(String name) throws FormulaException;
    public VariableInfo getVariableInfo(Object object, String name)
            throws FormulaException;

    /**
     * Returns the type information for function invocation. This is useful if
     * return type varies with context.
     */
    public Object getFunctionReturnType(FunctionNode node,
                                        String functionName, ExpressionNode[] arguments)
            throws FormulaException;

    /**
     * The parent node is passed with the definition. The nullable flag and initial value determine
     * how the local is declared.
     */
    public void defineLocalVariable(FormulaNode parent, String variableName,
                                    boolean nullable,
                                    ExpressionNode value) throws FormulaException;

    /**
     * Returns the return type of the variable referenced by the AccessorNode when
     * the variable is used on the left side of the assignment node.
     * @param node The accessor node referencing the variable type.
     * @param expression The expression to be assigned. This can be null during
     * validation or if intent is only to check if the variable is readonly.
     */
    public Object getVariableSetReturnType(FieldAccessNode node,
                                           ExpressionNode expression) throws FormulaException;


    /**
     * The same as the single-owner form, but resolves the field against the given object. The
     * expression may be null, as documented above.
     */
    public Object getVariableSetReturnType(Object object, FieldAccessNode node,
                                           ExpressionNode expression) throws FormulaException;


    /**
     * Gets the Class object representing the formula type.
     */
    public Class toJavaLanguageType(Object formulaType) throws FormulaException;

    /**
     * Compare toJavaLanguageType: this variant maps the formula type to its base Java class.
     */
    public Class toJavaLanguageBaseType(Object formulaType) throws FormulaException;

    /**
     * Gets the formula type corresponding to given the type.
     * @param type The type.
     * @return the formula type.
     */
    public Object toFormulaType(Object type) throws FormulaException;
    /**
     * Gets the changed variable name when generating code.
     */
    public String getPreprocessedVariable(String variable) throws FormulaException;

    public String getPreprocessedVariable(Object object, String variable)
            throws FormulaException;

    /**
     * Retrieves the statement terminator like ; or end.
     */
    public String getStatementTerminator();

    /**
     * Retrieves the statement terminator for the specified string.
     * This is to avoid adding a statement terminator on an empty line,
     * which results in compilation error on some platforms.
     */
    public String getStatementTerminator(String statement);

    /**
     * Retrieves the statement terminator to be added to consume the current
     * statement separator (in the given string) and move to next using line separator.
     */
    public String getStatementLineTerminator(String statement);

    /**
     * Retrieves the line terminator like \n or newline or endl
     */
    public String getLineTerminator();

    /**
     * Identifies the ExpressionNode to be used for fields without an owner. The
     * field refers to data currently being evaluated or transformed and includes
     * VariableNode and PathNode.
     */
    public ExpressionNode getDefaultFieldAccessNode();

    /**
     * Retrieves the literal to be used for the data set null.
     */
    public String generateFormulaLiteral(Object fromType) throws
            FormulaException;

    /**
     * Adds a warning found during validation.
     */
    public void addWarning(FormulaWarning warning);

    /**
     * Returns the Iteratable to process the object.
     * @param object The object to iterate.
     * @return The Iteratable to process the object.
     */
    public Iteratable getIteratable(ExpressionNode object) throws
            FormulaException;

    /**
     * Opens a scope for local variable definitions. Each call is expected to be matched by
     * endScope.
     */
    public void createScope();

    /**
     * Closes the scope most recently opened by createScope.
     */
    public void endScope();

    /**
     * Gets the list type for an element class. getListElementType performs the reverse mapping.
     */
    public Object getListType(Object elementClass) throws FormulaException;

    public Object getListElementType(Object listType) throws FormulaException;

    /**
     * Clears the local variable definitions held by the context.
     */
    public void clearLocals();

    /**
     * Gets the list of functions that could be used as templates to instantiate
     * a new function.
     */
    public List getFunctions();

    /**
     * Instantiates one of the templates returned by getFunctions for the given arguments and
     * return type.
     */
    public void instantiateFunction(Function function, ExpressionNode[] arguments, Object returnType) throws FormulaException;

    /**
     * Generates a usable variable for temporarily storing some value, Some implementations
     * might try to reuse a temporary variable with same name. In such cases, the method should
     * guarantee that the reused variable does not have a premature value.
     * @param baseName A base name that is used to generate the name of the variable.
     * @param typeOfVariable An object of Class (Integer.TYPE) or an object that can
     * be converted using FormulaType.valueOf().
     */
    public String addTemporaryVariable(String baseName, Object typeOfVariable);

    /**
     * Generates a temporary variable local to an expression, that generates some statements
     * before two expressions.
     * @param baseName A base name that is used to generate the name of the variable.
     * @param typeOfExpression The type of the expression. The type should be unimportant,
     * and should only be used as a hint to generate a variable to hold the result of
     * an expression.
     * @param value A value to be assigned to the variable. This is especially useful
     * if the variables container is an array of one element.
     * @return The name of the temporary variable. If null is returned, then the
     * expression should be used directly.
     */
    public LocalVariableInfo addTemporaryVariable(String baseName,
                                                  Object typeOfExpression, String value);

    /**
     * Returns true if the context already contains an instance of this function.
     */
    public boolean containsFunctionInvocation(FunctionInvocation invocation);

    /**
     * Marks an instance of function invocation into the context so that it will not be
     * generated more than once.
     * @param invocation An instance of invocation. This represents a combination
     * of function and dependent data fields.
     * @return true if the function invocation is added and false if the same invocation
     * information is already added.
     */
    public boolean addFunctionInvocation(FunctionInvocation invocation);

    /**
     * Removes the function invocation from the context so that it can be generated again.
     */
    public void removeFunctionInvocation(FunctionInvocation invocation);
    /**
     * Indicates whether strict type checking is enabled.
     */
    public boolean isStrictMode();

    /**
     * Gets a property value from the source document. getPropertyOrNull on FormulaContext covers
     * properties that may be missing.
     */
    public String getProperty(String name)
            throws FormulaException;

    /**
     * Indicates whether nullable types are preferred when a type is chosen.
     */
    public boolean isNullablePreferred();

    /**
     * Indicates whether this context is being used during preprocessing of
     * the formula.
     */
    public boolean isPreprocessing();

    /**
     * Returns the current phase being processed.
     */
    public String getPhase();

    /**
     * Sets the current phase being processed.
     */
    public void setPhase(String phase);

    /**
     * Gets a new instance of the validation context. The new one should
     * be used for generating field formula for a field instead of the
     * top level transformation. This is useful if we need to compute the
     * code for some field and then reuse it.
     */
    public FormulaValidationContext createNew();

    /**
     * Creates a variable name that will be used for synthesizing a
     * variable.
     */
    public String synthesizeTemporaryVariableName(String fieldName);

    /**
     * Sets the flag representing whether the editor should check that the datage is readable
     * in the current overall context, and show an error hightlight if it is not. If
     * fields are not checked for readability, then it is assumed that the fields are readable.
     * @param enabled The flag indicating whether the access check should be done.
     */
    public void setAccessCheckEnabled(boolean enabled);

    /**
     * Records the field as being accessed in some formula. This should be used only if the
     * access check is enabled on the validation context.
     */
    public void addAccessedField(DataField field);

    /**
     * Gets the list of synthesized formats.
     */
    public List getSynthesizedFormats();

    /**
     * Adds the format to the list of synthesized formats.
     */
    public void addSynthesizedFormat(DataFormat format);

    /**
     * Iterates over an object when generating code.
     */
    public interface Iteratable {
        /**
         * Gets a statement expression for moving to the next element in the
         * current position in iteration.
         */
        public String generateLoopCode();

        /**
         * Gets the expression for the current element. It is used together with generateLoopCode,
         * which advances to the next element.
         */
        public ExpressionNode getNextElementExpressionNode();

    }
}
