/*
 * Converts the per-subfield validations of a SwiftFieldValidation to and from a Validations XML
 * element. writeValidations appends markup to a StringBuffer, grouping validations under one
 * SubField element per subfield name. readValidations builds a SwiftSubFieldValidations for each
 * SubField and stores it back under that name. Each validation holds common settings plus a
 * pattern whose class decides the details: code lists, party identification codes, or a T14 sign
 * field. The read defaults mirror what writing leaves out, so Enabled is written only when false
 * and read as true when absent.
 */
package com.ixnodor.transform.design.swift.serial.xml;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.PartyIdentificationValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.design.swift.validation.T14ValidationPattern;
import com.ixnodor.transform.design.swift.validation.ValidationPattern;
import com.ixnodor.transform.util.ListUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads and writes the sub-field validations of a SWIFT field definition:
 * 
 * <pre>
 * &lt;Validations&gt;
 *   &lt;SubField Name="..."&gt;
 *     &lt;Validation&gt;
 *       &lt;ErrorCode/&gt; &lt;Qualifiers/&gt; &lt;Options/&gt; &lt;NullField/&gt; &lt;Comment/&gt; &lt;Enabled/&gt;
 *       &lt;ValidationPattern Type="CODE"&gt;&lt;Codes&gt;&lt;Code Name="..."&gt;...&lt;/Code&gt;&lt;/Codes&gt;&lt;/ValidationPattern&gt;
 *     &lt;/Validation&gt;
 *   &lt;/SubField&gt;
 * &lt;/Validations&gt;
 * </pre>
 * 
 * The layout of the pattern details is the one of the field dictionary.
 */
public class SwiftFieldValidationXML extends DesignElementXML {

    /**
     * readValidations also uses this tag to find the element under the parent.
     */
    public static final String VALIDATIONS_TAG = "Validations";

    public String getRootTag() {
        return VALIDATIONS_TAG;
    }

    /**
     * Nothing is written for a definition without validations.
     */
    public void writeValidations(SwiftFieldValidation fieldValidation, StringBuffer toRet) {
        String[] subFields = fieldValidation.getSubFieldsWithValidation();
        // No empty Validations element is written, and readValidations treats a missing element as
        // nothing to read.
        if (subFields.length == 0) {
            return;
        }
        toRet.append(startTag(VALIDATIONS_TAG));
        for (int i = 0; i < subFields.length; i++) {
            SwiftSubFieldValidations subFieldValidations = fieldValidation.getSubFieldValidations(subFields[i]);
            // The subfield name becomes the Name attribute, which readValidations uses as the key
            // when storing.
            toRet.append(startTagWithAttr("SubField", "Name", subFields[i]));
            for (int j = 0; j < subFieldValidations.getValidations().size(); j++) {
                writeValidation((SwiftSubFieldValidation) subFieldValidations.getValidations().get(j), toRet);
            }
            toRet.append(endTag("SubField"));
        }
        toRet.append(endTag(VALIDATIONS_TAG));
    }

    private void writeValidation(SwiftSubFieldValidation validation, StringBuffer toRet) {
        toRet.append(startTag("Validation"));
        toRet.append(tagCDATAValueIgnoreEmpty("ErrorCode", validation.getErrorCode()));
        // Qualifiers and options are written as comma-separated values only when there are any; on
        // read, a missing element leaves them unset.
        if (validation.getQualifierCount() > 0) {
            toRet.append(tagValue("Qualifiers", ListUtil.toCSV(validation.getQualifiers())));
        }
        if (validation.getOptionCount() > 0) {
            toRet.append(tagValue("Options", ListUtil.toCSV(validation.getOptions())));
        }
        toRet.append(tagCDATAValueIgnoreEmpty("NullField", validation.getNullField()));
        toRet.append(tagCDATAValueIgnoreEmpty("Comment", validation.getComment()));
        // Only a disabled validation writes Enabled; on read, absence gives true, so enabled
        // validations round-trip without the element.
        if (!validation.isEnabled()) {
            toRet.append(tagValue("Enabled", false));
        }
        ValidationPattern pattern = validation.getValidationPattern();
        SubFieldValidationType type = validation.getType();
        // The type is written by name and read back with SubFieldValidationType.valueOf, so the
        // name must be one valueOf accepts.
        toRet.append(startTagWithAttr("ValidationPattern", "Type", type.getName()));
        // Any other pattern class writes an empty ValidationPattern carrying only its Type.
        if (pattern instanceof CodeValidationPattern) {
            CodeValidationPattern codePattern = (CodeValidationPattern) pattern;
            toRet.append(startTag("Codes"));
            for (int i = 0; i < codePattern.getCodeCount(); i++) {
                CodeValidationPattern.CodeDetail code = codePattern.getCode(i);
                toRet.append(startTagWithAttr("Code", "Name", code.getCode()));
                toRet.append(tagCDATAValueIgnoreEmpty("DetailedName", code.getDetailedName()));
                toRet.append(tagCDATAValueIgnoreEmpty("Description", code.getDescription()));
                toRet.append(endTag("Code"));
            }
            toRet.append(endTag("Codes"));
        } else if (pattern instanceof PartyIdentificationValidationPattern) {
            PartyIdentificationValidationPattern partyPattern = (PartyIdentificationValidationPattern) pattern;
            toRet.append(startTag("Codes"));
            for (int i = 0; i < partyPattern.getCodeCount(); i++) {
                PartyIdentificationValidationPattern.PartyIdentificationCodeDetail code = partyPattern.getCode(i);
                toRet.append(startTagWithAttr("Code", "Name", code.getCode()));
                // NewGroup and Mandatory are always written for party codes; on read, a missing
                // value gives false.
                toRet.append(tagValue("NewGroup", code.isNewGroup()));
                toRet.append(tagValue("Mandatory", code.isMandatory()));
                toRet.append(tagCDATAValueIgnoreEmpty("Format", code.getFormat()));
                toRet.append(tagCDATAValueIgnoreEmpty("Description", code.getDescription()));
                toRet.append(endTag("Code"));
            }
            toRet.append(endTag("Codes"));
        } else if (pattern instanceof T14ValidationPattern) {
            // The T14 sign field sits directly inside ValidationPattern, without a Codes wrapper.
            toRet.append(tagCDATAValueIgnoreEmpty("sign-field", ((T14ValidationPattern) pattern).getSignField()));
        }
        toRet.append(endTag("ValidationPattern"));
        toRet.append(endTag("Validation"));
    }

    /**
     * Reads the Validations child of the element, if any, into the definition's validations. A
     * validation of an unknown type is skipped.
     */
    public void readValidations(SwiftFieldValidation fieldValidation, Element parentElm) {
        Element validationsElm = getSingleChildElement(parentElm, VALIDATIONS_TAG);
        if (validationsElm == null) {
            // Without a Validations child, the definition is left unchanged.
            return;
        }
        NodeList subFieldElms = getChildElementsByTagName(validationsElm, "SubField");
        for (int i = 0; i < subFieldElms.getLength(); i++) {
            Element subFieldElm = (Element) subFieldElms.item(i);
            String subFieldName = subFieldElm.getAttribute("Name");
            // A new collection is built for each SubField element and handed to the definition
            // under that element's Name.
            SwiftSubFieldValidations subFieldValidations = new SwiftSubFieldValidations(subFieldName);
            NodeList validationElms = getChildElementsByTagName(subFieldElm, "Validation");
            for (int j = 0; j < validationElms.getLength(); j++) {
                readValidation(subFieldValidations, (Element) validationElms.item(j));
            }
            fieldValidation.setSubFieldValidations(subFieldName, subFieldValidations);
        }
    }

    private void readValidation(SwiftSubFieldValidations subFieldValidations, Element valElm) {
        Element patternElm = getSingleChildElement(valElm, "ValidationPattern");
        // Without a ValidationPattern, the type is unknown, so the whole validation is skipped and
        // nothing is added.
        if (patternElm == null) {
            return;
        }
        String type = patternElm.getAttribute("Type");
        SubFieldValidationType validationType;
        try {
            validationType = SubFieldValidationType.valueOf(type);
        } catch (RuntimeException e) {
            log.error("Unknown validation type '" + type + "' for sub field " + subFieldValidations.getSubFieldName());
            return;
        }
        // addValidation creates the validation and adds it to the collection; the pattern read
        // below is the one that validation already holds for its type.
        SwiftSubFieldValidation validation = subFieldValidations.addValidation(validationType);
        validation.setErrorCode(getSingleChildElementValue(valElm, "ErrorCode"));
        String qualifiers = getSingleChildElementValue(valElm, "Qualifiers");
        if (qualifiers != null) {
            validation.setQualifiers(ListUtil.fromCSV(qualifiers).toArray(new String[0]));
        }
        String options = getSingleChildElementValue(valElm, "Options");
        if (options != null) {
            validation.setOptions(ListUtil.fromCSV(options, true).toArray(new String[0]));
        }
        validation.setNullField(getSingleChildElementValue(valElm, "NullField"));
        validation.setComment(getSingleChildElementValue(valElm, "Comment"));
        // True when Enabled is absent, matching the write side, which leaves out enabled flags.
        validation.setEnabled(getSingleChildElementBooleanValue(valElm, "Enabled", true));

        ValidationPattern pattern = validation.getValidationPattern();
        if (pattern instanceof CodeValidationPattern) {
            CodeValidationPattern codePattern = (CodeValidationPattern) pattern;
            NodeList codes = getCodeElements(patternElm);
            for (int i = 0; i < codes.getLength(); i++) {
                Element codeElm = (Element) codes.item(i);
                // A missing DetailedName or Description is passed as "", so addCode never receives
                // null for them.
                codePattern.addCode(codeElm.getAttribute("Name"), valueOrEmpty(codeElm, "DetailedName"),
                        valueOrEmpty(codeElm, "Description"));
            }
            // Runs once, after every code of the pattern has been added.
            codePattern.fixDetailNameDescription();
        } else if (pattern instanceof PartyIdentificationValidationPattern) {
            PartyIdentificationValidationPattern partyPattern = (PartyIdentificationValidationPattern) pattern;
            NodeList codes = getCodeElements(patternElm);
            for (int i = 0; i < codes.getLength(); i++) {
                Element codeElm = (Element) codes.item(i);
                partyPattern.addCode(codeElm.getAttribute("Name"), getSingleChildElementBooleanValue(codeElm, "NewGroup", false),
                        getSingleChildElementBooleanValue(codeElm, "Mandatory", false), valueOrEmpty(codeElm, "Format"),
                        valueOrEmpty(codeElm, "Description"));
            }
        } else if (pattern instanceof T14ValidationPattern) {
            ((T14ValidationPattern) pattern).setSignField(getSingleChildElementValue(patternElm, "sign-field"));
        }
    }

    private static NodeList getCodeElements(Element patternElm) {
        Element codesElm = getSingleChildElement(patternElm, "Codes");
        // Without a Codes element, the child list of a new, detached Codes element is returned,
        // which is empty, so callers loop zero times without a null check.
        return codesElm == null ? patternElm.getOwnerDocument().createElement("Codes").getChildNodes()
                : getChildElementsByTagName(codesElm, "Code");
    }

    private static String valueOrEmpty(Element elm, String tag) {
        String value = getSingleChildElementValue(elm, tag);
        // Turns a missing child element into "" for the addCode calls.
        return value == null ? "" : value;
    }
}
