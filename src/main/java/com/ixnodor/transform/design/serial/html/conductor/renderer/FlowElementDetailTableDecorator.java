/*
 * Supplies the per-row image and link target for an indexed detail table whose rows are flow
 * elements. The image comes from the info registered for the element's type, and the target is the
 * element's instance name.
 */
package com.ixnodor.transform.design.serial.html.conductor.renderer;

import com.ixnodor.transform.design.conductor.FlowElement;
import com.ixnodor.transform.design.ui.conductor.FlowElementInfo;
import com.ixnodor.transform.design.ui.conductor.FlowElementManager;
import com.volante.util.html.IndexedDetailTableDecorator;

public class FlowElementDetailTableDecorator extends IndexedDetailTableDecorator {

	protected String getImage() {
		Object rowObj = getObject();
		FlowElement elm = (FlowElement) rowObj; 
		FlowElementManager fem = FlowElementManager.getFlowElementManager();
		FlowElementInfo flowElementInfo = fem.getFlowElementInfo(elm.getType());
		String name = flowElementInfo.getImageName();
		// Drops the first character, the leading slash of the registered image path, so the HTML
		// refers to the image by a relative path.
		name = name.substring(1); //skip slash for html
		return name;
	}
	
	public String getTargetName(Object rowObj) {
		FlowElement elm = (FlowElement)rowObj;
		return elm.getInstanceName();
	}

}
