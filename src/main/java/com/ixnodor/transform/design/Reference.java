/*
 * A read-only design element that stands for another cartridge reached through a CartridgeHolder.
 * Name, description, version, children and file name are all read from the cartridge the holder
 * returns at call time, while path, hint, type and the read-only flag live in a ReferenceInfo.
 * Setting description, version or cartridge name has no effect. The identity hash of the held
 * cartridge is recorded on construction and in setCartridgeHolder, and synchronizeIfModified
 * compares it with the current one to detect that the holder now yields a different cartridge
 * object.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.Version;

public class Reference extends DesignElement implements FileElement {
	public static final String CARTRIDGE_VALIDATED = "validated-cartridge";

    /**
     * The referenceInfo field initializer has already run when the body starts, so setRelativePath
     * can be called here. The holder is stored before updateCartridgeIdentity so the first
     * recorded hash is that of its cartridge.
     */
    public Reference(String relativePath, CartridgeHolder cartridgeHolder) {
    	super(cartridgeHolder.getName());
        setRelativePath(relativePath);
        this.cartridgeHolder = cartridgeHolder;
        updateCartridgeIdentity();
        setReadonly(true);
    }

	/**
	 * The hash is recorded again here, so synchronizeIfModified does not report the holder swap
	 * itself as a change.
	 */
	public void setCartridgeHolder(CartridgeHolder cartridgeHolder) {
		this.cartridgeHolder = cartridgeHolder;
        updateCartridgeIdentity();
        super.setName(cartridgeHolder.getName());
	}

    /**
     * Gets fullPath
     * @return fullPath value.
     */
    public String getAbsolutePath() {
        return referenceInfo.getAbsolutePath();
    }

    /**
     * Sets fullPath
     * @param fullPath new value.
     */
    public void setAbsolutePath(String fullPath) {
        referenceInfo.setAbsolutePath(fullPath);
    }

    /**
     * Gets relativePath
     * @return relativePath value.
     */
    public String getRelativePath() {
        return referenceInfo.getRelativePath();
    }

    /**
     * Sets relativePath
     * @param relativePath new value.
     */
    public void setRelativePath(String relativePath) {
        referenceInfo.setRelativePath(relativePath);
    }

	/**
	 * Static and independent of any instance's paths; it delegates entirely to IOUtil.
	 */
	public static String getAbsolutePath(String basePath, String relativePath) {
        return IOUtil.getAbsolutePath(basePath, relativePath);
	}

	public String getReferenceHint() {
		return referenceInfo.getReferenceHint();
	}

	public void setReferenceHint(String referenceHint) {
		referenceInfo.setReferenceHint(referenceHint);
	}
	
	public boolean isReadonly() {
		return referenceInfo.isReadonly();
	}

	public void assignParent() {
	}
	
	/**
	 * Turning read-only on also sets the superclass state to READ, and turning it off leaves that
	 * state as it was. getReadWriteState below derives READ or INHERITED from the flag alone.
	 */
	public void setReadonly(boolean readonly) {
		referenceInfo.setReadonly(readonly);
		if (readonly) {
			super.setReadWriteState(ReadWriteEnum.READ);
		}
	}

	public ReadWriteEnum getReadWriteState() {
		return isReadonly() ? ReadWriteEnum.READ : ReadWriteEnum.INHERITED;
	}
	
	/**
	 * Nothing is checked here; the method only records the cartridge as validated.
	 */
	public void validate(ValidationMessageListener listener) {
		setValidated();
	}
	
	public IDesignElement getReferenceElement() {
		return cartridgeHolder.getCartridge();
	}
	
	public CartridgeHolder getCartridgeHolder() {
		return cartridgeHolder;
	}
	
    public String getReferenceType() {
        return referenceInfo.getReferenceType();
    }

    public void setReferenceType(String referenceType) {
        referenceInfo.setReferenceType(referenceType);
    }
	
    /**
     * Converts backslashes to slashes and returns the text after the last slash, so "lib\a.car"
     * gives "a.car"; with no separator the input is returned as it was.
     */
    private static String getLastPathComponent(String relativePath) {
        String newPath = relativePath.replace('\\', '/');
        int last = newPath.lastIndexOf('/');
        if (last != -1) {
            return newPath.substring(last + 1);
        }
        return relativePath;
    }

    /**
     * Requires the holder to return a cartridge; unlike getName there is no null fallback.
     */
    public String getCartridgeName() {
        Cartridge cartridge = cartridgeHolder.getCartridge();
        return cartridge.getName();
    }

    public String getDisplayName() {
        Cartridge cartridge = cartridgeHolder.getCartridge();
        return cartridge.getDisplayName();
    }

    public boolean isNodeModified() {
    	//Reference will not be modified
    	return false;
    }
    
    protected boolean isChildModified() {
    	//Reference will not be modified
    	return false;
    }
    
    /**
     * Clears only this node's flag; includeChildren has no effect because the children are the
     * referenced cartridge's.
     */
    public void clearModified(boolean includeChildren) {
    	setNodeModified(false);
    }
    
    public String getDescription() {
    	return cartridgeHolder.getCartridge().getDescription();
    }
    
    public Version getVersion() {
    	return cartridgeHolder.getCartridge().getVersion();
    }
    
    public void setDescription(String text) {
		//Cannot set description. No-op
    }
    
    public void setVersion(Version version) {
		//Cannot set version. No-op
    }
    public void setCartridgeName(String text) {
		//Cannot set cartridge name. No-op
    }

    /**
     * Children are read from the referenced cartridge, so walking the tree through a reference
     * goes into that cartridge.
     */
    public int getChildCount() {
    	return cartridgeHolder.getCartridge().getChildCount();
    }
    
    public IDesignElement getChild(int index) {
    	return cartridgeHolder.getCartridge().getChild(index);
    }
    
    public boolean isValidated() {
    	//Force re-validation
    	return false;
    }
    
    /**
     * The cartridge is stored under CARTRIDGE_VALIDATED as a transient property before the
     * cartridge itself is marked validated. Because isValidated returns false, validation is still
     * requested each time.
     */
    public void setValidated() {
    	Cartridge cartridge = cartridgeHolder.getCartridge();
    	setTransientProperty(CARTRIDGE_VALIDATED, cartridge);
    	cartridge.setValidated();
    }
    
    /**
     * The cast and getParent call need an enclosing Cartridge; the search goes on into the
     * superclass only when that cartridge has no parent.
     */
    public void find(DesignElementFindProperties findProperties, FindMessageListener listener) {
		Cartridge car = (Cartridge)getAncestorElement(Cartridge.class);
		if (car.getParent() != null) {
			//this is a nested cartridge
			//return without searching
			return;
		}
		super.find(findProperties, listener);
    	
    }
    
    /**
     * Returns true when the cartridge reports its own changes or when the holder now yields a
     * different cartridge object. Example: recorded hash 100 and current 200 gives true, and
     * cartridgeHash becomes 200, so the same swap is reported once. Returns false without checking
     * when the holder has no cartridge.
     */
    public boolean synchronizeIfModified(ValidationMessageListener messageListener) {
    	Cartridge cartridge = cartridgeHolder.getCartridge();
    	if (cartridge != null) {
    		boolean modified = cartridge.synchronizeIfModified(messageListener);
    		int currentHash = getCartridgeIdentity();
    		if (cartridgeHash != currentHash) {
    			modified = true;
    			cartridgeHash = currentHash;
    		}
    		return modified;
    	}
    	return false;
    }
    
    private void updateCartridgeIdentity() {
        cartridgeHash = getCartridgeIdentity();
    }
    
    /**
     * Uses identity rather than hashCode, so two equal but distinct cartridge objects count as
     * different; returns 0 when there is no holder or no cartridge.
     */
    private int getCartridgeIdentity() {
    	if (cartridgeHolder != null) {
    		Cartridge cartridge = cartridgeHolder.getCartridge();
    		if (cartridge != null) {
    			return System.identityHashCode(cartridge);
    		}
    	}
    	return 0;
    }

	/**
	 * When the holder has no cartridge, this falls back to the name passed to the superclass at
	 * construction or in setCartridgeHolder.
	 */
	public String getName() {
		Cartridge cartridge = cartridgeHolder.getCartridge();
		if (cartridge != null){
			return cartridge.getName();
		}
		return super.getName();
	}
    
	/**
	 * Returns null when there is no cartridge; setFileName below does nothing in that case.
	 */
	public String getFileName() {
		Cartridge cartridge = cartridgeHolder.getCartridge();
		return cartridge != null ? cartridge.getFileName() : null;
	}

	public void setFileName(String fileName) {
		Cartridge cartridge = cartridgeHolder.getCartridge();
		if (cartridge != null) {
			cartridge.setFileName(fileName);
		}
	}

	public boolean isRoot() {
		//This is root
		return true;
	}
	
    ReferenceInfo referenceInfo = new ReferenceInfo();
    CartridgeHolder cartridgeHolder;
    /**
     * The last recorded System.identityHashCode of the held cartridge, or 0 when there was none.
     */
    int cartridgeHash;
}
