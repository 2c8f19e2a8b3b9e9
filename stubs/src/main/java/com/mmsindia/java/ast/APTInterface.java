/*
 * Stand-in for com.mmsindia.java.ast.APTInterface (no package registry serves that library): a
 * class or interface read by ClassFileReader, with its names and methods.
 */
package com.mmsindia.java.ast;

import java.util.ArrayList;
import java.util.List;

public class APTInterface {

    private final String qualifiedName;
    private final List<APTConstructor> methods = new ArrayList<APTConstructor>();

    public APTInterface(String qualifiedName) {
        this.qualifiedName = qualifiedName;
    }

    public String getQualifiedName() {
        return qualifiedName;
    }

    /** The package, "" for the default package. */
    public String getPackageName() {
        int dot = qualifiedName.lastIndexOf('.');
        return dot < 0 ? "" : qualifiedName.substring(0, dot);
    }

    public String getSimpleName() {
        String name = qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
        return name.substring(name.lastIndexOf('$') + 1);
    }

    /** The constructors (APTConstructor) and methods (APTMethod), in the order of the file. */
    public List getMethodList() {
        return methods;
    }

    public void addMethod(APTConstructor method) {
        methods.add(method);
    }

    public String toString() {
        return qualifiedName;
    }
}
