/*
 * Adds lists of recent and open files, returned live rather than copied, to the cartridge work
 * info.
 */
package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.List;

public class ProjectWorkInfo extends CartridgeWorkInfo {
	List recentFiles = new ArrayList();
	List openFiles = new ArrayList();

	
	public List getRecentFiles() {
		return recentFiles;
	}
	
	public List getOpenFiles() {
		return openFiles;
	}

	

}
