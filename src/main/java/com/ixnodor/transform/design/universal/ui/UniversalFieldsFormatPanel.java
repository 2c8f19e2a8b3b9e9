/*
 * Builds the header, data and trailer sections each with its own UniversalDataFormatUIPanel
 * created with both flags false, and turns on change detection for the fields format panel.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.FieldsFormatPanel;

public class UniversalFieldsFormatPanel extends FieldsFormatPanel {
	protected DataFormatUIPanel createHeaderPanel() {
		return new UniversalDataFormatUIPanel(false, false);
	}
	
	protected DataFormatUIPanel createDataPanel() {
		return new UniversalDataFormatUIPanel(false, false);
	}

	protected DataFormatUIPanel createTrailerPanel() {
		return new UniversalDataFormatUIPanel(false, false);
	}
	
	protected boolean supportsChangeDetection() {
		return true;
	}
}
