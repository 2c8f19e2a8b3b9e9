/*
 * A UniversalExternalMessage subclass that adds no behavior; both constructors simply pass through
 * to the parent.
 */
package com.ixnodor.transform.design.universal;

public class UniversalExternalMessage2 
        extends UniversalExternalMessage {
    
    public UniversalExternalMessage2() {
        super();
    }
    
    public UniversalExternalMessage2(String standard) {
        super(standard);
    }
}
