package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

import java.util.List;

/**
 * Base class for all statement nodes 
 * 
 *
 */
public abstract class StatementNode extends FormulaNode {
    
    /*
     * Gets the type of the statement. 
     */
    @Override
    public abstract Object getReturnType(FormulaValidationContext cxt)
            throws FormulaException;

    /**
     * Generates the code 
     * @param cxt FormulaContext
     */
    @Override
    public String generate(FormulaContext cxt) throws FormulaException {
        // Snapshot of the inserted statements before this statement is generated, so that only
        // those added while generating it are collected below.
        List oldPreStatements = cxt.getInsertedStatements(null);        
        
        // Debug
        if(isDebugInfoNeededForStatement()) {
            generateDebugInfo(cxt, true);
        }
        
        // Ask the subclass to generate statement
        String generatedCode = generateStatement(cxt);
        
        // Handle preStatements
        List preStatements = cxt.getInsertedStatements(oldPreStatements);
        // Each entry is prepended, so the list ends up reversed in front of the code. For example,
        // entries [A, B] with code C give "BAC".
        if (preStatements != null) {
            for(int i=0; i < preStatements.size(); i++) {
                String pre = (String) preStatements.get(i);
                generatedCode = pre + generatedCode;
            }
        }
        
        // Only expression statements whose expression is a Set or PlusEqual call (matched ignoring
        // case) get debug info placed after the statement, in addition to the info placed before
        // it.
        if(isDebugInfoNeededForStatement() && (this instanceof ExpressionStatementNode)) {
            ExpressionStatementNode expressionStatementNode = (ExpressionStatementNode)this;
            // If its a "Set" function node then we need to handle the result.
            // So that it can become tracked and we can query the variables later.
            if(expressionStatementNode.getExpressionNode() instanceof FunctionNode) {
                FunctionNode functionNode = (FunctionNode) expressionStatementNode.getExpressionNode();
                functionNode.getFunction();
               String name = functionNode.getName();
               if(name.equalsIgnoreCase("Set") || name.equalsIgnoreCase("PlusEqual")) {
                   // The first argument is taken as the assigned target, so such a call needs at
                   // least one argument or this throws an ArrayIndexOutOfBoundsException.
                   ExpressionNode lhs = functionNode.getArguments()[ 0 ];

                   // Reset preStatements again so that we can get the "set" statements.
                   oldPreStatements = cxt.getInsertedStatements(null);
                   // The variable is marked as modified before generateDebugInfo(cxt, false) runs,
                   // so the location info produced after it sees the change.
                   cxt.debugVariableModified(lhs.toString());
                   
                   // Now generate debug info
                   generateDebugInfo(cxt, false);

                   // Add all the statements
                   List postStatements = cxt.getInsertedStatements(oldPreStatements);
                   if (postStatements != null) {
                       for(int i=0; i < postStatements.size(); i++) {
                           String post = (String) postStatements.get(i);
                           // Post statements are appended in list order, unlike the pre statements
                           // above.
                           generatedCode += post;
                       }
                   }
               }
            }
        }
        return generatedCode;
    }

    /**
     * @return true if debug location info is generated for this statement
     */
    public boolean isDebugInfoNeededForStatement() {
        return true;
    }

    /**
     * Add a statement with the location of the node for debugging
     * @param cxt
     * @param isPreStatement passed on to the context when generating the location info
     */
    protected void generateDebugInfo(FormulaContext cxt, boolean isPreStatement) {
        // Nothing is inserted when debug info is off or the context returns no location info.
        // Otherwise a line comment naming the node class comes first.
        String s = null;
        if (cxt.isDebugInfo()) {
            s = cxt.generateLocationInfo(this, isPreStatement);
        }
        if(s != null)
            cxt.insertStatementBefore(" // " + this.getClass().getName() + "\r\n" + s);
    }
    
    /**
     * Generates the code for the statement
     * @param cxt FormulaContext
     * @return statement
     */
    abstract protected String generateStatement(FormulaContext cxt) throws FormulaException;
    
    /*
     * Gets the statement
     */
    @Override
    public abstract String getPreprocessedFormula(FormulaValidationContext cxt)
            throws FormulaException;
    
    public static String getPreprocessedFormulaStatement(FormulaNode node, FormulaValidationContext cxt) throws FormulaException {
        String formulaString = node.getPreprocessedFormula(cxt);
        // The context picks the terminator from the formula text it has to end.
        formulaString += cxt.getStatementTerminator(formulaString);
        return formulaString;
    }
}
