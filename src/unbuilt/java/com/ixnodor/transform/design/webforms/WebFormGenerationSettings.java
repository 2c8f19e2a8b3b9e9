/*
 * Holds the text patterns used when naming generated fields and value-set entries. Each pattern
 * string can list alternatives separated by "|". applyPattern fills in the first alternative that
 * the given properties can satisfy.
 */
package com.ixnodor.transform.design.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.util.StringUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class WebFormGenerationSettings {

    /**
     * Placeholders such as ${name} are filled from a property map. With only one alternative, a
     * failed replacement leaves applyPattern returning null.
     */
    String fieldNamePattern = "${detailed-name} (${name})";
    String fieldValueSetPattern = "${name} - ${detailed-name}";
    boolean backTraceWithMapping = true;

    public boolean isBackTraceWithMapping(){
    	return backTraceWithMapping;
    }
    
    public List getFieldValueSetPatterns(){
    	return Arrays.asList(StringUtils.split(fieldValueSetPattern, "|"));
    }
    public List getFieldNamePatterns(DataField field){
    	return Arrays.asList(StringUtils.split(fieldNamePattern, "|"));
    }
    
    static String applyPattern(List patternsList, Map fieldProperties){
    	String name = null;
    	// Patterns are tried in list order, and the first one that does not throw
    	// IllegalArgumentException wins. An empty list, or one where every pattern fails, returns
    	// null.
    	for (int p = 0; p < patternsList.size(); p++){
    		String pattern = (String)patternsList.get(p);
    		try{
    			name = StringUtils.replacePropertyInString(pattern,
    				fieldProperties, true);
    			break;
    		}catch(IllegalArgumentException ie){
    			// Pattern not applicable, try the next one
    		}
    	}
    	return name;
    }

}
