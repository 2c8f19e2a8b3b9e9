/*
 * Reads and writes a business processing rule as a processing element that holds an optional
 * processing class, a comment and a fieldprocessingrules list of per-field formula or class rules.
 * Reading first clears the rule's existing field rules. It then looks up each fieldname in the
 * rule's data format by qualified name and attaches only the rules whose name matches a field.
 * Writing first calls fixProcessingRules, then walks the data format recursively through section
 * fields and emits each valid rule under its field's qualified name, so that reading can resolve
 * the name again. The fieldprocessingrules wrapper is written only when it contains at least one
 * field rule.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.CommentInfo;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldProcessing;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.xml.XMLUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BusinessProcessingRuleXML extends DesignElementXML {
    
    /**
     * Root element name; getRootTag returns it, and writeProcessingRules opens and closes its
     * output with it.
     */
    public static final String PROCESSING_TAG = "processing";
    public static final String PROCESSING_CLASS_TAG = "processingclass";        
    public static final String FIELD_PROCESSING_RULES_TAG = "fieldprocessingrules";
    public static final String FIELD_PROCESSING_RULE_TAG = "fieldprocessingrule";
    public static final String FIELD_NAME_TAG = "fieldname";
    public static final String FORMULA_TAG = "formula";
    public static final String CLASS_TAG = "class";
    
    public String getRootTag() {
        return PROCESSING_TAG;
    }

    public void read(IDesignElement o, Element nd, SerializationContext cxt)
            throws SerialException {
        readProcessingRules((BusinessProcessingRule) o, nd, cxt);
    }

    void readProcessingRules(BusinessProcessingRule businessProcessingRule,
            Element parent, SerializationContext cxt) throws SerialException {

        // DOM returns an empty string, not null, when the name attribute is absent, so the rule
        // then gets an empty name.
        String name = parent.getAttribute("name");
        businessProcessingRule.setName(name);

        // The data format is used below to turn each serialized qualified field name back into a
        // DataField.
        DataFormat dataformat = businessProcessingRule.getDataFormat();

        // Make sure there are no processing rules already existing.
        businessProcessingRule.clearProcessingRules();
        
        //Read field processing rules.
        Element fieldProcessingRules = getSingleChildElement(parent,
                FIELD_PROCESSING_RULES_TAG);
        // With no fieldprocessingrules element the rule keeps no field rules, because they were
        // cleared just above.
        if (fieldProcessingRules != null) {
            NodeList fldProcessingRuleList = XMLUtils
                    .getChildElementsByTagName(fieldProcessingRules,
                            FIELD_PROCESSING_RULE_TAG);
            if (fldProcessingRuleList != null) {
                for (int i = 0; i < fldProcessingRuleList.getLength(); i++) {
                    Element fldProcessingRule = (Element) fldProcessingRuleList
                            .item(i);
                    //Read field name.
                    String fldName = getNormalizedSingleChildElementValue(
                            fldProcessingRule, FIELD_NAME_TAG);
                    // The field name is checked before the other children are read, since it is
                    // the key used below to find the data field.
                    checkExistence(fldName, FIELD_NAME_TAG);

                    //Read processing class name provided when using a custom processing class for this
                    //field rule.
                    String fldProcessingCls = getNormalizedSingleChildElementValue(
                            fldProcessingRule, CLASS_TAG);

                    //Read the field processing formula.
                    String fldProcessingFormula = getSingleChildElementValue(
                            fldProcessingRule, FORMULA_TAG);

                    //Read the comments associated with the field processing rule.
                    CommentInfo comment = CommentXML.readComment(this, fldProcessingRule);
                                            
                    //Create a field processing object and set the values.
                    FieldProcessing fieldProcessing = businessProcessingRule
                            .createFieldProcessingRule(fldProcessingFormula,
                                    fldProcessingCls);
                    // Unlike the field name and class, the formula is read with the plain getter
                    // rather than the normalized one, and its comment is attached after the object
                    // is created.
                    fieldProcessing.setComment(comment);
                    
                    //Add internal mapping between the field name and the processing rule.
                    DataField fld = dataformat.getQualifiedField(fldName);
                    // The rule is passed to setFieldProcessing only when the qualified name
                    // resolves in the data format; for a name with no matching field it is created
                    // but never mapped.
                    if (fld != null) {
                        businessProcessingRule.setFieldProcessing(fld, fieldProcessing);
                    }
                }
            }
        }

       //Read the processing class name provided when using a custom processing class 
       //for the business map.
       String processingClass = getNormalizedSingleChildElementValue(parent,
               PROCESSING_CLASS_TAG);
       // The processing class is set unconditionally, so whatever the getter returns for an absent
       // element replaces the previous value.
       businessProcessingRule.setProcessingClass(processingClass);
       
       //Read the comments associated with the business processing rule
       CommentInfo comment  = CommentXML.readComment(this, parent);
       businessProcessingRule.setComment(comment);
    }

    /**
     * Builds the whole processing element in a fresh buffer; the element must be a
     * BusinessProcessingRule, or the cast fails.
     */
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
        StringBuffer toRet = new StringBuffer();
        writeProcessingRules((BusinessProcessingRule)elm, toRet, cxt);
        return toRet;    
    }

    void writeProcessingRules(BusinessProcessingRule businessProcessingRule,
            StringBuffer toRet, SerializationContext cxt) {

        //<processing name="<name>" type="BusinessProcessingRule">
        toRet.append(startTagWithAttr(PROCESSING_TAG, "name",
                businessProcessingRule.getName(),
                "type", "BusinessProcessingRule"));

        //Eliminate invalid rules.
        businessProcessingRule.fixProcessingRules();
        
        //Write custom processing class
        String processingCls = businessProcessingRule.getProcessingClass();
        // fixProcessingRules has already run at this point, so the output reflects the rule after
        // invalid rules are eliminated; a null class writes no processingclass element.
        if (processingCls != null) {
            //<processingclass>
            toRet.append(tagValue(PROCESSING_CLASS_TAG, processingCls));
        }
        
        //Write comment.
        CommentInfo comment = businessProcessingRule.getComment();
        CommentXML.writeComment(this, comment, toRet);
        DataFormat dataformat = businessProcessingRule.getDataFormat();

        //Write the FieldProcessingRules
        StringBuffer fieldProcessingBuffer = new StringBuffer();
        // The list tags are built in their own buffer, while fieldsBuffer collects only the rule
        // elements, so the length of fieldsBuffer shows whether any rule was written.
        fieldProcessingBuffer.append(startTag(FIELD_PROCESSING_RULES_TAG));
        StringBuffer fieldsBuffer = new StringBuffer();
        writeFieldProcessingRules0(businessProcessingRule, dataformat, fieldsBuffer);
        fieldProcessingBuffer.append(fieldsBuffer.toString());
        fieldProcessingBuffer.append(endTag(FIELD_PROCESSING_RULES_TAG));
        
        // Write the processing rules buffer to the toRet buffer only if there are
        // processing rules specified.
        if (fieldsBuffer.length() > 0) {
           toRet.append(fieldProcessingBuffer.toString());
        }

        //</processing>
        toRet.append(endTag(PROCESSING_TAG));
    }
    
    /**
     * Appends one fieldprocessingrule element for each field with a valid FieldProcessing. For a
     * section field, the rules of its nested format are written before the section's own rule, so
     * a section A containing field B emits B and then A.
     */
    void writeFieldProcessingRules0(BusinessProcessingRule businessProcessingRule,
            DataFormat dataformat, StringBuffer toRet) {
        int fieldsCount = dataformat.getFieldCountAvailable();

        for (int i = 0; i < fieldsCount; i++) {
            DataField fld = dataformat.getField(i);
            
            if (fld.getType().isSectionType()) {
                DataFormat fmt = ((DataFieldSection) fld).getSectionFormat();
                writeFieldProcessingRules0(businessProcessingRule, fmt, toRet);
            }
            
            FieldProcessing fieldProcessing = businessProcessingRule.getFieldProcessing(fld);
            if (fieldProcessing != null) {
                
                String fldProcessingFormula = fieldProcessing.getFormula();
                String fldProcessingClass = fieldProcessing.getCustomProcessingClass();
                CommentInfo comment = fieldProcessing.getComment();
                
                // Rules for which isValid is false are skipped without output, even though their
                // formula, class and comment were fetched above.
                if (fieldProcessing.isValid()) {
                    toRet.append(startTag(FIELD_PROCESSING_RULE_TAG));
                    // The qualified name written here is what readProcessingRules passes to
                    // getQualifiedField, so rules on fields nested inside sections are found again
                    // when read.
                    toRet.append(tagValue(FIELD_NAME_TAG, fld.getQualifiedName()));
                    // An empty formula or class produces no element at all.
                    toRet.append(tagCDATAValueIgnoreEmpty(FORMULA_TAG, fldProcessingFormula));
                    toRet.append(tagValueIgnoreEmpty(CLASS_TAG, fldProcessingClass));
                    CommentXML.writeComment(this, comment, toRet);
                    toRet.append(endTag(FIELD_PROCESSING_RULE_TAG));
                }
            }
        }
    }

}
