/*
 * Saves an InternalMessage as an internalmessage XML element and loads it back. writeNode writes
 * the scalar fields, element attributes, the normalized format, aspects, triggers, each
 * input/output format and design element properties, handing each nested element to its own
 * serializer. read runs readPass1 then readPass2 for an internalmessage or businesstransaction
 * root, and treats any other tag as one format child. Each pass removes the child elements it
 * consumes from the DOM, so later steps do not see them again. A format that cannot be opened
 * becomes a DummyFormat, and an aspect of an unknown type becomes an UnresolvedElement; both keep
 * the raw XML fragment and report an error to the context.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerException;
import com.ixnodor.transform.design.DummyFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.InternalMessageChild;
import com.ixnodor.transform.design.NormalizedFormat;
import com.ixnodor.transform.design.NormalizedObjectMappingFormat;
import com.ixnodor.transform.design.Triggers;
import com.ixnodor.transform.design.UnresolvedElement;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InternalMessageXML extends DesignElementXML {

    /**
     * Accepted on read as an alternative root tag; writeNode always writes INTERNAL_MESSSAGE_TAG.
     */
    public static final String BUSINESS_TRANSACTION_OLD_TAG = "businesstransaction";
    public static final String INTERNAL_MESSSAGE_TAG = "internalmessage";
    /**
     * Read only when no "description" child is present.
     */
    public static final String DESCRIPTION_TAG_OLD = "btdesignelementdescription";

    private static final String INTACT_OUTPUT_FORMAT_TAG = "intactoutputformat";
    public static final String INTACT_INPUT_FORMAT_TAG = "intactinputformat";

    public static final String ASCII_DELIMITED_OUTPUT_FORMAT_TAG = "asciidelimitedoutputformat";
    public static final String ASCII_DELIMITED_INPUT_FORMAT_TAG = "asciidelimitedinputformat";

    public static final String XML_OUTPUT_FORMAT_TAG = "xmloutputformat";
    public static final String XML_INPUT_FORMAT_TAG = "xmlinputformat";

    public static final String FIX_OUTPUT_FORMAT_TAG = "fixoutputformat";
    public static final String FIX_INPUT_FORMAT_TAG = "fixinputformat";

    /**
     * DOM tag names are case-sensitive, so these mixed-case tags match only when spelled exactly
     * like this.
     */
    public static final String SWIFT_OUTPUT_FORMAT_TAG = "SwiftOutputFormat";
    public static final String SWIFT_INPUT_FORMAT_TAG = "SwiftInputFormat";

    public static final String NORMALIZED_MAPPING_FORMAT_TAG = "normalizedobjectmappingformat";


    /**
     * Listed in knownTags, and mapped through tagTypeMap to a type name for elements that have no
     * "type" attribute.
     */
    public static final String PERSISTENCE_MANAGER_TAG = "PersistenceManager";


    public static final String PERSISTENCE_MANAGER_TYPE = "PersistenceManager";
    public static final String MISC_ELEMENTS_TAG = "miscelements";

    /**
     * Maps a format tag name to the format name passed to the cartridge designer's format factory,
     * for example "xmlinputformat" to "XMLInputFormat".
     */
    public static Map tagFormatMap = new HashMap();

    /**
     * Fallback tag-to-type lookup used by loadAllChildElements when an element has no "type"
     * attribute.
     */
    public static Map tagTypeMap = new HashMap();
    
    static
    {
        tagFormatMap.put(INTACT_OUTPUT_FORMAT_TAG, "IntactOutputFormat");
        tagFormatMap.put(INTACT_INPUT_FORMAT_TAG, "IntactInputFormat");
        tagFormatMap.put(ASCII_DELIMITED_OUTPUT_FORMAT_TAG, "ASCIIDelimitedOutputFormat");
        tagFormatMap.put(ASCII_DELIMITED_INPUT_FORMAT_TAG, "ASCIIDelimitedInputFormat");
        tagFormatMap.put(XML_OUTPUT_FORMAT_TAG, "XMLOutputFormat");
        tagFormatMap.put(XML_INPUT_FORMAT_TAG, "XMLInputFormat");
        tagFormatMap.put(SWIFT_OUTPUT_FORMAT_TAG, "SwiftOutputFormat");
        tagFormatMap.put(SWIFT_INPUT_FORMAT_TAG, "SwiftInputFormat");
        tagFormatMap.put(FIX_OUTPUT_FORMAT_TAG, "FIXOutputFormat");
        tagFormatMap.put(FIX_INPUT_FORMAT_TAG, "FIXInputFormat");
        tagFormatMap.put(NORMALIZED_MAPPING_FORMAT_TAG, "NormalizedObjectMappingFormat");
        
        tagTypeMap.put(PERSISTENCE_MANAGER_TAG, PERSISTENCE_MANAGER_TYPE);
    }

    /**
     * Returns the mapped name for a known format tag, otherwise the "formattype" attribute, or
     * null when that attribute is empty. Null means "not a format": <xmlinputformat> gives
     * "XMLInputFormat", <foo formattype="Bar"> gives "Bar", and a plain <foo> gives null.
     */
    String getInputOutputFormatName(Element formatNode)
    {
        String tagName = formatNode.getNodeName();
        String formatName = (String)tagFormatMap.get(tagName);
        if (formatName == null)
        {
            formatName = formatNode.getAttribute("formattype");
            if (isEmpty(formatName))
            {
                formatName = null;
            }
        }
        return formatName;

    }

    @Override
    public String getRootTag() {
        return INTERNAL_MESSSAGE_TAG;
    }


    @Override
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        InternalMessage bt = (InternalMessage)elm;
        // The type attribute comes from the designer's info name for this element; readPass1 does
        // not read it back.
        Designer.DesignElementInfo info = cxt.getDesigner().getDesignElementInfo(bt);
        String type = info.getName();
        toRet.append(this.startTagWithAttr(INTERNAL_MESSSAGE_TAG, "name", bt.getInternalMessageName(), "type", type));
        toRet.append(tagCDATAValueIgnoreEmpty("description", bt.getDescription()));
        toRet.append(tagValueIgnoreEmpty("standard-name", bt.getStandardName()));
        toRet.append(tagValueIgnoreEmpty("standard-version", bt.getStandardVersion()));
        toRet.append(tagValueIgnoreEmpty("standard-category", bt.getStandardCategory()));
        toRet.append(tagValueIgnoreEmpty("standard-detailed-name", bt.getStandardDetailedName()));
        // Written unconditionally, so getVersion() must not return null here.
        toRet.append(tagValue("version", bt.getVersion().toString()));

        DesignElementAttributesXML.writeElementAttributes(this, elm, toRet);

        NormalizedFormat nf = bt.getNormalizedFormat();
        DesignElementXML nfxml = (DesignElementXML)cxt.getSerialManager().
                getDesignElementSerializer(nf, "xml");
        nfxml.inheritFrom(this);
        StringBuffer retVal = nfxml.writeNode(nf, cxt);
        toRet.append(retVal.toString());

        // Copies the aspects into a new list before handing them to the collection writer.
        List aspects = new ArrayList(bt.getAspects());
        if (aspects.size() > 0) {
            DesignElementXMLUtils.writeElementCollection(this, aspects, toRet, cxt);
        }

        Triggers tr = bt.getTriggers();
        if (tr != null)
        {
            TriggersXML trxml = new TriggersXML();
            trxml.inheritFrom(this);
            retVal = trxml.writeNode(tr, cxt);
            toRet.append(retVal.toString());
        }

        writeIOFormats(bt, cxt, toRet);
        toRet.append(writeDesignElementProperties(elm, cxt).toString());
        
        toRet.append(this.endTag(INTERNAL_MESSSAGE_TAG));
        return toRet;
    }

    /**
     * Writes each format through the serializer registered for it. When no serializer is
     * registered, the format is reported to the context and the log, left out of the output, and
     * the loop goes on with the next one.
     */
    void writeIOFormats(InternalMessage bt, SerializationContext cxt, StringBuffer toRet) throws SerialException {
        List ioformats = bt.getInputOutputFormats();
        for (int i = 0; i < ioformats.size(); i++)
        {
            IDesignElement designElement = (IDesignElement) ioformats.get(i);
            DesignElementXML serial = (DesignElementXML) cxt.getSerialManager().
                    getDesignElementSerializer(designElement, "xml");
            if (serial != null) {
                serial.inheritFrom(this);
                StringBuffer retVal = serial.writeNode(designElement, cxt);
                toRet.append(retVal.toString());
            } else {
                cxt.onError("No serializer for " + designElement.getName() + ". Information for this format will not be saved.");
                log.warn("No serializer for " + designElement.getName());
            }
        }
    }

    /**
     * Child tags that are read elsewhere, so createBusinessTransactionChild does not report them
     * as unsupported.
     */
    static Set knownTags;
    static
    {
        knownTags = new HashSet(Arrays.asList(new String[] {
                DESCRIPTION_TAG_OLD,
                "description", "version", "standard-name"
                , "standard-version", "standard-category", "standard-detailed-name"
                , "normalizedformat"
                , "processingrules", "triggers"
                , PERSISTENCE_MANAGER_TAG, "elementproperties", "additional-properties", "excluded",
                "private"}));
    }


    /**
     * True for a tag in knownTags, or for any element with a non-empty "type" attribute, because
     * loadAllChildElements turns such elements into aspects.
     */
    static boolean isHandledTag(Element element)
    {
        String tagName = element.getTagName();
        if (knownTags.contains(tagName) || element.getAttribute("type").length() > 0)
            return true;
        return false;
    }


    @Override
    public void read(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {

        DesignElementXMLUtils.setPaste(cxt, false);
        if (nd.getTagName().equals(INTERNAL_MESSSAGE_TAG) || nd.getTagName().equals(BUSINESS_TRANSACTION_OLD_TAG))
        {
            readPass1(elm, nd, cxt);
            readPass2(elm, nd, cxt);
        }
        else
        {
            // A non-root element is read as a single format added to elm when its tag names a
            // format; otherwise checkRootTag deals with the unexpected tag.
            String elmName = getInputOutputFormatName(nd);
            if (elmName != null)
            {
                createBusinessTransactionChild((InternalMessage) elm, nd, cxt);
            }
            else
            {
                checkRootTag(nd, INTERNAL_MESSSAGE_TAG, BUSINESS_TRANSACTION_OLD_TAG, cxt);
            }
        }

    }
    /**
     * Must run before readPass2. It fills the normalized format that migrateProcessingRules later
     * builds on, and it removes the normalizedformat child so readPass2's child loops skip it.
     */
    public void readPass1(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {

        checkRootTag(nd, INTERNAL_MESSSAGE_TAG, BUSINESS_TRANSACTION_OLD_TAG, cxt);

        InternalMessage bt = (InternalMessage)elm;

        List ioformats = bt.getInputOutputFormats();
        int cnt = ioformats.size();
        // Walks backwards so that, if delete shrinks the list, the entries not yet visited keep
        // their indexes.
        for (int count = cnt - 1; count >= 0; count--) {
            IDesignElement desEmt = (IDesignElement) ioformats.get(count);
            bt.delete(desEmt);
        }

        String btName = nd.getAttribute("name");
        bt.setInternalMessageName(btName);

        String btDesc = getSingleChildElementValue(nd, "description");
        if (btDesc == null)
        {
            btDesc = getSingleChildElementValue(nd, DESCRIPTION_TAG_OLD);
        }
        String version = getNormalizedSingleChildElementValue(nd, "version");

        bt.setVersion(Version.createVersion(version));

        bt.setStandardName(getNormalizedSingleChildElementValue(nd, "standard-name"));

        bt.setStandardVersion(getNormalizedSingleChildElementValue(nd, "standard-version"));

        bt.setStandardCategory(getNormalizedSingleChildElementValue(nd, "standard-category"));

        bt.setStandardDetailedName(getSingleChildElementValue(nd, "standard-detailed-name"));

        bt.setDescription(btDesc);

        Element subNode = getSingleChildElement(nd, "normalizedformat");
        // A normalizedformat child is required.
        checkExistence(subNode, "normalizedformat");


        NormalizedFormat nf = bt.getNormalizedFormat();
        DesignElementXML nfxml = (DesignElementXML)cxt.getSerialManager().
                getDesignElementSerializer(nf, "xml");

        // Element attributes are read from the root before the normalized format is read.
        DesignElementAttributesXML.readElementAttributes(this, elm, nd);

        nfxml.read(nf, subNode, cxt);

        nd.removeChild(subNode);

    }

    public void readPass2(IDesignElement elm, Element nd, SerializationContext cxt) throws SerialException {
        InternalMessage bt = (InternalMessage)elm;
        // deleteAll runs before any child is added back by the steps below.
        bt.deleteAll();

        // The processingrules element is detached now but kept in prElm, so it can be migrated
        // last, after formats and aspects are loaded.
        Element prElm = getSingleChildElement(nd, "processingrules");
        if (prElm != null)
        {
            nd.removeChild(prElm);
        }


        Element triggerElm = getSingleChildElement(nd, "triggers");
        if (triggerElm != null)
        {
            checkExistence(triggerElm, "triggers");
            Triggers tr = bt.getOrCreateTriggers();
            TriggersXML trxml = new TriggersXML();
            trxml.read(tr, triggerElm, cxt);
            nd.removeChild(triggerElm);
        }

        // Each child of miscelements is loaded as an aspect, then the wrapper is removed.
        Element miscElm = getSingleChildElement(nd, MISC_ELEMENTS_TAG);
        if (miscElm != null)
        {
            loadAllChildElements(miscElm, bt, cxt);
            nd.removeChild(miscElm);
        }

        // Each remaining child is offered as a format; only those taken as formats (true) are
        // removed from nd.
        NodeList nl = getChildElements(nd);
        for (int i = 0; i < nl.getLength(); i++)
        {
            Element node = (Element)nl.item(i);
            if (createBusinessTransactionChild(bt, node, cxt))
            {
                nd.removeChild(node);
            }
        }
        // Whatever is left, and has a "type" attribute or a mapped tag, becomes an aspect.
        // Children such as description or version have no type and are skipped here.
        loadAllChildElements(nd, bt, cxt);
        readDesignElementProperties(elm, nd, cxt);
        migrateProcessingRules(prElm, bt, cxt);
    }

    /**
     * Does nothing when prElm is null. Otherwise it creates default validation, preprocess and
     * postprocess rule sets over the normalized format and parents them to bt before reading. It
     * then reads the old processingrules element into all three and passes them to
     * upgradeProcessingRules.
     */
    private void migrateProcessingRules(Element prElm, InternalMessage bt, SerializationContext cxt) throws SerialException {
        if (prElm != null) {
           DataFormat nf = bt.getNormalizedFormat();
           ValidationRules defaultValidationRules = new ValidationRules("Default", nf);
           BusinessProcessingRule preprocessingRules = new BusinessProcessingRule("Preprocess", nf);
           BusinessProcessingRule postprocessingRules = new BusinessProcessingRule("Postprocess", nf);

           bt.assignParent(defaultValidationRules);
           bt.assignParent(preprocessingRules);
           bt.assignParent(postprocessingRules);

           ProcessingRulesXML prxml = new ProcessingRulesXML();
           prxml.read(defaultValidationRules, preprocessingRules, postprocessingRules,  prElm, cxt);

           // Now set the names properly
           preprocessingRules.setName("Preprocess");
           postprocessingRules.setName("Postprocess");

           bt.upgradeProcessingRules(defaultValidationRules, preprocessingRules, postprocessingRules);
        }
    }

    /**
     * For each child element, the type is the "type" attribute or, failing that, the tagTypeMap
     * entry: <PersistenceManager> with no attribute gives "PersistenceManager". Children with no
     * type are ignored. A known type is created, parented, read and added as an aspect; a
     * DesignerException is only logged, and that element is dropped. The context must be a
     * CartridgeSerializationContext, or the cast fails.
     */
    public static void loadAllChildElements(Element miscElm, IMessage bt, SerializationContext cxt) throws SerialException {
        NodeList otherElements = getChildElements(miscElm);
        for (int i = 0; i < otherElements.getLength(); i++)
        {
            Element elm = (Element)otherElements.item(i);
            String designElementType = elm.getAttribute("type");
            if (StringUtils.isEmpty(designElementType))
            {
                designElementType = getTypeFromTag(elm);
            }

            if (StringUtils.isEmpty(designElementType) == false)
            {

               Designer.DesignElementInfo info = ((CartridgeSerializationContext)cxt).getCartridgeDesigner().getDesignElementInfo(designElementType);

               if (info != null)
               {
                   try
                   {
                            IDesignElement otherElm = info.newInstance();
                            // The parent is set before the element's own serializer reads it.
                            otherElm.setParent((IDesignElement)bt);
                            DesignElementXML designXML = (DesignElementXML)cxt.getSerialManager().
                                    getDesignElementSerializer(otherElm, "xml");
                            designXML.read(otherElm, elm, cxt);
                            bt.addAspect(otherElm);
                   } catch (DesignerException e)
                    {
                        log.warn(e);
                    }
               }
               else
               {

                   // An unknown type is kept as an UnresolvedElement holding the raw XML, so its
                   // content is still carried as an aspect.
                   String xmlFragment = getXMLFragment(elm);
                   UnresolvedElement format = new UnresolvedElement(designElementType, xmlFragment);
                   bt.addAspect(format);
                   String message = "Unable to read element with tag '" + elm.getTagName() + "' of type " + designElementType + ". This may be because you don't have the corresponding plug-in installed or is not licensed.";
                   cxt.onError(message);
               }

            }
        }
    }

    private static String getTypeFromTag(Element elmnt)
    {
        String tag = elmnt.getTagName();
        String type = (String) tagTypeMap.get(tag);
        return type;
    }

    /**
     * Returns false only when the node's tag does not name a format, and reports it as unsupported
     * unless isHandledTag accepts it. Every format tag returns true, even when the result is a
     * DummyFormat. For example, <fixinputformat> looks up "FIXInputFormat" in the cartridge's
     * factories; if none exists, a DummyFormat holding the node's XML is added instead.
     */
    private boolean createBusinessTransactionChild(InternalMessage bt, Element node,
                                                SerializationContext cxt) throws SerialException {
        String nodeName = node.getNodeName();
        String elmName = getInputOutputFormatName(node);
        if (elmName == null)
        {
            if (!isHandledTag(node))
            {
                log.error("Importing " + nodeName + " is not yet supported");
                cxt.onError("Importing " + nodeName + " is not yet supported");
            }
            return false;
        }

        boolean formatCreateError = false;

        InternalMessageChild format = null;
        // This format is built directly, not through a cartridge format factory.
        if (elmName.equals("NormalizedObjectMappingFormat") == true)
        {
           format = new NormalizedObjectMappingFormat();
        }
        else
        {
            CartridgeDesigner.FormatFactory factory =
                    ((CartridgeSerializationContext)cxt).getCartridgeDesigner().getFormatFactory(elmName);
            if (factory == null)
            {
                formatCreateError = true;
                format = handleFormatOpenError(bt, node, elmName, getXMLFragment(node), cxt, "Plugin for the format is not available.");
            }
            else
            {
                try
                {
                    format = (InternalMessageChild)factory.newInstance();
                }
                catch (Exception e)
                {
                    formatCreateError = true;
                    format = handleFormatOpenError(bt, node, elmName, getXMLFragment(node), cxt, "Error instantiating format (plugin error).");
                    log.warn("Error loading format ", e);
                }
            }
        }
        if (format != null)
        {
            // A DummyFormat from handleFormatOpenError already holds the raw XML, so only a format
            // built normally is parented and read here.
            if (formatCreateError == false)
            {

                format.setParent(bt);
                DesignElementXML serial = (DesignElementXML) cxt.getSerialManager().
                        getDesignElementSerializer((IDesignElement)format, "xml");
                if (serial != null)
                {
                    serial.read(format, node, cxt);
                }
                else
                {
                    formatCreateError = true;
                    format = handleFormatOpenError(bt, node, elmName, getXMLFragment(node), cxt, "Error instantiating format serializer(plugin error).");
                }

            }
            bt.addFormat(format);
        }
        return true;
    }

    /**
     * Prefixes the message with the format name, logs it, reports it to the context, and returns a
     * DummyFormat parented to bt. The DummyFormat carries the fragment as bytes in the platform
     * default charset, from String.getBytes(); the caller adds it to the message.
     */
    InternalMessageChild handleFormatOpenError(InternalMessage bt, Element elm, String elmName, String xmlFragment, SerializationContext cxt, String message) throws SerialException {
        message = "Unable to open format " + elmName + ". " + message;
        log.warn(message);
        cxt.onError(message);
        DummyFormat format = new DummyFormat(elmName, null, xmlFragment.getBytes());
        format.setParent(bt);
        return format;

    }


}
