/*
 * Accepts a file only when both wrapped filters accept it. They are checked in order, so the
 * second is skipped after the first rejects.
 */
package com.ixnodor.transform.util;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class CompoundFileFilter implements FileFilter {

	List filters = new ArrayList();
	
	public CompoundFileFilter(FileFilter filter1, FileFilter filter2) {
		super();
		filters.add(filter1);
		filters.add(filter2);
	}

	public boolean accept(File pathname) {
		for(Object object:filters){
			FileFilter filter = (FileFilter) object;
			
			if(!filter.accept(pathname)){
				return false;
			}
		}
		return true;
	}

}
