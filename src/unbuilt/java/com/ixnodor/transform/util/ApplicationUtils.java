/*
 * Hands out per-installation temporary directories. Each directory sits under the configured temp
 * dir, or java.io.tmpdir, and is named from the app identity plus a hash of that app's home
 * directory. Two installations of the same app therefore get separate folders.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.util.io.FileUtil;

import java.io.File;

public class ApplicationUtils {

    static boolean firstCall = true;

    private static String appTempDir;

    public static void setTempDirectory(String appTempDir) {
        ApplicationUtils.appTempDir = appTempDir;
    }

    public synchronized static String getInstanceTempDir(String appIdentity) {
        String tempDir = getTempDir();
        String instanceName = getInstanceName(appIdentity);
        File volanteDir = new File(tempDir, instanceName);
        FileUtil.mkdirs(volanteDir);
        // The first call in the JVM empties what earlier runs left in the directory;
        // synchronization keeps two threads from both doing so.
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
        File instancdDir = new File(getInstanceTempDir(appIdentity), subDir);
        FileUtil.mkdirs(instancdDir);
        return instancdDir.getAbsolutePath();
    }

    public static void cleanInstanceTempDir(String subDir, String appIdentity) {
        // Creates the subdirectory if it is absent, then deletes it together with its contents.
        IOUtil.delDir(new File(getInstanceTempDir(subDir, appIdentity)));
    }

    public static void cleanInstance(String subDir, String appIdentity) {
        IOUtil.delDir(new File(getInstanceTempDir(subDir, appIdentity)));
    }

    private static String getInstanceName(String appIdentity) {
        String designerHomeDir = HomeUtils.getHome(appIdentity);
        // E.g. identity 'tool' whose home path hashes to -512 gives the instance name 'tool512'.
        int instanceIdentity = Math.abs(designerHomeDir.hashCode());
        String instanceName = appIdentity + instanceIdentity;
        return instanceName;
    }

}
