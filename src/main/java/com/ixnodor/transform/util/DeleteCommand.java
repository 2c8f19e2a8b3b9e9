/*
 * Command that deletes every file path collected through the add methods. Paths are kept in a Set,
 * so a duplicate path is tried only once.
 */
package com.ixnodor.transform.util;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DeleteCommand extends AbstractExecutableCommand {
	public int execute() {

		for (Iterator iterator = files.iterator(); iterator.hasNext();) {
			String toDel = (String) iterator.next();
			File file = new File(toDel);
			// A failed delete is only logged; the loop goes on and execute still returns 0.
			boolean ret = file.delete();
			if (!ret) {
				log.info("Unable to delete file " + toDel);
			}
		}
		return 0;
	}

	public void stop() {
	}

	private Set files = new HashSet();

	public void addFile(String file) {
		files.add(file);
	}

	public void addFiles(String[] fileArray) {
		files.addAll(Arrays.asList(fileArray));
	}

	public void addFiles(Collection fileList) {
		files.addAll(fileList);
	}
}
