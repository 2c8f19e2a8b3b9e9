/*
 * Keeps the cartridge metadata of one project in a list plus a map keyed by file name. It answers
 * service-element and function queries by walking the cartridges in list order. Two guards exist
 * side by side: the add, remove and get methods are synchronized on the instance, while the query
 * methods and clear hold a ReentrantLock that callers can also take through lock, tryLock and
 * unlock. Adding a cartridge whose file name is already present replaces the old entry, so changes
 * made through these methods keep one entry per name.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ProjectMetaData implements IServiceElementGroup {
    protected static Log log = LogFactory.getLog(ProjectMetaData.class);

	public ProjectMetaData(VolanteProject project) {		
		this.project = project;
	}
	
	public synchronized CartridgeMetaData addCartridge(Cartridge cart, boolean cache) {
		CartridgeMetaData cartridgeMetaData = new CartridgeMetaData(cart, cache);
		addCartridgeMetaData(cartridgeMetaData);		
		return cartridgeMetaData;
	}
	
	public synchronized void addCartridgeMetaData(CartridgeMetaData cartridgeMetaData){
		// On a duplicate file name only the first matching list entry is removed and the new one
		// is appended at the end, so replacing a cartridge moves it to the end of the search
		// order.
		if (getCartridge(cartridgeMetaData.getFileName()) != null) { 
			for (int i = 0; i < cartridges.size(); i++) {
				CartridgeMetaData metaData = cartridges.get(i);
				if (metaData.getFileName().equals(cartridgeMetaData.getFileName())) {
					cartridges.remove(metaData);
					break;
				}
			}
			
			// The Exception only records the stack of the duplicate add in the debug log; nothing
			// is thrown.
			log.debug("Duplicate  Cartridge", new Exception("Duplicate cartridge " + cartridgeMetaData.getFileName()));
		}
		cartridges.add(cartridgeMetaData);
		cartridgeMap.put(cartridgeMetaData.getFileName(), cartridgeMetaData);		
	}
	
	public synchronized void removeCartridgeMetaData(CartridgeMetaData existing) {
		cartridges.remove(existing);
		// The map entry is removed by the given object's file name, so it goes even if the list
		// did not hold this exact object.
		cartridgeMap.remove(existing.getFileName());
	}
	
	public synchronized void removeCartridgeMetaDatas(List oldCartridges) {
		// List removal matches by equals; map entries are dropped by the file name of each item in
		// the given list.
		cartridges.removeAll(oldCartridges);
		for (int i = 0; i < oldCartridges.size(); i++) {
			CartridgeMetaData cartridgeMetaData = (CartridgeMetaData)oldCartridges.get(i);
			cartridgeMap.remove(cartridgeMetaData.getFileName());
		}
	}

	public synchronized CartridgeMetaData getCartridge(String fileName) {
		return (CartridgeMetaData)cartridgeMap.get(fileName);
	}

	public synchronized List<CartridgeMetaData> getCartridges() {
		// Returns the live list, not a copy, so a caller's changes affect this object and
		// iterating it is outside both guards.
		return cartridges;
	}
		
	
	/**
	 * This ReentrantLock is separate from the monitor used by the synchronized methods, so holding
	 * it does not block them.
	 */
	public boolean tryLock() {
		return lock.tryLock();
	}
	
	public void lock() {
		lock.lock();
	}
	
	public void unlock() {
		lock.unlock();
	}

	
	public String getName() {
		return project.getName();
	}

	
	public String getFileName() {
		return project.getFileName();
	}

	
	public List getServiceElementGroups() {
		return cartridges;
	}

	public String toString() {
		return project.getName();
	}
	
	public List getAllServiceElements(ServiceElementType serviceElementType) {
		List toRet = new ArrayList();
		// Same type filter as the private getServiceElements; both compare the service type by
		// identity (==).
		List definedServiceElements = getDefinedServiceElements();
		for (int i = 0; i < definedServiceElements.size(); i++) {
			IServiceElement iServiceElement = (IServiceElement)definedServiceElements.get(i);
			if (iServiceElement.getServiceType() == serviceElementType) {
				toRet.add(iServiceElement);
			}
		}
		return toRet;
	}
	
	public List getServiceElements(ServiceElementType serviceElementType) {
		List definedServiceElements = getDefinedServiceElements();
		return getServiceElements(definedServiceElements, serviceElementType);
	}

	private List getServiceElements(List definedServiceElements, ServiceElementType serviceElementType) {
		List toRet = new ArrayList();
		for (int i = 0; i < definedServiceElements.size(); i++) {
			IServiceElement iServiceElement = (IServiceElement)definedServiceElements.get(i);
			if (iServiceElement.getServiceType() == serviceElementType) {
				toRet.add(iServiceElement);
			}
		}
		return toRet;
	}

	public List getDefinedServiceElements() {
		lock();
		// The lock excludes clear and other lock holders during the walk; a new list is returned
		// so the caller can use it after unlock.
		try {
			List toRet = new ArrayList();
			for (int i = 0; i < cartridges.size(); i++) {
				CartridgeMetaData cartridgeMetaData = cartridges.get(i);
				toRet.addAll(cartridgeMetaData.getDefinedServiceElements());
			}
			return toRet;
		} finally {
			unlock();
		}
	}

	public List getReferenceServiceElements(ServiceElementType serviceElementType) {
		List definedServiceElements = getReferenceServiceElements();
		return getServiceElements(definedServiceElements, serviceElementType);
	}

	public List getReferenceServiceElements() {
		lock();
		try {
			List toRet = new ArrayList();
			for (int i = 0; i < cartridges.size(); i++) {
				CartridgeMetaData cartridgeMetaData = cartridges.get(i);
				toRet.addAll(cartridgeMetaData.getReferenceServiceElements());
			}
			return toRet;
		} finally {
			unlock();
		}
	}

	
	public List getDefinedFunctions() {
		lock();
		try {
			List toRet = new ArrayList();
			for (int i = 0; i < cartridges.size(); i++) {
				CartridgeMetaData cartridgeMetaData = cartridges.get(i);
	            toRet.addAll(cartridgeMetaData.getDefinedFunctions());
	        }		
			return toRet;
		} finally {
			unlock();
		}
	}


	/**
	 * Takes both the instance monitor and the lock, unlike the other query methods, which take
	 * only the lock.
	 */
	synchronized public List getEntryPointServiceElements() {
		lock();
		try {
			List toRet = new ArrayList();
			for (int i = 0; i < cartridges.size(); i++) {
				CartridgeMetaData cartridgeMetaData = cartridges.get(i);
				toRet.addAll(cartridgeMetaData.getEntryPointServiceElements());
			}
			return toRet;
		} finally {
			unlock();
		}
	}

	public IServiceElement getServiceElementByName(String name) {
		return getServiceElementByName(name, true);
	}

	public IServiceElement getServiceElementByName(String name, boolean includeCartridgeRefs) {
		lock();
		try {
			for (int i = 0; i < cartridges.size(); i++) {
				CartridgeMetaData cartridgeMetaData = cartridges.get(i);
				// The first pass looks only at elements the cartridges define, and the second
				// allows cartridge references, so a defined match in a later cartridge wins over a
				// referenced one in an earlier cartridge.
				IServiceElement serviceElement = cartridgeMetaData.getServiceElementByName(name, false);
				if (serviceElement != null) {
					return serviceElement;
				}
			}

			//After looking in all the cartridges, look in the cartridge references
			if (includeCartridgeRefs) {
				for (int i = 0; i < cartridges.size(); i++) {
					CartridgeMetaData cartridgeMetaData = cartridges.get(i);
					IServiceElement serviceElement = cartridgeMetaData.getServiceElementByName(name, true);
					if (serviceElement != null) {
						return serviceElement;
					}
				}
			}
			
			return null;
		} finally {
			unlock();
		}

	}

	public ServiceElement resolve(IServiceElement serviceElement) {
		// Only CartridgeMetaData.ServiceElementMetaData instances are resolved; any other element
		// yields null.
		if (serviceElement instanceof CartridgeMetaData.ServiceElementMetaData) {			
			CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = (CartridgeMetaData.ServiceElementMetaData)serviceElement;
			return serviceElementMetaData.resolve();
		} else {
			return null;
		}
	}

	public IServiceElementGroup getFunctionParentByName(String functionName) {
		lock();
		try {
			for (int i = 0; i < cartridges.size(); i++) {
                CartridgeMetaData cartridgeMetaData = cartridges.get(i);
                // The first cartridge in list order that knows the function wins.
                IServiceElementGroup functionParentByName = cartridgeMetaData.getFunctionParentByName(functionName);
                if (functionParentByName != null) {
                	return functionParentByName;
                }
            }		
			return null;
		} finally {
			unlock();
		}
	}

	public void clear() {
		lock();
		try {
			// Both collections are emptied together so lookups by file name and list walks stay in
			// step.
			cartridges.clear();
			cartridgeMap.clear();
		} finally {			
			unlock();
		}
	}

	
	/**
	 * List order is the search order for every query; cartridgeMap maps file name to the same
	 * objects for direct lookup.
	 */
	List<CartridgeMetaData> cartridges = new ArrayList<CartridgeMetaData>();
	Map cartridgeMap = new HashMap();
	private VolanteProject project;
	Lock lock = new ReentrantLock();

}
