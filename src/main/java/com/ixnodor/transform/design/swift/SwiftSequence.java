/*
 * A data field section for one SWIFT sequence, backed by a SwiftSequenceDef that supplies its
 * name, description, repetition, optionality and code. The repeating and optional setters write to
 * the def, and the occurrence bounds are derived from it. Validation adds an error for a sequence
 * with no fields. Deserialization rebuilds a missing def and removes two start/end fields by name.
 * Diff compares the defs and then the section contents.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;

import java.io.IOException;
import java.io.ObjectInputStream;

public class SwiftSequence extends DataFieldSection{

    public SwiftSequence(SwiftSequenceDef swiftSequenceDef) {
        // The def's name is read while the arguments to super are built, so a null def fails
        // before construction completes. setSwiftSequenceDef then copies the name and description
        // again.
        super(swiftSequenceDef.getName(), new SwiftDataFormat(swiftSequenceDef.getName()));
        setSwiftSequenceDef(swiftSequenceDef);
    }

    public String getDetailedName() {
        return swiftSequenceDef.getDescription();
    }

    
    //-----------------------------------------------
    // setters and getter
    //-----------------------------------------------
    /**
     * Displays the field as Swift sequence
     */
    public String getDisplayType(){
        return SWIFT_SEQUENCE_TYPE;
    }

    public SwiftSequenceDef getSwiftSequenceDef(){
        return swiftSequenceDef;
    }
    
    public void setSwiftSequenceDef(SwiftSequenceDef swiftSequenceDef){
        // The name and description are copied when the def is set, so later edits to the def's
        // name do not show here until it is set again.
        String name = swiftSequenceDef.getName();
        setName(name);
        setDescription(swiftSequenceDef.getDescription());
        this.swiftSequenceDef = swiftSequenceDef;
    }
    
    public boolean isRepeating() {
        return swiftSequenceDef.isRepeating();
    }
    public void setRepeating(boolean bl) {
        swiftSequenceDef.setRepeating(bl);
    }

    public boolean isOptional() {
        return swiftSequenceDef.isOptional() ;
    }
    
    public void setOptional(boolean bl) {
        swiftSequenceDef.setOptional(bl);
    }
    public int getMinOccurs() {
        // 0 when optional and 1 otherwise; getMaxOccurs gives -1 when repeating and 1 otherwise.
        return isOptional()?0:1;
    }
    public int getMaxOccurs() {
        return isRepeating()?-1:1;
    }

    //-----------------------------------------------
    // Validation support
    //-----------------------------------------------
    public void validate(ValidationMessageListener listener){
        super.validate(listener);
        // Runs after the base checks and adds SWT201 only when the section format holds no fields
        // at all.
        if(getSectionFormat().getFieldCount() == 0){
            listener.validationError("SWT201", "Empty Swift sequence", this, null);
        }
    }
    
    //-----------------------------------------------
    // Serialization support
    //-----------------------------------------------
    private void readObject(ObjectInputStream s) throws ClassNotFoundException, java.io.IOException{
        // Restores the stored fields first; a def that comes back null is replaced by a new one
        // named after this section.
        s.defaultReadObject();
        
        if(swiftSequenceDef == null){
            swiftSequenceDef = new SwiftSequenceDef();
            swiftSequenceDef.setName(getName());
        }
        //----------------------------------------
        // Remove the 16R, 16S tags by name
        //---------------------------------------
        getSectionFormat().removeField("16R-Start Sequence");
        getSectionFormat().removeField("16S-End Sequence");
        
        // Applied again so the name and description match the def.
        setSwiftSequenceDef(swiftSequenceDef);
    }
    //-----------------------------------------------
    // Diff support
    //-----------------------------------------------
    public void diff(DataField that, DiffMessageListener listener){
        // that must be a SwiftSequence, or the cast throws; the defs are compared before the
        // section contents.
        SwiftSequence other = (SwiftSequence) that;
        getSwiftSequenceDef().diff(other.getSwiftSequenceDef(),this,other,listener);
        getSectionFormat().diff( other.getSectionFormat(), listener );
    }
    public String getDescriptiveInfo(){
        StringBuffer toRet = new StringBuffer(super.getDescriptiveInfo());
        toRet.append(lineSeparator);
        toRet.append("Code     : ");
        toRet.append(swiftSequenceDef.getCode());
        
        return toRet.toString();
    }

    private static final String SWIFT_SEQUENCE_TYPE = "Swift Sequence";
    
    //-----------------------------------------------
    // Attributes
    //-----------------------------------------------
    SwiftSequenceDef swiftSequenceDef;
    private static final long serialVersionUID = 7970744592160644786L;
}
