/*
 * Turns formula text or parsed formula trees into source-code fragments for a generated class,
 * acting as the context that AST nodes call back into while they generate. Reads, writes, null
 * checks and existence checks on a name try local variables first, then a DataFieldAccessResolver,
 * then walk dotted names through DataFormat fields, with the DesignSpace supplying the
 * language-specific syntax. Statements that expressions need to run first are queued in
 * preStatements and then either returned ahead of the code or, when a GeneratedClass is attached,
 * moved into its global declarations. Iteration helpers declare temporaries and emit a for-loop
 * header, and debug location calls report the variables in scope, narrowed to a delta against the
 * previous call.
 */
package com.ixnodor.transform.design.formula.transform.codegen;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DataTypeException;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.UndefinedMessage;
import com.ixnodor.transform.design.codegen.CGException;
import com.ixnodor.transform.design.codegen.DesignSpace;
import com.ixnodor.transform.design.codegen.GeneratedClass;
import com.ixnodor.transform.design.codegen.LanguageType;
import com.ixnodor.transform.design.codegen.PackageInfo;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.design.formula.UndefinedVariableException;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.Function;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.LiteralNode;
import com.ixnodor.transform.design.formula.ast.PrecomputedExpressionNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.design.formula.functions.VariantFunction;
import com.ixnodor.transform.design.formula.parser.FormulaParser;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.FieldVariableInfo;
import com.ixnodor.transform.design.formula.transform.LocalVariableInfo;
import com.ixnodor.transform.design.formula.transform.LocalVariables;
import com.ixnodor.transform.design.resource.ResourceMessageField;
import com.ixnodor.transform.design.resource.Resources;
import com.ixnodor.transform.lang.ClassUtil;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Base class for codegen contexts.
 */
public abstract class DataFormatCGContext extends DataFormatContext implements FormulaContext {
    /**
     * Receives instantiated function definitions, global declarations and debug sub-locations.
     * When it is null, hasGlobalScope is false and pre-statements come back inline with the code.
     * instantiateFunction, addGlobalScopeStatements and generateLocationInfo with location=true
     * dereference it without a null check.
     */
    private GeneratedClass generatedClass;
    /**
     * Kept here as well as in the base class so that the code-producing resolver methods can be
     * called. It is consulted only after a name fails to match a local variable.
     */
    private DataFieldAccessResolver resolver;
    private DesignSpace ds;
    /**
     * Queue of code strings that must precede the statement being generated. getInsertedStatements
     * can swap it for null, which is why insertStatementBefore recreates it when absent.
     */
    List preStatements = new ArrayList();
    /**
     * When true, generateLocationInfo returns null, so no debug location calls are emitted even if
     * the design space asks for debug info.
     */
    private boolean ignoreDebugInfo;

    /**
     * Starts without a generated class, so generated pre-statements are returned inline until
     * setGeneratedClass attaches one.
     */
    public DataFormatCGContext(DataFieldAccessResolver resolver, DesignSpace ds) {
        this(resolver, null, ds);
    }

    public DataFormatCGContext(DataFieldAccessResolver resolver, GeneratedClass generatedClass, DesignSpace ds) {
        super(resolver);
        this.resolver = resolver;
        this.ds = ds;
        this.generatedClass = generatedClass;
    }

    /**
     * Builds a sibling context through the subclass's create() and copies inherited state into it
     * with initNew. The cast requires create() to return a DataFormatCGContext, otherwise a
     * ClassCastException is thrown.
     */
    public FormulaValidationContext createNew() {
        DataFormatCGContext dataFormatCGContext = (DataFormatCGContext) create();
        initNew(dataFormatCGContext);
        return dataFormatCGContext;
    }

    public void initNew(FormulaValidationContext cxt) {
        super.initNew(cxt);
    }

    public abstract FormulaValidationContext create();

    public void setGeneratedClass(GeneratedClass generatedClass) {
        this.generatedClass = generatedClass;
    }

    public GeneratedClass getGeneratedClass() {
        return generatedClass;
    }

    /**
     * After the base class has registered the function instance, its definition text is generated
     * and added to the generated class. This needs generatedClass to be non-null.
     */
    public void instantiateFunction(Function function, ExpressionNode[] args, Object retType) throws FormulaException {
        super.instantiateFunction(function, args,retType);
        String functionDefinition = Function.generateFunctionDefinition(function, this, args, retType, false);
        generatedClass.addFunction(functionDefinition);
    }

    /**
     * Logs an error with a fresh exception so the stack shows who called reset during generation.
     * It then detaches the generated class, so later generation returns pre-statements inline
     * instead of sending them to global declarations.
     */
    public void reset() {
        log.error("reset used during code generation", new Exception());
        super.reset();
        generatedClass = null;
    }

    /**
     * The formula type is mapped to a language type by way of its language type name before the
     * DesignSpace builds the to-string code.
     */
    public String generatePrimitiveToString(String valueObject, Object formulaType) throws FormulaException {
        return ds.generatePrimitiveToString(valueObject, ds.getLanguageTypeFromName(getLanguageTypeName(formulaType)));
    }


    protected final DataFieldAccessResolver getFieldAccessResolver() {
        return resolver;
    }

    public final DesignSpace getDesignSpace() {
        return ds;
    }

    /**
     * Converts only between a nullable (variant) type and a plain type whose primary form
     * implicitly casts to it, with the nullable source tested first. Example: nullable int to int
     * gives variant-to-primitive code, and int to nullable int gives primitive-to-variant code.
     * Any other differing pair, such as int to long, returns expr unchanged with no conversion
     * inserted.
     */
    public String applyImplicitCast(Object fromType, Object toType, String expr) throws FormulaException {
        if (fromType == toType)
            return expr;
        if (FormulaType.isNullableType(fromType) &&
                TypeFunctions.implicitCast(FormulaType.toPrimaryType(fromType), toType)) {
            return ds.generateVariantToPrimitive(expr, getLanguageType(toType));
        } else if (FormulaType.isNullableType(toType) &&
                TypeFunctions.implicitCast(fromType, FormulaType.toPrimaryType(toType))) {
            return ds.generatePrimitiveToVariant(expr, getLanguageType(fromType));
        } else {
            return expr;
        }
    }

    /**
     * The expression is generated once, before any decision, and its type comes from
     * getReturnType. The text is returned unchanged when both types are the same non-nullable
     * type, or when the target language has no null support (any language other than java).
     * Targets of Object or nullable type get a boxed value followed by an object cast between the
     * primary types, and a nullable source bound for a plain target is unboxed.
     */
    public String applyImplicitCast(Object toType, ExpressionNode exprNode) throws FormulaException {
        Object fromType = getReturnType(exprNode);
        String expr = exprNode.generate(this);

        if (((fromType == toType) && !FormulaType.isNullableType(fromType))
                || !langSupportsNull()) {
            return expr;
        } else if (toType == FormulaTypeConstants.OBJECT_TYPE ||
                FormulaType.isNullableType(toType) &&
                TypeFunctions.implicitCast(fromType, FormulaType.toPrimaryType(toType))) {
            // Object type
            if (exprNode instanceof FieldAccessNode) {
                // A field read is regenerated as a variant access so the field's own null state is
                // carried over. The plain expr generated above is not used on this path.
                String code = VariantFunction.generateVariantAccess((FieldAccessNode) exprNode, this);
                return ds.applyObjectImplicitCast(code, getLanguageType(FormulaType.toPrimaryType(fromType)),
                        getLanguageType(FormulaType.toPrimaryType(toType)));
            } else {
                // Expressions that are not field reads are boxed from their primitive language
                // type before the object cast.
                String code = ds.generatePrimitiveToVariant(expr, getLanguageType(fromType));
                return ds.applyObjectImplicitCast(code, getLanguageType(FormulaType.toPrimaryType(fromType)),
                        getLanguageType(FormulaType.toPrimaryType(toType)));
            }

        } else if (FormulaType.isNullableType(fromType) &&
                TypeFunctions.implicitCast(FormulaType.toPrimaryType(fromType), toType)) {
            return ds.generateVariantToPrimitive(expr, getLanguageType(toType));
        } else {
            return expr;
        }
    }

    /**
     * Maps a formula type to the DesignSpace's language type. The implicit-cast and variable-get
     * paths use it.
     */
    private LanguageType getLanguageType(Object formulaType) throws FormulaException {
        return ds.formulaTypeToLangType(formulaType);
    }

    /**
     * Chooses how to iterate over the value of expressionNode. A concrete DataFieldSection
     * iterates that section, and the generic SECTION_TYPE iterates the undefined message section.
     * Any other type is probed by typing Length(expr) and At(expr, 0). The probe is used only when
     * Length returns int. Any FormulaException thrown while probing is swallowed and the base
     * class's iterable is used instead.
     */
    public Iteratable getIteratable(ExpressionNode expressionNode) throws FormulaException {
        Object baseType = getReturnType(expressionNode);

        if (baseType instanceof DataFieldSection) {
            return new DataFieldSectionIteratableCG(this, expressionNode, (DataFieldSection) baseType);
        } else if (baseType == SECTION_TYPE) {
            return new DataFieldSectionIteratableCG(this, expressionNode, UndefinedMessage.getUndefinedMessageSection());
        } else {
            try {
                FunctionNode lengthNode = new FunctionNode("Length",expressionNode);
                Object lengthType = lengthNode.getReturnType(this);
                if (FormulaType.INT_TYPE == lengthType) {
                    // The index literal is given INT_TYPE up front, so resolving At's return type
                    // does not depend on inferring the literal.
                    LiteralNode arrayIndexExpr = new LiteralNode(new Integer(0));
                    arrayIndexExpr.setComputedReturnType(FormulaType.INT_TYPE);
                    FunctionNode elmAccess = new FunctionNode("At", expressionNode, arrayIndexExpr);
                    Object elmType =  elmAccess.getReturnType(this);
                    return new GenericIteratableCG(this, expressionNode, elmType);
                }
            } catch (FormulaException fe) {
            }
            return super.getIteratable(expressionNode);
        }
    }

    /**
     * Iterates any value that supports Length and At. The value is copied into a temporary and
     * indexed with an int counter. compute must run before generateLoopCode returns anything other
     * than null.
     */
    static public class GenericIteratableCG extends GenericIteratable {

        private String loopCode;

        public GenericIteratableCG(DataFormatContext cxt, ExpressionNode expressionNode, Object elmType) throws FormulaException {
            super(cxt,expressionNode,elmType);
        }

        public String generateLoopCode() {
            return loopCode;
        }

        /**
         * Builds At(arrayTemp, iteratorTemp) from FieldAccessNodes that name the temporaries.
         * Generating it resolves those names through the context's local variables, so they must
         * already be registered.
         */
        private String getElementAccessCode(String exprVariableName, String itVariableName) throws FormulaException {
            DesignSpace space = ((DataFormatCGContext) cxt).ds;
            FunctionNode elmAccess = new FunctionNode("At", new FieldAccessNode(exprVariableName), new FieldAccessNode(itVariableName));
            DataFormatCGContext cxt = (DataFormatCGContext) this.cxt;
            String accessCode =  elmAccess.generate(cxt);
            return accessCode;
        }

        /**
         * Registers two temporaries, the array copy typed with the expression's return type and an
         * int counter, before generateLoop runs. generateLoop looks both up in localVariables, so
         * reversing this order would leave exprInfo null. The names are built from fixed prefixes
         * plus the DesignSpace identifier separator.
         */
        protected void compute() throws FormulaException {
            DesignSpace ds = ((DataFormatCGContext) cxt).ds;
            Object arrayType = cxt.getReturnType(expressionNode);

            String arrayVarName = cxt.createTempVariableName("$tmpVar" + ds.getIdentifierSeparator());

            cxt.addTemporaryVariable(arrayVarName, arrayType);
            String itVarName = cxt.createTempVariableName("$tmpVarIt" + ds.getIdentifierSeparator());
            cxt.addTemporaryVariable(itVarName, FormulaType.INT_TYPE);
            loopCode =  generateLoop(arrayVarName, itVarName);
            String accessCode =  getElementAccessCode(arrayVarName, itVarName);
            // The element node carries precomputed access code and the element type found while
            // probing, so loop bodies use it without regenerating At.
            this.nextElementExpressionNode = new PrecomputedExpressionNode(this.elmType,  accessCode,
                "element in " + expressionNode.toString());
        }

        /**
         * Emits the declaration "<type> <arrayTemp> = <expr>;" followed by a line separator, then
         * "for(int <it> = 0; <it> < <Length(arrayTemp)>; ++<it>)" with no body. The caller
         * supplies the body. Language names come from the registered LocalVariableInfo entries.
         */
        private String generateLoop(String exprVariableName, String itVariableName) throws FormulaException {
            DataFormatCGContext cxt = (DataFormatCGContext) this.cxt;
            LocalVariableInfo exprInfo = cxt.localVariables.getVariableInfo(exprVariableName);
            LocalVariableInfo itInfo = cxt.localVariables.getVariableInfo(itVariableName);
            StringBuffer toRet = new StringBuffer();
            String languageTypeName = cxt.getLanguageTypeName(exprInfo.getFormulaType());
            StringBuffer initArray = new StringBuffer();
            initArray.append(languageTypeName).append(" ");
            initArray.append(exprInfo.getLanguageName());
            initArray.append(" = ").append(expressionNode.generate(cxt)).append(";").append(lineSeparator);
            toRet.append(initArray.toString());

            FunctionNode lengthNode = new FunctionNode("Length", new FieldAccessNode(exprVariableName));
            // Length's return type is fixed to INT_TYPE so that generating it does not need to
            // resolve its type again.
            lengthNode.setComputedReturnType(FormulaType.INT_TYPE);
            String lengthCode = lengthNode.generate(cxt);

            toRet.append("for(int ").append(itInfo.getLanguageName()).append(" = 0; ").append(itInfo.getLanguageName())
                    .append(" < ").append(lengthCode).append("; ++").append(itInfo.getLanguageName()).append(")");

            return toRet.toString();

        }

    }

    /**
     * Iterates a section by index, in the same way as GenericIteratableCG. Here the temporaries
     * are not registered as local variables: the DesignSpace supplies the element count and
     * element access directly, and the element type is the section's format.
     */
    static public class DataFieldSectionIteratableCG extends DataFieldSectionIteratable {

        private String loopCode;

        DataFieldSectionIteratableCG(DataFormatCGContext cxt, ExpressionNode expressionNode, DataFieldSection section) throws FormulaException {
            super(cxt,expressionNode,section);
        }

        public String generateLoopCode() {
            return loopCode;
        }

        /**
         * Wraps the indexed element access in a cast to the section's class, so the element
         * expression has the section format's type.
         */
        private String getElementAccessCode(String secLanguageVariableName, String iteratorLanguageVariableName) {
            DesignSpace ds = ((DataFormatCGContext) cxt).ds;
            String accessCode = ds.getSectionElementAccess(secLanguageVariableName, iteratorLanguageVariableName);
            accessCode = ds.encloseSectionElementInCast(section, accessCode);
            return accessCode;
        }

        /**
         * The names returned by createTempVariableName are used directly as language identifiers
         * in both the loop header and the element access. The element node's type is the section's
         * format.
         */
        protected void compute() throws FormulaException {
            DataFormatCGContext dataFormatCGContext = (DataFormatCGContext) cxt;
            DesignSpace space = dataFormatCGContext.ds;
            String secLanguageVariableName = dataFormatCGContext.createTempVariableName("tmpSec");
            String iteratorLanguageVariableName = dataFormatCGContext.createTempVariableName("tmpSecIt");
            loopCode = generateLoop(secLanguageVariableName, iteratorLanguageVariableName);
            String accessCode = getElementAccessCode(secLanguageVariableName, iteratorLanguageVariableName);
            this.nextElementExpressionNode = new PrecomputedExpressionNode(section.getSectionFormat(),  accessCode,
                "element in " + expressionNode.toString());
        }

        /**
         * Declares a temporary of the section's language type holding the generated section
         * expression. It then emits a for header that counts up to the DesignSpace element count
         * of that temporary, and leaves the body to the caller.
         */
        private String generateLoop(String secLanguageVariableName, String iteratorLanguageVariableName) throws FormulaException {
            DataFormatCGContext cxt = (DataFormatCGContext) this.cxt;
            StringBuffer toRet = new StringBuffer();
            String languageTypeName = cxt.getLanguageTypeName(section);
            StringBuffer initSection = new StringBuffer();
            initSection.append(languageTypeName).append(" ");
            initSection.append(secLanguageVariableName);
            initSection.append(" = ").append(expressionNode.generate(cxt)).append(";").append(lineSeparator);
            toRet.append(initSection.toString());

            toRet.append("for(int ").append(iteratorLanguageVariableName).append(" = 0; ")
                    .append(iteratorLanguageVariableName).append(" < ")
                    .append(cxt.ds.getSectionElementCount(secLanguageVariableName)).append("; ++")
                    .append(iteratorLanguageVariableName).append(")");

            return toRet.toString();

        }

    }

    /**
     * Parses the text, stores the tree in the shared formulaAST field and generates code with the
     * pre-statement queue cleared first. A RuntimeException is logged at debug level together with
     * the formula text and then rethrown.
     */
    public String[] generateCode(String formula) throws FormulaException {
        formulaAST = FormulaParser.parseString(formula);
        StatementListNode thisNodeList = formulaAST.getStatementListNode();
        try {
            String[] code = generateCode(thisNodeList);
            return code;
        } catch (RuntimeException re) {
            log.debug("Runtime exception in formula " +  formula, re);
            throw re;
        }
    }

    /**
     * Same as the text form but with an already-parsed tree, and without the runtime-exception
     * logging.
     */
    public String[] generateCode(FormulaAST formulaAST) throws FormulaException {
        this.formulaAST = formulaAST;
        StatementListNode thisNodeList = formulaAST.getStatementListNode();
        String[] code = generateCode(thisNodeList);
        return code;
    }

    /**
     * Reports a syntax error when the parser yields no statement list. Otherwise it returns the
     * code together with the statement list's return type.
     */
    public GeneratedCode generateCodeWithType(String formula) throws FormulaException {
        formulaAST = FormulaParser.parseString(formula);
        StatementListNode thisNodeList = formulaAST.getStatementListNode();
        if (thisNodeList != null) {
            try {
                String[] code = generateCode(thisNodeList);
                return new GeneratedCode(code, getReturnType(thisNodeList));
            } catch (RuntimeException re) {
                log.debug("Runtime exception in formula " +  formula, re);
                throw re;
            }
        } else {
            throw new FormulaException("Syntax error in formula");
        }
    }

    public GeneratedCode generateCodeWithType(StatementListNode thisNodeList) throws FormulaException {
        return generateCodeWithType(thisNodeList, true);
    }

    /**
     * With clear=false, pre-statements queued by earlier calls stay in the queue and are emitted
     * along with this code.
     */
    public GeneratedCode generateCodeWithType(StatementListNode thisNodeList, boolean clear) throws FormulaException {
        try {
            String[] code = generateCode(thisNodeList,clear);
            return new GeneratedCode(code, getReturnType(thisNodeList));
        } catch (RuntimeException re) {
            log.debug("Runtime exception in formula " +  thisNodeList, re);
            throw re;
        }
    }

    private String[] generateCode(StatementListNode thisNodeList) throws FormulaException {
        return generateCode(thisNodeList, true);
    }

    /**
     * The order matters here. The queue is cleared, the statements are generated (and may call
     * insertStatementBefore), and then the queued pre-statements are collected through the base
     * class's getPreStatements. With a generated class they go into its global declarations and
     * only the statement code is returned. Without one they come back combined with the code by
     * ArrayUtils.add, with the pre-statements given first.
     */
    private String[] generateCode(StatementListNode thisNodeList, boolean clear) throws FormulaException {
        if (clear)
            clearPreStatements();
        String[] code = thisNodeList.generateCode(this);
        String[] preStatements = getPreStatements(true);
        if (hasGlobalScope()) {
            addGlobalScopeStatements(preStatements);
            return code;
        } else {
            return (String[])ArrayUtils.add(preStatements, code);
        }
    }

    /**
     * Appends the language line terminator to each pre-statement, since queued statements are
     * stored without terminators.
     */
    protected void addGlobalScopeStatements(String[] preStatements) {
        for (int i = 0; i < preStatements.length; i++) {
            String preStatement = preStatements[i];
            generatedClass.addGlobalDeclaration(preStatement + getLineTerminator());
        }
    }

    /**
     * True exactly when a generated class is attached. It decides where pre-statements end up.
     */
    protected boolean hasGlobalScope() {
        if (generatedClass != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null for types that are not DataFormat, so callers can fall back to other type-name
     * rules.
     */
    public String getLanguageTypeNameForDataFormat(Object formulaType) throws FormulaException {
        if (formulaType instanceof DataFormat) {
            DataFormat df = (DataFormat)formulaType;
            String name = ds.getQualifiedClassDeclarationName(df);
            return name;
        } else {
            return null;
        }
    }

    /**
     * Delegates to the function context, passing this context so the function can generate its
     * arguments.
     */
    public String generateFunctionCode(FunctionNode functionNode, String name, ExpressionNode[] args) throws FormulaException {
        return getFunctionContext().generateFunctionCode(this, functionNode, name, args);
    }

    /**
     * This and the three overloads below are thin final wrappers that fix the isNull flag for
     * generateVariableNullCheck.
     */
    public final String generateVariableIsNull(String name) throws FormulaException {
        return generateVariableNullCheck(name, true);
    }

    public final String generateVariableIsNull(ExpressionNode primary, String name) throws FormulaException {
        return generateVariableNullCheck(primary, name, true);
    }

    public final String generateVariableIsNotNull(String name) throws FormulaException {
        return generateVariableNullCheck(name, false);
    }

    public final String generateVariableIsNotNull(ExpressionNode primary, String name) throws FormulaException {
        return generateVariableNullCheck(primary, name, false);
    }

    /**
     * Nullable values are already objects and are returned unchanged. Other values are boxed using
     * the language type of their designer type. A DataTypeException becomes a FormulaException
     * carrying the same message.
     */
    public String primitiveToObject(String value, Object formulaType) throws FormulaException {
        try {
            if (FormulaType.isNullableType(formulaType)) {
                return value;
            } else {
                DesignerType dType = DataTypeConstants.toDesignerType(formulaType);
                return ds.primitiveToObject(value, ds.getLanguageType(dType));
            }
        } catch (DataTypeException e) {
            throw new FormulaException(e.getMessage());
        }
    }

    /**
     * A nullable type is first reduced to its primary type, so this method always unboxes toward
     * the primitive form.
     */
    public String objectToPrimitive(String value, Object formulaType) throws FormulaException {
        try {
            if (FormulaType.isNullableType(formulaType))
                formulaType = FormulaType.toPrimaryType(formulaType);
            DesignerType dType = DataTypeConstants.toDesignerType(formulaType);
            return ds.objectToPrimitive(value, ds.getLanguageType(dType));
        } catch (DataTypeException e) {
            throw new FormulaException(e.getMessage());
        }
    }

    /**
     * Resolves a name for reading in three steps: the full name as a local variable (boxed when
     * variant access is requested), then the full name through the resolver, then a dotted walk
     * that starts from a local variable. Example: "row.amount", where row is a loop variable over
     * a section, becomes a field access on the loop's data-format name. "row.$index" gives the
     * loop's iterator name.
     */
    public String generateVariableGet(String name, Object accessType) throws FormulaException {
        LocalVariableInfo tmpVarInfo = localVariables.getVariableInfo( name);
        if (tmpVarInfo != null) {
            if (accessType == FIELD_ACCESS_VARIANT) {
                return ds.generatePrimitiveToVariant(tmpVarInfo.getLanguageName(), getLanguageType(tmpVarInfo.getFormulaType()));
            } else {
                return tmpVarInfo.getLanguageName();
            }
        }
        String accessName = resolver.getFieldAccessCode(name, accessType, ds);
        if (accessName != null) {
            return accessName;
        } else {
            // varInfo may be null when the first segment is not local, but it is used only after
            // varType is known to be non-null.
            String names[] = StringUtils.split(name,'.');
            LocalVariableInfo varInfo = localVariables.getVariableInfo(names[0]);
            Object varType = localVariables.getVariableType(names[0]);
            if (varType != null) {
                String primaryExprCode = generateVariableGet(names[0], FIELD_ACCESS);
                // The loop-variable shortcut applies only to two-segment names whose local has
                // section looping info and a DataFieldSection type. Every other case falls through
                // to the segment walk below.
                if (names.length == 2) {
                    String subFieldName = names[1];
                    if (varInfo.getSectionLoopingInfo() != null) {
                        LocalVariableInfo.SectionLoopingInfo loopInfo = varInfo.getSectionLoopingInfo();
                        if (varType instanceof DataFieldSection) {
                            DataFieldSection section = (DataFieldSection) varType;
                            if (subFieldName.equals("$index")) {
                                return loopInfo.sectionIteratorName;
                            } else {
                                DataFormat df = section.getSectionFormat();
                                DataField fld = df.getField(subFieldName, true);
                                if (fld == null) {
                                    // The error reports only the missing sub-field and the local's
                                    // formula name, not the full dotted path.
                                    throw new UndefinedVariableException("Field with name '" + subFieldName + "' not defined in the object " + names[0]);
                                } else {
                                    try {
                                    	String objAccessCode  = loopInfo.dataFormatName;
	                                    String fldAccess;
	                                    if (accessType == FormulaContext.FIELD_ACCESS_WITH_NULL)
	                                     fldAccess = ds.getFieldAccessStringWithNull(objAccessCode, fld);
	                                    else if (accessType == FormulaContext.FIELD_ACCESS_VARIANT)
	                                     fldAccess = ds.getFieldAccessStringWithVariant(objAccessCode, fld);
	                                    else
	                                     fldAccess = ds.getFieldAccessString(objAccessCode, fld);
	                                    return fldAccess;
                                    } catch (CGException e) {
                                        throw new UndefinedVariableException("Field with name '" +name+ "' not defined in the object " + df.getName());
                                    }
                                }
                            }
                        }
                    }
                }
                // Each remaining segment is applied to the code built so far, and the type
                // advances with it. Example: "a.b.c" reads field b of a's format, then field c of
                // b's type. A segment that does not resolve throws UndefinedVariableException.
                for (int i = 1; i < names.length; i++) {
                    try {
                        primaryExprCode = generateVariableGet(primaryExprCode, varType, names[i], accessType);
                        varType = getVariableType(varType, names [i]);
                    } catch (FormulaException e) {
                        throw e;
                    }
                }
                return primaryExprCode;
            } else {
                // Reached when the name is not a local, the resolver returns null, and its first
                // segment is not a local either.
                throw new UndefinedVariableException("Field with name '" +name+ "' not defined");
            }
        }

    }

    /**
     * Wraps a formula variable name in double quotes for the debug name array that
     * generateLocationInfo builds.
     */
    private static String getQuotedString(String identity) {
        return "\"" + identity + "\"";
    }

    /**
     * With no primary, the name is resolved on its own. Otherwise the primary's code and type are
     * generated and the name is read as a member of that type.
     */
    public final String generateVariableGet(ExpressionNode primary, String name, Object accessType) throws FormulaException {
        if (primary == null) {
            return generateVariableGet(name, accessType);
        } else {
            String primaryExprCode = primary.generate(this);
            Object baseType = getReturnType(primary);
            return generateVariableGet(primaryExprCode, baseType, name, accessType);
        }
    }

    /**
     * Dispatches on the base type. For a DataFormat, the named field is read in the requested
     * access mode. Collections and sections accept only the pseudo-field "$size", which becomes
     * the DesignSpace element count. A Class assignable to SECTION_TYPE accepts only "$size" as
     * well. Example: a collection with "$size" gives count code, and a collection with "name"
     * throws the missing-index hint.
     */
    private String generateVariableGet(String primaryExprCode, Object baseType, String name, Object accessType) throws FormulaException {
        if (baseType instanceof DataFormat) {
            DataFormat df = (DataFormat)baseType;
            DataField fld = df.getField(name, true);
            if (fld == null) {
                throw new UndefinedVariableException("Field with name '" +name+ "' not defined in the object " + df.getName());
            } else {
                try {
                    String fldAccess;
                    if (accessType == FIELD_ACCESS_WITH_NULL)
                     fldAccess = ds.getFieldAccessStringWithNull(primaryExprCode, fld);
                    else if (accessType == FIELD_ACCESS_VARIANT)
                     fldAccess = ds.getFieldAccessStringWithVariant(primaryExprCode, fld);
                    else
                     fldAccess = ds.getFieldAccessString(primaryExprCode, fld);
                    return fldAccess;
                } catch (CGException e) {
                    // Delegates to the base class's throwUndefinedField for the error raised when
                    // the DesignSpace cannot build access code for an existing field.
                    return throwUndefinedField(df, name);
                }
            }
        } else if (baseType instanceof DataFormatCollection) {
            if (name.equals("$size")) {
                return ds.getSectionElementCount(primaryExprCode);
            } else {
                throw new UndefinedVariableException("Attempt to access field with name '" +name+ "' from collection. Did you miss an array index?");
            }
        } else if (baseType instanceof DataFieldSection) {
            if (name.equals("$size")) {
                return ds.getSectionElementCount(primaryExprCode);
            }
        } else if (baseType instanceof Class) {
            Class baseClass = (Class)baseType;
            if ((SECTION_TYPE.isAssignableFrom(baseClass) ||
                 SECTION_TYPE.isAssignableFrom(baseClass)) &&
                name.equals("$size"))
                return ds.getSectionElementCount(primaryExprCode);
        }
        throw new UndefinedVariableException("Field with name '" +name+ "' not defined in " + baseType);
    }

    /**
     * Requires the variable to be registered already, since a missing entry fails on
     * getFormulaType. If it is not yet defined and an explicit type is given, that type replaces
     * the registered one. The result is "<type> <name> = <init>" with no terminator. The variable
     * is then marked defined, so later sets assign rather than redeclare.
     */
    public String generateLocalVariableDefinition(String name, boolean optional, ExpressionNode initializer, Object uninitializedVariableType) throws FormulaException {
        String toRet = "";
        LocalVariableInfo tmpVarInfo = localVariables.getVariableInfo(name);
        Object tmpVarType = tmpVarInfo.getFormulaType();
        if (!tmpVarInfo.isDefined() && uninitializedVariableType != null) {
            tmpVarType = uninitializedVariableType;
            tmpVarInfo.setFormulaType(uninitializedVariableType);
        }

        String languageTypeName = getLanguageTypeName(tmpVarType);
        toRet += languageTypeName + " ";
        toRet += tmpVarInfo.getLanguageName();
        toRet += " = ";
        if (initializer == null) {
            if (optional) {
                // no initializer: start as null.
                String initStr = getNullValueString(tmpVarType);
                toRet += initStr;
            } else {
                // no initializer: start with the type's default value.
                String initStr = getDefaultValueString(tmpVarType);
                // The default literal is written for the primary type, so for a nullable variable
                // it is converted to the nullable form. Example: nullable int starts from "0",
                // which primitive-to-variant then boxes.
                Object fromType = FormulaType.toPrimaryType(tmpVarType);
                toRet += applyImplicitCast(fromType, tmpVarType, initStr);
            }
        } else {
            // An explicit initializer is cast to the variable's declared type, which may box,
            // unbox or object-cast it.
            toRet += applyImplicitCast(tmpVarType, initializer);
        }

        tmpVarInfo.setDefined();
        return toRet;
    }

    /**
     * Assigns to a registered local variable or, failing that, to a field. For a local that is not
     * yet defined, the statement becomes a typed declaration and the variable is marked defined.
     * Example: the first "x = null" on a registered int x emits "int <x> = 0" using the default
     * value. Later assignments emit "<x> = <value cast to int>".
     */
    public String generateVariableSet(String name, ExpressionNode value) throws FormulaException {
        LocalVariableInfo tmpVarInfo = localVariables.getVariableInfo( name);
        Object valueType = getReturnType(value);

        if (tmpVarInfo != null) {

            // Variable
            boolean newvar = false;
            Object tmpVarType=null;
            if (tmpVarInfo != null && tmpVarInfo.isDefined()) {
                tmpVarType = tmpVarInfo.getFormulaType();
            } else {
                newvar = true;
                tmpVarType=valueType;
                if (tmpVarInfo == null) {
                    if ( name.startsWith("$$") && instanceVariables != null)
                    {
                        tmpVarInfo = instanceVariables.addVariable(name, tmpVarType);
                    }
                    else
                    {
                        tmpVarInfo = localVariables.addVariable(name, tmpVarType);
                    }
                } else {
                    // For a registered but not yet defined local, the declared type is the one
                    // already recorded, not the assigned value's type.
                    tmpVarType =tmpVarInfo.getFormulaType();
                }
                tmpVarInfo.setDefined();
            }

            String toRet = "";
            if (newvar) {
                String languageTypeName = getLanguageTypeName(tmpVarType);
                toRet += languageTypeName + " ";
            }
            toRet += tmpVarInfo.getLanguageName();
            toRet += " = ";
            if (isNullLiteral(value) && newvar) {
                toRet += getDefaultValueString(tmpVarType);
            } else {
                String valueStr = applyImplicitCast(tmpVarType, value);
                toRet += valueStr;
            }

            return toRet;
        } else {
            // When the first dotted segment is a local, the rest of the name is passed as one
            // field name to the typed setter. So "a.b.c" looks up a field literally named "b.c" on
            // a's type.
            if (name.indexOf('.') != -1) {
                    int dotIndex = name.indexOf('.');
                    String primaryName = name.substring(0,dotIndex);
                    String restName = name.substring(dotIndex+1);
                    LocalVariableInfo variableInfo = localVariables.getVariableInfo( primaryName);
                    if (variableInfo != null) { // swizzle it..
                        return generateVariableSet(variableInfo.getLanguageName(), variableInfo.getFormulaType(), restName, value);
                    }
            }
            // the variable is a field. generate the code for the variable.
            String valueCode = value.generate(this);
            // A nullable value is written in variant mode so that its null state reaches the
            // field. This happens only when the language supports null.
            Object accessType = FormulaContext.FIELD_ACCESS;
            if (FormulaType.isNullableType(valueType) && langSupportsNull())
                accessType = FormulaContext.FIELD_ACCESS_VARIANT;
            if (value instanceof FieldAccessNode) {
                FieldAccessNode fieldAccessNode = (FieldAccessNode) value;
                // Copying a field read (not a local) into a field moves the source as a variant
                // and then object-casts it to the target field's type. This relies on the resolver
                // returning variable info for the target name.
                if (!fieldAccessNode.isLocalVariable() && langSupportsNull()) {
                    // Move variant.
                    accessType = FormulaContext.FIELD_ACCESS_VARIANT;
                    FieldVariableInfo fieldVariableInfo = resolver.getFieldVariableInfo(name, true);
                    valueCode = VariantFunction.generateVariantAccess((FieldAccessNode) value, this);
                    valueCode = applyObjectImplicitCast(valueType, fieldVariableInfo.getField(), valueCode);
                }
            }
            // The resolver returns null for a name it cannot resolve as a writable field, and that
            // becomes an undefined-variable error.
            String toRet = resolver.getFieldSetCode(name, valueCode, accessType, ds);
            if (toRet != null) {
                return toRet;
            } else {
                throw new UndefinedVariableException("Field with name '" +name+ "' not defined");
            }
        }
    }

    /**
     * Only the language named "java" counts as supporting null. For every other language the
     * variant and boxing paths in this class are skipped.
     */
    public boolean langSupportsNull() {
        if (getLanguageName().equals("java")) {
            return true;
        } else {
           return false;
        }
    }

    /**
     * The primary is generated before the value, so its code appears first in the assignment built
     * below.
     */
    public String generateVariableSet(ExpressionNode primary, String name, ExpressionNode value) throws FormulaException {
        String primaryExprCode = primary.generate(this);
        return generateVariableSet(primaryExprCode, getReturnType(primary), name, value);
    }

    /**
     * Uses variant mode when the value is a field read or has a nullable type, but only if the
     * language supports null. Field-read values are regenerated as variant accesses. For a
     * DataFormat base, the variant value is object-cast to the field's type before the set string
     * is built. Only DataFormat bases, and "$size" on a DataFieldSection, avoid the final
     * undefined-variable error.
     */
    public String generateVariableSet(String primaryExprCode, Object baseType, String name, ExpressionNode value) throws FormulaException {
        Object valueType = getReturnType(value);
        String valueCode =  value.generate(this);
        Object accessType = FIELD_ACCESS;
        if (value instanceof FieldAccessNode || FormulaType.isNullableType(valueType))
            if (langSupportsNull()) {
                accessType = FIELD_ACCESS_VARIANT;
                if (value instanceof FieldAccessNode) {
                    FieldAccessNode fieldAccessNode = (FieldAccessNode) value;
                    valueCode = VariantFunction.generateVariantAccess(fieldAccessNode, this);
                    fieldAccessNode.getVariableInfo();
                }
            }
        if (baseType instanceof DataFormat) {
            DataFormat df = (DataFormat)baseType;
            DataField fld = df.getField(name, true);
            if (fld == null) {
                throw new UndefinedVariableException("Field with name '" +name+ "' not defined in the object " + df.getName());
            } else {
                try {
                    String fldSet;
                    if (accessType == FIELD_ACCESS_VARIANT) {
                        Object returnType = getReturnType(value);
                        valueCode = applyObjectImplicitCast(returnType, fld, valueCode);
                        fldSet = ds.getFieldSetStringWithVariant(primaryExprCode, fld, valueCode);
                    } else
                        fldSet = ds.getFieldSetString(primaryExprCode, fld, valueCode);
                    return fldSet;
                } catch (CGException e) {
                    throw new UndefinedVariableException("Field with name '" +name+ "' not defined in the object " + df.getName());
                }
            }
        } else if (baseType instanceof DataFieldSection) {
            if (name.equals("$size")) {
                return ds.getSectionElementCount(primaryExprCode);
            }
        }
        throw new UndefinedVariableException("Field with name '" +name+ "' not defined");
    }

    /**
     * Compares the source formula type with the field's formula type by identity. When they
     * differ, it casts from the source's primary language type to the field's. Example: a nullable
     * int value stored in a long field gets an int-to-long object cast, while an int value into an
     * int field is left as is.
     */
    private String applyObjectImplicitCast(Object srcType, DataField  fld, String valueCode) {
        if (srcType != DataTypeConstants.toFormulaType(fld.getType())) {
            valueCode = ds.applyObjectImplicitCast(valueCode,
                    ds.formulaTypeToLangType(FormulaType.toPrimaryType(srcType)),
                    ds.formulaTypeToLangType(DataTypeConstants.toFormulaType(fld.getType()))
                    );
        }
        return valueCode;
    }

    /**
     * IsNull is refused for local variables. A dotted name whose first segment is local is checked
     * on that local's type with the rest of the name. Anything else goes to the resolver, and a
     * null reply means the name is undefined.
     */
    public String generateVariableNullCheck(String name, boolean isNull) throws FormulaException  {
        LocalVariableInfo tmpVarInfo = localVariables.getVariableInfo(name);
        if (tmpVarInfo != null){
            throw new UndefinedVariableException("IsNull cannot be applied on local variables");
        }
        else
        {
            if (name.indexOf('.') != -1) {
                    int dotIndex = name.indexOf('.');
                    String primaryName = name.substring(0,dotIndex);
                    String restName = name.substring(dotIndex+1);
                    LocalVariableInfo variableInfo = localVariables.getVariableInfo( primaryName);
                    if (variableInfo != null) { // swizzle it..
                        return generateVariableNullCheck(variableInfo.getLanguageName(), variableInfo.getFormulaType(), restName, isNull);
                    }
            }
	        String accessName = resolver.getFieldNullCheckCode(name, isNull, ds);
	        if (accessName != null) {
	            return accessName;
	        } else {
	            throw new UndefinedVariableException("Field with name '" +name+ "' not defined");
        }
    }
    }

    public String generateVariableNullCheck(ExpressionNode primary, String name, boolean isNull) throws FormulaException  {
        String primaryExprCode = primary.generate(this);
        Object baseType = getReturnType(primary);
        return generateVariableNullCheck(primaryExprCode, baseType, name, isNull);
    }

    /**
     * Handles only DataFormat base types. A CGException from the DesignSpace is swallowed and
     * reported as an undefined field, as is any other base type.
     */
    private String generateVariableNullCheck(String primaryExprCode, Object baseType, String name, boolean isNull) throws FormulaException {
        if (baseType instanceof DataFormat) {
            DataFormat df = (DataFormat)baseType;
            DataField fld = df.getField(name, true);
            if (fld == null) {
                throw new UndefinedVariableException("Field with name " +name+ " not defined in the object " + df.getName());
            } else {
                try {
                    if (isNull) {
                        return ds.getFieldIsNull(primaryExprCode, fld);
                    } else {
                        return ds.getFieldIsNotNull(primaryExprCode, fld);
                    }
                } catch (CGException e) {
                }
            }
        }
        throw new UndefinedVariableException("Field with name '" +name+ "' not defined");
    }

    /**
     * These wrappers pass isNull=false, so they generate a presence test rather than an absence
     * test.
     */
    public final String generateVariableExists(String name) throws FormulaException {
        return generateVariableExists(name, false);
    }

    public final String generateVariableExists(ExpressionNode primary, String name) throws FormulaException {
        return generateVariableExists(primary, name, false);
    }

    public String generateVariableExists(ExpressionNode primary, String name, boolean isNull) throws FormulaException {
        String primaryExprCode = primary.generate(this);
        Object baseType = getReturnType(primary);
        return generateVariableExists(primaryExprCode, baseType, name, isNull);
    }

    /**
     * Routes names the same way as the null check, but the resolver also receives
     * parentFormatWithMapping from the base class, which bounds how far up the enclosing sections
     * the exists test climbs.
     */
    public String generateVariableExists(String name, boolean isNull) throws FormulaException  {
        LocalVariableInfo tmpVarInfo = localVariables.getVariableInfo(name);
        if (tmpVarInfo != null) {
            throw new UndefinedVariableException("IsNull cannot be applied on local variables");
        } else {
            if (name.indexOf('.') != -1) {
                    int dotIndex = name.indexOf('.');
                    String primaryName = name.substring(0,dotIndex);
                    String restName = name.substring(dotIndex+1);
                    LocalVariableInfo variableInfo = localVariables.getVariableInfo( primaryName);
                    if (variableInfo != null) { // swizzle it..
                        return generateVariableExists(variableInfo.getLanguageName(), variableInfo.getFormulaType(), restName, isNull);
                    }
            }
	        String accessName = resolver.getFieldExistsCode(name, isNull, ds, parentFormatWithMapping);
	        if (accessName != null) {
	            return accessName;
	        } else {
	            throw new UndefinedVariableException("Field with name '" +name+ "' not defined");
	        }
        }
    }

    /**
     * For a repeating section, existence means a non-zero element count, emitted as a literal
     * getElementCount() call on the section access. Example: isNull=false on section s gives
     * "(<access of s>.getElementCount() > 0)". Non-repeating sections and plain fields use the
     * DesignSpace null or not-null check.
     */
    private String generateVariableExists(String primaryExprCode, Object baseType, String name, boolean isNull) throws FormulaException {
        if (baseType instanceof DataFormat) {
            DataFormat df = (DataFormat)baseType;
            DataField fld = df.getField(name, true);
            if (fld == null) {
                throw new UndefinedVariableException("Field with name " +name+ " not defined in the object " + df.getName());
            } else {
                try {
                	if (fld.isSection()) {
	                    DataFieldSection sec = (DataFieldSection)fld;
	                    if (!sec.isNonRepeatingMessage()) {
	                    	if (isNull)
	                    		return "(" + ds.getFieldAccessString(primaryExprCode, fld) + ".getElementCount() == 0)";
	                    	else
	                    		return "(" + ds.getFieldAccessString(primaryExprCode, fld) + ".getElementCount() > 0)";
	                    } else {
                            if (isNull) {
                                return ds.getFieldIsNull(primaryExprCode, fld);
                            } else {
                                return ds.getFieldIsNotNull(primaryExprCode, fld);
                            }
                        }
	                }
                    if (isNull) {
                        return ds.getFieldIsNull(primaryExprCode, fld);
                    } else {
                        return ds.getFieldIsNotNull(primaryExprCode, fld);
                    }
                } catch (CGException e) {
                }
            }
        }
        throw new UndefinedVariableException("Field with name '" +name+ "' not defined");
    }

    /**
     * Uses the same routing as the null check: locals are refused, a local-prefixed dotted name
     * goes to the typed form, and other names go to the resolver, where null means undefined.
     */
    public String generateVariableSetNull(String name) throws FormulaException {
        LocalVariableInfo tmpVarInfo = localVariables.getVariableInfo( name);
        if (tmpVarInfo != null) {
            throw new UndefinedVariableException("SetNull cannot be applied on local variables");
        } else {
            if (name.indexOf('.') != -1) {
                    int dotIndex = name.indexOf('.');
                    String primaryName = name.substring(0,dotIndex);
                    String restName = name.substring(dotIndex+1);
                    LocalVariableInfo variableInfo = localVariables.getVariableInfo( primaryName);
                    if (variableInfo != null) { // swizzle it..
                        return generateVariableSetNull(variableInfo.getLanguageName(), variableInfo.getFormulaType(), restName);
                    }
            }
	        String accessName = resolver.getFieldSetNullCode(name, ds);
	        if (accessName != null) {
	            return accessName;
	        } else {
	            throw new UndefinedVariableException("Field with name '" +name+ "' not defined");
	        }
        }
    }

    public String generateVariableSetNull(ExpressionNode primary, String name) throws FormulaException {
        String primaryExprCode = primary.generate(this);
        Object baseType = getReturnType(primary);
        return generateVariableSetNull(primaryExprCode, baseType, name);
    }

    /**
     * Only DataFormat base types can produce set-null code. A CGException or any other base type
     * ends in an undefined-field error.
     */
    public String generateVariableSetNull(String primaryExprCode, Object baseType, String name) throws FormulaException {
        if (baseType instanceof DataFormat) {
            DataFormat df = (DataFormat)baseType;
            DataField fld = df.getField(name, true);
            if (fld == null) {
                throw new UndefinedVariableException("Field with name '" +name+ "' not defined in the object " + df.getName());
            } else {
                try {
                    return ds.getFieldSetNull(primaryExprCode, fld);
                } catch (CGException e) {
                }
            }
        }
        throw new UndefinedVariableException("Field with name '" +name+ "' not defined");
    }

    /**
     * Both the primary and the index are generated before the type is examined. Collection and
     * field-section elements are cast to their element class. A raw Class assignable to
     * SECTION_TYPE gets element access without a cast. Any other base type is rejected as not
     * being an array.
     */
    public String generateArrayAccess(ExpressionNode primary, ExpressionNode index) throws FormulaException {
        String primaryExprCode = primary.generate(this);
        String indexCode = index.generate(this);

        Object baseType = getReturnType( primary);
        if ( baseType instanceof DataFormatCollection) {
            DataFormatCollection section = (DataFormatCollection) baseType;
            return ds.encloseSectionElementInCast(section,
                ds.getSectionElementAccess(primaryExprCode, indexCode));
        } else if (baseType instanceof DataFieldSection) {
            DataFieldSection section = (DataFieldSection) baseType;
            return ds.encloseSectionElementInCast(section,
                ds.getSectionElementAccess(primaryExprCode, indexCode));
        } else if (baseType instanceof Class) {
            Class baseClass = (Class)baseType;
            if (SECTION_TYPE.isAssignableFrom(baseClass))
                return ds.getSectionElementAccess(primaryExprCode, indexCode);
        }

        throw new UndefinedVariableException("Attempt to access an object as an array");
    }

    /**
     * A null formula, or one that is whitespace only after trimming, gives null rather than an
     * empty array. Otherwise the trimmed text is generated with its type and only the code is
     * kept.
     */
    public String[] generateFormulaMapping(String formula) throws FormulaException {
        if (formula == null) return null;
        formula = formula.trim();
        if (formula.length() == 0) return null;
        GeneratedCode generatedCode = generateCodeWithType(formula);
        String[] code = generatedCode.getCode();
        return code;
    }

    /**
     * Same null and blank handling as generateFormulaMapping, but the result type stays attached
     * to the code.
     */
    public GeneratedCode generateFormulaMappingWithType(String formula) throws FormulaException {
        if (formula == null) return null;
        formula = formula.trim();
        if (formula.length() == 0) return null;
        GeneratedCode generatedCode = generateCodeWithType(formula);
        return generatedCode;
    }

    /**
     * Gives the same literal for every type. generateLocalVariableDefinition uses it for optional
     * variables declared without an initializer.
     */
    public String getNullValueString(Object formulaType) {
        return "null";
    }

        public String getDefaultValueString(Object formulaType) {
        // Nullable types are reduced to their primary type first, so a nullable int also gets "0"
        // (callers box it where needed). Numeric types get typed zero literals, char gets a cast
        // zero, boolean gets false, void gets an empty string, and every other type, including
        // unknown ones, gets "null".
        formulaType = FormulaType.toPrimaryType(formulaType);
        if (formulaType.equals(INT_TYPE)) {
            return "0";
        } else if (formulaType.equals(LONG_TYPE)) {
            return "0L";
        } else if (formulaType.equals(BIG_INTEGER_TYPE)) {
            return "java.math.BigInteger.ZERO";
        } else if (formulaType.equals(BIG_DECIMAL_TYPE)) {
            return "com.ixnodor.transform.lang.Wrapper.ZERO_BIG_DECIMAL";
        } else if (formulaType.equals(SCALED_DECIMAL_TYPE)) {
            return "com.ixnodor.transform.lang.ScaledDecimal.ZERO";
        } else if (formulaType.equals(CHAR_TYPE)) {
            return "((char)0)";
        } else if (formulaType.equals(FLOAT_TYPE)) {
            return "0.0f";
        } else if (formulaType.equals(DOUBLE_TYPE)) {
            return "0.0";
        } else if (formulaType.equals(BOOLEAN_TYPE)) {
            return "false";
        } else if (formulaType.equals(STRING_TYPE)) {
            return "null";
        } else if (formulaType.equals(DATE_TYPE)) {
            return "null";
        } else if (formulaType.equals(ISO_DATE_TYPE)) {
            return "null";
        } else if (formulaType.equals(VOID_TYPE)) {
            return "";
        } else if (formulaType.equals(BINARY_TYPE)) {
            return "null";
        } else if (formulaType.equals(STRING_BUFFER_TYPE)) {
            return "null";
        } else if (formulaType.equals(PROPERTY_MAP_TYPE)) {
            return "null";
        } else {
            return "null";
        }
    }

    private String getResourceClassName(Resources resources) {
        return getDesignSpace().getQualifiedResourcesClassName(resources);
    }

    /**
     * Each argument is generated and boxed according to its own return type, with commas placed
     * only between elements. Example: two arguments give "new Object[] {<boxed a>, <boxed b>}",
     * and no arguments give "new Object[] {}".
     */
    public String generateObjectList(ExpressionNode[] args) throws FormulaException {
        StringBuffer toRet = new StringBuffer();
        toRet.append("new Object[] {");
        for (int i = 0; i < args.length; i++) {
            Object argumentType = getReturnType(args[i]);
            toRet.append(primitiveToObject(args[i].generate(this), argumentType));
            if (i < args.length - 1) {
                toRet.append(", ");
            }
        }
        toRet.append("}");
        return toRet.toString();
    }

    public String getClassFieldSeparator() {
        return ds.getClassFieldSeparator();
    }

    /**
     * Returns the class name unchanged.
     */
    public String getEmitableClassName(String className) {
        return className;
    }

    /**
     * Swaps queues: it returns the current pre-statements and installs the given list, which may
     * be null. This lets nested generation collect its own inserted statements and then restore
     * the outer queue.
     */
    public List getInsertedStatements(List oldStatements) {
        List toRet = preStatements;
        preStatements = oldStatements;
        return toRet;
    }

    /**
     * Recreates the queue if a previous swap left it null, so statements are never dropped.
     */
    public void insertStatementBefore(String stmts) {
        if (preStatements == null) {
            preStatements = new ArrayList();
        }
        preStatements.add(stmts);
    }

    public String getLanguageNull() {
        return "null";
    }

    public void setIgnoreDebugInfo(boolean ignoreDebugInfo) {
        this.ignoreDebugInfo = ignoreDebugInfo;
    }

    /**
     * Reads the design space's flag only. It is independent of ignoreDebugInfo, which only
     * generateLocationInfo consults.
     */
    public boolean isDebugInfo()
    {
        return ds.isGenerateDebugInfo();
    }

    /**
     * Formula names of variables reported as modified since the last location call.
     * getVariableDelta consumes the set and clears it each time it runs.
     */
    Set variableModifiedSet = new HashSet();

    public void debugVariableModified(String name)
    {
        variableModifiedSet.add(name);
    }

    Object preferredReturnType;
    public Object getPreferredReturnType() {
        return preferredReturnType;
    }

    public void setPreferredReturnType(Object preferredReturnType) {
        this.preferredReturnType = preferredReturnType;
    }

    private boolean nullablePreferred;

    public boolean isNullablePreferred() {
        return nullablePreferred;
    }

    public void setNullablePreferred(boolean nullablePreferred) {
        this.nullablePreferred = nullablePreferred;
    }

    /**
     * Collects every variable in scope, outermost first, and narrows the list to a delta when one
     * applies. It builds parallel name and value array literals from the variables that are
     * type-specified and defined, boxing predefined formula types and passing other types
     * directly. If some variables exist but none qualify, empty arrays are still emitted.
     */
    public String generateLocationInfo(StatementNode statementNode, boolean location)
    {
        if (ignoreDebugInfo)
            return null;
        StringBuffer toRet = new StringBuffer();
        LocalVariables vars = localVariables;
        List allVariables = new ArrayList();
        getAllVariablesInScope(vars, allVariables);

        List delta = getVariableDelta(allVariables);
        // A non-null but empty delta leaves no variables, so the call is emitted with only the
        // location index.
        if (delta != null)
        {
            allVariables = delta;
        }
        String names = null;
        String values = null;
        if (allVariables.size() > 0)
        {
            String sepVal= ", ";
            names = "new String[] {";
            values = "new Object[] {";
            boolean first = true;
            for (int i = 0; i < allVariables.size(); i++)
            {
                LocalVariableInfo localVariableInfo = (LocalVariableInfo) allVariables.get(i);
                if (localVariableInfo.isTypeSpecified() && localVariableInfo.isDefined()) {
                    String formulaName = localVariableInfo.getFormulaName();
                    String languageName = localVariableInfo.getLanguageName();
                    if (!first)
                    {
                        names = names + sepVal;
                        values = values + sepVal;
                    }
                    else
                    {
                        first = false;
                    }
                    names = names + getQuotedString(formulaName);
                    Object fType = localVariableInfo.getFormulaType();
                    if (DataTypeConstants.isPredefinedFormulaType(fType)) {
                        try {
    	                    values = values + primitiveToObject(languageName, fType);
                        } catch (FormulaException e) {
                            e.printStackTrace();
                        }
                    }
                    else
                    {
    					values = values + languageName;
                    }
                }
            }
            names = names + "}";
            values = values + "}";
        }

        // The statement's starting line is what gets registered as the sub-location.
        int locationName = statementNode.getStartLocation().getLine();
        // With location=true the line is registered with the generated class, and a result of -1
        // suppresses output entirely. With location=false the index is -100, which passes the
        // check, so a call is still emitted with -100.
        int locationIndex = location ? generatedClass.addSubLocation(locationName) : -100;
        if (locationIndex != -1) {
            String functionName;
            // onLocationDelta reports only changed or new variables. onLocation2 reports the full
            // snapshot taken when no delta applies.
            if (delta != null)
                functionName = "onLocationDelta";
            else
                functionName = "onLocation2";
            if (names != null) {
                toRet.append(functionName).append("(").append(locationIndex).append(",")
                        .append(names).append(",").append(values)
                        .append(");").append(lineSeparator);
            } else {
                toRet.append(functionName).append("(").append(locationIndex)
                        .append(");").append(lineSeparator);
            }
            return toRet.toString();
        }
        return null;
    }

    List lastAllVariables;
    /**
     * Returns null, meaning a full snapshot, on the first call, when the scope has shrunk, or when
     * any position now holds a different variable object. Otherwise the delta holds the variables
     * at unchanged positions that were marked modified, plus any new ones at the end. Example:
     * last [a,b], now [a,b,c] with b modified gives [b,c], while last [a,b], now [a] gives null.
     * Every path clears the modified set and stores the current list.
     */
    private List getVariableDelta(List allVariables) {
        if (lastAllVariables == null || lastAllVariables.size() > allVariables.size())
        {
            variableModifiedSet.clear();
            lastAllVariables =allVariables;
            return null;
        }
        List delta = new ArrayList();
        for (int i = 0; i < allVariables.size(); i++) {
            LocalVariableInfo variableInfo = (LocalVariableInfo) allVariables.get(i);
            if (i < lastAllVariables.size())
            {
                LocalVariableInfo lastAllVariable = (LocalVariableInfo) lastAllVariables.get(i);
                if (lastAllVariable != variableInfo)
                {
                    variableModifiedSet.clear();
                    lastAllVariables =allVariables;
                    return null;
                }
                if (variableModifiedSet.contains(variableInfo.getFormulaName()))
                {
                    delta.add(variableInfo);    
                }
            }
            else
            {
                delta.add(variableInfo);
            }
        }
        variableModifiedSet.clear();
        lastAllVariables =allVariables;
        return delta;
    }

    /**
     * Reports whether the list holds the same variable objects, by identity, in the same order and
     * size as last time. Only a size mismatch or a full match updates the stored list.
     */
    private boolean isSameAsLast(List allVariables) {
        if (lastAllVariables == null || lastAllVariables.size() != allVariables.size())
        {
            lastAllVariables =allVariables;
            return false;
        }
        for (int i = 0; i < allVariables.size(); i++) {
            LocalVariableInfo variableInfo = (LocalVariableInfo) allVariables.get(i);
            LocalVariableInfo lastAllvariables = (LocalVariableInfo) lastAllVariables.get(i);
            if (lastAllvariables != variableInfo)
                return false;

        }
        lastAllVariables =allVariables;
        return true;
    }

    /**
     * Visits the parent scope first, so outer variables come before inner ones. getVariableDelta
     * compares by position and relies on this order being stable.
     */
    private void getAllVariablesInScope(LocalVariables vars, List allVariables) {
        if (vars == null)
            return;
        getAllVariablesInScope(vars.getParent(), allVariables);
        Iterator iterator = vars.getVariables().iterator();
        while (iterator.hasNext()) {
            LocalVariableInfo localVariableInfo = (LocalVariableInfo) iterator.next();
            allVariables.add(localVariableInfo);
        }
    }

    /**
     * Each method returns code for a possibly dotted field name, or null when the name cannot be
     * resolved. The context turns a null into an UndefinedVariableException.
     */
    public interface DataFieldAccessResolver extends DataFieldResolver {
        String getFieldAccessCode(String name, Object accessType, DesignSpace ds);

        String getFieldSetCode(String name, String value, Object accessType, DesignSpace ds);

        String getFieldNullCheckCode(String name, boolean isNull, DesignSpace ds);

        String getFieldExistsCode(String name, boolean isNull, DesignSpace ds, DataFormat parentFormatWithMapping);

        String getFieldSetNullCode(String name, DesignSpace ds);
    }

    /**
     * Turns resolved fields into code through the DesignSpace and records each field it touches
     * with addAccessedField0. Subclasses decide only which object expression holds a given field,
     * through getFieldAccessName.
     */
    public static abstract class AbstractDataFieldAccessResolver extends DefaultDataFieldResolver implements DataFieldAccessResolver {
        public AbstractDataFieldAccessResolver(IDesignElement reference) {
            super(reference);
        }

        public AbstractDataFieldAccessResolver(IDesignElement reference, DataFormat format, DataFormat selfFormat) {
            super(reference, format, selfFormat);
        }

        public AbstractDataFieldAccessResolver(IDesignElement reference, DataFormat[] formats, DataFormat selfFormat) {
            super(reference, formats, selfFormat);
        }

        /**
         * Handles the pseudo-fields "$size" and "$index" at the end of a name: the suffix is
         * stripped, and if the rest names a section, the result is either its element count or its
         * iterator name. Example: "orders.$size" counts the elements of the orders section. Global
         * constants are read through a getter on their resources class, whose package is added as
         * an import. Other fields are read in the requested mode. A non-section base or a
         * CGException yields null.
         */
        public String getFieldAccessCode(String name, Object accessType, DesignSpace ds) {
            String fldAccess = null;
            if (name.endsWith(".$size") || name.endsWith(".$index")) {
                int lastDot = name.lastIndexOf('.');
                boolean sizeAccess = name.endsWith(".$size");
                name = name.substring(0, lastDot);
                FieldContext fieldContext = getFieldFromName(name, true);
                DataField fld = FieldContextImpl.getField(fieldContext);
                if (fld instanceof DataFieldSection) {
                    addAccessedField0(fld);
                    DataFieldSection sec = (DataFieldSection) fld;
                    if (sizeAccess) {
                        fldAccess = ds.getSectionElementCount(getSectionAccessString(sec, fieldContext, ds));
                    } else {
                        fldAccess = getSectionIteratorAccessName(sec, ds);
                    }
                }
            } else {
                FieldContext fieldContext = getFieldFromName(name, true);
                DataField fld = FieldContextImpl.getField(fieldContext);
                // the variable is a field.
                if (fld != null) {
                    try {
                        // Check if it is a resource field.
                        if (isGlobalConstant(fld)) {
                            DataFormat rootFormat = fld.getRootFormat();
                            ResourceMessageField messageField = null;
                            if (fld.getParentSection() instanceof ResourceMessageField) {
                                messageField = (ResourceMessageField) fld.getParentSection();
                            }
                            // get the qualified name of the root datastructure
                            Resources resources = (Resources) rootFormat.getParent();
                            String resourceClassName = ds.getQualifiedResourcesClassName(resources);
                            // add the package as an import qualifier.
                            ds.getNamespaceManager().addImportNamespace(new PackageInfo(ClassUtil.getPackageName(resourceClassName), null));
                            // A constant inside a resource message is reached by the message's
                            // getter and then by a field access on the field's original
                            // definition. A top-level constant has its own getter.
                            if (messageField != null) {
                                String constantName = ds.toFieldName(messageField.getQualifiedName());
                                fldAccess = resourceClassName + ds.getClassFieldSeparator() + "get" + constantName + "()";
                                DataField originalField = DataFormat.getOriginalField(fld);
                                fldAccess = ds.getFieldAccessString(fldAccess, originalField);
                            } else {
                                String constantName = ds.toFieldName(fld.getQualifiedName());
                                fldAccess = resourceClassName + ds.getClassFieldSeparator() + "get" + constantName + "()";
                            }
                        } else {
                            fldAccess = getFieldAccessString(fld, fieldContext, accessType, ds);
                            addAccessedField0(fld);
                        }
                    } catch (CGException e) {
                        log.debug("CGException ", e);
                    }
                }
            }

            return fldAccess;
        }

        /**
         * In WITH_NULL mode this uses the simple-object accessor, unlike the DataFormat path in
         * the context, which calls getFieldAccessStringWithNull.
         */
        protected String getFieldAccessString(DataField fld, FieldContext fieldContext, Object accessType, DesignSpace ds) throws CGException {
            String fieldAccessName = getFieldAccessName(fld, fieldContext, ds);
            String fldAccess;
            if (accessType == DataFormatCGContext.FIELD_ACCESS_WITH_NULL)
                fldAccess = ds.getFieldAccessStringSimpleObjectWithNull(fieldAccessName, fld);
            else if (accessType == DataFormatCGContext.FIELD_ACCESS_VARIANT)
                fldAccess = ds.getFieldAccessStringWithVariant(fieldAccessName, fld);
            else
                fldAccess = ds.getFieldAccessString(fieldAccessName, fld);
            return fldAccess;
        }

        /**
         * Only variant and plain set code exist here. Any other access type, including WITH_NULL,
         * produces a plain set. A CGException is logged at debug level and gives null.
         */
        public String getFieldSetCode(String name, String value, Object accessType, DesignSpace ds) {
            String fldSet = null;
            FieldContext fieldContext = getFieldFromName(name, false);
            DataField fld = FieldContextImpl.getField(fieldContext);
            if (fld != null) {
                try {
                    String fieldAccessName = getFieldAccessName(fld, fieldContext, ds);
                    if (accessType == FIELD_ACCESS_VARIANT) {
                        fldSet = ds.getFieldSetStringWithVariant(fieldAccessName, fld, value);
                    } else {
                        fldSet = ds.getFieldSetString(fieldAccessName, fld, value);
                    }
                    addAccessedField0(fld);
                } catch (CGException e) {
                    log.debug("CGException ", e);
                }
            }

            return fldSet;
        }

        /**
         * The object expression comes from the subclass's getFieldAccessName. A CGException or an
         * unknown name leaves the result null.
         */
        public String getFieldNullCheckCode(String name, boolean isNull, DesignSpace ds) {
            String fldAccess = null;
            FieldContext fieldContext = getFieldFromName(name, false);
            DataField fld = FieldContextImpl.getField(fieldContext);
            if (fld != null) {
                try {
                    if (isNull) {
                        fldAccess = ds.getFieldIsNull(getFieldAccessName(fld, fieldContext, ds), fld);
                    } else {
                        fldAccess = ds.getFieldIsNotNull(getFieldAccessName(fld, fieldContext, ds), fld);
                    }
                    addAccessedField0(fld);
                } catch (CGException e) {
                }
            }
            return fldAccess;
        }


        /**
         * Builds an AND chain that runs from the outermost enclosing section down to the field.
         * The access base is taken once from the first entry. A repeating section adds "count > 0"
         * and moves the base to its element 0, cast to the section's class. A non-repeating
         * section becomes the new base and is itself null-checked. Example: [repeating s, f] with
         * isNull=false gives "<count(s)> > 0 && <f not null on element 0>".
         */
        public String getFieldExistsCode(String name, boolean isNull, DesignSpace ds, DataFormat parentFormatWithMapping) {
            FieldContext fieldContext = getFieldFromName(name, false);
            DataField fld = FieldContextImpl.getField(fieldContext);
            if (fld != null) {
                try {
                    // The list from prepareReverseList is ordered outermost first, which the chain
                    // needs so that each step's base exists before it is used.
                    List allFields = prepareReverseList(fld, parentFormatWithMapping);
                    StringBuffer conditionCode = new StringBuffer();
                    String lastParentFormatAccessCode = null;

                    for (int i = 0; i < allFields.size(); i++) {
                        DataField dataField = (DataField) allFields.get(i);
                        if (lastParentFormatAccessCode == null) {
                            lastParentFormatAccessCode = getFieldAccessName(dataField, fieldContext, ds);
                        }
                        if (dataField instanceof DataFieldSection) {
                            DataFieldSection section = (DataFieldSection) dataField;
                            String sectionAccess = ds.getFieldAccessString(lastParentFormatAccessCode, section);
                            if (conditionCode.length() > 0)
                                conditionCode.append(" && ");
                            if (!section.isNonRepeatingMessage()) {
                                conditionCode.append(ds.getSectionElementCount(sectionAccess)).append(" > 0");
                                lastParentFormatAccessCode = "((" + ds.getPackageQualifiedClassName(section.getSectionFormat()) + ")" + ds.getSectionElementAccess(section, sectionAccess, "0") + ")";
                            } else {
                                lastParentFormatAccessCode = sectionAccess;

                                // The isNull flag flips every null check in the chain, while
                                // repeating-section count tests always use "> 0".
                                if (isNull)
                                    conditionCode.append(ds.getFieldIsNull(lastParentFormatAccessCode, dataField));
                                else
                                    conditionCode.append(ds.getFieldIsNotNull(lastParentFormatAccessCode, dataField));
                            }
                        } else {
                            String fldAccess;
                            if (isNull) {
                                fldAccess = ds.getFieldIsNull(lastParentFormatAccessCode, dataField);
                            } else {
                                fldAccess = ds.getFieldIsNotNull(lastParentFormatAccessCode, dataField);
                            }
                            if (conditionCode.length() > 0)
                                conditionCode.append(" && ");
                            conditionCode.append(fldAccess);
                        }
                    }
                    return conditionCode.toString();
                } catch (CGException e) {
                }
            }
            new Exception().printStackTrace();
            // Returns null when the name does not resolve to a field or code generation throws
            // CGException.
            return null;
        }

        /**
         * Climbs from the field through its enclosing sections, adding each one. The climb ends at
         * the mapping's parent format, at a format with no parent, at a format with no parent
         * section, or just below a repeating parent section, which is not added. Example: field f
         * in format F, whose non-repeating section S sits in a format with no parent section,
         * gives [f, S], which is reversed to [S, f].
         */
        private List prepareReverseList(DataField fld, DataFormat parentFormatWithMapping) {
            List allFields = new ArrayList();
            DataFieldSection parentSection;
            {
                DataField currentField = fld;
                while (currentField != null) {
                    allFields.add(currentField);
                    DataFormat parentFormat = currentField.getParentFormat();

                    //1. Can break at parent format
                    if (parentFormat == parentFormatWithMapping) {
                        break;
                    }
                    //2. Can break at root format
                    if (parentFormat == null) {
                        break;
                    }

                    //3. Can break when there is no parent section
                    parentSection = parentFormat.getParentSection();
                    if (parentSection == null) {
                        break;
                    } else {
                        // stop at a repeating section
                        if (parentSection.isRepeating()) break;
                        // continue with the parent section
                        currentField = parentSection;
                    }
                }
            }
            Collections.reverse(allFields);
            return allFields;
        }

        /**
         * Set-null code is built on the object expression from getFieldAccessName. A CGException
         * or an unresolved name leaves the result null.
         */
        public String getFieldSetNullCode(String name, DesignSpace ds) {
            String fldAccess = null;
            FieldContext fieldContext = getFieldFromName(name, false);
            DataField fld = FieldContextImpl.getField(fieldContext);
            if (fld != null) {
                try {
                    fldAccess = ds.getFieldSetNull(getFieldAccessName(fld, fieldContext, ds), fld);
                    addAccessedField0(fld);
                } catch (CGException e) {
                }
            }
            return fldAccess;
        }

        /**
         * Returns the language expression for the object that holds fld, which every access, set
         * and check builder above uses as its base.
         */
        public abstract String getFieldAccessName(DataField fld, FieldContext fieldContext, DesignSpace ds);

        /**
         * Returns null when the DesignSpace cannot build the section access.
         */
        public String getSectionAccessString(DataFieldSection sec, FieldContext fieldContext, DesignSpace ds) {
            try {
                String fldAccess = ds.getFieldAccessString(getFieldAccessName(sec, fieldContext, ds), sec);
                return fldAccess;
            } catch (CGException e) {
            }
            return null;
        }

        /**
         * Sections rooted in this resolver's self format get a "self$" prefix, which keeps their
         * iterator names distinct from the iterator of the same section reached through another
         * format.
         */
        public String getSectionIteratorAccessName(DataFieldSection sec, DesignSpace ds) {
            if (sec.getRootFormat() == selfFormat)
                return "self$" + ds.getSectionIteratorName(sec);
            else
                return ds.getSectionIteratorName(sec);
        }
    }

    /**
     * Uses the DesignSpace's object name for the field's parent data format as the access base,
     * which is enough when every field is read from its own parent format object.
     */
    public static class DefaultDataFieldAccessResolver extends AbstractDataFieldAccessResolver {
        public DefaultDataFieldAccessResolver(IDesignElement reference) {
            super(reference);
        }

        public DefaultDataFieldAccessResolver(IDesignElement reference, DataFormat format, DataFormat selfFormat) {
            super(reference, format, selfFormat);
        }

        public DefaultDataFieldAccessResolver(IDesignElement reference, DataFormat[] formats, DataFormat selfFormat) {
            super(reference, formats, selfFormat);
        }

        public String getFieldAccessName(DataField fld, FieldContext fieldContext, DesignSpace ds) {
            return ds.getParentDataFormatObjectName(fld);
        }

    }

}
