/*
 * Builds a GenericPanel form from an XML description. The root element's attributes set the gaps,
 * border size, orientation and title style. Each child element then becomes one field through the
 * matching GenericPanel create method, and PANEL and BUTTONGROUP children recurse into nested
 * instances built from their own element. The edited object is stored before any field is made,
 * and finishFields runs after the children. The XML comes from a node, a stream or a file, and
 * readXml parses it with external entities and external DTD loading turned off.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class GenericPanelXml extends GenericPanel {

    private static final String TEXTAREA  = "TEXTAREA"; //$NON-NLS-1$
    private static final String CUSTOMCLASS      = "CUSTOMCLASS"; //$NON-NLS-1$
    private static final String TEXTFIELD = "TEXTFIELD"; //$NON-NLS-1$
    private static final String CHECKBOX  = "CHECKBOX"; //$NON-NLS-1$
    private static final String COMBOBOX  = "COMBOBOX"; //$NON-NLS-1$
    private static final String BUTTONGROUP  = "BUTTONGROUP"; //$NON-NLS-1$
    private static final String PANEL     = "PANEL"; //$NON-NLS-1$
    private static final String RADIOBUTTON  = "RADIOBUTTON"; //$NON-NLS-1$

    public GenericPanelXml(Node node, Object componentObject) {
        init(node, componentObject);
    }

    public GenericPanelXml(InputStream inputStream, Object componentObject) {
        init(inputStream, componentObject);
    }

    public GenericPanelXml(String fileName, Object componentObject) throws IOException {
        // The stream is closed in finally, so it is released even when parsing or field creation
        // throws.
        FileInputStream fs = new FileInputStream(fileName);
        try {
            init(fs, componentObject);
        } finally {
            fs.close();
        }
    }

    private void init(InputStream is, Object componentObject) {
        this.componentObject = componentObject;
        setComponentObject(componentObject);
        // readXml logs any parse or setup failure and returns null.
        Node rootNode = this.readXml(is);

        createPanel(rootNode);
    }

    private void init(Node startNode, Object componentObject) {
        this.componentObject = componentObject;
        setComponentObject(componentObject);
        createPanel(startNode);
    }

    private void createPanel(Node parentNode)
    {
        try
        {
            // DOM getAttribute returns an empty string for an absent attribute, so the length
            // checks below skip unset values; only hg is trimmed, and a non-numeric gap or border
            // throws NumberFormatException.
            String hgStr = ((Element)parentNode).getAttribute("hg").trim(); //$NON-NLS-1$
            String vgStr = ((Element)parentNode).getAttribute("vg");        //$NON-NLS-1$
            String borderStr = ((Element)parentNode).getAttribute("border");        //$NON-NLS-1$
            String horizontalStr = ((Element)parentNode).getAttribute("horizontal");        //$NON-NLS-1$
            String titleStyleStr = ((Element)parentNode).getAttribute("title-style");        //$NON-NLS-1$

            if(hgStr != null && hgStr.length() >0) {
                setHorizontalGap(Double.parseDouble(hgStr));
            }
            if(vgStr != null && vgStr.length() >0) {
                setVerticalGap(Double.parseDouble(vgStr));
            }
            if(borderStr != null && borderStr.length() >0) {
                setBorderSize(Double.parseDouble(borderStr));
            }
            if(horizontalStr != null && horizontalStr.length() >0) {
                // Only the exact value "true" turns horizontal layout on; any other non-empty
                // value turns it off.
                setHorizontalLayout(horizontalStr.equals("true")); //$NON-NLS-1$
            }
            if(titleStyleStr != null && titleStyleStr.length() >0) {
                setTitleStyle(titleStyleStr);
            }
            
            createFields(parentNode);
        }
        catch (ClassNotFoundException ce) { }
        super.finishFields();
    }

    /**
     * Used for BUTTONGROUP elements; it parses like any nested panel and adds only the
     * ButtonGroupPanel type.
     */
    static class ButtonGroupGenericPanelXml extends GenericPanelXml implements ButtonGroupPanel {
    
        ButtonGroupGenericPanelXml(Node node, Object componentObject) {
            super(node, componentObject);
        }
        
    }

    private void createFields(Node parentNode) throws ClassNotFoundException
    {
        NodeList nl = ((Element)parentNode).getChildNodes();
        for(int index = 0; index < nl.getLength(); index++)
        {
            Node childNode = nl.item(index);
            createField(childNode);
        }
    }

    private void createField(Node childNode) throws ClassNotFoundException {
        
        String componentName="";
        
        int nodeType = childNode.getNodeType();
        // Whitespace text and comments between elements are skipped; any other node is treated as
        // an element.
        if (nodeType != childNode.TEXT_NODE && nodeType != childNode.COMMENT_NODE) {
            Element childElm = (Element)childNode;
            String size = childElm.getAttribute("Size").trim();
            Object defaultValue = childElm.getAttribute("Default");
            // Required is on only for exactly "true", while Enabled stays on unless exactly
            // "false"; Default is passed as its string, which is empty when the attribute is
            // absent.
            boolean isRequired = ((childElm.getAttribute("Required")).equals("true"));
            boolean enabled = !((childElm.getAttribute("Enabled")).equals("false"));
            String nodeName = (childNode.getNodeName());
            componentName = childElm.getAttribute("Name");
            String label = childElm.getAttribute("Label");
            // An empty Label falls back to the Name attribute.
            label = (label.equals("")) ? (componentName):(label);
            String type = ""; 

            if (nodeName.equals(CUSTOMCLASS)) {
                String className = childElm.getAttribute("Class");
                Class customClass = null;
                // The class is loaded with this class's class loader; if it is not found, null is
                // passed to createCustomClass.
                try { customClass = Class.forName(className, true, getClass().getClassLoader()); } catch (ClassNotFoundException ce) {}
                super.createCustomClass(customClass, componentName, label);
            }
            else if (nodeName.equals(PANEL)) {
                // Unlike other fields, a nested panel with no Label gets null rather than its
                // Name.
                String actualLabel = childElm.getAttribute("Label");
                actualLabel = (actualLabel == null || actualLabel.length() == 0) ? null : actualLabel;
                GenericPanelXml panel = new GenericPanelXml(childNode, componentObject);
                super.createGenericPanel(panel, componentName, actualLabel);
            }
            else if (nodeName.equals(TEXTFIELD)) {
                type = childElm.getAttribute("Type");

                // Size must be an integer here, so a missing or non-numeric Size throws
                // NumberFormatException.
                super.createTextField(componentName, label, Integer.parseInt(size), isRequired, type, defaultValue, enabled);
            }
            else if (nodeName.equals(TEXTAREA)) {
                // TEXTAREA Size is "rows,columns"; e.g. "5, 40" splits at the comma into row 5 and
                // column 40.
                int row = Integer.parseInt(size.substring(0,size.indexOf(",")).trim());
                int column = Integer.parseInt(size.substring(size.indexOf(",")+1).trim());
    
                super.createTextArea(componentName, label, row, column, isRequired, defaultValue);
            }
            else if (nodeName.equals(CHECKBOX)) {
                String leftTextStr = childElm.getAttribute("lefttext");
                boolean leftText = true;
                // leftText stays true unless lefttext is exactly "false".
                if (leftTextStr.equals("false"))
                    leftText = false;
                
                super.createCheckBox(componentName, label, leftText, defaultValue);
            }
    
            // RADIOBUTTON and the types after it start a second if-chain; the element names are
            // distinct, so at most one branch across both chains runs.
            if (nodeName.equals(RADIOBUTTON)) {
                super.createRadioButton(componentName, label, defaultValue);
            }
            else if (nodeName.equals(COMBOBOX)) {
                // getElementsByTagName collects ITEM descendants at any depth, in document order,
                // and each item's value is its Name attribute.
                NodeList itemList = childElm.getElementsByTagName("ITEM");
                Object[] itemArray = new Object[itemList.getLength()];
                for (int count = 0; count < itemList.getLength(); count++) {
                    Node itemNode = itemList.item(count);
                    itemArray[count] = ((Element)itemNode).getAttribute("Name");
                }
    
                String editableStr = childElm.getAttribute("Editable");
    
                boolean editable = false;
                if ("true".equals(editableStr)) {
                    editable = true;
                }
    
                // An empty Size passes -1 instead of a parsed size.
                int sizeVal = -1;
                if (StringUtils.isNotEmpty(size)) {
                    sizeVal = Integer.parseInt(size);
                }
                
                // Only an Editable value of exactly "true" selects the overload with the trailing
                // true flag.
                if (editable) {
                    super.createComboBox(componentName, label, itemArray, defaultValue, sizeVal, true);
                }
                else {
                    super.createComboBox(componentName, label, itemArray, defaultValue, sizeVal);
                }
    
            }
            else if (nodeName.equals(BUTTONGROUP)) {
                String actualLabel = childElm.getAttribute("Label");
                actualLabel = (actualLabel == null || actualLabel.length() == 0) ? null : actualLabel;
                // The nested panel reads the group's contents from the BUTTONGROUP element's own
                // children, and the group receives this element's Default value.
                super.createGenericPanelButtonGroup(new ButtonGroupGenericPanelXml(childNode, componentObject), componentName, actualLabel, 
                       defaultValue);
            }
        }
    }

    private Node readXml(InputStream is)
    {
        Document doc = null;

        try 
        {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

            // The stream is read here but not closed; closing it is left to the caller.
            doc = docBuilder.parse (is);
            return doc.getDocumentElement();
        } 
        catch (SAXParseException err) 
        {
            // A parse error is logged with its line and system id at error level and its stack at
            // debug level; other failures log only at debug, using a SAXException's wrapped cause
            // when there is one.
            log.error("** Parsing error" + ", line "
                + err.getLineNumber () + ", uri "
                + err.getSystemId ());
            log.debug("Stack Trace : ", err); //$NON-NLS-1$
        }
        catch (SAXException e) 
        {
            Exception x = e.getException ();
            log.debug("Stack Trace : ", (x == null) ? e : x); //$NON-NLS-1$
        }
        catch (Exception e) 
        {
            log.debug("Stack Trace : ", e); //$NON-NLS-1$
        }

        return null;
    }
}
