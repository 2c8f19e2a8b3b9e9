/*
 * A nested data section used as a message-flow variable that adds a VariableScope, defaulting to
 * LOCAL, to the inherited section behaviour. Cloning and diffing both carry the scope over. The
 * message-flow type reported for the section is its original field type.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.NestedDataSection;

public class MessageFlowDataSection extends NestedDataSection implements MessageFlowField{

    public MessageFlowDataSection(String name){
        super(name);
    }

    public MessageFlowDataSection(String name, DataFormat orginalMessage){
        super(name, orginalMessage);
    }

    public MessageFlowDataSection(String name, DataFormat orginalMessage, boolean collection){
        super(name, orginalMessage, collection);
    }


    public Object clone(){
        // Copies the scope onto the object returned by super.clone, so the clone keeps the same
        // scope as the source whatever the parent's clone does with subclass fields.
        MessageFlowDataSection clonedObject = (MessageFlowDataSection)super.clone();
        clonedObject.fieldScope = fieldScope;
        return clonedObject;
    }
    
    public VariableScope getFieldScope(){
        return fieldScope;
    }

    public void setFieldScope(VariableScope fieldScope){
        this.fieldScope = fieldScope;
    }
    
    /**
     * Reports the type of the section's original field through the inherited getOrginalFieldType.
     */
    public DesignerType getMessageFlowType(){
        return getOrginalFieldType();
    }
    
    public void diff(DataField other, DiffMessageListener listener) {
        super.diff(other, listener);
        // The other field must be a MessageFlowDataSection, otherwise the cast throws; scope
        // differences are reported under the label Scope.
        MessageFlowDataSection otherField = (MessageFlowDataSection) other;
        DiffHelper.diffObject(fieldScope, otherField.fieldScope, this, other, "Scope", listener, false);
    }
    
    private VariableScope fieldScope = VariableScope.LOCAL;
}
