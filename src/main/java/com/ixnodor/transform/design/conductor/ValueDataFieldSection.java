package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.Formula;

/**
 * A DataFieldSection that holds a value formula. This is useful for Object Creation Process element that creates an instance value
 * based on the given value formula(s).  
 *  
 */
public class ValueDataFieldSection extends DataFieldSection implements ValueField {
    /**
     * Value to be assigned to this field
     */
    Formula value;
    private DataFieldSection originalField;

    /**
     * Constructs a ValueDataFieldSection with the given name and original section.
     * @param name name of the field in this ValueDataFieldSection
     * @param originalField the original DataFieldSection, or null
     */
    public ValueDataFieldSection(String name, DataFieldSection originalField){
        super(name);
        this.originalField=originalField;
        // With an original section, a DataObject-typed original makes this a non-repeating message
        // and its optional flag is copied. Without one, the DataFieldSection defaults stay.
        if (originalField != null) {
            // Compared with ==, so the type must be the DESIGNER_DATAOBJECT_TYPE constant itself.
            if (originalField.getType() == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE) {
                setNonRepeatingMessage(true);
            }
            setOptional(originalField.isOptional());
        }
        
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
        // Returned as a DataField to match ValueDataField, although only a DataFieldSection is
        // ever stored here.
        return originalField;
    }

    public String getDisplayType() {
        // Shows the original section's type so this section displays like the field it mirrors.
        // Without an original it falls back to its own type.
        if (this.originalField != null) {
            return originalField.getDisplayType();
        }
        return super.getDisplayType();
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
