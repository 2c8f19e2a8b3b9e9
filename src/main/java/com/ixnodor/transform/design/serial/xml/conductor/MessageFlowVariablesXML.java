/*
 * Serializes a message flow's variable list to and from XML, building on NormalizedFormatXML's
 * hooks. writeDataFormat emits each non-inherited field or section inside a fields wrapper. The
 * additional-info hooks add a variabletype element holding the variable's scope and, for sections,
 * the qualified name of the message the section refers to. On reading, the scope is parsed back
 * and nullability comes from an optional notnull element. A section's message name is passed to
 * NestedDataFormatXML to resolve its reference.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.conductor.MessageFlowDataSection;
import com.ixnodor.transform.design.conductor.MessageFlowField;
import com.ixnodor.transform.design.conductor.VariableScope;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.NestedDataFormatXML;
import com.ixnodor.transform.design.serial.xml.NormalizedFormatXML;

import org.w3c.dom.Element;

public class MessageFlowVariablesXML extends NormalizedFormatXML {

    /**
     * Variables carry no XSD type name for sections or fields; both hooks return null.
     */
    protected String getSectionXSDType() {
        return null;
    }

    protected String getFieldXSDType() {
        return null;
    }

    public void writeDataFormat(DataFormat nf, StringBuffer toRet, SerializationContext cxt) {
        toRet.append(startTag("fields"));
        int fieldsCount = nf.getFieldCount();
        for (int i = 0; i < fieldsCount; ++i) {
            DataField fld = nf.getField(i);
            // Inherited fields are left out; only fields the format declares itself are written.
            if(fld.isInherited()){
                continue;
            }
            
            // Process sections...
                if( fld instanceof DataFieldSection ){
                    DataFieldSection sec = (DataFieldSection) fld;
                    // Sections that are not MessageFlowDataSection are skipped entirely, written
                    // neither as sections nor as plain fields. A flow section's child fields are
                    // written only when it has no original format.
                    if(sec instanceof MessageFlowDataSection ){
                        MessageFlowDataSection flowSection = (MessageFlowDataSection)sec;
                        boolean shouldWriteFields = (flowSection.getOriginalFormat()==null);
                        writeDataFieldSection( sec, toRet, shouldWriteFields, cxt);
                    }
                    continue;
                }
                else {
                       writeField( fld, toRet, cxt);
                }
        }
        toRet.append( endTag( "fields"));
    }    
    
    protected void writeMessageFieldScope(DataField fld, StringBuffer toRet, SerializationContext cxt) {
        if (fld instanceof MessageFlowField) {
            MessageFlowField mfld = (MessageFlowField)fld;
            // The scope is stored as its toString text, which readMessageFieldScope turns back
            // with VariableScope.valueOf, so the two must agree. Fields of other types get no
            // variabletype element.
            toRet.append(tagValue("variabletype", mfld.getFieldScope().toString()));            
        }
    }

    protected void writeRequired(DataField fld, StringBuffer toRet, SerializationContext cxt) {
        // Nullability is not written for variables.
        fld.isNullable();
    }

    void readMessageFieldScope(DataField fld, Element fieldElm, SerializationContext cxt) {
        if (fld instanceof MessageFlowField) {
            MessageFlowField mfld = (MessageFlowField)fld;
            String fieldTypeStr = getSingleChildElementValue(fieldElm, "variabletype" ); 
            mfld.setFieldScope(VariableScope.valueOf(fieldTypeStr));
        }
    }

    protected void writeAdditionalFieldInfo(DataField fld, StringBuffer toRet, SerializationContext cxt) {
        writeMessageFieldScope(fld, toRet, cxt);
        writeRequired(fld, toRet, cxt);
    }

    protected void writeAdditionalSectionInfo(DataFieldSection sec, StringBuffer toRet, SerializationContext cxt) {
        writeMessageFieldScope(sec, toRet, cxt);
        // Casts without checking, so the section passed in must be a MessageFlowDataSection.
        MessageFlowDataSection flowSection = (MessageFlowDataSection)sec;
        String messageName = flowSection.getOrginalQualifiedMessageName();
        // The message name is what readAdditionalSectionInfo later uses to rebuild the section's
        // link to its message.
        toRet.append(tagValue("message", messageName));

        // We just write empty tag
        toRet.append(startTag("fields"));
        toRet.append(endTag("fields"));
    }

    protected void readAdditionalFieldInfo(DataField fld, Element fieldElm, SerializationContext cxt) {
        readMessageFieldScope(fld, fieldElm, cxt);
        String notnullStr = getNormalizedSingleChildElementValue( fieldElm,"notnull" );
        if( notnullStr!= null ){
            // Boolean.valueOf is true only for "true" in any letter case; e.g. "TRUE" makes the
            // variable not nullable, while "yes" or "1" leaves it nullable.
            Boolean bl = Boolean.valueOf( notnullStr);
            fld.setNullable(!bl.booleanValue());
        }
        else {
            // A missing notnull element means the variable may be null.
            fld.setNullable( true );
        }
    }

    protected void readAdditionalSectionInfo(DataFieldSection sec, Element fieldElm, SerializationContext cxt) throws SerialException {
        readMessageFieldScope(sec, fieldElm, cxt);
        
        MessageFlowDataSection flowSection = (MessageFlowDataSection)sec;
        String messageSectionName = getSingleChildElementValue(fieldElm, "message");
        // The section's fields are not read here; instead the section is linked to the named
        // message through prepareSectionReference with the current context.
        NestedDataFormatXML.prepareSectionReference(messageSectionName, flowSection, cxt);
    }
    
}
