/*
 * Writes to a side file when the target already exists. On close, it replaces the target only if
 * the content differs or alwaysWrite is set, and otherwise deletes the side file.
 * getMirrorFileInfo picks the write path before the FileWriterBase constructor runs: the target
 * itself when absent, or the target name plus ".mirror" when present. The open flag makes a second
 * close return at once. Each close that gets past that check calls
 * FileUtil.elevateFileUserPermission on the target.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.util.io.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class MirrorFileWriter extends FileWriterBase {
    String fileName;
    String mirrorFileName;
    boolean open;
    private boolean alwaysWrite;

    static class MirrorFileInfo {
        String fileName;
        String mirrorFileName;

        MirrorFileInfo(String fileName, String mirrorFileName) {
            this.fileName = fileName;
            this.mirrorFileName = mirrorFileName;
        }
    }

    static MirrorFileInfo getMirrorFileInfo(String fileName) {
        MirrorFileInfo mirrorFileInfo;
        if(new File(fileName).exists()) {
            // choose the other file name due to file in use
            mirrorFileInfo = new MirrorFileInfo(fileName, fileName + ".mirror");
        } else {
            mirrorFileInfo = new MirrorFileInfo(fileName, fileName);
        }
        return mirrorFileInfo;
    }
    
    public MirrorFileWriter(String fileName) throws IOException {
        // A static helper is used because super must be the first statement. close compares
        // mirrorFileName, taken from getFileWriterFileName, with fileName to tell whether a side
        // file was used.
        super(getMirrorFileInfo(fileName).mirrorFileName);
        this.fileName = fileName;
        this.mirrorFileName = getFileWriterFileName();
        this.open = true;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        if (open) {
            // An unclosed mirror file is left in place.
        }
    }

    public void close() throws IOException {
        if (!open) {
            return;
        }
        super.close();
        this.open = false;
        // Equal names mean the target was absent at construction and was written directly, so
        // nothing is renamed or deleted.
        if (this.fileName.equals(this.mirrorFileName) == false) {
            if (alwaysWrite || diff(this.fileName, this.mirrorFileName)) {
                // Need to rename mirror file.
                // but first delete the file.
                File actualFile = new File(fileName);
                // The target is deleted first because File.renameTo can fail when the destination
                // exists. If the rename still fails, IOException is thrown, the delete having
                // already been attempted and the new content left under the mirror name.
                actualFile.delete();
                if (!new File(this.mirrorFileName).renameTo(actualFile)) {
                    throw new IOException("Could not rename " + this.mirrorFileName + " to " + fileName);
                }
            } else {
                // Files are equal. Delete the mirror file.
                new File(this.mirrorFileName).delete();
            }
        }

        FileUtil.elevateFileUserPermission(fileName);
    }


    static boolean checkDiff(String fileName1, String fileName2) throws Exception {
    	// Differing lengths decide the answer without reading. Equal lengths fall through to a
    	// line-by-line comparison, where one file ending early or any unequal line means the files
    	// differ.
    	long l1=new File(fileName1).length();
    	long l2=new File(fileName2).length();
    	if(l1!=l2){
    		return true;
    	}
        FileReader fis1 = new FileReader(fileName1);
        FileReader fis2 = new FileReader(fileName2);
        try {
            BufferedReader br1 = new BufferedReader(fis1);
            BufferedReader br2 = new BufferedReader(fis2);
            int i = 1;
            while(true) {
                String line1 = br1.readLine();
                String line2 = br2.readLine();
                if(line1 == null && line2 == null) {
                    return false; // files are same
                }
                if(line1 == null) {
                    return true;
                }
                if(line2 == null) {
                    return true;
                }
                if(!line1.equals(line2)) {
                    return true;
                }
                i++;
            }
        } finally {
            // Both readers are closed here on every return path.
            fis1.close();
            fis2.close();
        }
    }

    public static boolean diff(String fileName1, String fileName2) {
        try {
            // Any exception while comparing, such as a missing file, counts as a difference, so
            // close then attempts the replacement.
            return checkDiff(fileName1, fileName2);
        } catch (Exception e) {
            // failure to read
            return true;
        }
    }

    static final public boolean DO_NOT_MIRROR = false;

}
