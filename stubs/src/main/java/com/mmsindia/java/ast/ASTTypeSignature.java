/*
 * Stand-in for com.mmsindia.java.ast.ASTTypeSignature (no package registry serves that library):
 * a type as Java source writes it, such as "int", "java.lang.String" or "byte[]".
 */
package com.mmsindia.java.ast;

public class ASTTypeSignature {

    private final String name;

    public ASTTypeSignature(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
