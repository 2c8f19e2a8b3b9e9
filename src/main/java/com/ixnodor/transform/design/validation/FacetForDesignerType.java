/*
 * Static table of which facet names may be applied to each designer data type. Numeric and
 * date/time types allow the four range facets (min/max, inclusive/exclusive). String, char,
 * binary, raw message and boolean types are registered with empty arrays, meaning none of these
 * facets is allowed. Any type not registered gets null from getAllowedFacets, which is different
 * from an empty array.
 */
package com.ixnodor.transform.design.validation;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;

import java.util.HashMap;
import java.util.Map;

public class FacetForDesignerType implements FacetForType {
	
	/**
	 * Returns the stored array itself, so writing into it changes the table for every caller. An
	 * unregistered type gives null.
	 */
	public String[] getAllowedFacets(Object type) {			
		return (String[])allowedFacets.get(type);
	}
	private static void addFacets(DesignerType xmlType, String[] facets){
		allowedFacets.put(xmlType,facets);
	}
	/**
	 * Declared before the static block, and static initialisers run in textual order, so the map
	 * exists when addFacets runs.
	 */
	static Map allowedFacets = new HashMap();

	static {				
		// Empty array: the type is known but no facets are permitted.
		addFacets(DataTypeConstants.DESIGNER_STRING_TYPE, new String[]{                 
		});
		
		addFacets(DataTypeConstants.DESIGNER_CHAR_TYPE, new String[]{			
		});
		
		addFacets(DataTypeConstants.DESIGNER_BINARY_TYPE, new String[]{			
		});

		addFacets(DataTypeConstants.DESIGNER_RAW_MESSAGE_TYPE, new String[]{			
		});
				
		// The same four range names recur for each numeric type; each array is a separate
		// instance.
		addFacets(DataTypeConstants.DESIGNER_INT_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});

		addFacets(DataTypeConstants.DESIGNER_LONG_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		addFacets(DataTypeConstants.DESIGNER_BIG_INT_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		addFacets(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME
		});
		addFacets(DataTypeConstants.DESIGNER_DOUBLE_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		addFacets(DataTypeConstants.DESIGNER_SCALED_DECIMAL_TYPE, new String[]{	
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME
		});
		
		addFacets(DataTypeConstants.DESIGNER_FLOAT_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		
		
				
		// Date and time types take the same range facets; the limits stay strings and are checked
		// against the field's type in Facets.validate.
		addFacets(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		addFacets(DataTypeConstants.DESIGNER_DATE_ONLY_TYPE, new String[]{		
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		addFacets(DataTypeConstants.DESIGNER_TIME_ONLY_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		addFacets(DataTypeConstants.DESIGNER_ISO_DATE_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		addFacets(DataTypeConstants.DESIGNER_ISO_DATE_TIME_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		addFacets(DataTypeConstants.DESIGNER_ISO_TIME_TYPE, new String[]{			
			Facet.MaxExclusive.NAME,Facet.MinExclusive.NAME,Facet.MaxInclusive.NAME,Facet.MinInclusive.NAME			
		});
		

		addFacets(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, new String[]{});		
						
	}
	
}
