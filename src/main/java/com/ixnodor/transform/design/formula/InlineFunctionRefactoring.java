package com.ixnodor.transform.design.formula;

import com.ixnodor.transform.design.formula.ast.ClosureBlock;
import com.ixnodor.transform.design.formula.ast.ClosureFunctionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionNode;
import com.ixnodor.transform.design.formula.ast.ExpressionStatementNode;
import com.ixnodor.transform.design.formula.ast.FieldAccessNode;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.ast.FormulaNodeVisitor;
import com.ixnodor.transform.design.formula.ast.Function;
import com.ixnodor.transform.design.formula.ast.FunctionNode;
import com.ixnodor.transform.design.formula.ast.StatementListNode;
import com.ixnodor.transform.design.formula.ast.StatementNode;

import java.util.List;

/**
 * Inlines the function called by a FunctionNode.
 */
public class InlineFunctionRefactoring extends AbstractRefactoring {

    public String getName() {
        return "Inline Function Call";
    }

    /**
     * The node must be a FunctionNode, as isApplicable checks. The called function is looked up by
     * name in the same formula AST.
     */
    public void execute(FormulaNode node) {
        FunctionNode functionNode = (FunctionNode) node;
        FormulaAST formulaAST = functionNode.getFormulaAST();
        Function function = formulaAST.getFunction(functionNode.getName());
        applyReplacement(functionNode, function);
    }

    /**
     * Applies the method-body(replacement) to the expression node(functionNode).
     *
     * @param functionNode The function node to replace
     * @param function The function, whose body to apply to <code>functionNode</code>
     */
    void applyReplacement(FunctionNode functionNode, Function function) {
        // For a closure call, the closure block is what replaces calls to the function's last,
        // closure parameter.
        ClosureBlock closureBlock = null;
        if(functionNode instanceof ClosureFunctionNode) {
            ClosureFunctionNode closureFunctionNode = (ClosureFunctionNode) functionNode;
            closureBlock = closureFunctionNode.getClosureBlock();
        }

        StatementListNode body = function.getFunctionBody();
        // Clone body so that we can modify it.
        body = (StatementListNode) body.clone();
        body.checkIntegrity();

        List paramNames = function.getParameterNames();
        ExpressionNode[] args = functionNode.getArguments();
        // The closure's parameter name is removed so the remaining names line up with args by
        // index. E.g. params [$a, $b, blk] with args [x, y] map $a to x and $b to y.
        final String closureParamName = closureBlock == null? null: (String) paramNames.remove(paramNames.size() - 1);
        final ClosureBlock capturedClosureBlock = closureBlock;

        // STEP-1: substitute closure block or parameter with the closure block or argument respectively,
        // while visiting each node of the parsed function-body, which to be inlined with other information.
        body.visit(new FormulaNodeVisitor(){
            public boolean visit(FormulaNode node) {
                if(node instanceof FieldAccessNode) {
                    substituteParam((FieldAccessNode) node);
                }
                else if(node instanceof FunctionNode) {
                    substituteClosure((FunctionNode)node);
                }
                return true;
            }
            void substituteParam(FieldAccessNode fieldAccessNode) {
                String name = fieldAccessNode.getName();
                // Only names starting with "$" are parameters; other field names are left alone.
                // Each use gets a fresh clone of the argument, so two uses never share nodes.
                if(name.startsWith("$")) {
                    int index = paramNames.indexOf(name);
                    if(index != -1) {
                        fieldAccessNode.substitute((FormulaNode) args[index].clone());
                    }
                }
            }

            void substituteClosure(FunctionNode functionNode) {
                // A call to the closure parameter inside the body is itself inlined with the
                // captured closure block, by recursion.
                if(closureParamName != null && functionNode.getName().equals(closureParamName)) {
                    ClosureBlock toReplace = capturedClosureBlock;
                    applyReplacement(functionNode, toReplace);
                }
            }
        });
       
        // STEP-2: wrap multiple return statements with a block structure, ie.,
        // the body(formula) will be wrapped within named(ie., breakOut in this case) break statement
        MergeReturnStatementsRefactoring mergeReturnStatementsRefactoring = new MergeReturnStatementsRefactoring();
        // Must run before the last statement is taken below. With returns present, the body then
        // ends in a single "$retOut" expression statement.
        mergeReturnStatementsRefactoring.execute(body);

        ExtractAsStatementRefactoring extractAsStatementRefactoring = new ExtractAsStatementRefactoring();
        extractAsStatementRefactoring.execute(functionNode);

        // STEP-3: find out contenating statements context
        StatementNode funcStatementNode = functionNode.getStatementNode(); //find out the statement to be replaced
        // The cast requires the call's statement to sit directly in a statement list.
        StatementListNode toInsertIn = (StatementListNode)funcStatementNode.getParent(); //uses the parent to insert statements

        // STEP-4: substitute last expression statement to the functonNode
        StatementNode statementNode = body.getLastNode();
        boolean removeFunctionStatement = true;
        if( statementNode instanceof ExpressionStatementNode ) { //if the last statement is expression then substitute expression node
            ExpressionStatementNode lastExprStmt = (ExpressionStatementNode) statementNode;
            functionNode.substitute(lastExprStmt.getExpressionNode());
            body.removeNode(lastExprStmt);
            removeFunctionStatement = false;
        }

        // STEP-5: contatenate all the statements from body to the parent-block before(statements can be removed later)
        toInsertIn.insertStatementsBefore(body.getNodes(), funcStatementNode );
        // STEP-6: remove the replaced statement
        if( removeFunctionStatement ) {
            toInsertIn.removeNode(funcStatementNode);
        }
    }

    public boolean isApplicable(FormulaNode node) {
        return node instanceof FunctionNode;
    }

}
