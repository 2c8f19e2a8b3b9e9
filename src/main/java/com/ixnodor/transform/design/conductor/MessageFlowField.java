/*
 * Common contract for message-flow variables, both single fields and nested sections: scope, type,
 * name, optional flag and cloning.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DesignerType;

public interface MessageFlowField {
    
    public VariableScope getFieldScope();

    public void setFieldScope(VariableScope fieldScope);

    public Object clone();
    
    public DesignerType getMessageFlowType();
    
    public String getDetailedFieldType();

    public String getName();
    
    public boolean isOptional();

    public void setOptional(boolean isOptonal);
}
