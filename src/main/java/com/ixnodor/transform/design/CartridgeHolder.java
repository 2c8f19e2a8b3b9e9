/*
 * Holds a Cartridge together with the modification time of its file, taken when the cartridge is
 * set, and decides whether the cartridge or anything it references must be reloaded.
 * requiresReload compares the stored time with the file on disk for non-top-level cartridges, then
 * recursively asks the holder of each reference in the cartridge's References.
 */
package com.ixnodor.transform.design;

import java.io.File;
import java.util.List;

public class CartridgeHolder {
	Cartridge cartridge;
	/**
	 * Milliseconds from File.lastModified(), or 0 when the cartridge has no file name or after
	 * invalidate().
	 */
	long loadTimestamp;
	
	public CartridgeHolder(Cartridge cartridge){
		setCartridge(cartridge);
	}
	
	public long getLoadTimestamp() {
		return loadTimestamp;
	}

	public void setCartridge(Cartridge cartridge){
		this.cartridge = cartridge;
		updateTimestamp();
	}
	
	public Cartridge getCartridge(){
		return cartridge;
	}
	
	/**
	 * Needs a non-null cartridge.
	 */
	public String getName(){
		return cartridge.getName();
	}
	
	/**
	 * With a null cartridge the previous timestamp is kept; a missing file yields 0 from
	 * lastModified().
	 */
	public void updateTimestamp(){
		if (cartridge != null) {
			String fileName = cartridge.getFileName();
			if (fileName != null){
				loadTimestamp = new File(fileName).lastModified();
			} else {
				loadTimestamp = 0;
			}
		}
	}
			
	public boolean requiresReload(){
		if (cartridge != null) {
			return requiresReload(cartridge.getFileName());
		}
		return false;
	}
		
	public boolean requiresReload(String absolutePath){
		//figure out if this reference has changed since its loaded
		if (!isTopLevelCartridge() && !timeEquals(absolutePath)) {
			return true;
		} 
		
		if (referenceRequiresReload()) {
			return true;
		}
		
		return false;
	}

	/**
	 * Recurses through each reference's holder, so a change anywhere below this cartridge makes it
	 * require a reload.
	 */
	private boolean referenceRequiresReload() {
		Cartridge cartridge = getCartridge();
		
		//figure out if any of this cartridge's references' have changed
		if (cartridge != null) {
			References references = cartridge.getReferences();
			if (references != null) {
				List<Reference> referenceList = references.getReferences();
				for (int i = 0; i < referenceList.size(); i++) {
					Reference reference = referenceList.get(i);
					CartridgeHolder cartridgeHolder = reference.getCartridgeHolder();
					if (cartridgeHolder.requiresReload()) {
						return true;
					}
				}
				return false;
			}
		}
	
		return false;
	}
	
	/**
	 * A cartridge that returns a non-null holder of its own is treated as top level.
	 */
	private boolean isTopLevelCartridge(){
		Cartridge cartridge = getCartridge();
		if (cartridge != null && cartridge.getCartridgeHolder() != null){
			return true;
		}
		return false;
	}

	/**
	 * A null path or a deleted file counts as unchanged, so a missing file alone never forces a
	 * reload.
	 */
	private boolean timeEquals(String absolutePath) {
		if (absolutePath == null) {
			return true;
		}
		boolean exists = new File(absolutePath).exists();
		long fileTime = new File(absolutePath).lastModified();
		long loadTimestamp = getLoadTimestamp();
		
		//compare with the loadTimestamp of the cartridge;
		if (exists && !timeEquals(loadTimestamp,fileTime)){			
			return false;
		}	
		
		return true;
	}
	
	private boolean timeEquals(long loadTimestamp, long fileTime){
		if (loadTimestamp == fileTime){
			return true;
		} 
		return false;
	}
	
	/**
	 * Zeroing the timestamp makes the next check report a change for any existing file whose
	 * modification time is not 0.
	 */
	public void invalidate(){
		loadTimestamp = 0;
	}
}
