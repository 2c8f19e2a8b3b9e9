/*
 * A normalized data field used as a message-flow variable that carries a VariableScope, defaulting
 * to LOCAL. Its type comes from the inherited DesignerType. Diffing extends the inherited field
 * comparison with a scope comparison.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.NormalizedField;

public class MessageFlowDataField extends NormalizedField implements MessageFlowField{
    
    public MessageFlowDataField(String name, DesignerType type){
        super(name, type);
    }
    
    public VariableScope getFieldScope(){
        return fieldScope;
    }
    
    public void setFieldScope(VariableScope fieldScope){
        this.fieldScope = fieldScope;
    }

    public String getDetailedFieldType() {
        return getType().toString();
    }
   
    public DesignerType getMessageFlowType(){
        return getType();
    }
        
    public String getGenericName() {
        return "Variable";
    }
    
    /**
     * The other field must be a MessageFlowDataField, otherwise the cast throws; scope differences
     * are reported under the label Scope.
     */
    public void diff(DataField other, DiffMessageListener listener){
        super.diff(other, listener);
        MessageFlowDataField otherField = (MessageFlowDataField) other;
        DiffHelper.diffObject(fieldScope, otherField.fieldScope, this, other, "Scope", listener, false);
    }

    private VariableScope fieldScope = VariableScope.LOCAL;    
    
}
