/*
 * Writes and reads the facets of a validation element, using a DesignElementXML instance for the
 * tag helpers. Each facet becomes a child of a facets element, named after the facet and carrying
 * a value attribute, with optional detailed-name and description children. Reading turns every
 * child element of facets back into a facet, using the tag name as the facet name.
 */
package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.validation.Facets;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FacetXML {
	private static final String FACETS_TAG = "facets";
	private static final String VALUE_ATTR = "value";
	
	public void writeFacets(DesignElementXML writer, Facets facets1, StringBuffer toRet) {
		// When there are no facets, not even an empty facets element is written.
		if ( !facets1.hasFacets()) return;
		List facets = facets1.getFacets();
		toRet.append(writer.startTag(FACETS_TAG));
		for (int i = 0; i < facets.size(); i++) {
			Facet facet = (Facet) facets.get(i);
			// A facet with neither description nor detailed name is written as a single tag with
			// only a value attribute; for example, a facet named length with value 10 becomes one
			// length tag with value="10".
			if ( facet.getDescription() == null && facet.getDetailedName() == null ) {
				toRet.append( writer.tagWithAttr(facet.getName(), VALUE_ATTR, facet.getValue()));
			} else {
				toRet.append( writer.startTagWithAttr(facet.getName(), VALUE_ATTR, facet.getValue()));
				toRet.append(writer.tagValueIgnoreEmpty("detailed-name", facet.getDetailedName()));
				toRet.append(writer.tagValueIgnoreEmpty("description", facet.getDescription()));
				toRet.append( writer.endTag(facet.getName()));
			}
		}
		toRet.append(writer.endTag(FACETS_TAG));
	}      
	
	public void readFacets(DesignElementXML reader, Facets facets, Element fieldElm) {
		Element facetElm = DesignElementXML.getSingleChildElement(fieldElm, FACETS_TAG);
		if ( facetElm != null ) {
			// Every child element is taken as a facet whatever its tag, so the tag name alone
			// decides the facet name.
			NodeList elms = DesignElementXML.getChildElements(facetElm);
			for (int i = 0; i < elms.getLength(); i++) {
				Element felm = (Element) elms.item(i);
				String facetName = felm.getTagName();
				// A missing value attribute comes back from the DOM as an empty string rather than
				// null.
				String facetValue = felm.getAttribute(VALUE_ATTR);
				String desc = DesignElementXML.getSingleChildElementValue(felm, "description" );
				String descName = DesignElementXML.getSingleChildElementValue(felm, "detailed-name" );
				// The detailed name and description are set on the facet before it is added to the
				// collection.
				Facet facet = facets.createFacet(facetName, facetValue);
				facet.setDetailedName(descName);
				facet.setDescription(desc);
				facets.addFacet(facet);
			}
		}
	}

}
