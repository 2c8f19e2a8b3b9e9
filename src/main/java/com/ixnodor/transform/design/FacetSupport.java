/*
 * Lets a type expose its validation Facets through a single getter.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.design.validation.Facets;

public interface FacetSupport {

    public Facets getFacets();
}
