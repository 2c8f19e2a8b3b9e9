/*
 * Looks up the facet names allowed for a given type.
 */
package com.ixnodor.transform.design.validation;

public interface FacetForType {
	public  String[] getAllowedFacets(Object type);
	
}
