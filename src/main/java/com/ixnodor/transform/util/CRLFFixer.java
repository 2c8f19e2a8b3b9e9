package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code CRLFFixer} is a utility to fix the issue with non-uniform newlines in files.
 * The utility changes all newlines to be either Windows or Unix styles.
 */
public class CRLFFixer {

    /**
     * Copy {@code inFileName} to {@code outFileName}, converting every line ending
     * to the specified style.
     * @throws IOException
     */
    static void fixCRLF(
        final String inFileName, String outFileName, final boolean unixStyle)
        throws IOException {
        SafeFile.doFileCheck(inFileName);
        // The output file is opened, and so truncated or created, only after the input check.
        final BufferedInputStream is = new BufferedInputStream(new FileInputStream(
            inFileName));
        final BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(
            outFileName));
        try {
            // lastChar holds a pending '\r' (or 0 for none). A CR is written only once the next
            // byte shows whether it starts a CRLF pair.
            int lastChar = 0;
            while (true) {
                int c = is.read();
                if (c == -1) {
                    // End of file
                    flushLastChar(os, lastChar, unixStyle);
                    return;
                }
                // In "\r\r" the first CR is flushed as a line ending before the second becomes
                // pending, giving two line endings.
                if (c == '\r') {
                    flushLastChar(os, lastChar, unixStyle);
                    lastChar = c;
                } else if (c == '\n') {
                    // In a CRLF pair the pending CR is dropped, so the pair yields one line
                    // ending. In Unix style "a\r\nb" becomes "a\nb".
                    if (lastChar != '\r') {
                        flushLastChar(os, lastChar, unixStyle);
                    }
                    lastChar = 0;
                    writeLF(os, unixStyle);
                } else {
                    flushLastChar(os, lastChar, unixStyle);
                    lastChar = 0;
                    os.write(c);
                }
            }
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * Write a line ending if the pending character is a lone carriage return.
     * @throws IOException
     */
    static void flushLastChar(
        final OutputStream os, final int lastChar, final boolean unixStyle)
        throws IOException {
        if (lastChar == 0) {
            return;
        }
        if (lastChar == '\r') {
            writeLF(os, unixStyle);
        }
    }

    /**
     * Write a line ending to the stream based on the specified style.
     * @throws IOException
     */
    static void writeLF(final OutputStream os, final boolean unixStyle)
        throws IOException {
        if (unixStyle) {
            os.write('\n');
        } else {
            os.write('\r');
            os.write('\n');
        }
    }

    public static void cmtmain(final String[] args)
        throws IOException {
        // Files are always converted to Unix line endings.
        boolean unixStyle = true;
        List allFiles = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            allFiles.addAll(getAllFiles(args[i]));
        }
        for (int i = 0; i < allFiles.size(); i++) {
            final File arg = new File(String.valueOf(allFiles.get(i)));
            // Output goes to a sibling ".temp" file, then the original is deleted and the temp
            // file renamed over it.
            String tempOutFile = arg.getAbsolutePath() + ".temp";
            fixCRLF(arg.getAbsolutePath(), tempOutFile, unixStyle);
            arg.delete();
            new File(tempOutFile).renameTo(arg);
        }
    }

    /**
     * Get all the files in the parent directory of {@code name} that match its
     * file name as a glob pattern.
     */
    static List getAllFiles(final String name) {
        File file = new File(name).getAbsoluteFile();
        String dir = file.getParent();
        String filter = file.getName();
        GlobFilenameFilter globFilenameFilter = new GlobFilenameFilter(filter);
        // Only the parent directory of the name is searched, with the file name part used as the
        // glob pattern.
        List allFiles = IOUtil.getAllFiles(dir, false, globFilenameFilter);
        return allFiles;
    }
}
