/*
 * Stand-in for com.mmsindia.java.ast.APTConstructor (no package registry serves that library): a
 * constructor of a class read by ClassFileReader; APTMethod adds a return type.
 */
package com.mmsindia.java.ast;

import java.util.ArrayList;
import java.util.List;

public class APTConstructor {

    private final APTInterface enclosingClass;
    private final String name;
    private final APTModifier modifier;
    private final List<APTFormalParameterNode> arguments = new ArrayList<APTFormalParameterNode>();

    public APTConstructor(APTInterface enclosingClass, String name, int access, List<ASTTypeSignature> parameterTypes) {
        this.enclosingClass = enclosingClass;
        this.name = name;
        this.modifier = new APTModifier(access);
        for (ASTTypeSignature type : parameterTypes) {
            arguments.add(new APTFormalParameterNode(type));
        }
    }

    public String getName() {
        return name;
    }

    /** The formal parameters (APTFormalParameterNode), in order. */
    public List getArgumentList() {
        return arguments;
    }

    public APTModifier getModifier() {
        return modifier;
    }

    public APTInterface getEnclosingClass() {
        return enclosingClass;
    }
}
