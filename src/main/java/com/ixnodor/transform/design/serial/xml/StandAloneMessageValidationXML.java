/*
 * Writes and reads a standalone message validation. Its element carries name and type attributes,
 * a version, a description, element attributes, the source message name, one nested element per
 * validation rule set, and the design element properties. Each rule set is handled by the
 * serializer the context's serial manager returns for it. On read, the source message is looked up
 * in the cartridge from the context, then through the reference resolver, and an unresolved name
 * raises SerialException. Existing rules are removed before the nested elements are read, so the
 * rules from the XML replace the current ones.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ReferenceResolver;
import com.ixnodor.transform.design.StandAloneElementHelper;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StandAloneMessageValidationXML extends DesignElementXML {
    public static final String MESSAGE_MAPPING_FORMAT_OLD_TAG = "messagemappingformat";
    public static final String MESSAGE_VALIDATION = "message-validation";
    public static final String DESIGN_ELEMENT_DESCRIPTION = "description";
    public static final String MESSAGE_TAG = "message";

    @Override
    public String getRootTag() {
        return MESSAGE_VALIDATION;
    }

    @Override
    public StringBuffer writeNode(IDesignElement elm,
            SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        StandAloneMessageValidation messageValidation = (StandAloneMessageValidation) elm;
        MessageStructure srcElement = messageValidation.getSourceElement();
        String srcBTName = srcElement.getMessageName();

        // The type attribute comes from getDesignElementName, not from a fixed string.
        String designElementName = getDesignElementName(elm, cxt);
        toRet.append(startTagWithAttr(MESSAGE_VALIDATION, "name", messageValidation.
                getName(), "type", designElementName));
        toRet.append(tagValue("version", messageValidation.getVersion().toString()));

        // export the description
        toRet.append(tagCDATAValueIgnoreEmpty(DESIGN_ELEMENT_DESCRIPTION, messageValidation.getDescription()));

        // export the attributes/properties of the node (not fields)
        DesignElementAttributesXML.writeElementAttributes(this, elm, toRet);

        // export the Source Element (Message) which will be used to resolve the open node
        toRet.append(tagValue(MESSAGE_TAG, srcBTName));

        // export the IValidationRulesList
        List validationRuleList = messageValidation.getValidationRuleList();
        // Each rule set is written by its own serializer, which inherits from this one before
        // writing. The output is appended in list order.
        for (int i = 0; i < validationRuleList.size(); i++) {
            IDesignElement valRules = (IDesignElement) validationRuleList.get(i);
            DesignElementXML valXML = (DesignElementXML) cxt.getSerialManager().getDesignElementSerializer(valRules, "xml");
            valXML.inheritFrom(this);
            StringBuffer retVal = valXML.writeNode(valRules, cxt);
            toRet.append(retVal.toString());
        }

        // Properties are written after the rule sets, and read also handles them last.
        toRet.append(writeDesignElementProperties(elm, cxt).toString());
        toRet.append(endTag(MESSAGE_VALIDATION));
        return toRet;
    }

    @Override
    public void read(IDesignElement elm, Element nd,
            SerializationContext cxt) throws SerialException {
        //make sure that the element passed in matches
        checkRootTag(nd, MESSAGE_VALIDATION, cxt);
        StandAloneMessageValidation messageValidation = (StandAloneMessageValidation) elm;
        // A missing name attribute yields an empty string, which is also used as the validation
        // name in the resolver call and in the error message.
        String ruleName = nd.getAttribute("name");
        messageValidation.setName(ruleName);

        String version = getNormalizedSingleChildElementValue(nd, "version");
        // The version is set only when present, so a document without one leaves the existing
        // version in place.
        if (StringUtils.isNotEmpty(version)) {
            messageValidation.setVersion(Version.createVersion(version));
        }

        DesignElementAttributesXML.readElementAttributes(this, elm, nd);

        // import the Source Structure Element (Message) name which will be used to resolve the open node
        String srcName = getNormalizedSingleChildElementValue(nd, MESSAGE_TAG);

        // get the cartridge so that the getMessage call can be done to resolve the SourceStructure
        CartridgeSerializationContext ccxt = (CartridgeSerializationContext) cxt;
        Cartridge cart = ccxt.getCartridge();

        // Without a message tag the source element is left unchanged.
        if (srcName != null) {
            // if found, set the source element to the structure of the message
            // that has the name found in the XML document
            IMessage srcMessage = null;
            // An excluded validation looks its message up with INCLUDE_EXCLUDED_FILTER, so it can
            // bind to a message that is itself excluded.
            if (StandAloneElementHelper.isExcluded(messageValidation)) {
                srcMessage = cart.getMessage(srcName, ProjectScope.INCLUDE_EXCLUDED_FILTER);
            } else {
                srcMessage = cart.getMessage(srcName);
            }
            if (srcMessage == null) {
                // The resolver receives the context, the unknown message name and the validation
                // name, and may return a replacement name to try. A null return, or a second
                // failed lookup, leads to the exception below.
                ReferenceResolver referenceResolver = ccxt.getReferenceResolver();
                String newName = referenceResolver.resolveMessage(ccxt, srcName, ruleName);
                if (newName != null) {
                    srcMessage = cart.getMessage(newName);
                }
                if(srcMessage == null) {
                    throw new SerialException("Message '"+srcName+"' for the validation '"+ruleName+"' is not available in this cartridge. Mapping nodes are dependent on message definitions.");
                }
            }
            messageValidation.setSourceElement(srcMessage.getMessageStructure());
        }


        // read the description
        String deDesc = getSingleChildElementValue(nd, DESIGN_ELEMENT_DESCRIPTION);
        // A null description from a missing tag is passed on as is.
        messageValidation.setDescription(deDesc);

        // import the validation rules
        IDesignElement tempValidationRules = messageValidation.createValidationRules();
        DesignElementXML tmpMappingXML = (DesignElementXML) cxt.getSerialManager().getDesignElementSerializer(tempValidationRules, "xml");
        String mappingTag = tmpMappingXML.getRootTag();
        NodeList valNodes = getChildElementsByTagName(nd, mappingTag);
        // Existing rules are removed before any are read, so an element with no rule-set children
        // leaves the validation with none.
        messageValidation.removeAllValidations();
        // read each validation rules element
        for (int i = 0; i < valNodes.getLength(); i++) {
            Element mappingElement = (Element) valNodes.item(i);
            IDesignElement validationRules = messageValidation.createValidationRules();
            // A serializer is looked up for every element using the temporary instance. Each one
            // is then linked to this serializer and reads into a fresh rule set, which is added in
            // document order.
            DesignElementXML mappingXML = (DesignElementXML) cxt.getSerialManager().getDesignElementSerializer(tempValidationRules, "xml");
            mappingXML.inheritFrom(this);
            mappingXML.read(validationRules, mappingElement, cxt);
            messageValidation.addValidationRule(validationRules);
        }
        readDesignElementProperties(elm, nd, cxt);
    }
}
