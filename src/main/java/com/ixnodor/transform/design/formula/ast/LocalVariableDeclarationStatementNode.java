/*
 * Represents a formula local-variable declaration such as def a = 3 + 2; or def? a, holding a
 * name, an optional initializer expression and the optional flag. Type checking through
 * getReturnType types the initializer and then registers the variable with the validation context.
 * generateStatement repeats that check before asking the context to emit the target-language
 * declaration. The initializer is owned as a child: the initializer constructor, clone and
 * substituteChild point its parent at this node. setVariableType stores the resolved type, made
 * nullable for optional declarations, and generateStatement passes it to the context.
 */
package com.ixnodor.transform.design.formula.ast;

import com.ixnodor.transform.design.formula.FormulaContext;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FormulaType;
import com.ixnodor.transform.design.formula.FormulaTypeConstants;
import com.ixnodor.transform.design.formula.FormulaValidationContext;

/**
 * FormulaNode for a formula without the type of the local variable. For ex.
 * def a = 3 + 2;
 *
 *
 */
public class LocalVariableDeclarationStatementNode extends StatementNode implements VariableDefinitionNode{
    private String name;
    ExpressionNode initializer;
    /**
     * Resolved type, set through setVariableType; it is null until then, and generateStatement
     * hands it to the context as it is.
     */
    private Object variableType;
    boolean optional;
    
    public LocalVariableDeclarationStatementNode(){
    }
    
    public LocalVariableDeclarationStatementNode(String name){
        this(name, false);
    }

    public LocalVariableDeclarationStatementNode(String name, boolean optional){
        this.name = name;
        this.optional = optional;
    }
    
    public LocalVariableDeclarationStatementNode(String name, ExpressionNode initializer) {
        this(name, initializer, false);
    }
    
    /**
     * The initializer is dereferenced here, so it must not be null; declarations without an
     * initializer use the name-only constructors.
     */
    public LocalVariableDeclarationStatementNode(String name, ExpressionNode initializer, boolean optional) {
        this.name = name;
        this.initializer = initializer;
        initializer.setParent(this);
        this.optional = optional;
    }
    
    
    public boolean isOptional(){
        return optional;
    }
    
    /**
     * Renders the declaration in formula syntax. For a non-optional variable a with initializer 3
     * + 2 this gives "def  a = 3 + 2;" with two spaces, because a space follows def and another
     * precedes the name.
     */
    public String toString(){
        StringBuffer toRet = new StringBuffer();
        if (isOptional()){
            toRet.append("def? ");
        } else {
            toRet.append("def ");
        }
        toRet.append(" " + getName());
        if (initializer != null){
        	toRet.append( " = "); 
        	toRet.append( initializer.toString());
        }
        toRet.append( ";" );
        return toRet.toString();
    }
    
    public Object clone(){
    	// super.clone copies fields shallowly, so the initializer is cloned separately and
    	// re-parented to the copy, and the two trees share no nodes.
    	LocalVariableDeclarationStatementNode clonedObject = (LocalVariableDeclarationStatementNode) super.clone();
    	if (initializer != null){
    	    clonedObject.initializer = (ExpressionNode) initializer.clone();
    	    clonedObject.initializer.setParent(clonedObject);
    	}
    	return clonedObject;
    }

    public void substituteChild(FormulaNode oldNode, FormulaNode newNode){
        if (initializer == oldNode){
            initializer = (ExpressionNode) newNode;
            initializer.setParent(this);
        } else {
            super.substituteChild(oldNode, newNode);
        }
    }
    
    public String getName() {
        return name;
    }

    /**
     * Returns the initializer.
     *
     */
    public ExpressionNode getInitializer() {
        return initializer;
    }

    /**
     * Sets the initializer.
     *
     * @param initializer The initializer to set
     */
    public void setInitializer(ExpressionNode initializer) {
        this.initializer = initializer;
    }

    public void visit(FormulaNodeVisitor visitor) {
        if (initializer != null){
            if (visitor.visit(initializer)){
                initializer.visit(visitor);
            }
        }
    }

    public Object getReturnType(FormulaValidationContext cxt) throws FormulaException{
        if (initializer != null){
            cxt.getReturnType(initializer);
        }
        // The initializer's type is resolved before the variable is defined. The declaration
        // itself is a statement, so VOID_TYPE is returned.
        cxt.defineLocalVariable(this, name, optional, initializer);
        return FormulaTypeConstants.VOID_TYPE;
    }
    
    public String generateStatement(FormulaContext cxt) throws FormulaException {
        // Runs type checking first, so the variable is defined in the context before its
        // declaration code is produced.
        getReturnType(cxt);
        StringBuffer toRet = new StringBuffer();
        String variableDecl = cxt.generateLocalVariableDefinition(name, optional, initializer, variableType);
        toRet.append(variableDecl);
        toRet.append(cxt.getStatementLineTerminator(toRet.toString()));
        return toRet.toString();
    }

    public String getPreprocessedFormula(FormulaValidationContext cxt) throws FormulaException {
        cxt.getReturnType(this);
        StringBuffer toRet = new StringBuffer();
        if (isOptional()){
            toRet.append("def? ");
        } else {
            toRet.append("def ");
        }
        toRet.append(" " + getName());
        if (initializer != null){
            toRet.append( " = "); 
            toRet.append( initializer.getPreprocessedFormula(cxt));
        }
        toRet.append( ";" ).append(cxt.getLineTerminator());
        return toRet.toString();
        
    }

    public void setVariableType(Object formulaType) {
        // An optional (def?) declaration stores the nullable form of the given type; other
        // declarations store it unchanged.
        if (isOptional()){
            this.variableType = FormulaType.toNullableType(formulaType);
        } else {
            this.variableType = formulaType;
        }
    }

    public Object getVariableType() {
        return variableType;
    }
    
}
