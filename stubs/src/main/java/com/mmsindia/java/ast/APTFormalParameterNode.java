/*
 * Stand-in for com.mmsindia.java.ast.APTFormalParameterNode (no package registry serves that
 * library): one formal parameter of a method; class files keep only its type.
 */
package com.mmsindia.java.ast;

public class APTFormalParameterNode {

    private final ASTTypeSignature type;

    public APTFormalParameterNode(ASTTypeSignature type) {
        this.type = type;
    }

    public ASTTypeSignature getType() {
        return type;
    }
}
