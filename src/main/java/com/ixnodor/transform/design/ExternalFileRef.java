package com.ixnodor.transform.design;

import com.ixnodor.transform.design.ui.ExternalDependencyInfo;

/**
 * This interface will be implemented by those elements
 * which has any dependency on some external file other
 * then .dtf, .dseg files
 *
 */
public interface ExternalFileRef {
    
	/**
	 * Dependencies on files other than .dtf and .dseg files.
	 */
	ExternalDependencyInfo[] getExternalDependencies();
	
}
