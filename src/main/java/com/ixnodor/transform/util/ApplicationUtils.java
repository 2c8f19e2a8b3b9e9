/*
 * Derives per-instance temp directories. A base directory, the system temp unless overridden,
 * holds a folder named from the application identity plus the absolute hash of its home path. That
 * folder is created on demand and emptied on the first call in the process.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.io.FileUtil;

import java.io.File;

public class ApplicationUtils {
    
    /**
     * Shared by all identities, so only the very first getInstanceTempDir call in the JVM clears a
     * directory.
     */
    static boolean firstCall = true;
    private static String appTempDir;
    
    public static void setTempDirectory(String appTempDir) {
        ApplicationUtils.appTempDir = appTempDir;
    }
    
    /**
     * Synchronized so the check and reset of firstCall happen once.
     */
    public static synchronized String getInstanceTempDir(String appIdentity) {
        String tempDir = getTempDir();
        String instanceName = getInstanceName(appIdentity);
        File volanteDir = new SafeFile(tempDir, instanceName);
        FileUtil.mkdirs(volanteDir);
        if (firstCall) {
            IOUtil.delChildren(volanteDir);
            firstCall = false;
        }
        return volanteDir.getAbsolutePath();
    }

    public static String getTempDir() {
        return appTempDir == null ? System.getProperty("java.io.tmpdir") : appTempDir;
    }
    
    public static String getInstanceTempDir(String subDir, String appIdentity) {
        File instancdDir = new SafeFile(getInstanceTempDir(appIdentity), subDir);
        FileUtil.mkdirs(instancdDir);
        return instancdDir.getAbsolutePath();
    }
    
    public static void cleanInstanceTempDir(String subDir, String appIdentity) {
        // getInstanceTempDir creates the subdirectory before it is deleted here.
        IOUtil.delDir(new SafeFile(getInstanceTempDir(subDir, appIdentity)));
    }
    
    public static void cleanInstance(String subDir, String appIdentity) {
        IOUtil.delDir(new SafeFile(getInstanceTempDir(subDir, appIdentity)));
    }
    
    /**
     * E.g. identity "designer" whose home path hashes to -42 gives "designer42"; Math.abs leaves
     * Integer.MIN_VALUE negative.
     */
    private static String getInstanceName(String appIdentity) {
        final String designerHomeDir = HomeUtils.getHome(appIdentity);
        //hashCode may return negative number so take the absolute value for instanceIdentity
        final int instanceIdentity = Math.abs(designerHomeDir.hashCode());
        String instanceName = appIdentity + instanceIdentity;
        return instanceName;
    }

}
