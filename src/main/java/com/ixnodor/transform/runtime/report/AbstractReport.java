/*
 * Base for reports: passes the report name to the service-element base with element type "Report".
 */
package com.ixnodor.transform.runtime.report;

import com.ixnodor.transform.runtime.AbstractServiceElement;

public abstract class AbstractReport extends AbstractServiceElement implements Report {
	protected AbstractReport(String name) {
		super(name, "Report");
	}

}
