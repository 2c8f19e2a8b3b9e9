/*
 * Provides system property lookups, auto-flushing console writers and a native library loader with
 * two fallbacks. loadLibrary tries the library path first, then designer.home/bin/<name>.dll, and
 * last a temporary copy of that same file. If none of them loads, the error from the second
 * attempt propagates.
 */
package com.ixnodor.transform.lang;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.ApplicationUtils;
import com.ixnodor.transform.util.IOUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.PrintWriter;

public class SystemUtil {
    
    public static String getUserName() {
        return System.getProperty("user.name");
    }
    
    public static String getUserDir() {
        return System.getProperty("user.dir");
    }

    public static String getTempDir() {
        return System.getProperty("java.io.tmpdir");
    }

    public static void loadLibrary(String name) {
        try {
            System.loadLibrary(name);
        }
        catch (Error loadError) {
            File libraryFile = new SafeFile(new SafeFile(System.getProperty("designer.home"), "bin"), name + ".dll");
            String path = libraryFile.getAbsolutePath();
            try {
                System.load(path);
            } catch (Error pathError) {
                String tempDLLFilePath;
                // The temporary copy is tried only when the DLL file exists; a null path means
                // creating or copying the copy failed.
                if (libraryFile.exists() && (tempDLLFilePath = getTempDLLFilePath(name, libraryFile)) != null) {
                    System.load(tempDLLFilePath);
                }
                else {
                    throw pathError;
                }
            }
        }
    }

    /**
     * Each call first deletes the files in <temp>/<library> whose names start with the library
     * name. It then copies the DLL to a new uniquely named file there, such as foo<random>.dll,
     * and marks it for deletion on exit. Returns null if creating or copying the file throws
     * IOException.
     */
    private static String getTempDLLFilePath(final String library, File libraryFile) {
        String tempLocation = ApplicationUtils.getTempDir();
        File tempDir = new SafeFile(tempLocation, library);

        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        else {
            File[] listFiles = tempDir.listFiles(new FileFilter() {

                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().startsWith(library);
                }
            });

            // listFiles returns null on an I/O error, hence the guard.
            for (int i = 0; listFiles != null && i < listFiles.length; i++) {
                listFiles[i].delete();
            }
        }
        try {
            File tempLibraryFile = File.createTempFile(library, ".dll", tempDir);
            IOUtil.copyFile(libraryFile.getAbsolutePath(), tempLibraryFile.getAbsolutePath());
            IOUtil.deleteOnExit(tempLibraryFile);
            return tempLibraryFile.getAbsolutePath();
        }
        catch (IOException tempError) {
            // ignore
        }
        return null;
    }

    public static boolean is64Bit() {
        // Matches architecture names ending in 64, e.g. "amd64" gives true and "x86" gives false.
        return System.getProperty("os.arch").endsWith("64");
    }

    /**
     * Autoflush is on, so each println reaches the underlying stream at once.
     */
    public static final PrintWriter out = new PrintWriter(System.out, true);
    public static final PrintWriter err = new PrintWriter(System.err, true);

}
