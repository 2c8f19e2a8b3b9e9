/*
 * Holds, for one EJB platform, the bindings of resource references, each identified by entity
 * name, reference type and reference name. Lookups scan the list for the first entry matching all
 * three, comparing the type by identity. setMasterList rebuilds the list from a cartridge
 * definition while carrying over existing bindings. getAsProperties and setAsProperties convert
 * the bound entries to and from nested maps keyed by entity, type, reference and binding.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.util.SequencedHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlatformResourceReferences implements Cloneable {
	public PlatformResourceReferences(EJBPlatformType ejbPlatformType) {
		this.ejbPlatformType = ejbPlatformType;
	}

	public EJBPlatformType getEJBPlatformType() {
		return ejbPlatformType;
	}

	public List getResourceReferences() {
		return this.resourceReferences;
	}

	public void setResourceReferences(List resourceReferences) {
		 this.resourceReferences = resourceReferences;	
	}
	
	/**
	 * Returns the binding of the first entry matching the EJB name, type and reference name, or
	 * null when none matches; a matched entry may itself hold a null binding.
	 */
	public  String getResourceBinding(String ejbName, ResourceReferenceType type, String resourceRefName) {
			for (int i = 0; i < resourceReferences.size(); i++) {
				ResourceReference resourceReference = (ResourceReference) resourceReferences.get(i);
				if (resourceReference.getEntityName().equals(ejbName)
						&& resourceReference.getReferenceType() == type) {
				   if (resourceReference.getReference().equals(resourceRefName)) {
					String binding = resourceReference.getBinding();
					return binding;
				   }
				}
			}
			return null;
		}
		
		
		/**
		 * Sets the resourceReferences from cartridge definition, keeping
		 * the bindings of matching existing references.
		 * 
		 * @param cartridgeResourceReferences
		 */
		public void setMasterList(List cartridgeResourceReferences) {
			// The new list follows the cartridge order; a cartridge entry whose triple already
			// exists here takes the existing binding, while existing entries absent from the
			// cartridge are dropped.
			List newList = new ArrayList();
			for (int i = 0; i < cartridgeResourceReferences.size(); i++) {
				ResourceReference resourceReference = (ResourceReference) cartridgeResourceReferences.get(i);
				// Cloning keeps the cartridge's objects out of this list, so setBinding here never
				// changes the cartridge definition.
				ResourceReference cloned = (ResourceReference) resourceReference.clone();
				ResourceReference matched = findResourceReference(resourceReferences, resourceReference);
				if (matched != null) {
					cloned.setBinding(matched.getBinding());
				}
				newList.add(cloned);
			}
			this.resourceReferences = newList;
		}

		ResourceReference findResourceReference(List refs, ResourceReference toFind) {
			String entityName = toFind.getEntityName();
			String reference = toFind.getReference();
			return findResourceReference(refs, entityName, toFind.getReferenceType(), reference);
		}

		private ResourceReference findResourceReference(List refs, String entityName, ResourceReferenceType referenceType, String reference) {
			for (int i = 0; i < refs.size(); i++) {
				ResourceReference resourceReference = (ResourceReference) refs.get(i);
				// The type is compared with ==, so matching relies on shared ResourceReferenceType
				// instances.
				if (resourceReference.getEntityName().equals(entityName) && resourceReference.getReferenceType() == referenceType) {
					if (resourceReference.getReference().equals(reference)) {
						return resourceReference;
					}
				}
			}
			return null;
		}
		
		
		public Object clone() {
			try {
				PlatformResourceReferences cloned = (PlatformResourceReferences) super.clone();
				// A fresh list of cloned references makes the copy independent of this one, while
				// the platform type stays shared.
				cloned.resourceReferences = new ArrayList();
				for (int i = 0; i < resourceReferences.size(); i++) {
					ResourceReference resourceReference = (ResourceReference) resourceReferences.get(i);
					cloned.resourceReferences.add(resourceReference.clone());
				}
				return cloned;
			} catch (CloneNotSupportedException e) {
				throw new InternalError(); //shouldn't happen.
			}
		}

		/**
		 * Only references with a non-null binding are written, in list order, e.g. two references
		 * with one bound yield the platform plus a one-element references list. When none is
		 * bound, null is returned instead of a map.
		 */
		public Map getAsProperties() {
			Map toRet = new SequencedHashMap();
			toRet.put("platform", ejbPlatformType.getName());
			List references = new ArrayList();
	
			toRet.put("references", references);
			for (int i = 0; i < resourceReferences.size(); i++) {
				ResourceReference resourceReference = (ResourceReference) resourceReferences.get(i);
				if (resourceReference.getBinding() != null) {
					Map refMap = new SequencedHashMap(5);
					refMap.put("entity", resourceReference.getEntityName());
					refMap.put("type", resourceReference.getReferenceType().getName());
					refMap.put("reference", resourceReference.getReference());
					refMap.put("binding", resourceReference.getBinding());
					references.add(refMap);
				}
			}
			if (references.size() > 0) {
				return toRet;
			}
			return null;
		}

		/**
		 * Merges the map into the current list: matched entries take the stored binding, unmatched
		 * ones are appended and entries missing from the map are kept. The type name is turned
		 * back with valueOf, mirroring getName in getAsProperties.
		 */
		public void setAsProperties(Map map) {
			List references = (List) map.get("references");
			for (int i = 0; i < references.size(); i++) {
				Map refMap = (Map) references.get(i);
				String entityName = (String) refMap.get("entity");
				String type = (String) refMap.get("type");
				String reference = (String) refMap.get("reference");
				String binding = (String) refMap.get("binding");
				ResourceReferenceType referenceType = ResourceReferenceType.valueOf(type);
				ResourceReference found = findResourceReference(resourceReferences, entityName, referenceType, reference);
				if (found != null) {
					found.setBinding(binding);
				}else {
					ResourceReference resourceReference = new ResourceReference(entityName, referenceType, reference, binding);
					resourceReferences.add(resourceReference);
				}
				
			}		
			
		}

	
		private EJBPlatformType ejbPlatformType;
	/**
	 * Package-visible and starts empty, so lookups work before any list is set.
	 */
	List resourceReferences = new ArrayList();
}
