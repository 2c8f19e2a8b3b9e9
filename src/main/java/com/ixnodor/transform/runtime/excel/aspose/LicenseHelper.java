/*
 * Loads the Aspose.Cells license at most once per loaded class, from the classpath resource
 * "/Aspose.Cells.lic". If the resource is absent, a warning is logged instead.
 */
package com.ixnodor.transform.runtime.excel.aspose;

import com.aspose.cells.CellsException;
import com.aspose.cells.License;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.InputStream;

public class LicenseHelper {
	
	static  License license;
	static boolean licenseChecked = false;
	protected static Log log = LogFactory.getLog(LicenseHelper.class);

	/**
	 * Synchronised so that only one thread runs the check. The flag is set before loading, so
	 * after a failed load later calls return without retrying.
	 */
	static synchronized void initLicense() throws TransformException {
		if( !licenseChecked ) {
			licenseChecked = true;
	    	InputStream resource = LicenseHelper.class.getResourceAsStream("/Aspose.Cells.lic");
	    	if( resource != null ) {
	    		try {
	    			license = new License();
	    			license.setLicense(resource);
	    			log.info("Using Aspose.Cells in licensed mode");
	    		} catch(CellsException e) {
	    			throw new TransformException("Aspose License Error. " + e.getMessage(), e);
	    		}
	    	} else {
				log.warn("Using Aspose.Cells in evaluation mode. You need to include Aspose.Cells.lic file as a resource");
	    	}
		}
	}

}
