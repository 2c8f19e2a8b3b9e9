/*
 * Abstract XML serializer for external messages, with each subclass supplying the serializer for
 * the message's fields format. Writing opens the root tag with format details and standard
 * metadata, then appends the fields format, validation rules, an overridable hook for extra nodes,
 * aspects and design element properties, and closes the root. Reading runs in two passes on the
 * same node. The first pass checks the root, clears the paste flag, reads the details, checks that
 * the message's standard has a factory in the cartridge designer, reads the fields format, clears
 * aspects and initializes the message. The second pass reads validation rules, extra nodes,
 * aspects and properties.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

import org.w3c.dom.Element;

public abstract class ExternalMessageXML extends DesignElementXML {
   
	public static final String STANDARD_NAME_TAG = "standard-name";
    public static final String STANDARD_TAG = "standard";
    public static final String STANDARD_VERSION_TAG = "standard-version";
    public static final String STANDARD_VERSION_RELEASE_QUALIFIER_TAG = "standard-release-qualifier";
	public static final String STANDARD_DETAILED_NAME_TAG = "standard-detailed-name";

	public static final String STANDARD_CATEGORY_TAG = "standard-category";
	public static final String STANDARD_GROUP_TAG = "standard-group";

    public static final String RULE_NAME_TAG = "rulename";
	public static final String DESCRIPTION_TAG_ALIAS1 = "designelementdescription";
    public static final String DESCRIPTION_TAG_ALIAS2 = "Description";
	
	public static final String FORMAT_TYPE_ATTR = "formattype";
    private static final String EXTERNAL_MESSAGE_TAG = "externalmessage";
    
	/**
	 * The returned serializer's root tag decides which child element readFieldsFormat looks for,
	 * and the same serializer writes that child.
	 */
	protected abstract DesignElementXML getFieldFormatXML ();
	
	/**
	 * The root start tag comes from writeFormatDetails and the end tag is added last, so every
	 * other section lands inside the externalmessage element.
	 */
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
		ExternalMessage externalMessage = (ExternalMessage)elm;
		StringBuffer toRet = new StringBuffer();
		toRet.append( writeFormatDetails(elm, cxt ));
		StringBuffer sb = writeFieldsFormat(elm, cxt);
		toRet.append(sb);
		toRet.append(MessageFormatXML.writeAllValidationRules(this, externalMessage, cxt));
        toRet.append(writeOtherNodes(elm, cxt));
		// Unlike the other sections, aspects are appended straight into toRet rather than
		// returned.
		MessageFormatXML.writeAllAspects(this, externalMessage, toRet, cxt);
		toRet.append(writeDesignElementProperties(elm, cxt).toString());
		toRet.append(endTag(getRootTag()));
		return toRet;
	}

    /**
     * Hook for subclasses; by default no extra nodes are written.
     */
    protected StringBuffer writeOtherNodes(IDesignElement elm, SerializationContext cxt) throws SerialException {
        return new StringBuffer();
    }

	/**
	 * The first pass runs in full, including onInitialize, before the second pass reads rules and
	 * aspects from the same node.
	 */
	public void read(IDesignElement designElement, Element nd, SerializationContext cxt) throws SerialException {
		readPass1(designElement, nd, cxt);
		readPass2(designElement, nd, cxt);
	}

	public String getRootTag() {
		return EXTERNAL_MESSAGE_TAG;
	}
	
	public void readPass1(IDesignElement elm, Element nd, SerializationContext cxt)	throws SerialException {
		checkRootTag(nd, cxt);
		DesignElementXMLUtils.setPaste(cxt, false);
		readFormatDetails(elm, nd, cxt);
		ExternalMessage message = (ExternalMessage)elm;
        // Must follow readFormatDetails, because the standard it checks is only set there.
        verifyLicense(message,cxt); 
		readFieldsFormat(elm, nd, cxt);
		// Existing aspects are dropped here, so the aspects left after reading are the ones the
		// second pass reads from the node.
		message.removeAllAspects();
		message.onInitialize(cxt);
	}
	
	/**
	 * The check runs only for a cartridge serialization context; any other context reads the
	 * message with no standard check.
	 */
	private void verifyLicense(ExternalMessage message,SerializationContext cxt) throws SerialException{
		if (cxt instanceof CartridgeSerializationContext) {
			CartridgeSerializationContext cartridgeSerializationContext = (CartridgeSerializationContext) cxt;
			CartridgeDesigner designer = cartridgeSerializationContext.getCartridgeDesigner ();
			//Get the standard information for this message
			String standard = message.getStandard();
			//Check if the standard is supported
			standard = fixStandard(standard);
			// The lookup uses the adjusted standard name, but the error message shows the name as
			// stored in the message.
			CartridgeDesigner.ExternalMessageFactory messageFactory = designer.getExternalMessage(standard);
			if(messageFactory == null) {
				throw new SerialException("'"+message.getStandard()+"' not supported or not licensed");
			}
		}
	}
	
	/**
	 * Maps the short name "ASCII Fixed" to "ASCII Fixed Width" before the factory lookup; any
	 * other value, null included, is returned unchanged.
	 */
	protected String fixStandard(String standard){
		if("ASCII Fixed".equals(standard)) {
			standard = "ASCII Fixed Width";
		}
		return standard;
	}

	public void readPass2(IDesignElement elm, Element nd, SerializationContext cxt)	throws SerialException {
		// The root is checked again so this pass also validates the node when it is called on its
		// own.
		checkRootTag(nd, cxt);
		ExternalMessage message = (ExternalMessage)elm;
		MessageFormatXML.readAllValidationRules(message, nd, cxt);
        readOtherNodes(elm, nd, cxt);
		MessageFormatXML.readAllAspects(message, nd, cxt);
		readDesignElementProperties(elm, nd, cxt);
	}

    protected void readOtherNodes(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
    }

	/**
	 * The design element name fills the xsi:type, type and formattype attributes alike, and
	 * version comes from CartridgeXMLUtils.
	 */
	public StringBuffer writeFormatDetails ( IDesignElement elm, SerializationContext cxt ) {
		ExternalMessage externalMessage = (ExternalMessage)elm;

		StringBuffer toRet = new StringBuffer();
		String designElementName = getDesignElementName(elm, cxt);
		//<rootTag xsi:type=? type=? version=? rulename=? formattype=?>
		toRet.append( startTagWithAttr(getRootTag(), 
			new String[] {
				 "xsi:type", designElementName
				,"type", designElementName
				,"version", CartridgeXMLUtils.getVersionString(cxt,elm)
				,RULE_NAME_TAG, externalMessage.getRuleName()
				,FORMAT_TYPE_ATTR, designElementName
			}));
		
		// The description is written as CDATA, and only when it holds non-whitespace text.
		if (externalMessage.getDescription() != null && !externalMessage.getDescription().trim().equals("")){
			toRet.append( tagCDATAValueIgnoreEmpty("description", externalMessage.getDescription()) );
		}
		// Each standard field is written through tagValueIgnoreEmpty, while the version element
		// below is always written.
		toRet.append(tagValueIgnoreEmpty(STANDARD_TAG, externalMessage.getStandard()));
		toRet.append(tagValueIgnoreEmpty(STANDARD_NAME_TAG, externalMessage.getStandardName()));
		toRet.append(tagValueIgnoreEmpty(STANDARD_VERSION_TAG, externalMessage.getStandardVersion()));
		toRet.append(tagValueIgnoreEmpty(STANDARD_VERSION_RELEASE_QUALIFIER_TAG, externalMessage.getStandardReleaseQualifier()));
		toRet.append(tagValueIgnoreEmpty(STANDARD_CATEGORY_TAG, externalMessage.getStandardCategory()));
		toRet.append(tagValueIgnoreEmpty(STANDARD_GROUP_TAG, externalMessage.getStandardGroup()));
		toRet.append(tagValueIgnoreEmpty(STANDARD_DETAILED_NAME_TAG, externalMessage.getStandardDetailedName()));
		toRet.append( tagValue("version", externalMessage.getVersion().toString()));
		IPManagerXML.writeIP(this, externalMessage.getIPManager(), toRet, cxt);
		DesignElementAttributesXML.writeElementAttributes(this, elm, toRet);
		return toRet;
	}
	
	public void readFormatDetails( IDesignElement  elm, Element nd, SerializationContext cxt ) throws SerialException {
		ExternalMessage externalMessage = (ExternalMessage)elm;
		externalMessage.setVersionInfo ( CartridgeXMLUtils.readVersionInfo(cxt, nd) );
		// A missing attribute gives an empty string, so an element such as <externalmessage
		// name="X"> falls back to the name attribute and gets rule name X.
		String ruleName = nd.getAttribute(RULE_NAME_TAG);
		if ( StringUtils.isEmpty(ruleName) ) {
			ruleName = nd.getAttribute("name");
		}
		if(StringUtils.isEmpty(ruleName)){
			throw new SerialException("Error in xml: '"+RULE_NAME_TAG+"' attribute is not found or empty");
		}
		externalMessage.setRuleName(ruleName);
		DesignElementAttributesXML.readElementAttributes(this, elm, nd);
		// The description is looked up in this order: description read as is, then
		// designelementdescription, then Description, the last two read normalized.
		String desc = getSingleChildElementValue(nd, "description");
		if ( desc == null ) {
			desc = getNormalizedSingleChildElementValue(nd, DESCRIPTION_TAG_ALIAS1);
			if ( desc == null ) {
				desc = getNormalizedSingleChildElementValue(nd, DESCRIPTION_TAG_ALIAS2);
			}
		}
		externalMessage.setDescription(desc);
		String version = getNormalizedSingleChildElementValue(nd, "version");
		externalMessage.setVersion(Version.createVersion(version));
		externalMessage.setStandard(getNormalizedSingleChildElementValue(nd, STANDARD_TAG));
		externalMessage.setStandardName(getNormalizedSingleChildElementValue(nd, STANDARD_NAME_TAG));
		externalMessage.setStandardVersion(getNormalizedSingleChildElementValue(nd, STANDARD_VERSION_TAG));
		externalMessage.setStandardReleaseQualifier(getNormalizedSingleChildElementValue(nd, STANDARD_VERSION_RELEASE_QUALIFIER_TAG));
		externalMessage.setStandardCategory(getNormalizedSingleChildElementValue(nd, STANDARD_CATEGORY_TAG));
		// Group and detailed name are read without normalization, unlike the other standard
		// fields.
		String group = getSingleChildElementValue(nd, STANDARD_GROUP_TAG);
		externalMessage.setStandardGroup(group);
		String detailedName = getSingleChildElementValue(nd, STANDARD_DETAILED_NAME_TAG );
		if (detailedName == null) {
			// DescriptiveName is accepted as an alternative element name for the detailed name.
			detailedName = getSingleChildElementValue(nd, "DescriptiveName");
		}
		externalMessage.setStandardDetailedName(detailedName);

		IPManagerXML.readIP(externalMessage.getIPManager(), nd, cxt);
	}

	protected StringBuffer writeFieldsFormat(IDesignElement elm, SerializationContext cxt) throws SerialException{
		ExternalMessage inputFormat = (ExternalMessage)elm;
        FieldsFormat inputFieldsFormat = inputFormat.getFieldsFormat();
		DesignElementXML ffxml = getFieldFormatXML();
        // The fields serializer is linked to this writer before writing, while the read path uses
        // it without this step.
        ffxml.inheritFrom(this);
		return ffxml.writeNode(inputFieldsFormat, cxt);
	}

	protected void readFieldsFormat(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException{
		ExternalMessage inputFormat = (ExternalMessage)elm;
		DesignElementXML ffxml = getFieldFormatXML();
        FieldsFormat inputFieldsFormat = inputFormat.getFieldsFormat();
        // The fields child is found by the fields serializer's own root tag, and a missing child
        // is reported through checkExistence before reading.
        Element fldsElm = getSingleChildElement(nd, ffxml.getRootTag() );
		checkExistence(fldsElm, ffxml.getRootTag() );
		ffxml.read(inputFieldsFormat, fldsElm, cxt);
    }
}
