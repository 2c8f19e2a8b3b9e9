/*
 * Lets a node that defines a variable store and report its type.
 */
package com.ixnodor.transform.design.formula.ast;

public interface VariableDefinitionNode {

    public void setVariableType(Object returnType);
    public Object getVariableType();
}
