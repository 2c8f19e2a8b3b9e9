/*
 * Implements the explorer's file system over java.io.File. LocalFilePath wraps one File and
 * answers each FilePath call with File or java.nio.file.Files operations. toPaths converts File
 * arrays from listRoots and listFiles into LocalFilePath arrays, so the whole tree is reached from
 * the roots or the home folder.
 */
package com.ixnodor.transform.io.fs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The file system of this machine.
 */
public class LocalFileSystem implements FileSystem {

    public FilePath[] listRoots() {
        // The roots are the drives or the single root that File.listRoots reports.
        return toPaths(File.listRoots());
    }

    /**
     * The user's home folder.
     */
    public FilePath getHomeDirectory() {
        // The home folder is the one named by the user.home system property.
        return new LocalFilePath(new File(System.getProperty("user.home")));
    }

    static FilePath[] toPaths(File[] files) {
        // File.listFiles returns null when the file is not a folder or cannot be read, and that
        // null is passed on rather than turned into an empty array.
        if (files == null) {
            return null;
        }
        FilePath[] toRet = new FilePath[files.length];
        for (int i = 0; i < files.length; i++) {
            toRet[i] = new LocalFilePath(files[i]);
        }
        return toRet;
    }

    /**
     * A FilePath over a java.io.File.
     */
    public static class LocalFilePath implements FilePath {
        private final File file;

        public LocalFilePath(File file) {
            this.file = file;
        }

        public boolean isLocal() {
            return true;
        }

        public String getName() {
            return file.getName();
        }

        public String getPath() {
            return file.getPath();
        }

        public String getAbsolutePath() {
            return file.getAbsolutePath();
        }

        public boolean exists() {
            return file.exists();
        }

        public boolean isDirectory() {
            return file.isDirectory();
        }

        public boolean isFile() {
            return file.isFile();
        }

        public FilePath getParentFile() {
            // The file is made absolute first, so a relative "a.txt" still has the working folder
            // as parent; only a root gives null.
            File parent = file.getAbsoluteFile().getParentFile();
            return parent == null ? null : new LocalFilePath(parent);
        }

        public FilePath[] listFiles() {
            return toPaths(file.listFiles());
        }

        public FilePath createChild(String name) {
            return new LocalFilePath(new File(file, name));
        }

        public boolean createNewFile() throws IOException {
            return file.createNewFile();
        }

        public FilePath mkDir(String name) throws IOException {
            File dir = new File(file, name);
            // A folder that already exists is returned as is. mkdir needs the parent to exist, and
            // it fails when a plain file has the name, which gives the IOException.
            if (!dir.isDirectory() && !dir.mkdir()) {
                throw new IOException("Cannot create folder " + dir.getAbsolutePath());
            }
            return new LocalFilePath(dir);
        }

        public boolean delete() throws IOException {
            // A symbolic link is not listed, so only the link is removed and never the contents of
            // its target.
            File[] children = Files.isSymbolicLink(file.toPath()) ? null : file.listFiles();
            for (int i = 0; children != null && i < children.length; i++) {
                // Deletion is depth first, because File.delete cannot remove a folder that still
                // has entries. The first failure throws and leaves the entries already removed
                // deleted.
                new LocalFilePath(children[i]).delete();
            }
            if (!file.delete()) {
                throw new IOException("Cannot delete " + file.getAbsolutePath());
            }
            return true;
        }

        public void copyTo(File dest) throws IOException {
            // An existing destination is overwritten, not refused.
            Files.copy(file.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        public void copyFrom(File src) throws IOException {
            Files.copy(src.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        public FilePath copyLocalAsChild(File src) throws IOException {
            FilePath child = createChild(src.getName());
            child.copyFrom(src);
            return child;
        }

        public Map getProperties() {
            // A LinkedHashMap keeps the keys in the order they are put, which is the display
            // order. For a root the location is null.
            Map properties = new LinkedHashMap();
            properties.put("name", file.getName());
            properties.put("location", file.getAbsoluteFile().getParent());
            properties.put("type", file.isDirectory() ? "Folder" : "File");
            properties.put("size", Long.valueOf(file.length()));
            // File.lastModified gives 0 for a missing file, which shows as the start of the epoch.
            properties.put("modified", new Date(file.lastModified()));
            properties.put("readonly", Boolean.valueOf(!file.canWrite()));
            properties.put("hidden", Boolean.valueOf(file.isHidden()));
            return properties;
        }

        /**
         * Roots have no name, so their path is shown.
         */
        public String toString() {
            // A root such as "/" has an empty name, so its path is shown instead.
            return file.getName().length() == 0 ? file.getPath() : file.getName();
        }

        public boolean equals(Object obj) {
            // Two paths are equal when their File objects are equal, which compares path strings
            // and does not resolve them.
            return obj instanceof LocalFilePath && ((LocalFilePath) obj).file.equals(file);
        }

        public int hashCode() {
            return file.hashCode();
        }
    }
}
