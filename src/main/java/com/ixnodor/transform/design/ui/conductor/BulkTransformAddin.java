/*
 * Add-in that gates the bulk transform feature: init stores the application and returns true only
 * when the application's check accepts the bulk-transform key, logging the outcome either way;
 * exit does nothing.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.app.ext.IAddin;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class BulkTransformAddin implements IAddin {

	private IApplication app;

	protected static Log log = LogFactory.getLog(BulkTransformAddin.class);

	public boolean init(IApplication app) {
		this.app = app;
		if (app.check("volante.composer.bulk-transform")) {
			log.debug("Bulk Transform licensed");
			return true;
		}
		log.debug("Bulk Transform not licensed");
		return false;
	}

	public void exit(IApplication app) {
	}
}
