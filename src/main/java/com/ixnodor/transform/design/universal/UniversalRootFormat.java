/*
 * Represents a top-level section format (header, data or trailer) inside a universal fields
 * format. It keeps its own delimiter option and takes most defaults from the parent fields format.
 * Validation checks that delimiter option against the parent. getFormatPositionInfo finds where
 * this section starts by adding up the lengths of the sections before it.
 */
package com.ixnodor.transform.design.universal;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingType;

public class UniversalRootFormat extends UniversalDataFormat {
    
    public UniversalRootFormat(String name) {
        super(name);
    }
    
    public EncodingOption getDefaultEncodingOption(DesignerType type, EncodingType encoding) {
        return getUniversalFieldsFormat().getDefaultEncodingOption(type, encoding);
    }
    public DelimiterOption getDelimiterOption() {
        return delimiterOption ;
    }
    public FieldDelimiterOption getDefaultFieldDelimiterOption() {
        return this.getUniversalFieldsFormat().getDefaultFieldDelimiter();
    }
    public SectionDelimiterOption getDefaultRecordDelimiterOption() {
        return this.getUniversalFieldsFormat().getDefaultRecordDelimiterOption();
    }
    /**
     * Falls back to ASCII when no parent fields format is attached.
     */
    public EncodingType getDefaultEncoding(DesignerType type) {
        UniversalFieldsFormat fieldsFormat = getUniversalFieldsFormat();
        if (fieldsFormat != null) {
            return fieldsFormat.getDefaultEncoding(type);
        }
        return EncodingOption.ASCII_ENCODING;
    }
    
    @Override
    public void validate(ValidationMessageListener messageListener) {
        super.validate(messageListener);
        
        // Ignoring trailing fields applies only to delimited sections, so this combination is
        // reported and the delimiter's own validation is skipped.
        if(!delimiterOption.isDelimited() && delimiterOption.isIgnoreTrailingFields()){
            String name = getName();
            messageListener.validationErrorFormatted("UNV142", name,"Format Option" , "Ignore Trailing Fields" + " - Header Delimiter Option");
            return;
        }
        // The parent is cast to UniversalFieldsFormat, so this format must be attached to one or
        // the cast fails.
        delimiterOption.validate(null ,(UniversalFieldsFormat)getParent() , messageListener , getName() + " Delimiter");
        
    }
    /**
     * Defaults to fixed-length fields when no parent is attached.
     */
    public FieldTypeOption.FieldType getDefaultFieldReperesentationType() {
        UniversalFieldsFormat fieldsFormat = getUniversalFieldsFormat();
        if (fieldsFormat != null) {
            return fieldsFormat.getDefaultFieldReperesentationType();
        }
        return FieldTypeOption.FIXED_LENGTH;
    }

    public boolean isSequence() {
        return true;
    }
    public FieldLengthInfo getLengthInfo() {
        return computeFormatLengthForSequence();
    }
    /**
     * The start offset is the sum of the preceding section lengths: zero for the header, the
     * header length for the data, and header plus data lengths for the trailer. Any other format
     * gets only the header length added.
     */
    public FieldPositionInfo getFormatPositionInfo() {
       FieldPositionInfo pos  = new FieldPositionInfo();       
       UniversalRootFormat header = (UniversalRootFormat) getUniversalFieldsFormat().getHeaderFormat();
       UniversalRootFormat data = (UniversalRootFormat) getUniversalFieldsFormat().getDataFormat();
       UniversalRootFormat trailer = (UniversalRootFormat) getUniversalFieldsFormat().getTrailerFormat();
       if(this == header){
           //offset is zero
       }
       else {
           pos.add(header.getLengthInfo(), false);
           if(this == data){
               // data follows the header only
           }
           else if( this == trailer){
               pos.add(data.getLengthInfo(), false);
           }
       }
       
        return pos;
    }

    public UniversalFieldsFormat getUniversalFieldsFormat() {
        return (UniversalFieldsFormat)getParent();
    }

    private DelimiterOption delimiterOption = new DelimiterOption ();

    
}
