package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.Formula;

/**
 * A DataField that holds a value formula. This is useful for Object Creation Process element that creates an instance value
 * based on the given value formula(s).  
 *  
 */
public class ValueDataField extends DataField implements ValueField {
    /**
     * Value to be assigned to this field
     */
    Formula value;
    
    /**
     * May be null; nothing in this class depends on it being set.
     */
    private DataField originalField;

    /**
     * Constructs a ValueDataField with the given name and type.
     * @param name name of the field in this ValueDataField
     * @param type type of the field in this ValueDataField
     * @param originalField the original DataField, or null
     */
    public ValueDataField(String name, DesignerType type, DataField originalField){
        super(name, type);
        this.originalField=originalField;
        // A new field starts with no value, so getValue returns null until one is set.
        value = null;
    }
    
    /**
     * Returns the value formula
     * @return the value formula
     */
    public Formula getValueFormula(){
        return value;
    }
    
    /**
     * Gets the value as a string. 
     * @return a String representing this field's value.
     */
    public String getValue(){
        if(value != null){
            return value.getAsString();
        }
        return null;
    }
    
    /**
     * Sets the value formula
     * @param value the value formula
     */
    public void setValue(Formula value){
        this.value = value;
    }
    
    /**
     * Sets the value formula
     * @param value the value formula
     */
    public void setValue(String value){
        // A null or empty string clears the value instead of storing an empty formula.
        if(value != null && value.length()>0){
            this.value = new Formula(value);
        }
        else{
            this.value = null;
        }
    }
    
    /**
     * Gets the original DataField. It is used to provide additional structure information.
     * For example, in the Object Creation Process element, if the field value is of type 
     * DataObject, the original field provide nested elements for the top-level field. (For
     * example, ValueDataField instances for the original field's child elements.)  
     * @return the original DataField, or null if there is no original DataField in this case.
     */
    public DataField getOriginalField(){
        return originalField;
    }

    /*  (non-Javadoc)
     * @see com.ixnodor.transform.design.conductor.ValueField#updateFormulaReferences(com.ixnodor.transform.design.conductor.ProcessMessageFlowModel)
     */
    public void updateFormulaReferences(ProcessMessageFlowModel processMessageFlowModel) {
        // The current text is rewritten by the model and stored back. When no value is set, null
        // is passed to toFormula.
        setValue(processMessageFlowModel.toFormula(getValue()));
    }
}
