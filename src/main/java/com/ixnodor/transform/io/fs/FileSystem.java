package com.ixnodor.transform.io.fs;

import java.io.IOException;

/**
 * A tree of files that the explorer can browse: the local disks, or a remote store.
 */
public interface FileSystem {

    /**
     * The top-level entries, such as the drives of the local machine.
     */
    FilePath[] listRoots() throws IOException;

    /**
     * The folder the explorer starts in.
     */
    FilePath getHomeDirectory() throws IOException;
}
