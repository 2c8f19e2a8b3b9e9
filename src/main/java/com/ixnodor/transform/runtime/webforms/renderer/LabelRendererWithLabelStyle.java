/*
 * Label renderer variant whose span takes its class from the field's label style instead of the
 * renderer style.
 */
package com.ixnodor.transform.runtime.webforms.renderer;

import com.ixnodor.transform.design.webforms.UIDataField;

public class LabelRendererWithLabelStyle extends LabelRenderer{

	protected String getStyle(UIDataField uiDataField) {
		return getLabelStyle(uiDataField);
	}

}
