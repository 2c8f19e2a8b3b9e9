/*
 * Gives the explorer one handle type for files and folders, whether they are local or remote.
 * Navigation runs through getParentFile, listFiles and createChild. Content moves only through
 * local java.io.File objects: copyTo reads out, copyFrom writes in, and copyLocalAsChild combines
 * createChild with copyFrom. Every operation that touches storage may fail with IOException.
 */
package com.ixnodor.transform.io.fs;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * A file or folder of a FileSystem. Remote file systems answer over a connection, so every
 * operation may throw IOException; local files are also reachable as java.io.File through
 * getPath when isLocal is true.
 */
public interface FilePath {

    /**
     * Tells the caller whether the getPath methods name a file on this machine.
     */
    boolean isLocal();

    String getName();

    String getPath();

    String getAbsolutePath();

    boolean exists() throws IOException;

    boolean isDirectory() throws IOException;

    boolean isFile() throws IOException;

    FilePath getParentFile() throws IOException;

    /**
     * Lists the folder's entries, each wrapped as a FilePath of the same file system.
     */
    FilePath[] listFiles() throws IOException;

    /**
     * The path of a child of this folder, which need not exist yet.
     */
    FilePath createChild(String name) throws IOException;

    boolean createNewFile() throws IOException;

    /**
     * Creates the named sub-folder (if it is not there yet) and returns it.
     */
    FilePath mkDir(String name) throws IOException;

    boolean delete() throws IOException;

    /**
     * Copies this file's content into the given local file.
     */
    void copyTo(File dest) throws IOException;

    /**
     * Replaces this file's content with that of the given local file.
     */
    void copyFrom(File src) throws IOException;

    /**
     * Copies the given local file into this folder, under its own name.
     */
    FilePath copyLocalAsChild(File src) throws IOException;

    /**
     * Name, location, size, dates and kind, for display.
     */
    Map getProperties() throws IOException;
}
