/*
 * Writes a file through a temporary mirror so that an existing file is replaced only when the new
 * content differs or alwaysWrite is set. getMirrorFileInfo picks the path handed to the
 * FileWriterBase constructor: fileName plus ".mirror" when the target exists, otherwise the target
 * itself. close then compares the mirror with the target line by line through diff and either
 * renames the mirror over the target or deletes it. Finally it passes the target to
 * FileUtil.elevateFileUserPermission. The target file itself is touched only in close.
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

    /**
     * Cleared by close, so a second close returns at once.
     */
    boolean open;

    private boolean alwaysWrite;

    public static final boolean DO_NOT_MIRROR = false;

    public MirrorFileWriter(String fileName) throws IOException {
        super(getMirrorFileInfo(fileName).mirrorFileName);

        this.fileName = fileName;
        mirrorFileName = getFileWriterFileName();

        open = true;

    }

    protected void finalize() throws Throwable {

        super.finalize();
        if (open) {
        }
    }

    public void close() throws IOException {
        if (!open) {
            return;
        }
        super.close();
        open = false;
        // When the target did not exist beforehand, output went straight to it and there is no
        // mirror to reconcile.
        if (!fileName.equals(mirrorFileName)) {
            if (alwaysWrite || diff(fileName, mirrorFileName)) {
                // move mirror to fileName
                File actualFile = new File(fileName);
                // The target is removed first so the rename has a free destination. If the rename
                // then fails, IOException is raised with the target already deleted and the mirror
                // left in place.
                actualFile.delete();
                if (!new File(mirrorFileName).renameTo(actualFile)) {
                    throw new IOException("Could not rename " + mirrorFileName + " to " + fileName);
                }
            } else {
                // delete the mirror file
                new File(mirrorFileName).delete();
            }
        }
        FileUtil.elevateFileUserPermission(fileName);
    }

    /**
     * Check if two files are different. It checks line by line.
     * @param file1 The first file to check
     * @param file2 The second file to check.
     * @return true if the two files are different, false otherwise.
     */
    static boolean checkDiff(String file1, String file2) throws Exception {
        // Different lengths mean different files without reading them. Equal lengths are then
        // compared line by line. readLine drops line terminators, so "a\nb" and "a\rb", both 3
        // bytes, count as equal.
        long f1Length = new File(file1).length();
        long f2Length = new File(file2).length();
        if (f1Length != f2Length) {
            return true;
        }
        FileReader fr1;
        FileReader fr2;

        try (FileReader fr1Init = new FileReader(file1)) {
            fr1 = fr1Init;
            try (FileReader fr2Init = new FileReader(file2)) {
                fr2 = fr2Init;

                try (BufferedReader br1 = new BufferedReader(fr1)) {
                    try (BufferedReader br2 = new BufferedReader(fr2)) {

                        int i = 1;
                        String str1 = null;
                        String str2 = null;
                        while (true) {
                            str1 = br1.readLine();
                            str2 = br2.readLine();

                            // check if we reached end of file of any stream
                            if (str1 == null && str2 == null) {
                                // end of file
                                return false;
                            }
                            if (str1 == null) {
                                // end of file1
                                return true;
                            }
                            if (str2 == null) {
                                // end of file2
                                return true;
                            }

                            if (!str1.equals(str2)) {
                                return true;
                            }

                            i++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Any failure, including a missing file, counts as different, so close then moves the mirror
     * over the target.
     */
    public static boolean diff(String fileName1, String fileName2) {
        try {
            return checkDiff(fileName1, fileName2);
        } catch (Exception e) {
            return true;
        }
    }

    static class MirrorFileInfo {
        MirrorFileInfo(String fileName, String mirrorFileName) {
            this.fileName = fileName;
            this.mirrorFileName = mirrorFileName;
        }

        String fileName;
        String mirrorFileName;
    }

    /**
     * An existing "out.txt" gets the mirror "out.txt.mirror", while a new file maps to itself.
     */
    static MirrorFileInfo getMirrorFileInfo(String fileName) {
        MirrorFileInfo rval;
        if (new File(fileName).exists()) {
            rval = new MirrorFileInfo(fileName, fileName + ".mirror");
        } else {
            rval = new MirrorFileInfo(fileName, fileName);
        }
        return rval;
    }

}
