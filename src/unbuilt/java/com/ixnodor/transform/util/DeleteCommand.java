/*
 * Deletes queued paths when executed: addFile and both addFiles overloads feed one HashSet, so
 * duplicates collapse and deletion order is unspecified.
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
        Iterator it = files.iterator();
        while(it.hasNext()) {
            String toDel = (String) it.next();
            // A failed delete is only logged; execute still returns 0.
            if (!new File(toDel).delete()) {
                log.info("Unable to delete file " + toDel);
            }
        }
        return 0;
    }
    public void stop() {
    }

    public void addFile(String file) {
        files.add(file);
    }
    public void addFiles(String[] fileArray) {
        files.addAll(Arrays.asList(fileArray));
    }
    public void addFiles(Collection fileList) {
        files.addAll(fileList);
    }
    private Set files = new HashSet();
}
