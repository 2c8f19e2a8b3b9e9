/*
 * UI for the parse flow element; it shows a parse panel and an options panel given a fixed list of
 * predefined property keys.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.conductor.ParseFlowElement;
import com.ixnodor.transform.design.conductor.ProcessMessageFlowModel;

public class ParseFlowElementUI extends AbstractServiceFlowElementUI {
	
	/**
	 * Static array, shared by every instance, passed to the Options panel.
	 */
	static String predefinedProperties[] = new String[] {
			"encoding",
			"message.format",
			"locationInfo",
			"xml.comment",
            "xml.value.linefeed"
	};

    @Override
    protected FlowElementPanel[] getFlowElementPanels(FlowEditor flowEditor) {
        getParentEditor().getContext();

        ProcessMessageFlowModel model = getParentEditor().getRootModel();
        return new FlowElementPanel[] {
                new ParseMessageFlowElementPanel(model),
                new ServiceElementOptionsPanel(model, "Options", true, true, predefinedProperties)
        };
    }

    /**
     * Builds a label such as Parse 'Orders' from the element's message name; the flow element must
     * be a ParseFlowElement, or the cast fails.
     */
    public String getDescriptiveInfo() {
        ParseFlowElement flowElm = (ParseFlowElement)getFlowElement();
        return new StringBuilder(40).append("Parse '").append(flowElm.getMessageName()).append("'").toString();
    }


}
