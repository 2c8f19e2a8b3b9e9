/*
 * Panel for raw binary encoding that shows no controls, registers no listeners, and returns false
 * from save.
 */
package com.ixnodor.transform.design.universal.ui.encoding.binary;

import com.ixnodor.transform.design.universal.ui.encoding.EncodingOptionPanel;

public class RawBinaryEncodingOptionPanel extends EncodingOptionPanel {


	
	public RawBinaryEncodingOptionPanel() {
		super();
	}

	@Override
	public void initParent() {
	}

	public boolean save() {
		return false;
	}
}
