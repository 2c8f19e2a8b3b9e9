/*
 * Base class for formula syntax tree nodes. Each node holds a parent link, and children are found
 * by visiting rather than stored here. Subclasses supply visit, return type computation, code
 * generation and preprocessed text. This class adds tree navigation, a cached computed return
 * type, node substitution through the parent, an integrity walk that logs mismatches, and onError
 * for raising errors located at the node.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaValidationContext;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class FormulaNode extends Node implements Cloneable, CodeNode {
    public FormulaNode getParent() {
        return parent;
    }
    
    public CodeNode getParentNode() {
        return getParent();
    }

    /**
     * Collects direct children only. The visitor returns false for each node it sees, so a
     * subclass that descends only on true, as Function does, stops after one level.
     */
    public FormulaNode[] getChildren() {
        final List nodes = new ArrayList();

        visit(new FormulaNodeVisitor() {

            public boolean visit(FormulaNode node) {
                nodes.add(node);
                return false;
            }
            
        });
        
        return (FormulaNode[]) nodes.toArray(new FormulaNode[nodes.size()]);
    }

    public void setParent(FormulaNode parent) {
        this.parent = parent;
    }

    /**
     * Walks all the way to the top and keeps overwriting the match, so it returns the outermost
     * StatementListNode, not the nearest.
     */
    public StatementListNode getRootStatementBlock() {
        StatementListNode rootStatementList = null;
        for (FormulaNode parent = this; parent != null; parent = parent.getParent()) {
            if (parent instanceof StatementListNode) {
                rootStatementList = (StatementListNode) parent;
            }
        }
        return rootStatementList;
    }

    /**
     * Unlike getRootStatementBlock, returns the nearest FormulaAST, which can be this node itself,
     * or null.
     */
    public FormulaAST getFormulaAST() {
        for (FormulaNode parent = this; parent != null; parent = parent.getParent()) {
            if (parent instanceof FormulaAST) {
                return (FormulaAST) parent;
            }
        }
        return null;
    }

    public abstract void visit(FormulaNodeVisitor visitor);

    //-- Protected/private ----------------------------------------------------------------

    protected static Log log = LogFactory.getLog("formula.ast"); //$NON-NLS-1$

    /**
     * Only logs an error when condition is false. It never throws, so execution continues.
     */
    protected static void logassert(boolean condition, String message) {
        if (condition) {
            return;
        }
        log.error("Assertion failed. " + message); //$NON-NLS-1$
    }

    /**
     * Set by setComputedReturnType and read by getComputedReturnType. This class never computes
     * it.
     */
    private Object returnType;

    public void setComputedReturnType(Object returnType) {
        this.returnType = returnType;
    }

    public Object getComputedReturnType() {
        return returnType;
    }
    
    public abstract Object getReturnType(FormulaValidationContext cxt) throws FormulaException;
    
    public abstract String generate(FormulaContext cxt) throws FormulaException;
    
    public abstract String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException;

    /**
     * Default for nodes with no replaceable children. Nodes that own children need to override
     * this for substitute to work.
     */
    public void substituteChild(FormulaNode oldNode, FormulaNode newNode) {
        throw new IllegalArgumentException(oldNode + " is not a child of " + this); //$NON-NLS-1$
    }

    /**
     * Asks the parent to swap this node for formulaNode, so it needs a parent that overrides
     * substituteChild.
     */
    public void substitute(FormulaNode formulaNode) {
        getParent().substituteChild(this, formulaNode);
    }

    /**
     * Visits every descendant, since the visitor returns true, and checks that each is listed
     * among its parent's children. Mismatches are logged, not thrown.
     */
    public void checkIntegrity() {
        visit(new FormulaNodeVisitor() {

            public boolean visit(FormulaNode node) {
                if (!Arrays.asList(node.getParent().getChildren()).contains(node)) {
                    logassert(false, node + " is not a child of " + node.getParent()); //$NON-NLS-1$
                }
                return true;
            }

        });
    }
    
    public Object onError(String message) throws FormulaException {
        throw new FormulaException(message, getStartLocation(), getEndLocation());
    }

    FormulaNode parent;
}
