/*
 * User-defined formula function: a name, a list of Parameter objects and a StatementListNode body.
 * For type checking, the argument types are bound as temporary variables in a fresh scope of a new
 * context, and that context is asked for the return type of a cloned body. For code generation,
 * generate emits only the call, while generateFunctionDefinition emits either a static method or
 * inline local declarations followed by the body. The parameter binding in
 * populateParametersInContext must run before defineParameterVariablesInContext, which reads the
 * variable information it registered.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunction;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.GeneratedCode;
import com.ixnodor.transform.design.formula.functions.TypeFunctions;
import com.ixnodor.transform.design.formula.functions.designer.TokenDesignerType;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.formula.transform.LocalVariableInfo;
import com.ixnodor.transform.design.formula.transform.codegen.DataFormatCGContext;
import com.ixnodor.transform.design.formula.util.PrettyPrintOptions;
import com.ixnodor.transform.design.formula.util.PrettyPrinter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class Function extends FormulaNode implements FormulaFunction, FunctionDefinition {
    String name;
    /**
     * The one-argument constructor leaves the shared immutable empty list here, so the parameter
     * list can't be added to until setParameters replaces it.
     */
    List parameters = Collections.EMPTY_LIST;
    StatementListNode functionBody;
    
    public Function(String name) {
        this.name = name;
    }
    
    public Function(String name, List parameters) {
        this.name = name;
        this.parameters = parameters;
    }
    
    /**
     * Gives the clone its own body and parameter copies, and points the copied body's parent at
     * the clone instead of the original.
     */
    public Object clone() {
        Function cloned = (Function) super.clone();
        cloned.functionBody = (StatementListNode) functionBody.clone();
        cloned.parameters = new ArrayList();
        for (int i=0; i<parameters.size(); i++) {
            Parameter parameter = (Parameter) parameters.get(i);
            cloned.parameters.add(parameter.clone());
        }
        cloned.functionBody.setParent(cloned);
        return cloned;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    public List getParameters() {
        return parameters;
    }

    public void setParameters(List parameters) {
        this.parameters = parameters;
    }
    
    public List getFunctionParameters() {
        return getParameters();
    }
    
    public boolean isClosureFunction() {
        return false;
    }

    public StatementListNode getFunctionBody() {
        return functionBody;
    }
    
    
    public StatementListNode getFunctionBodyForCall(FormulaValidationContext cxt, ExpressionNode[] args)
    throws FormulaException {
        return getFunctionBody();
    }

    
    public void setFunctionBody(StatementListNode functionBody) {
        // The body's parent is set to this function so the navigation methods in FormulaNode reach
        // it.
        functionBody.setParent(this);
        this.functionBody = functionBody;
    }
    
    /**
     * Only the body is reported as a child. Parameters are not visited.
     */
    public void visit(FormulaNodeVisitor visitor) {
        if (visitor.visit(functionBody)) {
            functionBody.visit(visitor);
        }
    }
    
    public Object getReturnType(FormulaValidationContext cxt) throws FormulaException {
        return functionBody.getReturnType(cxt);
    }

    public String generate(FormulaContext cxt) throws FormulaException {
        return functionBody.generate(cxt);
    }
    
    /**
     * Ignores cxt and pretty-prints the whole function, body included.
     */
    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
        PrettyPrinter prettyPrinter = new PrettyPrinter(null, new PrettyPrintOptions());
        prettyPrinter.prettyPrint(this);
        return prettyPrinter.getOutput();
    }
    
    public String getFunctionName() {
        return name;
    }

    public List getParameterNames() {
        List paramNames = new ArrayList();
        for (int i = 0; i<parameters.size(); i++) {
            Parameter parameter = (Parameter) parameters.get(i);
            paramNames.add(parameter.getName());
        }
        return paramNames;
    }
    
    public void init(Properties props) throws FormulaException {
    }

    public void getFunctionReturnType(FormulaValidationContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo)
            throws FormulaException {
        Object returnType = getReturnType(cxt, args);
        functionInvocationInfo.setReturnType(returnType);
    }
    
    /**
     * The body is cloned so that finished and type evaluation operate on a copy, leaving the
     * stored body as it was. The scope is ended in finally even when binding or typing throws.
     * Pseudo variables are not synthesized on this path.
     */
    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] args) throws FormulaException {
        FormulaValidationContext newCxt = cxt.createNew();
        newCxt.createScope();
        try {
            populateParametersInContext(getFunctionParameters(), cxt, args, (DataFormatContext) newCxt, false);
            StatementListNode clonedFunctionBody = (StatementListNode) functionBody.clone();
            clonedFunctionBody.finished(false);
            Object returnType = newCxt.getReturnType(clonedFunctionBody);
            return returnType;
        }
        finally {
            newCxt.endScope();
        }
    }
    
    /**
     * Static form for any FunctionDefinition. A null newCxt is replaced with a fresh context from
     * the caller. Unlike the instance method, it also binds $1, $2 and so on for each argument.
     */
    public static Object getReturnType(
            FunctionDefinition functionDefinition, 
            FormulaValidationContext callerCxt, 
            ExpressionNode[] args, 
            FormulaValidationContext newCxt) throws FormulaException {
        if (newCxt == null) {
            newCxt = (FormulaContext) callerCxt.createNew();
        }
        newCxt.createScope();
        try {
            populateParametersInContext(functionDefinition.getFunctionParameters(), callerCxt, args, newCxt, true);
            StatementListNode clonedFunctionBody = (StatementListNode) functionDefinition.getFunctionBody().clone();
            clonedFunctionBody.finished(false);
            Object returnType = newCxt.getReturnType(clonedFunctionBody);
            return returnType;
        }
        finally {
            newCxt.endScope();
        }
    }
    
    /**
     * Emits only the call. For example, name "f" with arguments a and b gives "f(a, b)", where
     * each argument is generated in the caller's context.
     */
    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        StringBuffer toRet = new StringBuffer();
        String methodName = name;

        // Generate a call to the function.
        toRet.append(methodName);
        toRet.append("("); //$NON-NLS-1$
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                toRet.append(", "); //$NON-NLS-1$
            }
            toRet.append(args[i].generate(cxt));
        }
        toRet.append(")"); //$NON-NLS-1$
        
        return toRet.toString();
    }

    public Object getFunctionLiteralValue(
            FormulaValidationContext cxt, 
            ExpressionNode[] arguments) throws FormulaException {
        throw new FormulaException("Cannot convert to literal"); //$NON-NLS-1$
    }
    
    
    public static String generateFunctionDefinition(
            FunctionDefinition functionDefinition, 
            FormulaContext cxt, 
            ExpressionNode[] args, 
            Object cachedReturnType, 
            boolean synthesizePsedoVariables)
    throws FormulaException {
        // Shorthand for the non-inline form: a new context is created, and nothing is assigned to
        // a variable.
        return generateFunctionDefinition(functionDefinition, cxt, args, cachedReturnType, null, false, null, synthesizePsedoVariables);
    }

    /**
     * Binds parameters in a new scope, then emits the body code. Non-inline mode wraps it in a
     * static method whose signature uses cachedReturnType. Inline mode instead declares parameter
     * locals and assigns a non-void result to assignTo.
     */
    public static String generateFunctionDefinition(
            FunctionDefinition functionDefinition, 
            FormulaContext callerCxt, 
            ExpressionNode[] args, 
            Object cachedReturnType, 
            FormulaContext newCxt, 
            boolean inline, 
            String assignTo,
            boolean synthesizePsedoVariables) 
    throws FormulaException {
        if (newCxt == null) {
            newCxt = (FormulaContext) callerCxt.createNew();
        }
        newCxt.createScope();
        StringBuffer toRet = new StringBuffer();
        List parameters = functionDefinition.getFunctionParameters();
        try {
            // This binding runs before the signature loop, and its argument count check guarantees
            // that args has an entry for every parameter index used below.
            populateParametersInContext(parameters, callerCxt, args, newCxt, synthesizePsedoVariables);
            StatementListNode clonedFunctionBody = 
                (StatementListNode) functionDefinition.getFunctionBodyForCall(callerCxt, args).clone();
            clonedFunctionBody.finished(false);
            // Generate the code for the body.
            String languageReturnTypeName = callerCxt.getLanguageTypeName(cachedReturnType);
            if (!inline) {
                toRet.append("static "); //$NON-NLS-1$
                toRet.append(languageReturnTypeName);
                toRet.append(" "); //$NON-NLS-1$
                toRet.append(functionDefinition.getName());
                toRet.append("("); //$NON-NLS-1$
                boolean first = true;
                for (int i = 0; i < parameters.size(); i++) {
                    Parameter parameter = (Parameter) parameters.get(i);
                    if (!first) {
                        toRet.append(", "); //$NON-NLS-1$
                    }
                    Object paramType = callerCxt.getReturnType(args[i]);
                    // Token-typed arguments are left out of the generated signature.
                    if (TokenDesignerType.isTokenType(paramType)) {
                        continue;
                    }
                    if (paramType instanceof ClosureBlock) {
                        // When an argument type is a ClosureBlock, no definition is produced. The
                        // finally block still ends the scope.
                        return ""; //$NON-NLS-1$
                    }
                    String languageTypeName = callerCxt.getLanguageTypeName(paramType);
                    toRet.append(languageTypeName);
                    toRet.append(" "); //$NON-NLS-1$
                    toRet.append(parameter.getName());
                    first = false;
                }
                toRet.append(")"); //$NON-NLS-1$
                // Only the Java target gets the throws clause.
                if (callerCxt.getLanguageName().equals("java")) { //$NON-NLS-1$
                    // XXX Hardcoding the language name here. Need to abstract than out.
                    toRet.append(" throws TransformException"); //$NON-NLS-1$
                }
                toRet.append(" {").append(newCxt.getLineTerminator()); //$NON-NLS-1$
            } else {
                defineParameterVariablesInContext(parameters, callerCxt, args, newCxt, toRet, synthesizePsedoVariables);
            }
            GeneratedCode code = ((DataFormatCGContext) newCxt).generateCodeWithType(clonedFunctionBody, false);
            String[] codeArray = code.getCode();

            Object returnType = code.getReturnType();
            boolean voidType = TypeFunctions.isVoid(returnType);
            // For a non-void body, the last code entry is the value expression and not a
            // statement. For example, codes {"a = 1", "a + 2"} emit "a = 1" as a statement, then
            // "return a + 2;".
            int endIndex = codeArray.length - (voidType ? 0 : 1);
            for (int i = 0; i < endIndex; i++) {
                toRet.append(codeArray[i]).append(callerCxt.getStatementLineTerminator(codeArray[i]));
            }
            if (!voidType) {
                String valueCode = codeArray[codeArray.length - 1];
                if (!inline) {
                    toRet.append("return ").append(valueCode).append(";").append(newCxt.getLineTerminator()); 
                } else {
                    // Inline mode declares assignTo with the type actually produced by the body,
                    // not cachedReturnType.
                    toRet.append(callerCxt.getLanguageTypeName(returnType))
                    .append(" ").append(assignTo).append(" = ")
                    .append(valueCode)
                    .append(";").append(newCxt.getLineTerminator());
                }
            }
            if (!inline) {
                toRet.append("}").append(newCxt.getLineTerminator()); //$NON-NLS-1$
            }
        }
        finally {
            newCxt.endScope();
        }
        return toRet.toString();
    }

    /**
     * Registers each argument's type under its parameter name, except for token-typed parameters,
     * which get no variable. Extra arguments beyond the parameter list are allowed. With
     * synthesize on, every argument also gets a "$n" name. For example, 3 arguments and 2
     * parameters bind both parameter names plus $1, $2 and $3.
     */
    public static void populateParametersInContext(
            List parameters, 
            FormulaValidationContext callerCxt,
            ExpressionNode[] args, 
            FormulaValidationContext functionContext, 
            boolean synthesizePsedoVariables) throws FormulaException {
        boolean allowAdditionalArgs = true;
        checkParamWithArgs(parameters, args, allowAdditionalArgs);

        for (int i = 0; i < args.length; i++) {
            ExpressionNode arg = args[i];
            Object argType = callerCxt.getReturnType(arg);
            if (parameters.size() > i) {
                Parameter parameter = (Parameter) parameters.get(i);
                String name = parameter.getName();
                //If Function parameter is of token type then we need not to declare local variable for that parameter.
                if (TokenDesignerType.isTokenType(parameter.getType())) {
                    continue;
                }
                functionContext.addTemporaryVariable(name, argType);
            }
            if (synthesizePsedoVariables) {
                String psuedoName = "$" + (i + 1); //$NON-NLS-1$
                functionContext.addTemporaryVariable(psuedoName, argType);
            }
        }
    }

    /**
     * Both callers pass true, so more arguments than parameters is accepted while fewer is
     * rejected. For example, 2 parameters with 1 argument throws.
     */
    private static void checkParamWithArgs(List parameters,
            ExpressionNode[] args,
            boolean allowAddtionalArgs) throws FormulaFunctionException {
        if (allowAddtionalArgs) {
            if (parameters.size() > args.length) {
                throw new FormulaFunctionException("Argument count mismatch "); //$NON-NLS-1$
            }
        } else {
            if (parameters.size() != args.length) {
                throw new FormulaFunctionException("Argument count mismatch "); //$NON-NLS-1$
            }
        }
    }

    /**
     * Emits one "Type name = argCode;" line per bound parameter, using the language name recorded
     * for that parameter in functionContext. Closure-typed arguments are skipped entirely, and
     * token-typed parameters skip their declaration.
     */
    public static void defineParameterVariablesInContext(
            List parameters, 
            FormulaContext callerCxt,
            ExpressionNode[] args, 
            FormulaContext functionContext, StringBuffer toRet, boolean synthesizePsedoVariables) throws FormulaException {
        boolean allowAdditionalArgs = true;
        checkParamWithArgs(parameters, args, allowAdditionalArgs);
        for (int i = 0; i < args.length; i++) {
            ExpressionNode arg = args[i];
            Object argType = callerCxt.getReturnType(arg);
            if (isClosureType(argType)) {
                continue;
            }
            String languageTypeName = functionContext.getLanguageTypeName(argType);
            String argStr = args[i].generate(callerCxt);
            String langName = null;
            if (parameters.size() > i) {
                Parameter parameter = (Parameter) parameters.get(i);
                //If Function parameter is of token type then we need not to declare local variable for that parameter.
                if (TokenDesignerType.isTokenType(parameter.getType())) {
                    continue;
                }
                String name = parameter.getName();
                LocalVariableInfo variableInfo = (LocalVariableInfo) functionContext.getVariableInfo(name);
                // The lookup expects populateParametersInContext to have already registered this
                // name in functionContext.
                langName = variableInfo.getLanguageName();
                toRet.append(languageTypeName).append(" ").append(langName).append(" = ").append(argStr).append(";").append(callerCxt.getLineTerminator()); //$NON-NLS-1$$
            }
            if (synthesizePsedoVariables) {
                // The pseudo variable copies the parameter local when one was declared, so the
                // argument expression is generated once but not evaluated a second time. Otherwise
                // it takes the argument code directly.
                String valuePart = langName == null ? argStr : langName;
                String psuedoName = "$" + (i + 1); //$NON-NLS-1$
                LocalVariableInfo psuedovariableInfo = (LocalVariableInfo) functionContext.getVariableInfo(psuedoName);
                String psuedolangName = psuedovariableInfo.getLanguageName();
                toRet.append(languageTypeName).append(" ").append(psuedolangName).append(" = ").append(valuePart).append(";").append(callerCxt.getLineTerminator()); //$NON-NLS-1$$
            }
        }
    }
    
    private static boolean isClosureType(Object argType) {
        if (argType instanceof ClosureBlock || argType instanceof ClosureBlockWithContext) {
            return true;
        }
        return false;
    }

    public void setFunctionConfig(FunctionConfig functionConfig) {
        // not used.
    }

    public FunctionConfig getFunctionConfig() {
        return null;
    }

    /**
     * Always false for this implementation, as are isClosureFunction, and getFunctionConfig always
     * returns null.
     */
    public boolean canIgnoreReturnValue() {
        return false;
    }
}
