/*
 * Defines a formula function from formula source text held in its properties. init reads the code,
 * the argument count and the names arg1..argN. Each use parses the code again and points every
 * $-prefixed reference that matches a declared name at the caller's matching argument expression.
 * getReturnType returns the type of the resulting statement list after checking the argument
 * count. generate inserts all but the last statement before the current statement and returns the
 * last one's code as the call's value.
 */
package com.ixnodor.transform.design.formula.functions;

import com.ixnodor.transform.design.formula.AbstractFormulaFunction;
import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaFunctionException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.design.formula.FunctionInvocationInfo;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.parser.FormulaParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A formula function which executes formula code
 */
public class FormulaCodeFunction extends AbstractFormulaFunction {
    /**
     * Formula source from the "code" property; null if that property is missing.
     */
    String formulaCode;
    /**
     * Stays -1 when there is no "args" property, and no call has -1 arguments, so getReturnType
     * then rejects every call.
     */
    int argCount = -1;
    /**
     * Entry i is the declared name of argument i+1, taken from property "arg" + (i+1); it is null
     * when that property is missing.
     */
    List argNames;

    @Override
    public void init(Properties props) throws FormulaException {
        formulaCode = props.getProperty("code");
        String argstr = props.getProperty("args");
        if (argstr != null) {
            try {
                argCount = Integer.parseInt(argstr);
            } catch (NumberFormatException e) {
                throw new FormulaFunctionException("The argument propery must be an integer " + argstr);
            }
            argNames = new ArrayList();
            for (int i=0; i<argCount; i++){
                String arg = props.getProperty("arg"+(i+1));
                argNames.add(arg);
            }
        }
    }

    /**
     * Argument count must equal the declared count exactly; generate does not repeat this check.
     */
    public Object getReturnType(FormulaValidationContext cxt, ExpressionNode[] argexprs) throws FormulaException {
        if (argCount != argexprs.length) {
            throw new FormulaFunctionException("Argument count mismatch");
        }

        StatementListNode statementListNode = prepareMacro(argexprs);

        Object retType = cxt.getReturnType(statementListNode);
        return retType;
    }

    void preprocess(FunctionNode functionNode, FormulaContext cxt) throws FormulaException {

    }

    public String generate(FormulaContext cxt, ExpressionNode[] args, FunctionInvocationInfo functionInvocationInfo) throws FormulaException {
        StatementListNode statementListNode = prepareMacro(args);

        // All but the last statement are inserted before the current statement as one, each with
        // its terminator, so that they keep their order. The last one's code is the value of the
        // call.
        String[] codeArray = statementListNode.generateCode(cxt);
        StringBuffer statements = new StringBuffer();
        StringBuffer code = new StringBuffer();
        for (int i=0; i<codeArray.length; i++ ){
            if (i != codeArray.length -1) {
                statements.append(codeArray[i]).append(cxt.getStatementLineTerminator(codeArray[i]));
            } else {
                code.append(codeArray[i]);
            }
        }
        // Nothing is inserted when the code is a single expression.
        if (statements.length() > 0) {
            cxt.insertStatementBefore(statements.toString());
        }
        return code.toString();
    }

    /**
     * Parsing on every call gives each invocation its own tree, so replacements set for one call's
     * arguments do not reach another.
     */
    private StatementListNode prepareMacro(ExpressionNode[] args) throws FormulaException{
        FormulaAST formulaAST = FormulaParser.parseString(formulaCode);
        StatementListNode statementListNode = formulaAST.getStatementListNode();

        // Replace references to the declared argument names with the actual argument expressions
        statementListNode.visit(new FormulaNodeVisitor() {
            public boolean visit(FormulaNode node) {
                if (node instanceof FieldAccessNode) {
                    FieldAccessNode fieldAccessNode = (FieldAccessNode) node;
                    String name = fieldAccessNode.getName();
                    // Only $-prefixed names are candidates. With names ["$a", "$b"], code "$b + 1"
                    // has $b replaced by args[1]; unmatched $ names and other names stay as
                    // written.
                    if (name.startsWith("$")) {
                        for (int i = 0; i < argNames.size(); i++) {
                            String argName = (String)argNames.get(i);
                            if (name.equals(argName)) {
                                fieldAccessNode.setReplacement(args[i]);
                                return true;
                            }
                        }
                        // Not found
                       return true;
                    }
                }
                return true;
            }
        });
        return statementListNode;
    }
}
