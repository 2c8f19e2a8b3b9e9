/*
 * Loads a SWIFT field dictionary from an XML classpath resource into a map that is keyed by field
 * tag plus option name. Each SwiftFieldDef element becomes a SwiftFieldDef whose options are read
 * with their sub-field validations. For each validation, a per-type reader fills in details such
 * as codes, sign field or native class name. The map and the loaded flag are the only state shared
 * between calls. loadFieldDictionary must succeed before getSwiftFieldOptionDef can return
 * anything but null.
 */
package com.ixnodor.transform.design.swift.runtime.dictionary;

import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.swift.SwiftFieldDef;
import com.ixnodor.transform.design.swift.serial.xml.SwiftFieldValidationXML;
import com.ixnodor.transform.design.swift.serial.xml.SwiftFieldsFormatXML;
import com.ixnodor.transform.design.swift.validation.CodeValidationPattern;
import com.ixnodor.transform.design.swift.validation.NativeValidationPattern;
import com.ixnodor.transform.design.swift.validation.PartyIdentificationValidationPattern;
import com.ixnodor.transform.design.swift.validation.SubFieldValidationType;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidation;
import com.ixnodor.transform.design.swift.validation.SwiftSubFieldValidations;
import com.ixnodor.transform.design.swift.validation.T14ValidationPattern;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.SequencedHashMap;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class SwiftFieldDictionary {
	/**
	 * Shared by all instances; records tag-mismatch warnings and validation parsing errors.
	 */
	protected static Log log = LogFactory.getRuntimeLog("swift");

	// Map from Swift Field option name (Name of SwiftFieldDef + name of option) to Swift Field Option def
	Map swiftFieldOptionDefs = new SequencedHashMap();
	/**
	 * Set to true only after a resource was found and every SwiftFieldDef in it was processed. It
	 * stays false when the resource is missing.
	 */
	private boolean loaded = false;
	
	// Validation Tags
	private static final String MANDATORY_TAG = "Mandatory";
	/**
	 * Names of optional boolean child elements read for party identification codes. An absent
	 * element counts as false.
	 */
	private static final String NEWGROUP_TAG = "NewGroup";

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns null for an unknown name, and for every name until a dictionary has been loaded.
     */
    public SwiftDataDictionaryField getSwiftFieldOptionDef(String optionName) {
		SwiftDataDictionaryField optionDef = (SwiftDataDictionaryField) swiftFieldOptionDefs.get(optionName);
		return optionDef;
	}
	
	/**
	 * The resource name is derived from version: null gives "/swift-field-dictionary.xml", and
	 * "v2" gives "/swift-field-dictionary-v2.xml". A missing resource returns silently and leaves
	 * isLoaded false. Calling this again adds entries to the existing map, and a repeated key
	 * replaces the earlier definition.
	 */
	public void loadFieldDictionary(String version) throws IOException, ParserConfigurationException, SAXException {
		String resource = "swift-field-dictionary";
		if(version != null) {
			resource += "-"+version;
		}
		String name = "/"+resource+".xml";
		// The leading slash makes Class.getResourceAsStream resolve the name from the classpath
		// root rather than from this class's package.
		InputStream dictStream = SwiftFieldDictionary.class.getResourceAsStream(name);
		if(dictStream == null) {
			return;
		}
		Document doc = XMLUtils.createDocument(dictStream);
		SwiftFieldsFormatXML fieldDefXML = new SwiftFieldsFormatXML();
		
		Element docElm = doc.getDocumentElement();
		NodeList childElemnts = DesignElementXML.getChildElementsByTagName(docElm, "SwiftFieldDef");
		for (int i = 0; i < childElemnts.getLength(); i++) {
			Element fieldDefElm = (Element) childElemnts.item(i);
			SwiftFieldDef fieldDef = readSwiftFieldDef(fieldDefElm);
			
			List fieldOptions = fieldDef.getOptions();
			for(int j=0; j<fieldOptions.size(); j++) {
				SwiftDataDictionaryField swiftFieldOptionDef = (SwiftDataDictionaryField) fieldOptions.get(j);
				String tag = fieldDef.getTag();
				String option = swiftFieldOptionDef.getOption();
				// This key has the same tag-plus-option form that readOption builds for the
				// option's validations.
				String fieldOptionName = tag + option;
				swiftFieldOptionDefs.put(fieldOptionName, swiftFieldOptionDef);
			}
		}
        loaded = true;
		
	}

	/**
	 * Parses one SwiftFieldDef element, reading its Name attribute, Generic flag, Description and
	 * every Option child. Generic is read with true as its default. A mismatched element name only
	 * logs a warning, so parsing continues with whatever element was passed.
	 */
	public SwiftFieldDef readSwiftFieldDef(Element fieldDefElm) {
		assertTag(fieldDefElm, "SwiftFieldDef");
		String tag = fieldDefElm.getAttribute("Name");
		boolean generic = SwiftFieldsFormatXML.getSingleChildElementBooleanValue(fieldDefElm, "Generic", true);
		String description = SwiftFieldsFormatXML.getSingleChildElementValue(fieldDefElm, "Description");
		// The literal text "null" in Description is treated the same as having no description.
		if (description != null && description.equals("null")) {
			description = null;
		}

        SwiftFieldDef swiftFieldDef = new SwiftFieldDef(tag);
		swiftFieldDef.setDescription(description);
		swiftFieldDef.setGeneric(generic);
		NodeList optionsElms = SwiftFieldsFormatXML.getChildElementsByTagName(fieldDefElm, "Option");
		for (int i = 0; i < optionsElms.getLength(); i++) {
			Element elm = (Element) optionsElms.item(i);
			SwiftDataDictionaryField optionDef = readOption(elm, tag);
            swiftFieldDef.addOption(optionDef);
		}
		return swiftFieldDef;
	}

	/**
	 * Builds one option definition from its Name attribute and its Format, Specification and
	 * Description children, then attaches the parsed validations.
	 */
	SwiftDataDictionaryField readOption(Element optionElm, String tag) {
		assertTag(optionElm, "Option");
		String name = optionElm.getAttribute("Name");
		String format = SwiftFieldsFormatXML.getSingleChildElementValue(optionElm, "Format");
		String specification = SwiftFieldsFormatXML.getSingleChildElementValue(optionElm, "Specification");
		String description = SwiftFieldsFormatXML.getSingleChildElementValue(optionElm, "Description");
		SwiftDataDictionaryField swiftFieldOptionDef = new SwiftDataDictionaryField(name, format, specification, description);
		
		List validations = readValidations(optionElm, tag+name);
		swiftFieldOptionDef.setValidations(validations);
		
		return swiftFieldOptionDef;
	}

	/**
	 * Returns one SwiftSubFieldValidations per SubField element, or an empty list when there is no
	 * Validations element. A sub-field entry is added even if none of its validations could be
	 * parsed. Validation elements that have no ValidationPattern child are skipped.
	 */
	List readValidations(Element optionElm, String tag) {
		List allValidations = new ArrayList();
		Element validationsElm = SwiftFieldsFormatXML.getSingleChildElement(optionElm, "Validations");
		if (validationsElm != null) {
            NodeList subFieldElms = SwiftFieldsFormatXML.getChildElementsByTagName(validationsElm, "SubField");

            for (int j = 0; j < subFieldElms.getLength(); j++) {
                Element swiftSubFieldValidationsElm = (Element) subFieldElms.item(j);
                String subFieldName = swiftSubFieldValidationsElm.getAttribute("Name");
                SwiftSubFieldValidations swiftSubFieldValidations = new SwiftSubFieldValidations(subFieldName);

                NodeList validationElms = SwiftFieldsFormatXML.getChildElementsByTagName(swiftSubFieldValidationsElm, "Validation");
                for (int i = 0; i < validationElms.getLength(); i++) {
                    Element valElm = (Element) validationElms.item(i);
                    String errorCode = SwiftFieldsFormatXML.getSingleChildElementValue(valElm, "ErrorCode");
                    Element validationPatternElm = SwiftFieldsFormatXML.getSingleChildElement(valElm, "ValidationPattern");
                    if (validationPatternElm != null) {
                        String type = validationPatternElm.getAttribute("Type");
                        try {
                            // An unknown or empty Type attribute makes valueOf throw before
                            // addValidation runs, so that validation is logged and left out
                            // entirely.
                            SubFieldValidationType fieldValidationType = SubFieldValidationType.valueOf(type);
                            // The readers below cast getValidationPattern() to a concrete pattern
                            // class, so they depend on the pattern created here matching the type.
                            SwiftSubFieldValidation swiftSubFieldValidation = swiftSubFieldValidations.addValidation(fieldValidationType);

                            // read the error code
                            swiftSubFieldValidation.setErrorCode(errorCode);

                            // Types that match none of these branches keep their validation with
                            // only the error code set.
                            if (type.equals(SubFieldValidationType.CODE.getName())) {
                                readCodeValidationPattern(swiftSubFieldValidation, validationPatternElm);
                            } else if (type.equals(SubFieldValidationType.T14.getName())) {
                                readT14ValidationPattern(swiftSubFieldValidation, validationPatternElm);
                            } else if (type.equals(SubFieldValidationType.NATIVE.getName())) {
                                readNativeValidationPattern(swiftSubFieldValidation, validationPatternElm);
                            } else if (type.equals(SubFieldValidationType.PARTY_IDENTIFICATION.getName())) {
                                readPartyIdentificationValidationPattern(swiftSubFieldValidation, validationPatternElm);
                            }
                        } catch (Exception e) {
                            // A failure in one validation is logged and the loop moves on to the
                            // next. If the failure happens after addValidation, the partly read
                            // validation stays in place.
                            log.error(e.getMessage(), e);
                        }
                    }
                }
                allValidations.add(swiftSubFieldValidations);
            }
        }
		return allValidations;
	}

    /**
     * If there is no sign-field child, the validation's null field is moved into the sign field
     * and then cleared on the validation.
     */
    private void readT14ValidationPattern(SwiftSubFieldValidation swiftSubFieldValidation, Element validationPatternElm) {
        T14ValidationPattern t14ValidationPattern = (T14ValidationPattern) swiftSubFieldValidation.getValidationPattern();
        String sign = SwiftFieldsFormatXML.getSingleChildElementValue(validationPatternElm, "sign-field");
        if(sign == null) {
            sign = swiftSubFieldValidation.getNullField();
            swiftSubFieldValidation.setNullField(null);
        }
        t14ValidationPattern.setSignField(sign);
    }

    private void readNativeValidationPattern(SwiftSubFieldValidation swiftSubFieldValidation,
                                             Element swiftSubFieldValidationElm) {
        // Copies the class-name and error-message children into the native pattern.
        NativeValidationPattern t14ValidationPattern = (NativeValidationPattern) swiftSubFieldValidation.getValidationPattern();
        String className = SwiftFieldsFormatXML.getSingleChildElementValue(swiftSubFieldValidationElm, "class-name");
        t14ValidationPattern.setClassName(className);
        String errorMessage = SwiftFieldsFormatXML.getSingleChildElementValue(swiftSubFieldValidationElm, "error-message");
        t14ValidationPattern.setErrorMessage(errorMessage);
    }

    private void readCodeValidationPattern(SwiftSubFieldValidation swiftSubFieldValidation,
                                           Element validationPatternElm) {
        CodeValidationPattern codeValidationPattern = (CodeValidationPattern) swiftSubFieldValidation.getValidationPattern();
        swiftSubFieldValidation.setValidationPattern(codeValidationPattern);
        Element codesElm = SwiftFieldsFormatXML.getSingleChildElement(validationPatternElm, "Codes");
        if (codesElm != null) {
            readCode(codeValidationPattern, codesElm);
        }
    }

    /**
     * Adds each Code with its Name, DetailedName and Description, using empty strings for missing
     * children. fixDetailNameDescription runs once, after all codes have been added.
     */
    private void readCode(CodeValidationPattern codeValidationPattern, Element codesElm) {
        NodeList codeList = SwiftFieldsFormatXML.getChildElementsByTagName(codesElm, "Code");
        if (codeList != null) {
            for (int i = 0; i < codeList.getLength(); i++) {
                Element codeElm = (Element) codeList.item(i);
                String code = codeElm.getAttribute("Name");
                String detailName = SwiftFieldValidationXML.getSingleChildElementValue(codeElm, "DetailedName");
                String description = SwiftFieldValidationXML.getSingleChildElementValue(codeElm, "Description");
                if (detailName == null) {
                    detailName = "";
                }
                if (description == null) {
                    description = "";
                }
                codeValidationPattern.addCode(code, detailName, description);
            }
            codeValidationPattern.fixDetailNameDescription();
        }
    }

    private void readPartyIdentificationValidationPattern(SwiftSubFieldValidation swiftSubFieldValidation,
                                                          Element validationPatternElm) {
        // Guards against a missing pattern element, although readValidations only calls this with
        // a non-null one.
        if (validationPatternElm != null) {
            PartyIdentificationValidationPattern codeValidationPattern = (PartyIdentificationValidationPattern) swiftSubFieldValidation.getValidationPattern();
            swiftSubFieldValidation.setValidationPattern(codeValidationPattern);
            Element codesElm = SwiftFieldValidationXML.getSingleChildElement(validationPatternElm, "Codes");
            if (codesElm != null) {
                readPartyIdentificationCode(codeValidationPattern, codesElm);
            }
        }
    }

    /**
     * Adds each Code with its grouping and mandatory flags plus Format and Description. Missing
     * text children become empty strings.
     */
    private void readPartyIdentificationCode(PartyIdentificationValidationPattern codeValidationPattern,
                                             Element codesElm) {
        NodeList codeList = SwiftFieldValidationXML.getChildElementsByTagName(codesElm, "Code");
        if (codeList != null) {
            for (int i = 0; i < codeList.getLength(); i++) {
                Element codeElm = (Element) codeList.item(i);
                String code = codeElm.getAttribute("Name");

                boolean newGroup = SwiftFieldValidationXML.getSingleChildElementBooleanValue(codeElm, NEWGROUP_TAG, false);
                boolean mandatory = SwiftFieldValidationXML.getSingleChildElementBooleanValue(codeElm, MANDATORY_TAG, false);

                String format = SwiftFieldValidationXML.getSingleChildElementValue(codeElm, "Format");
                String description = SwiftFieldValidationXML.getSingleChildElementValue(codeElm, "Description");
                if (format == null) {
                    format = "";
                }
                if (description == null) {
                    description = "";
                }
                codeValidationPattern.addCode(code, newGroup, mandatory, format, description);
            }
        }
    }

    /**
     * Only logs a warning on mismatch and never throws, so callers always go on parsing.
     */
    private void assertTag(Element elm, String tag) {
		if(!elm.getTagName().equals(tag)) {
			log.warn("Expecting "+tag+" found "+elm.getTagName()+" tag.");
		}
	}
}
