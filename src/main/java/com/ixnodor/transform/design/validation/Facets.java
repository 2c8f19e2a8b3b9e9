/*
 * Holds an ordered list of Facet objects for one field and builds them by name. createFacet finds
 * the class for a name in the static facetClassMap, creates it by reflection and sets its value,
 * turning any failure into IllegalArgumentException. clone and the copy-creating createFacet both
 * go through this factory. validate walks the list and sends each facet to a check chosen by its
 * name. Range and enumeration values are checked against the field's type, length facets are
 * checked as ints, and patterns are compiled through RegexTranslator.
 */
package com.ixnodor.transform.design.validation;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.regex.RegexTranslator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Facets  {

	/**
	 * Insertion order is kept and matters to equals and getMaximumLength. getFacets() hands out
	 * this live list.
	 */
	List facets=new ArrayList();

	public Facets() {		
	}
	
	public void addFacet(Facet facet) {
		facets.add(facet);
	}

	public List getFacets() {
		return facets;
	}
	
	/**
	 * Keeps the list order and returns an empty list, never null, when no facet has that name.
	 */
	public List getFacets(String facetName) {
		List values=new ArrayList();
		for (int i=0; i < facets.size(); i++){
			Facet facet=(Facet)facets.get(i);
			if (facet.getName().equals(facetName)){
			 values.add(facet);
			}
		}
		return values;
	}
	
	/**
	 * Each facet is copied with its value, description and detailed name, so edits to the copy's
	 * facets do not reach this object's.
	 */
	public Object clone() {
		Facets copy = new Facets();
		for (int i = 0; i < facets.size(); i++) {
			Facet facet = (Facet) facets.get(i);
			Facet facetCopy = createFacet(facet);
			facetCopy.setDetailedName(facet.getDetailedName());
			copy.addFacet(facetCopy);
		}
		return copy;
	}

	public boolean hasFacets() {
		if(facets.size()>0)
			return true;
		else return false;
	}	
	
	/**
	 * Copies name, value and description but not the detailed name, which clone sets afterwards.
	 */
	public Facet createFacet(Facet orig) throws IllegalArgumentException {		
		Facet facet = createFacet(orig.getName(), orig.getValue());
		facet.setDescription(orig.getDescription());
		return facet;
	}

	public Facet createFacet(String name, String value) throws IllegalArgumentException {
		try {						
			// An unknown name gives null here and a NullPointerException on newInstance. An
			// unparsable value, such as createFacet("length", "abc"), throws in setValue. The
			// catch reports both as IllegalArgumentException.
			Class clazz = (Class)facetClassMap.get(name);
			Facet newFacet = (Facet)clazz.newInstance();
			newFacet.setValue(value);
			return newFacet;
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to create facet object with name " + name);
		}
	}	
	
	/**
	 * Compares position by position, so [pattern "a", length "5"] does not equal [length "5",
	 * pattern "a"].
	 */
	public boolean equals(Object obj) {
		if(!(obj instanceof Facets))
			return false;
		Facets fs = (Facets)obj;
		if(facets.size() != fs.facets.size())
			return false;
		for(int i=0; i<facets.size(); i++) {
			Facet facet = (Facet)facets.get(i);
			Facet facet2 = (Facet)fs.facets.get(i);
			if(!facet.equals(facet2)) 
				return false;			
		}
		return true;
	}	
	
	static Map facetClassMap = new HashMap();
	static {
		facetClassMap.put(Facet.Length.NAME, Facet.Length.class);
		facetClassMap.put(Facet.MinLength.NAME, Facet.MinLength.class);
		facetClassMap.put(Facet.MaxLength.NAME, Facet.MaxLength.class);
		facetClassMap.put(Facet.Pattern.NAME, Facet.Pattern.class);
		facetClassMap.put(Facet.Enumeration.NAME, Facet.Enumeration.class);
		facetClassMap.put(Facet.WhiteSpace.NAME, Facet.WhiteSpace.class);
		facetClassMap.put(Facet.MaxInclusive.NAME, Facet.MaxInclusive.class);
		facetClassMap.put(Facet.MaxExclusive.NAME, Facet.MaxExclusive.class);
		facetClassMap.put(Facet.MinExclusive.NAME, Facet.MinExclusive.class);
		facetClassMap.put(Facet.MinInclusive.NAME, Facet.MinInclusive.class);
		facetClassMap.put(Facet.TotalDigits.NAME, Facet.TotalDigits.class);
		facetClassMap.put(Facet.FractionDigits.NAME, Facet.FractionDigits.class);
	}

	/**
	 * The last parsable length or maxLength facet wins, and unparsable ones are skipped. For
	 * [length "10", maxLength "x"] the result is 10. With neither facet present the result is -1.
	 */
	public int getMaximumLength() {
		int length = -1;
		for(int i=0; i< facets.size(); i++) {
			Facet facet = (Facet)facets.get(i);
			if(facet.getName().equals(Facet.MaxLength.NAME)) {
				try {
						length = Integer.parseInt(facet.getValue());
					} 
					catch(NumberFormatException ex) {					
					}
			}
			if(facet.getName().equals(Facet.Length.NAME)) {
				try {
						length = Integer.parseInt(facet.getValue());
					} 
					catch(NumberFormatException ex) {					
					}
			}
			
		}
		return length;
	}
	
	/**
	 * The new list is ordered by facetNames first and then by original position. Facets whose
	 * names are not listed are dropped. The result is true when at least one facet was kept.
	 */
	public boolean retainFacet(String[] facetNames){
		List newFacets=new ArrayList();
		boolean hasChanged=false;		
		for (int j = 0; j < facetNames.length; j++) {	
			String facetName=facetNames[j];									
			for(int i=0; i< facets.size(); i++){
				Facet facet=(Facet)facets.get(i);
				String aFacetName=facet.getName();		
				if (StringUtils.equals(aFacetName,facetName)){						
					newFacets.add(facet);
					hasChanged=true;

				}			
			}
		}
		facets=newFacets;
		return hasChanged;
	}
	
	public void validate(DataField fld, ValidationMessageListener listener){
		for(int i=0; i < facets.size(); i++) {
			Facet facet = (Facet)facets.get(i);
			String name=facet.getName();
			String value =facet.getValue();
			DesignerType type =fld.getType();					
			if (name.equals(Facet.MaxInclusive.NAME)||name.equals(Facet.MaxExclusive.NAME)||
			    name.equals(Facet.MinInclusive.NAME)||name.equals(Facet.MinExclusive.NAME)){					
							
					ValidationRules.validateValue(fld.getQualifiedName(),fld, type,value,listener);								
			}						
			else if (name.equals(Facet.Length.NAME)||name.equals(Facet.MaxLength.NAME)||name.equals(Facet.MinLength.NAME)){
				// Length facets are checked as ints whatever the field's own type is.
				type=DataTypeConstants.DESIGNER_INT_TYPE;
				ValidationRules.validateValue(fld.getQualifiedName(),fld, type,value,listener);
			}								
			else if (name.equals(Facet.Enumeration.NAME)){
				
				ValidationRules.validateValue(fld.getQualifiedName(),fld, type,value,listener);	
				
			}
			else if (name.equals(Facet.Pattern.NAME)){
				
				try {
					// Called only to check syntax; the translated result is discarded. A syntax
					// error is reported to the listener against the field's "value" property
					// instead of being thrown.
					RegexTranslator.translate(value, false); 
				} catch(RegexTranslator.RegexSyntaxException e1) { 
					listener.validationError("DF1005", "Error in validation rule - regex pattern '"+value+"' for field "+fld,fld,"value");
				}
			}				
		}		
	}	

}
