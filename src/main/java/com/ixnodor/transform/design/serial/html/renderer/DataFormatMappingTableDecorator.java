/*
 * Adds mapping columns to the data format table. For the row's field it finds the mapping rule in
 * the rules given at construction. From that rule it shows the mapped value, the field's comment,
 * or the names of the source fields the rule references.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.OneToOneMappingRule;

import java.util.List;

@SuppressWarnings("unchecked")
public class DataFormatMappingTableDecorator extends CartridgeDataFormatTableDecorator {

    BaseMappingRules mappingRules;
    public DataFormatMappingTableDecorator(BaseMappingRules mappingRules) {
		super();
		this.mappingRules = mappingRules;
	}
    
    public Object getMapping(){
        DataField fld = (DataField)getObject();
        MappingRule rule = mappingRules.getMappingRule(fld);
        if(rule != null){
            // Formula rules yield the formula object and one-to-one rules yield the source field;
            // any other rule falls back to its toString text, and a field with no rule gives null.
            if(rule instanceof FormulaMappingRule){
                FormulaMappingRule frule = (FormulaMappingRule)rule;
                return frule.getFormulaObject();
            }else if(rule instanceof OneToOneMappingRule){
                OneToOneMappingRule onerule = (OneToOneMappingRule)rule;
                return onerule.getSourceField();
            }else{
                return rule.toString();
            }
        }
        return null;
    }
    
	public Object getComment(){
        DataField fld = (DataField)getObject();
        return mappingRules.getComment(fld);
	}
	
	public Object getSourceFields(){
		 DataField fld = (DataField)getObject();
		 MappingRule rule = mappingRules.getMappingRule(fld);
         if(rule != null){
        	 List sourceFields = mappingRules.getReferencedSourceFields(rule);
        	 String sourceFieldsList = "";
        	 // Adds a separator after every name but the last, e.g. fields A, B, C give "A, B, C".
        	 // An empty list gives an empty string, while no rule at all gives null.
        	 for (int i = 0; i < sourceFields.size(); i++) {
				DataField sourceField = (DataField) sourceFields.get(i);
				sourceFieldsList += sourceField.getName();
				if(i!=sourceFields.size()-1){
					sourceFieldsList += ", ";
				}
			}
        	 return sourceFieldsList;
        	 
         }
         return null;
	}
	
	
	
	

}
