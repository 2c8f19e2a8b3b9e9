/*
 * Builds the default report settings for one report type by asking each registered serializer of
 * that type for its report configuration. Only the first serializer of each concrete class
 * contributes, and a serializer that returns null adds nothing.
 */
package com.ixnodor.transform.design.config;

import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.serial.html.DesignElementHTML;

import java.util.List;

public class HTMLReportConfiguration extends ReportConfigurations {
	/**
	 * Defaults to "html"; the no-argument constructor keeps it and adds no reports.
	 */
	String reportType = "html";
	public HTMLReportConfiguration() {
	}

	public HTMLReportConfiguration(String reportType, Designer cartridgeDesigner) {
		this.reportType = reportType;
		init(cartridgeDesigner);
	}

	void init(Designer cartridgeDesigner) {
		List serializers = cartridgeDesigner.getDesignElementSerialManager().getSerializers(reportType);
		for (int i = 0; i < serializers.size(); i++) {
			DesignElementHTML designElementHTML = (DesignElementHTML)serializers.get(i);
			if (containsClass(serializers, i, designElementHTML)) {
				continue;
			}
			ReportConfiguration reportConfiguration = designElementHTML.computeReportConfiguration();
			if (reportConfiguration != null) {
				this.add(reportConfiguration);
			}
		}
	}

	/**
	 * True when any serializer before index till has the same runtime class; for classes A, B, A
	 * at indices 0 to 2 it is true only at index 2.
	 */
	private boolean containsClass(List serializers, int till, DesignElementHTML designElementHTML) {
		for (int i=0; i < till; i++) {
			DesignElementHTML elementHTML = (DesignElementHTML)serializers.get(i);
			if (elementHTML.getClass() == designElementHTML.getClass()) {
				return true;
			}
		}
		return false;
	}
}
