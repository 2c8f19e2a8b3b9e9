/*
 * Reads and writes a folder design element as a "folder" tag with name and type attributes, its
 * element attributes, a description, the nested element collection and design element properties.
 * Reading runs in two passes: readPass1 builds the folder's structure and readPass2 finishes it,
 * and read calls them in that order. When the node is not a folder tag, or the context is in paste
 * mode, the node is read as one child appended to the folder instead of replacing its content. A
 * child named "__synthesized" is dissolved after pass 2, its children moved into the parent group
 * and recorded in the context under "inserted-element".
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.FolderDesignElement;
import com.ixnodor.transform.design.GroupDesignElement;
import com.ixnodor.transform.design.GroupDesignElementHelper;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.NodeList;

/**
 * XML reader/writer for a Folder element.
 */
public class FolderElementXML extends DesignElementXML {
    public static final String FOLDER_TAG = "folder";
    
    /**
     * Tag names skipped when the folder's children are collected as member elements; both passes
     * use the same filter so their node lists line up.
     */
    static Set knownSet = new HashSet(Arrays.asList(new String[] { 
        "version", "elementproperties", 
        "description", "Description", "cartdesignelementdescription", "change-log",
        "workspace", "additional-properties", 
        "excluded", "private"}));
    
    private static final String SYNTHESIZED_FOLDER_NAME = "__synthesized";

    public String getRootTag() {
        return FOLDER_TAG;
    }
    
    public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) throws SerialException {
        StringBuffer toRet = new StringBuffer();
        FolderDesignElement folder = (FolderDesignElement) elm;
        // The type attribute holds the name the designer reports for this element's type.
        String designElementtype = cxt.getDesigner().getDesignElementInfo(elm).getName();
        toRet.append(startTagWithAttr(FOLDER_TAG, "name", folder.getName(), "type",
                designElementtype));
        DesignElementAttributesXML.writeElementAttributes(this, folder, toRet);
        toRet.append(tagCDATAValueIgnoreEmpty("description", folder.getDescription()));
        List elements = folder.getElements();
        DesignElementXMLUtils.writeElementCollection(this, elements, toRet, cxt);
        toRet.append(this.writeDesignElementProperties(elm, cxt).toString());
        toRet.append(endTag(FOLDER_TAG));
        return toRet;
    }
    
    public void readPass1(
        IDesignElement elm,
        org.w3c.dom.Element nd,
        SerializationContext cxt)
        throws SerialException {
        FolderDesignElement folder = (FolderDesignElement) elm;
        
        // The paste flag is captured and switched off, so nested reads of children see it off; it
        // is switched back on at the end only if it was set.
        boolean paste = DesignElementXMLUtils.isPaste(cxt);
    	DesignElementXMLUtils.disablePasteOption(cxt);
    	// In paste mode even a "folder" node is read as a single child to add, not as this
    	// folder's own content.
    	if(shouldAddAsChild(nd, folder) || paste) {
            IDesignElement childElm = DesignElementXMLUtils.readChildElementPass1(nd, cxt);
            if(childElm != null) {
            	folder.addElement(childElm);
            }        	
        } else {
            checkRootTag(nd, FOLDER_TAG, cxt);
            String cartName = nd.getAttribute("name");
            folder.setFolderName(cartName);
            folder.setDescription(getSingleChildElementValue(nd, "description"));
            DesignElementAttributesXML.readElementAttributes(this, elm, nd);
            NodeList folderElements = getChildElementsIgnoreSpecial(nd, knownSet);
            List folderElms = DesignElementXMLUtils.readElementCollectionPass1(folderElements, cxt);
            // Existing members are removed first, so reading replaces the folder's contents
            // instead of appending to them.
            folder.removeAll();
            folder.addElements(folderElms);
        }
        if(paste){	
			DesignElementXMLUtils.setPaste(cxt, true);
		}
    }

	/**
	 * Decides by tag name alone: any tag other than "folder" is a child to add.
	 */
	private boolean shouldAddAsChild(org.w3c.dom.Element nd, FolderDesignElement folder) {
		return !nd.getTagName().equals(FOLDER_TAG);
	}

    public void readPass2(
        IDesignElement elm,
        org.w3c.dom.Element nd,
        SerializationContext cxt)
        throws SerialException {
        FolderDesignElement folder = (FolderDesignElement) elm;
        
		boolean paste = DesignElementXMLUtils.isPaste(cxt);
    	DesignElementXMLUtils.setPaste(cxt, false);    	
        if(shouldAddAsChild(nd, folder) || paste) {
            // Relies on pass 1 having appended the child as the last one, so nothing may add to
            // this folder between the two passes.
            IDesignElement childElm = folder.getChild(folder.getChildCount() - 1);

            try {
                DesignElementXMLUtils.readChildElementPass2(nd, childElm, cxt);
            }
            catch (RuntimeException e) {
                // A child that fails its second pass is removed again before the error is
                // rethrown, so the folder does not keep a half-read element.
                folder.delete(childElm);
                throw e;
            }
            catch (SerialException e) {
                folder.delete(childElm);
                throw e;
            }
            // For a synthesized wrapper, "inserted-element" gets the array of moved children and
            // is not set if it had none; otherwise it gets the single child.
            if (childElm.getName().equals(SYNTHESIZED_FOLDER_NAME)) {
                IDesignElement[] iDesignElements = moveContentsToParent(childElm);
                if (iDesignElements.length > 0) {
                    cxt.setValue("inserted-element", iDesignElements);
                }
            } else {
                cxt.setValue("inserted-element", childElm);
            }
            return;
        }

        List elements = folder.getElements();
        NodeList folderElements = getChildElementsIgnoreSpecial(nd, knownSet);
        // Pairs each filtered child node with the element built for it in pass 1.
        DesignElementXMLUtils.readElementCollectionPass2(folderElements, elements, cxt);

        readDesignElementProperties(elm, nd, cxt);

		if(folder.getName().equals(SYNTHESIZED_FOLDER_NAME)) {
            IDesignElement[] iDesignElements = moveContentsToParent(folder);
            if (iDesignElements.length > 0) {
                cxt.setValue("inserted-element", iDesignElements);
            }
        }
    	if(paste)
    	{
    		DesignElementXMLUtils.setPaste(cxt, true);
    	}    	
    }

    /**
     * Copies the wrapper's children into an array, for example three children give an array of
     * length 3, moves them left with GroupDesignElementHelper and deletes the wrapper from its
     * parent group. If the parent is not a GroupDesignElement, nothing moves, the wrapper stays
     * and an empty array is returned.
     */
    private IDesignElement[] moveContentsToParent(IDesignElement childElm)
    {
        IDesignElement parent = childElm.getParent();
        if (parent instanceof GroupDesignElement) {
            GroupDesignElement groupDesignElement = (GroupDesignElement) parent;
            IDesignElement[] childElements = new IDesignElement[childElm.getChildCount()];
            for (int i = 0; i < childElm.getChildCount(); i++) {
                IDesignElement child = childElm.getChild(i);
                childElements[i] = child;
            }
            GroupDesignElementHelper.moveLeft(childElements);
            groupDesignElement.delete(childElm);
            
            return childElements;
        }
        
        return new IDesignElement[0];
    }
    
    @Override
    public void read(
        IDesignElement elm,
        org.w3c.dom.Element nd,
        SerializationContext cxt)
        throws SerialException {
        this.readPass1(elm, nd, cxt);
        this.readPass2(elm, nd, cxt);
    }
}
