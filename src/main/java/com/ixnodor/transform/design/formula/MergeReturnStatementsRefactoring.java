package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.BreakStatementNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.GroupStatementNode;
import com.ixnodor.transform.design.formula.ast.LabelStatementNode;
import com.ixnodor.transform.design.formula.ast.ReturnStatementNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the return statements in the body.
 * If any return statement is found, the body is wrapped in a block labelled
 * 'breakOut' and a '$retOut' variable is used to hold the returned value.
 */
public class MergeReturnStatementsRefactoring extends AbstractRefactoring {
    public String getName() {
        return "Merge Return Statements";
    }

    /**
     * Rewrites the body as: declaration of $retOut, a block labelled breakOut, then a trailing
     * "$retOut" expression. Each collected return becomes an optional assignment to $retOut
     * followed by "break breakOut".
     */
    public void execute(FormulaNode node) {
        StatementListNode stmts = node.getRootStatementBlock();
        
        // Step-1 find out the return statments
        List returnStatements = new ArrayList();
        getReturnStatements(stmts, returnStatements);
        // With no return statements the body is left unchanged.
        if( returnStatements.size() > 0 ) {
            // Step-2 : Create '$retOut' variable to handle return expressions 
            ReturnStatementNode returnStatementNode = (ReturnStatementNode) returnStatements.get(0); 
            String retValueVariable = null;
            // Only the first return decides whether $retOut is used. If that one has no
            // expression, no variable is declared and no return's value is assigned.
            if(returnStatementNode.getReturnExpression() != null) {
                retValueVariable = "$retOut";
            }
            
            // Step-3 : convert all the return statements to break statements
            if(convertLastStatementToReturnStatement(stmts)) {
                returnStatements.add(stmts.getNodes().get(stmts.getNodes().size() - 1));
            }
            convertReturnToBreak(retValueVariable, "breakOut", returnStatements);
            
            // Step-4 : wrap the body into label block
            StatementListNode labelBlock = new StatementListNode();
            labelBlock.setBlocks(true); // body is a part of group statement
            LabelStatementNode labelStatementNode = new LabelStatementNode("breakOut", labelBlock);
            // The body's statements move into the labelled block and stmts is rebuilt. The
            // trailing $retOut expression makes the value the last statement, which inlining
            // relies on.
            labelBlock.addNodes(stmts.getNodes());
            stmts.removeAllNodes();
            if(retValueVariable != null) {
                stmts.addNode(createVariabeDeclStatement("$retOut"));
            }
            stmts.addNode(labelStatementNode);
            if(retValueVariable != null) {
                stmts.addNode(new ExpressionStatementNode(new FieldAccessNode(retValueVariable)));
            }
            
        }
    }
    /**
     * Collects returns in document order from the direct statements and from the groups of
     * GroupStatementNode, such as if and for blocks. A group that is itself a return is collected
     * directly.
     */
    void getReturnStatements(StatementListNode statementListNode, List returnStatements ) {
        List nodes = statementListNode.getNodes();
        for (int i = 0; i < nodes.size(); i++) {
            StatementNode node = (StatementNode) nodes.get(i);
            if( node instanceof ReturnStatementNode ) {
                ReturnStatementNode retStmt = (ReturnStatementNode) node;
                returnStatements.add(retStmt);
            }
            if( node instanceof GroupStatementNode ) { // handle if and for blocks if they include returns
                StatementNode[] blocks = ((GroupStatementNode)node).getGroups();
                for (int j = 0; j < blocks.length; j++) {
                    StatementNode  block = blocks[j];
                    if( block instanceof StatementListNode ) {
                        StatementListNode stmtList = (StatementListNode) block;
                        getReturnStatements(stmtList, returnStatements);
                    }
                    else {
                        if( block instanceof ReturnStatementNode  ) {
                            ReturnStatementNode retStmt = (ReturnStatementNode) block;
                            returnStatements.add(retStmt);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the new expression statement, or null. A bare trailing return is removed and also
     * gives null. An empty list makes get(-1) throw IndexOutOfBoundsException.
     */
    ExpressionStatementNode convertLastReturnStatementToExpression(StatementListNode statementListNode) {
        List nodes = statementListNode.getNodes();
        // get the last statement node and see whether its a return statement or not?
        // If its return statement and has return value then convert to expression statement 
        int lastIndex = nodes.size() - 1;
        StatementNode lastNode = (StatementNode) nodes.get(lastIndex);
        if( lastNode instanceof ReturnStatementNode ) {
            ReturnStatementNode retStmt = (ReturnStatementNode) lastNode;
            ExpressionNode expr = retStmt.getReturnExpression();
            if( expr != null ) {
               ExpressionStatementNode exprStmtNode = new ExpressionStatementNode(expr);
               retStmt.substitute(exprStmtNode);                
               return exprStmtNode; 
            } else {
                // if its empty return statement then remove it.
                statementListNode.removeNode(retStmt);
            }
        }
        
        return null; // nothing converted
        
    }
    /**
     * Returns true only when a trailing expression statement was turned into a return. An empty
     * list throws IndexOutOfBoundsException.
     */
    boolean convertLastStatementToReturnStatement(StatementListNode statementListNode) {
        // get the last statement node and see whether its an expression statement or not?
        // If its an expression statement then convert it to a return statement
        List nodes = statementListNode.getNodes();
        int lastIndex = nodes.size() - 1;
        StatementNode lastNode = (StatementNode) nodes.get(lastIndex);
        if( lastNode instanceof ExpressionStatementNode) {
            ExpressionStatementNode expressionStatementNode = (ExpressionStatementNode) lastNode;           
            expressionStatementNode.substitute(new ReturnStatementNode(expressionStatementNode.getExpressionNode()));
            return true;
        }
        
        return false;
        
    }
    /**
     * Converts a return-statement to a break-statement with an optional assignment
     * to a variable. The assignment is possible if an expression exists for that
     * return statement.
     * 
     * @param variableName The variable to which the expression in the return statement
     * will be assigned.
     * @param label The label to use for the break statement.
     * @param returnStatements The return statements to convert.
     */
    void convertReturnToBreak(String variableName, String label, List returnStatements) {
        for (int i = 0; i < returnStatements.size(); i++) {
            ReturnStatementNode retStmt = (ReturnStatementNode) returnStatements.get(i);
            List substitutes = new ArrayList();
            // The assignment is added only when both a variable and a return expression exist, and
            // it always comes before the break.
            if(variableName != null && retStmt.getReturnExpression() != null) {
                substitutes.add(createAssignmentStatement(variableName, retStmt.getReturnExpression()));
            }
            substitutes.add(new BreakStatementNode(label));
            // Each return is replaced inside its own parent block, so nested returns keep their
            // position.
            StatementListNode parent = makeParentBlock(retStmt);
            parent.insertStatementsBefore(substitutes, retStmt);
            parent.removeNode(retStmt);
        }
    }

    /**
     * Applies to any node; execute works on the node's root statement block.
     */
    public boolean isApplicable(FormulaNode node) {
        return true;
    }

}
