/*
 * Serializable list of facets created only on the first addFacet or getFacets, so hasFacets checks
 * without allocating.
 */
package com.ixnodor.transform.runtime.xmlrt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Facets implements Serializable{

	List facets ;
	public Facets() {
	}

	public void addFacet(Facet facet)
	{
	  getFacets().add(facet);
	}

  public List getFacets() {
    if(facets ==null)
      facets = new ArrayList(4);
    return facets;
  }

  public boolean hasFacets()
  {
    return facets !=null && facets.size() >0;
  }
}
