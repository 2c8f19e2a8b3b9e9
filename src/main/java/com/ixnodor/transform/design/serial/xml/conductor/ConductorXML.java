/*
 * Loads flow element type definitions from a conductor XML document into a FlowElementManager, and
 * writes user-defined types and category membership back out as XML files. Reading a conductor
 * root follows a fixed order. First, every flowelement becomes a FlowElementInfo and is registered
 * along with its category. Then each link is registered, and a second pass reads each registered
 * type's instanceinfo into its template. Finally, CodeGenerator entries are added for each
 * language. Instance info is read and written through MessageFlowXML, and category files, one per
 * category, use a separate conductorcategory root that is merged into the same manager's
 * categories by name.
 */
package com.ixnodor.transform.design.serial.xml.conductor;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.conductor.FlowElementCGManager;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.serial.xml.DesignElementXML;
import com.ixnodor.transform.design.ui.conductor.FlowElementInfo;
import com.ixnodor.transform.design.ui.conductor.FlowElementManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Document creation, child-element lookup, tag building and the log all come from the superclass;
 * this class only supplies the conductor format on top of them.
 */
public class ConductorXML extends DesignElementXML {
	/**
	 * These tag and attribute names are shared by reading and writing, so changing one changes the
	 * format that files already on disk must match.
	 */
	public static final String CONDUCTOR_TAG = "conductor";
	public static final String CONDUCTOR_CATEGORY_TAG = "conductorcategory";
	public static final String FLOW_ELEMENT_TAG = "flowelement";
	public static final String LINK_TAG = "link";
	public static final String TYPE_ATTR = "type";
	public static final String NAME_ATTR = "name";
	
	/**
	 * Child element names inside a flowelement are matched case-sensitively, so Class, UIClass and
	 * SerialClass must keep these exact spellings.
	 */
	public static final String CLASS_TAG = "Class";
	public static final String UICLASS_TAG = "UIClass";
	public static final String IMAGE_TAG = "image";
	public static final String CATEGORY_TAG = "category";
	public static final String DISPLAY_NAME_TAG = "displayname";
	public static final String DISPLAY_TAG = "display";
	public static final String INSTANCE_INFO_TAG = "instanceinfo";
	public static final String USER_DEFINED_TAG = "userdefined";
	public static final String SERIAL_CLASS_TAG = "SerialClass";
	

	@Override
	public String getRootTag() {
		return CONDUCTOR_TAG;
	}
	
	/**
	 * Parses the stream into a DOM and reads its root element. Any failure, whether a parse error
	 * or a SerialException from reading, is handed to handleDocumentException rather than
	 * propagating directly from this method.
	 */
	public void read(FlowElementManager flowElementManager, InputStream conductorStream, SerializationContext cxt)
	throws SerialException, ParserConfigurationException, SAXException {
		try {
			Document doc = createDocument(conductorStream);
			Element elm = doc.getDocumentElement();
			read(flowElementManager, elm, cxt);
		} catch (Exception e) {
			handleDocumentException(e);
		}
	}
	
	/**
	 * Only forwards, so both read overloads go through the same root-tag check and pass order.
	 */
	public void read(FlowElementManager manager, Element nd, SerializationContext cxt) throws SerialException {
		readFlowElementManagerInfo(manager, nd, cxt);
	}
	
    /**
     * The root tag is checked before anything touches the manager, so passing a category file here
     * fails with no partial registration.
     */
    public void readFlowElementManagerInfo(FlowElementManager manager, Element nd, SerializationContext cxt)
                                            throws SerialException {
        // First pass - create flow element info and add it to the manager.
        if (! nd.getTagName().equals(CONDUCTOR_TAG)) {
            throw new SerialException ("The root tag name should be '" + CONDUCTOR_TAG + "'");
        }
        NodeList flowElementList = getChildElementsByTagName(nd, FLOW_ELEMENT_TAG);
        for (int i = 0; i < flowElementList.getLength(); i++) {
            Element flowElm = (Element) flowElementList.item(i);
            String type = flowElm.getAttribute(TYPE_ATTR);
            FlowElementInfo flowInfo = readFlowElementInfo(flowElm, type, cxt);
            // A null info means this type failed to build and was logged, so it is neither added
            // to the manager nor put in a category.
            if (flowInfo != null) {
            	manager.addFlowElement(flowInfo);
                String category = flowInfo.getCategory();
                // A type with no category element is registered but belongs to no category;
                // addOrGetCategory creates a category on first use and hands the same object to
                // later types naming it.
                if (category != null) {
                    FlowElementManager.Category categoryObj = manager.addOrGetCategory(category);
                    categoryObj.addFlowElement(flowInfo.getType());
                }
            }
        }

        // read link info.
        NodeList linkList = getChildElementsByTagName(nd, LINK_TAG);
        for (int i = 0; i < linkList.getLength(); i++) {
            Element linkElm = (Element) linkList.item(i);
            String type = linkElm.getAttribute(TYPE_ATTR);
            FlowElementManager.LinkInfo link = readLinkInfo(linkElm, type, cxt);
            // Unlike flow elements, a link that fails to build throws from readLinkInfo and aborts
            // the rest of the read, leaving earlier registrations in the manager.
            manager.addLink(link);
        }

        // Second pass - read the instance info of the registered flow elements.
        for (int i = 0; i < flowElementList.getLength(); i++) {
            Element flowElm = (Element) flowElementList.item(i);
            String type = flowElm.getAttribute(TYPE_ATTR);
            FlowElementInfo flowInfo = manager.getFlowElementInfo(type);
            if (flowInfo != null) {
                readFlowElementInstanceInfo(flowElm, flowInfo, cxt);                
            }
        }
        
        // Code generator info.
        readCodeGenerator(manager, nd, cxt);
    }
    
    /**
     * Builds one FlowElementInfo from a flowelement element. Any exception inside the try is
     * logged and turned into a null return, so a bad type is skipped and the remaining types still
     * load.
     */
    private FlowElementInfo readFlowElementInfo(Element elm, String type, SerializationContext cxt) throws SerialException {
        String displayName = getSingleChildElementValue(elm, DISPLAY_NAME_TAG);
        String description = getSingleChildElementValue(elm, "description");
        String image = getSingleChildElementValue(elm, IMAGE_TAG);
        String clsName = getSingleChildElementValue(elm, CLASS_TAG);
        String uiclsName = getSingleChildElementValue(elm, UICLASS_TAG);
        String category = getSingleChildElementValue(elm, CATEGORY_TAG);
        // When the userdefined or display element is absent, its value defaults to false.
        boolean userdefined = getSingleChildElementBooleanValue(elm, USER_DEFINED_TAG, false);
        boolean displayInPallete = getSingleChildElementBooleanValue(elm, DISPLAY_TAG, false);
        // A missing displayname falls back to the type; for example, type="decision" with no
        // displayname is shown as decision.
        if (displayName == null) {
            displayName = type;
        }
        try {
            FlowElementInfo flowInfo = new FlowElementInfo(type, displayName, image, clsName, uiclsName, displayInPallete);            
            flowInfo.setCategory(category);
            flowInfo.setUserDefined (userdefined);
            flowInfo.setDescription(description);
            
            //read serializers
            NodeList serialElmList = getChildElementsByTagName(elm, SERIAL_CLASS_TAG);
            // Each SerialClass maps its type attribute to the class name held in its text. An
            // element with no child text leaves text null, and the resulting exception lands in
            // the catch below, which drops the whole type.
            for (int j = 0; j < serialElmList.getLength(); j++) {
            	Element serialElm = (Element) serialElmList.item(j);
            	String serialTypeName = serialElm.getAttribute(TYPE_ATTR);
            	Node text = serialElm.getFirstChild();
            	String serialClsName = text.getNodeValue();
            	flowInfo.addSerializer(serialTypeName, serialClsName);
            }
            
            // attached properties
            Map props = new HashMap();
            readProperties(elm, props);
            for(Iterator it = props.entrySet().iterator(); it.hasNext(); ){
                Map.Entry entry = (Map.Entry)it.next();
                flowInfo.setProperty((String)entry.getKey(), (String)entry.getValue());
            }
            return flowInfo;
        } catch (Exception e) {
            log.error ("Error reading flow info for type " + type + ". " 
                       + e.getClass() + ":" + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Applies the optional instanceinfo child to the type's template element through
     * MessageFlowXML's custom-read path; without instanceinfo, the template stays as built. A
     * fresh MessageFlowXML is created per call, and no flow model is passed.
     */
    private void readFlowElementInstanceInfo(Element elm, FlowElementInfo flowInfo, SerializationContext cxt) 
                                                throws SerialException {
        FlowElement flowElementTemplate = flowInfo.getFlowElementTemplate();
        Element instanceElm = getSingleChildElement(elm, INSTANCE_INFO_TAG);
        if (instanceElm != null) {
            MessageFlowXML instanceReader =  new MessageFlowXML();
            instanceReader.readFlowElementCustom (instanceElm, flowElementTemplate, null, cxt);
        }        
    }

    /**
     * A failure inside the LinkInfo constructor is wrapped in a SerialException, which the caller
     * lets abort the whole read.
     */
    private FlowElementManager.LinkInfo readLinkInfo(Element elm, String type, SerializationContext cxt) throws SerialException {
        String clsName = getSingleChildElementValue(elm, CLASS_TAG);
        String uiclsName = getSingleChildElementValue(elm, UICLASS_TAG);
        try {
            FlowElementManager.LinkInfo linkInfo = new FlowElementManager.LinkInfo (type, clsName, uiclsName);
            return linkInfo;
        } catch (Exception e) {
            throw new SerialException("Error reading link info", e);
        }
    }

    
    /**
     * Writes only user-defined types to fileName under a conductor root. The body is built in a
     * buffer and printed once, so an error while building leaves the file holding just the XML
     * declaration; errors are logged, not thrown to the caller.
     */
    public void writeUserDefinedFlowElements(FlowElementManager manager, String fileName, SerializationContext cxt) {
		try {
			PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			writer.println ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			StringBuffer toWrite = new StringBuffer();
			try {
				toWrite.append(startTag(CONDUCTOR_TAG));
				FlowElementInfo[] flowElements = manager.getFlowElements();
				for (int i = 0; i < flowElements.length; i++) {
					FlowElementInfo flowInfo = flowElements[i];
					if (flowInfo.isUserDefined()) {
						writeFlowElementInfo(flowInfo, toWrite, cxt);
					}
				}
				toWrite.append(endTag(CONDUCTOR_TAG));
				writer.println (toWrite);
			} catch (Exception e) {
				log.error ("Error writing conductor info", e);
			} finally {
				// Closing flushes the BufferedWriter; without it, buffered text would not reach
				// the file.
				writer.close();
			}
		} catch (IOException e) {
			log.error ("Error writing conductor info", e);
		}
	}

	/**
	 * Emits one flowelement with image, Class, UIClass and display, plus userdefined and
	 * instanceinfo for user-defined types; readFlowElementInfo reads these same tags back.
	 */
	private void writeFlowElementInfo(FlowElementInfo flowInfo, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
		toWrite.append (startTagWithAttr(FLOW_ELEMENT_TAG, TYPE_ATTR, flowInfo.getType()));
		toWrite.append (tagValue(IMAGE_TAG, flowInfo.getImageName()));
		toWrite.append (tagValue(CLASS_TAG, flowInfo.getClassName()));
		toWrite.append (tagValue(UICLASS_TAG, flowInfo.getUIClassName()));
		toWrite.append (tagValue(DISPLAY_TAG, flowInfo.shouldDisplay()));
        if (flowInfo.isUserDefined()) {
    		toWrite.append(tagValue(USER_DEFINED_TAG, flowInfo.isUserDefined()));
            writeFlowElementInstanceInfoCustom(flowInfo, toWrite, cxt);    		
        }
		toWrite.append (endTag(FLOW_ELEMENT_TAG));    		
	}

	/**
	 * Wraps the template's serialized form in instanceinfo so that readFlowElementInstanceInfo
	 * finds it on the next load; nothing is written for types that are not user-defined.
	 */
	private void writeFlowElementInstanceInfoCustom(FlowElementInfo flowInfo, StringBuffer toWrite, SerializationContext cxt) throws SerialException {
	    if (flowInfo.isUserDefined()) {
	        toWrite.append(startTag(INSTANCE_INFO_TAG));
	        FlowElement flowElementTemplate = flowInfo.getFlowElementTemplate();
	        MessageFlowXML instanceWriter =  new MessageFlowXML();
    		instanceWriter.writeFlowElementCustom(flowElementTemplate, null, toWrite, cxt);
	        toWrite.append(endTag(INSTANCE_INFO_TAG));	        
	    }
    }


	/**
	 * Writes one file per category into dir, named after the category. For example, category
	 * Routing becomes dir/Routing.xml, holding a conductorcategory root with one empty flowelement
	 * per member type. An IOException opening any file is caught outside the loop, so the
	 * categories after it are not written.
	 */
	public void writeCategories(FlowElementManager manager, String dir, SerializationContext cxt) {
		try {
			FlowElementManager.Category[] categories = manager.getCategories();
	        for (int i = 0; i < categories.length; i++) {
	            FlowElementManager.Category category = categories[i];
	            String fileName = new File(dir, category.getName() + ".xml").getPath();
				PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				String[] flowElements = category.getFlowElementNameList();
	            writer.println ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
				StringBuffer toWrite = new StringBuffer();
				try {
	                toWrite.append(startTagWithAttr(CONDUCTOR_CATEGORY_TAG, NAME_ATTR, category.getName()));
					for (int j = 0; j < flowElements.length; j++) {
						String name = flowElements[j];
                        toWrite.append(startTagWithAttr(FLOW_ELEMENT_TAG, TYPE_ATTR, name));
                        toWrite.append(endTag(FLOW_ELEMENT_TAG));
					}
                    toWrite.append(endTag(CONDUCTOR_CATEGORY_TAG));
					writer.println (toWrite);
				} catch (Exception e) {
					log.error ("Error writing conductor info", e);
				} finally {
					writer.close();
				}
			}
		} catch (IOException e) {
			log.error ("Error writing conductor info", e);
		}
	}

    public void readCategories(FlowElementManager manager, String dir, SerializationContext cxt) throws SerialException {
        File catDir = new File(dir);
        // listFiles returns null when dir does not exist or is not a directory, and in that case
        // nothing is read.
        File[] files = catDir.listFiles();

        if ( files != null) {
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Only non-directory entries whose path ends in lowercase .xml are parsed; the
                // match is case-sensitive, so a file named A.XML is skipped.
                if (file.isDirectory() || !file.getPath().endsWith(".xml")) {
                    continue;
                }
                try {
                    FileInputStream reader = new FileInputStream(file);
                    Document doc = createDocument(reader);
                    Element elm = doc.getDocumentElement();
                    // A parse or I/O error stops the scan with a SerialException, but files read
                    // before it have already added their entries; the order of files from
                    // listFiles is not specified.
                    readCategory (manager, elm, cxt);
                    reader.close();
                } catch (SAXException e) {
                    log.debug ("Stack Trace : " + e.getMessage(), e);
                    throw new SerialException ("XML read error", e);
                } catch (IOException e) {
                    log.debug ("Stack Trace : " + e.getMessage(), e);
                    throw new SerialException ("XML read error", e);
                } catch (ParserConfigurationException e) {
                    log.debug ("Stack Trace : " + e.getMessage(), e);
                    throw new SerialException ("XML read error", e);
                }
            }
        }
    }

    /**
     * Merges one category file into the manager: the category is found or created by its name
     * attribute, and each flowelement type attribute is added to it.
     */
    public void readCategory(FlowElementManager manager, Element nd, SerializationContext cxt) throws SerialException {
        if (! nd.getTagName().equals(CONDUCTOR_CATEGORY_TAG)) {
            throw new SerialException ("The root tag name should be '" + CONDUCTOR_CATEGORY_TAG + "'");
        }

        String categoryName = nd.getAttribute(NAME_ATTR);
        FlowElementManager.Category category = manager.addOrGetCategory(categoryName);

        NodeList flowElementList = getChildElementsByTagName(nd, FLOW_ELEMENT_TAG);
        for (int i = 0; i < flowElementList.getLength(); i++) {
            Element flowElm = (Element) flowElementList.item(i);
            String type = flowElm.getAttribute(TYPE_ATTR);
            category.addFlowElement(type);
        }
    }

    /**
     * Each CodeGenerator element names a language, and repeated elements for the same language add
     * to the same FlowElementCGManager through getOrCreateCGManager. Each CodeGen child pairs a
     * type child with a CodegenClass child, registered as one entry.
     */
    private void readCodeGenerator(FlowElementManager manager, Element nd, SerializationContext cxt) {
        NodeList flowElementList = getChildElementsByTagName(nd, "CodeGenerator");
        for (int i = 0; i < flowElementList.getLength(); i++) {
            Element cg = (Element) flowElementList.item(i);
            String lang = cg.getAttribute("language");
            FlowElementCGManager flowElementCGManager = manager.getOrCreateCGManager(lang);

            NodeList cgClasses = getChildElementsByTagName(cg, "CodeGen");
            for (int j = 0; j < cgClasses.getLength(); j++) {
                Element cgclassElm = (Element) cgClasses.item(j);
                String type = getSingleChildElementValue(cgclassElm, "type");
                String classStr = getSingleChildElementValue(cgclassElm, "CodegenClass");
                flowElementCGManager.add(type, classStr);
            }
        }
    }
}
