package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.design.NormalizedObjectMappingRules;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

/**
 * Class for serializing NormalizedObjectMappingFormat in XML.
 */
public class NormalizedObjectMappingFormatXML extends DesignElementXML {
    
	/*    The new XML tag for the design element tag. */
	public static final String NORM_MAPPING_FORMAT_TAG = "normalizedobjectmappingformat";
	
	/*    The new XML tag for the description tag. */
	public static final String DESIGN_ELEMENT_DESCRIPTION = "designelementdescription";
	
	/*    The new XML tag for the business transaction where the rule is defined in the source tag. */
    public static final String SRC_BUSINESS_TRANSACTION_TAG = "sourcebusinesstransaction";
    
    /*    The new XML tag for the business transaction where the rule is defined in the destination tag. */
    public static final String DEST_BUSINESS_TRANSACTION_TAG = "destinationbusinesstransaction";
    
	public String getRootTag() {
		return NORM_MAPPING_FORMAT_TAG;
	}

	/**
	 * Both the source and the destination normalized formats must be set, or the message name
	 * lookups below throw NullPointerException.
	 */
	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt)  throws SerialException{
		// Write the string into a StringBuffer toRet
		StringBuffer toRet = new StringBuffer();
		NormalizedObjectMappingFormat nomappingFmt = (NormalizedObjectMappingFormat)elm;
		
		// names of the source and destination messages
		String srcBT = nomappingFmt.getSourceNormalizedFormat().getMessageName();
		String destBT = nomappingFmt.getDestinationNormalizedFormat().getMessageName();				
		
		// add startTag
		toRet.append(startTagWithAttr(NORM_MAPPING_FORMAT_TAG, "rulename", nomappingFmt.getRuleName(), "formattype", getDesignElementName(elm, cxt)));
		
		// write the description of DesignElementDescription
		toRet.append(tagCDATAValueIgnoreEmpty(DESIGN_ELEMENT_DESCRIPTION, nomappingFmt.getDescription()));
		
		// add SourceBusinesstransaction and DestinationBusinesstransaction tags
		toRet.append(tagValue(SRC_BUSINESS_TRANSACTION_TAG, srcBT));
		toRet.append(tagValue(DEST_BUSINESS_TRANSACTION_TAG, destBT));
		
		// write the validation rules of the normalized object
		ValidationRules validationRules = nomappingFmt.getValidationRules();
		NormalizedObjectValidationRulesXML vrxml = new NormalizedObjectValidationRulesXML();
		// Each nested writer is given this writer's state through inheritFrom before it writes.
		vrxml.inheritFrom(this);
		StringBuffer retVal = vrxml.writeNode(validationRules, cxt);
		toRet.append(retVal.toString());
		
		// write the mapping rules of the normalized object
		NormalizedObjectMappingRules noMappingRules = nomappingFmt.getMappingRules();
		NormalizedObjectMappingRulesXML normxml = new NormalizedObjectMappingRulesXML();
		normxml.inheritFrom(this);
		retVal = normxml.writeNode(noMappingRules, cxt);
		toRet.append(retVal.toString());
		
		// write the design element properties
		toRet.append(writeDesignElementProperties(elm, cxt).toString());
		
		// add endTag
		toRet.append(endTag(NORM_MAPPING_FORMAT_TAG));
		return toRet;
		
	}

    public void read(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
        
        // check if the element root tag is valid
        checkRootTag(nd, NORM_MAPPING_FORMAT_TAG, cxt);
        
        // extract the rule name and the business transactions
        NormalizedObjectMappingFormat nomappingFmt = (NormalizedObjectMappingFormat)elm;
        // DOM returns an empty string, not null, when the rulename attribute is absent.
        String ruleName = nd.getAttribute("rulename");
        nomappingFmt.setRuleName(ruleName);
        String srcBT = getNormalizedSingleChildElementValue(nd, SRC_BUSINESS_TRANSACTION_TAG);
        String destBT =  getNormalizedSingleChildElementValue(nd, DEST_BUSINESS_TRANSACTION_TAG);
        
        // Source and destination are looked up in the cartridge by message name only when not
        // already set, so preassigned formats are kept. Lookup needs a
        // CartridgeSerializationContext holding a cartridge.
        if (nomappingFmt.getSourceFormat() == null) {
            CartridgeSerializationContext ccxt = (CartridgeSerializationContext) cxt;
            Cartridge cart = ccxt.getCartridge();
            MessageNormalizedFormat srcFmt = cart.getNormalizedFormat(srcBT);
            nomappingFmt.setSourceFormat(srcFmt);
        }
        if (nomappingFmt.getDestinationFormat() == null) {
            CartridgeSerializationContext ccxt = (CartridgeSerializationContext) cxt;
            Cartridge cart = ccxt.getCartridge();
            MessageNormalizedFormat destFmt = cart.getNormalizedFormat(destBT);
            nomappingFmt.setDestinationFormat(destFmt);
        }
        
        // The description is read without normalization, matching the CDATA it was written as.
        String deDesc = getSingleChildElementValue(nd, DESIGN_ELEMENT_DESCRIPTION);
        nomappingFmt.setDescription(deDesc);
        
        
        // read the normalizedobjectvalidationrules 
        Element vrElm = getSingleChildElement(nd, "normalizedobjectvalidationrules");
        // Both the validation rules block and the mapping rules block are checked for presence
        // before they are read.
        checkExistence(vrElm, "normalizedobjectvalidationrules");
        ValidationRules validationRules = nomappingFmt.getValidationRules();
        NormalizedObjectValidationRulesXML vrxml = new NormalizedObjectValidationRulesXML();
        vrxml.read(validationRules, vrElm, cxt);
        
        
        // read the normalizedobjectmappingrules
        NormalizedObjectMappingRules noMappingRules = nomappingFmt.getMappingRules();
        NormalizedObjectMappingRulesXML mrxml = new NormalizedObjectMappingRulesXML();
        // Either the current root tag or the old one from getRootTagOld is accepted for the
        // mapping rules block.
        Element mrElm = getSingleChildElement(nd, mrxml.getRootTag(), mrxml.getRootTagOld());
        checkExistence(mrElm, mrxml.getRootTag());
        mrxml.read(noMappingRules, mrElm, cxt);
        
        // Read the design element properties
        readDesignElementProperties(elm, nd, cxt);
    }
 
   
}
