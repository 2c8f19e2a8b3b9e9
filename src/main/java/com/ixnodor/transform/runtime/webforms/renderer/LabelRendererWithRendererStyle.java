/*
 * Label renderer variant that takes the span class from the renderer style, the same choice the
 * base LabelRenderer makes.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.UIDataField;

public class LabelRendererWithRendererStyle extends LabelRenderer{

	protected String getStyle(UIDataField uiDataField) {
		return getRendererStyle(uiDataField);
	}

}
