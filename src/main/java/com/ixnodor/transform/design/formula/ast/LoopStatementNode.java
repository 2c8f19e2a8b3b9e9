/*
 * Shared base for loop statements made of a condition expression and a body statement. clone
 * deep-copies both children and then calls initParent to point them back at the copy. visit walks
 * the condition before the body, offering each child to the visitor before descending into it.
 * substituteChild swaps either child in place, and the body is the node's only group.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

/**
 * Abstract statement node for loop statements with a condition and a body
 *
 *
 */
public abstract class LoopStatementNode extends StatementNode implements GroupStatementNode{

    protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.functions");

    ExpressionNode condition;
    StatementNode body;
    
    public LoopStatementNode(ExpressionNode condition, StatementNode body){
        this.condition = condition;
        this.body = body;
        // A null body is allowed and only logged; visit, clone and initParent skip it.
        if (body == null){
            log.warn("Body is null");
        }
    }

    /**
     * Sets this node as the parent of whichever children are present; clone calls it after copying
     * the children.
     */
    void initParent(){
        if (condition != null){
            condition.setParent(this);
        }
        if (body != null){
            body.setParent(this);
        }
    }

    public Object clone(){
        LoopStatementNode cloned = (LoopStatementNode) super.clone();
        if (condition != null){
            cloned.condition = (ExpressionNode) condition.clone();
        }
        if (body != null){
            cloned.body = (StatementNode) body.clone();
        }
        cloned.initParent();
        return cloned;
    }
    
    
    public ExpressionNode getCondition() {
        return condition;
    }
    
    public StatementNode getBody() {
        return body;
    }
    
    public void visit(FormulaNodeVisitor visitor) {
        if (condition != null){
            if (visitor.visit(condition)){
                condition.visit(visitor);
            }
        }

        if (body != null){
            if (visitor.visit(body)){
                body.visit(visitor);
            }
        }
    }


    /**
     * @see com.ixnodor.transform.design.formula.ast.GroupStatementNode#getGroups()
     */
    public StatementNode[] getGroups() {
        // Single-element array; the element is null when the loop has no body.
        return new StatementNode[]{body};
    }
    

    public void substituteChild(FormulaNode oldNode, FormulaNode newNode){
        if (condition == oldNode){
            condition = (ExpressionNode) newNode;
            condition.setParent(this);
        } else if (body == oldNode){
            body = (StatementNode) newNode;
            body.setParent(this);
        } else {
            super.substituteChild(oldNode, newNode);
        }
    }
}
