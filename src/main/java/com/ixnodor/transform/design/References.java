/*
 * A folder element that accepts only Reference children and keeps them in a second list,
 * references, next to the folder's own elements. Adding, deleting, swapping and removeAll update
 * both lists so that the same index refers to the same reference in each.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.ListUtil;

import java.util.ArrayList;
import java.util.List;

public class References extends FolderDesignElement  {

	public static final String REFERENCE_PARENT = "reference-parent";

	public References(){
	  super("References");
	}

	public boolean shouldExpandOnDemand(){
		return false;
	}

	/**
	 * If elm is not one of these references, findReference returns null and remove(null) leaves
	 * the list unchanged; the folder removal still runs.
	 */
	public boolean delete(IDesignElement elm) {
		 Reference ref = findReference(elm);
		references.remove(ref);
		setNodeModified(true);
		return super.delete(elm);
	}

	
	/**
	 * Prefixes the enclosing cartridge's name, so a cartridge named Orders gives
	 * "Orders_References"; with no enclosing cartridge the result is just "References".
	 */
	public String getContentName() {
		Cartridge cart = (Cartridge)getAncestorElement(Cartridge.class) ;
		String contentName = "References";
		if (cart != null) {
			contentName = cart.getName() + "_" + contentName;
		}
		return contentName;
	}
	
	public List<Reference> getReferences() {
		return references;
	}
	
	/**
	 * Linear search that matches by identity.
	 */
	public Reference findReference(IDesignElement elm) {
		for(int i=0; i<references.size(); i++) {
			Reference reference = (Reference)references.get(i);
            IDesignElement referenceElement = (IDesignElement)reference;
			if (referenceElement == elm) {
				return reference;
			}
		}
		return null;
	}
	

	
    public void removeAll() {
		super.removeAll();
		references.clear();
    }

	/**
	 * The node is marked modified before the swap, even if the swap fails; the side list is
	 * swapped only when the folder swap succeeded.
	 */
	public boolean swapElements(int index, int newIndex) {
		setNodeModified(true);
		boolean b = super.swapElements(index, newIndex);
		if (b) {
			ListUtil.swapItems(references, index, newIndex);
		}
		return b;
	}

    /**
     * A reference already in the list is ignored. The reference is tagged with this folder under
     * REFERENCE_PARENT and then added to the folder; if it already had a parent, that parent is
     * set again afterwards, so it is listed here but keeps its earlier parent.
     */
    public void addReference(Reference reference) {
		if (references.contains(reference)) {
			return;
		}
		references.add(reference);
		IDesignElement element = (IDesignElement)reference;
		element.setTransientProperty(REFERENCE_PARENT, this);
		IDesignElement oldParent = element.getParent();
		super.addElement(element);
		if (oldParent != null) {
			element.setParent(oldParent);
		}
	}
	
	public void deleteReference(Reference reference) {
		delete(reference);
	}
	
    public boolean canMoveLeft(IDesignElement elm) {
		return false;
    }
    
    public boolean canParent(IDesignElement elm){
    	return elm instanceof Reference; 
    }

	public boolean canParent(Class designElementClass){
		return Reference.class.isAssignableFrom(designElementClass);
	}
	
	/**
	 * Raw list of Reference objects, kept in the same order as the folder's children.
	 */
	List references = new ArrayList();
}
