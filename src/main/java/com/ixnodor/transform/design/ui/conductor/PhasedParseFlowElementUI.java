/*
 * Structured parse UI variant that supplies its own predefined option keys, encoding and
 * batch-sections, through getPredefinedProperties; both constructors only delegate to the parent.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.LoopFlowElement;

public class PhasedParseFlowElementUI extends StructuredParseFlowElementUI {

	static String predefinedProperties[] = new String[] {
		"encoding",
		"batch-sections"
	};
	
    public PhasedParseFlowElementUI() {
        super();
    }

    public PhasedParseFlowElementUI(MessageFlowModelUI modelUI, LoopFlowElement flowElm) {
        super(modelUI, flowElm);
    }

    protected String[] getPredefinedProperties() {
    	return predefinedProperties;
    }
    
}
