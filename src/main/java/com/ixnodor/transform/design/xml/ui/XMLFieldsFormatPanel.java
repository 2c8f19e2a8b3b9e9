/*
 * XML form of the fields format panel: the header, data and trailer sections each get a new
 * XMLDataFormatUIPanel built with true, and change detection is enabled.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.FieldsFormatPanel;

public class XMLFieldsFormatPanel extends FieldsFormatPanel {

	@Override
	protected DataFormatUIPanel createHeaderPanel() {
		return new XMLDataFormatUIPanel(true);
	}

	@Override
	protected DataFormatUIPanel createDataPanel() {
		return new XMLDataFormatUIPanel(true);
	}

	@Override
	protected DataFormatUIPanel createTrailerPanel() {
		return new XMLDataFormatUIPanel(true);
	}

	@Override
	protected boolean supportsChangeDetection() {
		return true;
	}

}
