/*
 * A fixed-name "References" folder in the design tree that accepts only
 * VolanteProjectDependencyElement children, checked either by instance or by class, never expands
 * on demand and never lets a child move left.
 */
package com.ixnodor.transform.design;

public class VolanteProjectReferences extends FolderDesignElement {

	public static final String REFERENCE_PARENT = "reference-parent";

	public VolanteProjectReferences() {
		super ("References");
	}

    public boolean shouldExpandOnDemand() {
        return false;
    }

    public boolean delete(IDesignElement elm) {
        return super.delete(elm);
    }

    public String getContentName() {
        Cartridge cart = (Cartridge) getAncestorElement(Cartridge.class);
        String contentName = "References";
        if(cart != null) {
            // The enclosing Cartridge name is prefixed, so inside a cartridge named Pay this gives
            // Pay_References; with no Cartridge ancestor the plain References is returned.
            contentName = new StringBuilder(String.valueOf(cart.getName())).append("_").append(contentName).toString();
        }
        return contentName;
    }

	public void removeAll() {
		super.removeAll();
	}
	public boolean canMoveLeft(IDesignElement elm) {
		return false;
	}
	public boolean canParent(IDesignElement elm) {
		return elm instanceof VolanteProjectDependencyElement;
	}
	public boolean canParent(Class designElementClass) {
		return VolanteProjectDependencyElement.class.isAssignableFrom (designElementClass);
	}

}
