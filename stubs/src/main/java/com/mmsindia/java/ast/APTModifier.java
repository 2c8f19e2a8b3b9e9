/*
 * Stand-in for the modifiers of com.mmsindia.java.ast's classes and methods (no package registry
 * serves that library), read from the access flags of a class file.
 */
package com.mmsindia.java.ast;

import java.lang.reflect.Modifier;

public class APTModifier {

    private final int access;

    public APTModifier(int access) {
        this.access = access;
    }

    public boolean isStatic() {
        return Modifier.isStatic(access);
    }
}
