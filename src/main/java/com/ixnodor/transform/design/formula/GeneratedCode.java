/*
 * Holds the lines of generated code together with their return type; both are set once in the
 * constructor.
 */
package com.ixnodor.transform.design.formula;

public class GeneratedCode {
    String[] code;
    Object returnType;
    
    public GeneratedCode(String[] code, Object returnType) {
        this.code = code;
        this.returnType = returnType;
    }
        
    public String[] getCode() {
        return code;
    }
    public Object getReturnType() {
        return returnType;
    }
}
