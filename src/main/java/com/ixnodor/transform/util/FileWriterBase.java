package com.ixnodor.transform.util;

import java.io.FileWriter;
import java.io.IOException;

/**
 * A FileWriter that remembers the name of the file it writes.
 */
public class FileWriterBase extends FileWriter {

    private final String fileWriterFileName;

    public FileWriterBase(String fileName) throws IOException {
        super(fileName);
        this.fileWriterFileName = fileName;
    }

    public String getFileWriterFileName() {
        return fileWriterFileName;
    }
}
