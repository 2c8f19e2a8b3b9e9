/*
 * Re-encodes text files in place from the command line: the first two arguments name the source
 * and target charsets, and every further argument is a directory or a path whose file name serves
 * as a glob pattern in its parent directory. Each gathered file is re-encoded into a sibling file,
 * which then replaces the original.
 */
package com.ixnodor.transform.util;

import com.ixnodor.transform.io.SafeFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class ConvertEncoding {
    public static void main(String[] args) {
        // Fewer than three arguments leaves no file to convert, so only the usage text is printed.
        if (args.length < 3) {
            System.out.println("Syntax : convert-encoding srcEncoding destEncoding srcFile or folder .... ");
            System.out.println("Example: convert-encoding ISO-8859-1 CP1047 testFolder");
            return ;            
        }
        String srcEncoding = args[0];
        String destEncoding = args[1];
        List/*<String>*/ files = new ArrayList();
        for (int i = 2; i < args.length; i++) {
            String fileName = args[i];
            if (new File(fileName).isDirectory()) {
                List/*<String>*/ allFiles = IOUtil.getAllFiles(fileName, true);
                files.addAll(allFiles);
            } else {
                File file = new File(fileName);
                String dir = file.getParent();
                String filter = file.getName();
                GlobFilenameFilter globFilenameFilter = new GlobFilenameFilter(filter);
                List/*<String>*/ allFiles = IOUtil.getAllFiles(dir, true, globFilenameFilter);
                files.addAll(allFiles);
            }
        }
        for (int i = 0; i < files.size(); i++) {
            String arg = (String) files.get(i);
            // The result goes to a separate file first, so reading and writing never share a file;
            // a.txt is written to a.txt.encoded.
            String destFile = arg + ".encoded";
            String srcFile = arg;
            try {
                convert(srcEncoding, destEncoding, srcFile, destFile);
                // Delete and rename run only after convert returns normally; an exception skips
                // them, the original stays, and the loop goes on with the next file.
                File file = new File(srcFile);
                file.delete();
                new File(destFile).renameTo(file);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    private static void convert(String srcEncoding, String destEncoding, String srcFile, String destFile) throws IOException, UnsupportedEncodingException {
        SafeFile.doFileCheck(srcFile);
        SafeFile.doFileCheck(destFile);
        Reader is = new InputStreamReader(new FileInputStream(srcFile), srcEncoding);
        Writer os = new OutputStreamWriter(new FileOutputStream(destFile), destEncoding);
        char[] buffer = new char[2048];
        try {
            // Copies up to 2048 chars per read until read returns -1; the finally block closes
            // both streams, and closing the writer flushes the encoded bytes.
            for (int len; (len = is.read(buffer)) != -1;)
                os.write(buffer, 0, len);
        } finally {
            is.close();
            os.close();
        }
    }
}
