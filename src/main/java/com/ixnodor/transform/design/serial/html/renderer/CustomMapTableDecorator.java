/*
 * Table decorator for a custom mapping section, giving its fixed header text and the mapping
 * rules' comment.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.BaseMappingRules;
import com.volante.util.html.TableDecorator;

public class CustomMapTableDecorator extends TableDecorator {

    BaseMappingRules mappingRules;
    public CustomMapTableDecorator(BaseMappingRules mappingRules) {
		super();
		this.mappingRules = mappingRules;
	}
    
	public Object getComment(){
		// Passes null rather than a row's field, unlike the per-field comment lookup in
		// DataFormatMappingTableDecorator.
		return mappingRules.getComment(null);
	}
	
	public String getRowDetailHeader(){
		return "Custom Mapping";
	}
	
	
	

}
