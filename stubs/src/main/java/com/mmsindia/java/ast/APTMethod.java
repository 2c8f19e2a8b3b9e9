/*
 * Stand-in for com.mmsindia.java.ast.APTMethod (no package registry serves that library): a method
 * of a class read by ClassFileReader.
 */
package com.mmsindia.java.ast;

import java.util.List;

public class APTMethod extends APTConstructor {

    private final ASTTypeSignature returnType;

    public APTMethod(APTInterface enclosingClass, String name, int access, List<ASTTypeSignature> parameterTypes,
            ASTTypeSignature returnType) {
        super(enclosingClass, name, access, parameterTypes);
        this.returnType = returnType;
    }

    public ASTTypeSignature getReturnType() {
        return returnType;
    }
}
