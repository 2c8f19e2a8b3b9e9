/*
 * Reads and writes a function's parameter list as a parameterfields element holding one
 * parameterfield per field, in field order. A parameter with a message child becomes a
 * NestedDataSection, linked to that message through NestedDataFormatXML.prepareSectionReference
 * and given optional flags and occurrence bounds. Any other parameter becomes a typed field added
 * through the data format and cast to NestedDataField. Writing emits the boolean flags only when
 * they differ from the read defaults, so absent tags read back as the same values.
 */
package com.ixnodor.transform.design.serial.xml.function;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.NestedDataField;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.serial.xml.NestedDataFormatXML;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FunctionParametersDataFormatXML extends DataFormatXML {

    public static final String PARAMETER_FIELDS_TAG = "parameterfields";

    public static final String PARAMETER_FIELD_TAG = "parameterfield";
 


    @Override
    public void readDataFormat(DataFormat dataFormat, Element nd,
            SerializationContext cxt) throws SerialException {
        // A missing parameterfields element is an error, while an empty one yields no parameters.
        Element fields = getSingleChildElement(nd, PARAMETER_FIELDS_TAG);
        if (fields == null) {
            throw new SerialException("Error importing from XML."
                    + " Expected tag '" + PARAMETER_FIELDS_TAG + "'");
        }
        NodeList fieldList = getChildElementsByTagName(fields,
                PARAMETER_FIELD_TAG);
        for (int i = 0; i < fieldList.getLength(); i++) {
            Element fieldElm = (Element) fieldList.item(i);

            String fldName = getNormalizedSingleChildElementValue(fieldElm,
                    "name");
            String type = getSingleChildElementValue(fieldElm, "type");
            String messageSectionName = getSingleChildElementValue(fieldElm,
                    "message");
            DataField dataField;
            // The presence of message decides the kind of field; read ignores type for sections,
            // though writeDataFormat writes it for every field.
            if (messageSectionName != null) {
                String minOccurs = getNormalizedSingleChildElementValue(
                        fieldElm, "minoccurs");
                String maxOccurs = getNormalizedSingleChildElementValue(
                        fieldElm, "maxoccurs");
                NestedDataSection section = new NestedDataSection(fldName
                        .trim());
                section.setAllowAny(getSingleChildElementBooleanValue(fieldElm,
                        "allow-any", false));
                section.setAllowUntyped(getSingleChildElementBooleanValue(
                        fieldElm, "allow-untyped", false));
                section.setOutput(getSingleChildElementBooleanValue(fieldElm,
                        "output", false));

                // Bounds are set only from non-empty text, so the section's defaults stay
                // otherwise, and text that is not an integer makes parseInt throw
                // NumberFormatException. Example: minoccurs 0 with an empty maxoccurs sets only
                // the minimum.
                if (minOccurs != null && !minOccurs.equals("")) {
                    section.setMinOccurs(Integer.parseInt(minOccurs));
                }
                if (maxOccurs != null && !maxOccurs.equals("")) {
                    section.setMaxOccurs(Integer.parseInt(maxOccurs));
                }
                // The parent format is set before prepareSectionReference runs and before the
                // section is added.
                section.setParentFormat(dataFormat);

                NestedDataFormatXML.prepareSectionReference(
                        messageSectionName, section, cxt);
                dataFormat.addField(section);
                dataField = section;
            } else {
                // required defaults to true when absent; output defaults to false.
                DesignerType designerType = dataFormat.getDesignerType(type);
                boolean required = getSingleChildElementBooleanValue(fieldElm,
                        "required", true);
                // The cast requires addField to return a NestedDataField for plain parameters.
                dataField = dataFormat.addField(fldName.trim(), designerType);
                ((NestedDataField) dataField)
                        .setOutput(getSingleChildElementBooleanValue(
                                fieldElm, "output", false));
                dataField.setRequired(required);
            }
            // Description and detailed-name apply to both kinds of field.
            String desc = getSingleChildElementValue(fieldElm, "description");
            dataField.setDescription(desc);

            dataField.setDetailedName(getSingleChildElementValue(fieldElm,
                    "detailed-name"));

        }
    }    
    
    @Override
    public void writeDataFormat(DataFormat dataFormat, StringBuffer toRet,
            SerializationContext cxt) {
        // Each field's type is written from toString, which readDataFormat passes to
        // getDesignerType for plain fields.
        toRet.append(startTag(PARAMETER_FIELDS_TAG));

        int fieldsCount = dataFormat.getFieldCount();
        for (int i = 0; i < fieldsCount; i++) {
            DataField fld = dataFormat.getField(i);
            toRet.append(startTag(PARAMETER_FIELD_TAG));
            toRet.append(tagValue("name", fld.getName()));
            toRet.append(tagValue("type", fld.getType().toString()));
            // Sections write their flags only when true, then always write message with the
            // original qualified name and both occurrence bounds.
            if (fld instanceof NestedDataSection) {
                NestedDataSection dataFieldSection = (NestedDataSection) fld;
                String messageName = dataFieldSection
                        .getOrginalQualifiedMessageName();
                if (dataFieldSection.isAllowAny()) {
                    toRet.append(tagValue("allow-any", dataFieldSection
                            .isAllowAny()));
                }
                if (dataFieldSection.isAllowUntyped()) {
                    toRet.append(tagValue("allow-untyped", dataFieldSection
                            .isAllowUntyped()));
                }
                if (dataFieldSection.isOutput()) {
                    toRet
                            .append(tagValue("output", dataFieldSection
                                    .isOutput()));
                }
                toRet.append(tagValue("message", messageName));
                toRet.append(tagValue("minoccurs", dataFieldSection
                        .getMinOccurs()));
                toRet.append(tagValue("maxoccurs", dataFieldSection
                        .getMaxOccurs()));
            } else {
                NestedDataField nestedDataField = (NestedDataField) fld;
                // required is written only when false, which matches the read default of true;
                // output is written only when true.
                if (!fld.isRequired()) {
                    toRet.append(tagValue("required", fld.isRequired() + ""));
                }
                if (nestedDataField.isOutput()) {
                    toRet.append(tagValue("output", nestedDataField.isOutput()));
                }
            }
            toRet
                    .append(tagValue("detailed-name", fld.getDetailedName()));
            toRet.append(tagValue("description", fld.getDescription()));

            toRet.append(endTag(PARAMETER_FIELD_TAG));
        }
        toRet.append(endTag(PARAMETER_FIELDS_TAG));
    }


    @Override
    public String getRootTag() {
        return PARAMETER_FIELDS_TAG;
    }

}
