/*
 * Converts a message mapping to XML and back. writeNode emits a root tag with the rule name and
 * type, then the description, the element attributes, the source and destination sides, the
 * mapping rules from the serializer the serial manager supplies, and the design-element
 * properties. Each side is written either as a message name or as an inline nested data format.
 * read accepts the old or the current root tag. It resolves named sides against the cartridge's
 * messages, asking the reference resolver when a name is not found, and otherwise builds nested
 * formats. Finally it reads the mapping rules, which may sit under either of their serializer's
 * root tags.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ReferenceResolver;
import com.ixnodor.transform.design.StandAloneElementHelper;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

public class MessageMappingXML extends com.ixnodor.transform.design.serial.xml.DesignElementXML {

    //(old format) backward compatibility: the tag MESSAGE_MAPPING_FORMAT_OLD_TAG is still accepted;
    //the new format uses the tag MESSAGE_MAPPING_FORMAT_TAG.    
    public static final String MESSAGE_MAPPING_FORMAT_OLD_TAG = "messagemappingformat"; //$NON-NLS-1$
    public static final String MESSAGE_MAPPING_FORMAT_TAG = "messagemapping"; //$NON-NLS-1$    
    
    public static final String DESIGN_ELEMENT_DESCRIPTION = "description"; //$NON-NLS-1$
    
    /**
     * Each side appears either as a plain message name under source or destination, or as an
     * inline nested format under source-format or destination-format.
     */
    public  static final String SRC_TAG = "source"; //$NON-NLS-1$
    public static final String DEST_TAG = "destination"; //$NON-NLS-1$
    public static final String SRC_FORMAT_TAG = "source-format"; //$NON-NLS-1$
    public static final String DEST_FORMAT_TAG = "destination-format"; //$NON-NLS-1$
    

    public String getRootTag() {
        return MESSAGE_MAPPING_FORMAT_TAG;
    }
    

    public StringBuffer writeNode(IDesignElement elm,
            SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        MessageMapping mmf = (MessageMapping)elm;        
        MessageStructure srcElement = mmf.getSourceElement();
        String srcBTName = srcElement.getMessageName();
        MessageStructure destElement = mmf.getDestinationElement();
        String destBTName = destElement.getMessageName();
        String designElementName = getDesignElementName(elm, cxt);
        // The type attribute holds the design-element name taken from the context, and the rule
        // name identifies the mapping.
        toRet.append(startTagWithAttr(MESSAGE_MAPPING_FORMAT_TAG, "rulename", //$NON-NLS-1$
                mmf.getRuleName(), "type", designElementName)); //$NON-NLS-1$
        toRet.append(tagCDATAValueIgnoreEmpty(DESIGN_ELEMENT_DESCRIPTION, mmf.getDescription()));     
        DesignElementAttributesXML.writeElementAttributes(this, elm, toRet);
        // A nested-format side is written inline under its own tag. Any other structure is written
        // only as its message name, which read looks up again in the cartridge.
        if (srcElement instanceof NestedDataFormat) {
            writeNestedDataFormat(srcElement, SRC_FORMAT_TAG, toRet, cxt, this);
        } else {
            toRet.append(tagValue(SRC_TAG, srcBTName));
        }
        if (destElement instanceof NestedDataFormat) {
            writeNestedDataFormat(destElement, DEST_FORMAT_TAG, toRet, cxt, this);
        } else {
            toRet.append(tagValue(DEST_TAG, destBTName));
        }       
        BaseMappingRules mappingRules = mmf.getMappingRules();
        // The rules serializer is chosen by the serial manager for the "xml" kind, so its class
        // depends on the rules object.
        DesignElementXML mappingXML = (DesignElementXML)
            cxt.getSerialManager().getDesignElementSerializer(mappingRules, "xml"); //$NON-NLS-1$
        mappingXML.inheritFrom(this);
        StringBuffer retVal = mappingXML.writeNode(mappingRules, cxt);
        toRet.append(retVal.toString());
        
        toRet.append(writeDesignElementProperties(elm, cxt).toString());
        toRet.append(endTag(MESSAGE_MAPPING_FORMAT_TAG));
        return (toRet);
    }
    

    /**
     * Serves both sides despite its parameter name. The tag alone decides the element name, and
     * the structure must be a NestedDataFormat or the cast fails.
     */
    public static void writeNestedDataFormat(MessageStructure srcElement,
                String tag, StringBuffer toRet, SerializationContext cxt,
                DesignElementXML xmlSerial) {
        NestedDataFormat nestedDataFormat = (NestedDataFormat)srcElement;
        NestedDataFormatXML nestedDataFormatXML = new NestedDataFormatXML();
        nestedDataFormatXML.inheritFrom(xmlSerial);
        StringBuffer buffer = nestedDataFormatXML.writeNode(nestedDataFormat, tag, cxt);
        toRet.append(buffer);
    }


    public void read(IDesignElement elm,
            Element nd, SerializationContext cxt)
    throws SerialException {

        // The old tag is accepted as it is; any other root must match the current tag or
        // checkRootTag rejects it.
        if (!nd.getTagName().equals(MESSAGE_MAPPING_FORMAT_OLD_TAG)) {
            // The root tag was not messagemappingformat. So check if this is
            // messagemapping file. Not checking for group tag.
            checkRootTag(nd, MESSAGE_MAPPING_FORMAT_TAG, cxt);
        }
        
        MessageMapping messageMapping = (MessageMapping)elm;
        
        String ruleName = nd.getAttribute("rulename"); //$NON-NLS-1$
        messageMapping.setRuleName(ruleName);

        DesignElementAttributesXML.readElementAttributes(this, elm, nd);
       
        // A null name means the plain-name element is absent, and the side is then read as a
        // nested format. When neither form is present, that side of the mapping is left as it was.
        String srcName = getNormalizedSingleChildElementValue(nd, SRC_TAG);
        String destName = getNormalizedSingleChildElementValue(nd, DEST_TAG);
        
        CartridgeSerializationContext ccxt = (CartridgeSerializationContext)cxt;
        if (srcName == null) {
            NestedDataFormat nestedDataFormat = readNestedDataFormat(nd, 
                    SRC_FORMAT_TAG, messageMapping, cxt);
            if (nestedDataFormat != null) {
                messageMapping.setSourceElement(nestedDataFormat);
            }
        }
        
        if (destName == null) {
            NestedDataFormat nestedDataFormat = readNestedDataFormat(nd, 
                    DEST_FORMAT_TAG, messageMapping, cxt);
            if (nestedDataFormat != null) {
                messageMapping.setDestinationElement(nestedDataFormat);
            }
        }
        
        Cartridge cart = ccxt.getCartridge();
        if (srcName != null) {
            IMessage srcMessage = null;
            // A mapping that is excluded looks up its message with a filter that also covers
            // excluded elements.
            if (StandAloneElementHelper.isExcluded((IDesignElement)messageMapping)) {
                srcMessage = cart.getMessage(srcName, ProjectScope.INCLUDE_EXCLUDED_FILTER);
            } else {
                srcMessage = cart.getMessage(srcName);
            }
            if (srcMessage == null) {
                
                // When the name is not found, the reference resolver may supply a replacement
                // name. If that also fails, the whole read aborts.
                ReferenceResolver referenceResolver = ccxt.getReferenceResolver();
                String newName = referenceResolver.resolveMessage(ccxt, srcName, ruleName);
                if (newName != null) {
                    srcMessage = cart.getMessage(newName);
                }
                if (srcMessage == null) {
                    throw new SerialException("Source message '" + srcName + //$NON-NLS-1$
                            "' for the message mapping '" + ruleName +  //$NON-NLS-1$
                            "' is not available in this cartridge." //$NON-NLS-1$
                            + " Mapping nodes are dependent on message definitions."); //$NON-NLS-1$
                }
            }
            messageMapping.setSourceElement(srcMessage.getMessageStructure());
        }
        if (destName != null) {
            IMessage destMessage = null;
            if (StandAloneElementHelper.isExcluded((IDesignElement)messageMapping)) {
                destMessage = cart.getMessage(destName, ProjectScope.INCLUDE_EXCLUDED_FILTER);
            } else {
                destMessage = cart.getMessage(destName);
            }
            if (destMessage == null) {
                ReferenceResolver referenceResolver = ccxt.getReferenceResolver();
                String newName = referenceResolver.resolveMessage(ccxt, destName, ruleName);
                if (newName != null) {
                    destMessage = cart.getMessage(newName);
                }
                if (destMessage == null) {
                    throw new SerialException("Destination message '" + destName + //$NON-NLS-1$
                            "' for the message mapping '" + ruleName +  //$NON-NLS-1$
                            "' is not available in this cartridge." //$NON-NLS-1$ 
                            + " Mapping nodes are dependent on message definitions."); //$NON-NLS-1$
                }
            }
            messageMapping.setDestinationElement(destMessage.getMessageStructure());            
        }
        
        // The description is read after the sides and is set to null when absent.
        String deDesc = getSingleChildElementValue(nd, DESIGN_ELEMENT_DESCRIPTION);
        messageMapping.setDescription(deDesc);

        BaseMappingRules mappingRules = messageMapping.getMappingRules();
        BaseMappingRulesXML mappingXML = (BaseMappingRulesXML)
            cxt.getSerialManager().getDesignElementSerializer(mappingRules, "xml"); //$NON-NLS-1$
        mappingXML.inheritFrom(this);
        String mappingTag = mappingXML.getRootTag();
        String mappingTag2 = mappingXML.getRootTagOld();
        // The rules element is found under the serializer's current root tag or its old one.
        Element mappingElement = DesignElementXML
                .getSingleChildElement(nd, mappingTag, mappingTag2);
        mappingXML.read(mappingRules, mappingElement, cxt);
        readDesignElementProperties(elm, nd, cxt);
    }


    /**
     * Returns null when the tag is absent. A tag matching source-format (compared ignoring case)
     * yields a multi-source format; any other tag yields a multi-destination format. The parent is
     * set before the nested read.
     */
    public static NestedDataFormat readNestedDataFormat(Element nd, String tag,
            IDesignElement parent, SerializationContext cxt) throws SerialException {
        Element srcFormaElementElm = DesignElementXML.getSingleChildElement(nd,
                tag);
        if (srcFormaElementElm != null) {
            NestedDataFormatXML nestedDataFormatXML = new NestedDataFormatXML();
            NestedDataFormat nestedDataFormat = tag.equalsIgnoreCase(
                    MessageMappingXML.SRC_FORMAT_TAG)? MessageMapping.createMultiSourceFormat(): 
                        MessageMapping.createMultiDestinationFormat();
            nestedDataFormat.setParent(parent);        
            nestedDataFormatXML.read(nestedDataFormat, srcFormaElementElm, tag, cxt);
            return nestedDataFormat;
        }
        return null;
    }

}
