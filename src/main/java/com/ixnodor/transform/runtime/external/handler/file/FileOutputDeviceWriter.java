/*
 * Writes output to one file whose path and append flag are fixed when the writer is built, opening
 * the file lazily on first use. Both getWriter and getOutputStream call init, which opens a
 * buffered FileOutputStream and wraps that same stream in an OutputStreamWriter, so text and bytes
 * go to one file.
 */
package com.ixnodor.transform.runtime.external.handler.file;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.external.handler.AbstractOutputDeviceWriter;
import com.ixnodor.transform.runtime.external.handler.BasicOutputDeviceWriterFactory;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Implementation of OutputDeviceWriter that writes to a file.
 */
public class FileOutputDeviceWriter extends AbstractOutputDeviceWriter {
   Writer writer = null;
   OutputStream stream = null;
   String fileName;
   boolean append;

   public FileOutputDeviceWriter(BasicOutputDeviceWriterFactory outputDeviceWriterFactory, DeviceInfo info, String fileName, boolean append) {
      super(outputDeviceWriterFactory, info);
      this.fileName = fileName;
      this.append = append;
   }

   protected Writer getWriter() throws IOException {
      init();
      return writer;
   }

   protected OutputStream getOutputStream() throws IOException {
      init();
      return stream;
   }

   /**
    * The null check on writer makes this idempotent: later calls keep the open stream and writer.
    * With append false, FileOutputStream truncates an existing file. The OutputStreamWriter is
    * built without a charset, so it uses the platform default encoding.
    */
   protected void init() throws IOException {
      if (writer == null) {
         stream = new BufferedOutputStream(new FileOutputStream(fileName, append));
         writer = new OutputStreamWriter(stream);
      }
   }
}
