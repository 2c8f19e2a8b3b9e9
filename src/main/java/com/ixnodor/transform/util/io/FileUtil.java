/*
 * Routes folder creation through mkdir, so every folder it creates passes through
 * elevateFileUserPermission, which does nothing until the shared allUsers flag is set. mkdirs
 * creates missing parents one level at a time, so each new level is opened up, not just the last
 * one.
 */
package com.ixnodor.transform.util.io;

import java.io.File;

/**
 * Creates folders and sets file permissions. Once applyToAllUsers(true) is called, the files and
 * folders that the program creates are opened to every user of the machine, so an installation
 * shared by several users can use them; until then they keep the permissions the system gives.
 */
public class FileUtil {

    /**
     * Volatile so that a change made by one thread is seen by all others; false leaves permissions
     * untouched.
     */
    private static volatile boolean allUsers = false;

    public static void applyToAllUsers(boolean value) {
        allUsers = value;
    }

    /**
     * Lets every user read and write the file (and enter it, if it is a folder), when permissions
     * apply to all users.
     */
    public static void elevateFileUserPermission(File file) {
        if (allUsers && file != null && file.exists()) {
            // Passing false as ownerOnly grants the right to everyone, not just the owner.
            file.setReadable(true, false);
            file.setWritable(true, false);
            if (file.isDirectory()) {
                file.setExecutable(true, false);
            }
        }
    }

    public static void elevateFileUserPermission(String fileName) {
        if (fileName != null) {
            elevateFileUserPermission(new File(fileName));
        }
    }

    /**
     * Creates the folder; true when it was created.
     */
    public static boolean mkdir(File dir) {
        // Permissions change only for a folder this call made, never for one that already existed.
        boolean made = dir.mkdir();
        if (made) {
            elevateFileUserPermission(dir);
        }
        return made;
    }

    /**
     * Creates the folder with the missing folders above it; true when it was created.
     */
    public static boolean mkdirs(File dir) {
        if (dir == null || dir.exists()) {
            return false;
        }
        // The absolute path is used so that a relative name still has a parent. For example, with
        // /a existing, mkdirs(/a/b/c) first calls mkdirs(/a/b), which creates /a/b, and then
        // creates /a/b/c. The parents' results are ignored, and only the last mkdir decides the
        // return value.
        File parent = dir.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            mkdirs(parent);
        }
        return mkdir(dir);
    }

    /**
     * Makes the file executable: by everyone when permissions apply to all users, else by its
     * owner.
     */
    public static boolean setExecutable(File file) {
        // Returns whether the permission change succeeded.
        return file.setExecutable(true, !allUsers);
    }
}
