/*
 * Wraps a NormalizedObject as a MessageBean, returning that same instance from toMessageObject and
 * delegating toString to it, so a null argument fails only when printed.
 */
package com.ixnodor.transform.runtime.pojo;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.NormalizedObject;

public class InternalMessageBean implements MessageBean {
    
    NormalizedObject normalizedObject;
    
    public InternalMessageBean(NormalizedObject normalizedObject) {
        this.normalizedObject = normalizedObject;
    }
    
    public DataObject toMessageObject() {
        return normalizedObject;
    }
    
    public String toString() {
        return normalizedObject.toString();
    }

}
