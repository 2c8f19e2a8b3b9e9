/*
 * Builds per-message file writers from configured settings. init reads the output directory, the
 * file-name pattern and the write mode, and validates them. start marks the handler RUNNING, or
 * ERROR if the directory is missing. For each message, getOutputWriter joins the base directory,
 * an optional subdirectory from the transform context and the name from computeFileName, then
 * returns a FileOutputDeviceWriter already opened on that path. send hands the message to
 * AbstractOutputDeviceFactory.sendToWriter with this factory, which supplies writers through
 * getOutputWriter.
 */
package com.ixnodor.transform.runtime.external.handler.file;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.TransformCommunicationException;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.AbstractOutputDeviceFactory;
import com.ixnodor.transform.runtime.external.handler.BasicOutputDeviceWriterFactory;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.OutputDeviceWriter;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.UUID;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * FileOutputDeviceWriterFactory creates an output device writer which writes
 * the output to a file.
 */
public class FileOutputDeviceWriterFactory extends BasicOutputDeviceWriterFactory {
   /**
    * Output directory
    */
   public static final String OUTPUT_DIRECTORY = "output.directory";
   /**
    * The properties file home directory property.
    */
   public final static String HOME_DIRECTORY = "home.directory";
   /**
    * The file name pattern used to build the name of the output file
    */
   public static final String FILE_NAME_PATTERN = "file.name";
   /**
    * The file writing mode, can be "new" or "append"
    */
   public static final String FILE_MODE = "file.mode";

   /**
    * Overwrite an existing file
    */
   public static final String NEW_MODE = "new";

   /**
    * Append to an existing file
    */
   public static final String APPEND_MODE = "append";


   String outputDir;
   /**
    * Default pattern when file.name is absent; the placeholders it may use are the four keys
    * computeFileName fills: id, device, output.format and unique.
    */
   String fileNamePattern = "${id}.out";
   /**
    * False means "new" mode, so each file is truncated on open; it changes only when file.mode is
    * set.
    */
   boolean append = false;

   /**
    * Sets the directory directly and tags the handler type "File"; the no-arg constructor leaves
    * outputDir null until init reads it.
    */
   public FileOutputDeviceWriterFactory(String outputDir) {

      this.outputDir = outputDir;
      setHandlerType("File");
   }
   public FileOutputDeviceWriterFactory() {
   }

   /**
    * home.directory is used only to resolve a relative output directory. A file.name property
    * replaces the default pattern and is checked once here, so bad patterns fail at startup
    * instead of on each message. If file.mode is absent, the current append flag is kept.
    */
   public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
      String homeDir = props.getProperty(HOME_DIRECTORY);
      readOuputDirectory(props, homeDir);
      String fileNamePattern = props.getProperty(FILE_NAME_PATTERN);
      if (fileNamePattern != null) {
         this.fileNamePattern = fileNamePattern;
         // A pattern of only whitespace, such as "  ", is rejected with CLNT146.
         if (fileNamePattern.trim().length() == 0)
            throw InitializationException.createInitializationExceptionFormatted("CLNT146", FILE_NAME_PATTERN);
         testPattern(fileNamePattern);
      }
      String fileMode = props.getProperty(FILE_MODE);
      if (fileMode != null) {
         // Matching is exact and case-sensitive, so "Append" falls through to the CLNT148 error,
         // which lists both allowed values.
         if (APPEND_MODE.equals(fileMode)) {
            append = true;
         } else if (NEW_MODE.equals(fileMode)) {
            append = false;
         } else {
            throw InitializationException.createInitializationExceptionFormatted("CLNT148", new Object[] {FILE_MODE, fileMode, NEW_MODE, APPEND_MODE});
         }
      }
   }

   /**
    * A missing output.directory fails with CLNT144. A relative value is resolved against homeDir:
    * "out" under "/opt/app" becomes "/opt/app/out". If homeDir is null, java.io.File resolves it
    * against the working directory. A missing directory is only logged here; start turns that into
    * an error. If getCanonicalPath throws, the absolute path set on the line before it stays in
    * place.
    */
   private void readOuputDirectory(Properties props, String homeDir) throws InitializationException {
      outputDir = props.getProperty(OUTPUT_DIRECTORY);
      if (outputDir == null) {
         throw InitializationException.createInitializationExceptionFormatted("CLNT144", OUTPUT_DIRECTORY);
      }
      if (!new File(outputDir).isAbsolute()) {
         outputDir = (new File(homeDir, outputDir)).getAbsolutePath();
      }
      File outputDirFile = new File(outputDir);
      if (!outputDirFile.exists()) {
         log.warn("Error initializing File output writer. The output directory " + outputDir + " does not exist");
      }
      try {
         outputDir = outputDirFile.getAbsolutePath();
         outputDir = outputDirFile.getCanonicalPath();
      } catch (IOException e) {
      }
   }
   /**
    * Substitutes dummy values for all four keys, so any IllegalArgumentException from
    * StringUtils.replacePropertyInString is raised at init. It is rethrown as CLNT147 carrying the
    * pattern and the cause's message.
    */
   public static void testPattern(String fileNamePattern) throws InitializationException {
      try {
         Map testProps = new HashMap();
         testProps.put("id", "messageId");
         testProps.put("device", "deviceName");
         testProps.put("output.format", "outputFormatName");
         testProps.put("unique", "uniqueNumber");
         StringUtils.replacePropertyInString(fileNamePattern, testProps);
      } catch (IllegalArgumentException e) {
         throw InitializationException.createInitializationExceptionFormatted("CLNT147", new Object[] {FILE_NAME_PATTERN, fileNamePattern, e.getMessage()});
      }
   }
   /**
    * Status is set to RUNNING first and downgraded to ERROR, with CLNT145 reported, when the
    * directory does not exist. Creating the directory later does not change the status here.
    */
   public void start() {
      setStatus(HandlerStatus.RUNNING);
      File outputDirFile = new File(outputDir);
      if (!outputDirFile.exists()) {
         onCommunicationError(InitializationException.createInitializationExceptionFormatted("CLNT145", outputDir));
         setStatus(HandlerStatus.ERROR);
      }
   }
   public void stop() {
      setStatus(HandlerStatus.STOPPED);
   }


   /**
    * The context property "output.directory" selects a per-message subdirectory. An absolute value
    * is used as given. A relative one goes under the base directory: with base "/data/out",
    * subdirectory "a/b" and name "x.out", the path is "/data/out/a/b/x.out". Missing directories
    * are created with mkdirs. A null or empty value keeps the base directory.
    */
   public OutputDeviceWriter getOutputWriter(DeviceInfo info, TransformContext cxt) throws TransformCommunicationException {
      onNewMessage();
      String outputFile = computeFileName(fileNamePattern, info);
      String outputDirName = outputDir;
      String subDirectory = (String) cxt.getProperty("output.directory");
      if (StringUtils.isNotEmpty(subDirectory)) {
         File dir = new File(subDirectory);
         if (dir.isAbsolute()) {
            if (!dir.exists())
               dir.mkdirs();
            outputDirName = subDirectory;
         } else {
            File file = new File(outputDir, subDirectory);
            if (!file.exists())
               file.mkdirs();
            outputDirName = file.getAbsolutePath();
         }
      }
      String outputFilePath = new File(outputDirName, outputFile).getAbsolutePath();
      FileOutputDeviceWriter writer = new FileOutputDeviceWriter(this, info, outputFilePath, append);
      try {
         // The file is opened eagerly so that open failures surface here. They count as message
         // errors and become CLNT162, naming the file (not the full path) and carrying the
         // IOException as detail.
         writer.init();
         return writer;
      } catch (IOException e) {
         incrementMessageErrors();
         TransformCommunicationException tce = ClientResource.createTransformCommunicationExceptionFormatted("CLNT162", new Object[] {outputFile});
         tce.setDetail(e);
         throw tce;
      }
   }

   public void send(Object message, DeviceInfo info, TransformContext cxt) throws TransformException {
      AbstractOutputDeviceFactory.sendToWriter(message, info, cxt, this);
   }
   /**
    * A null message identifier is replaced with a random UUID. "unique" gets a new random UUID on
    * each call, so patterns that use it give a different name on each call. The device and
    * output-format names go in as returned, null included.
    */
   public static String computeFileName(String fileNamePattern, DeviceInfo info) {
      String messageId = info.getMessageIdentifier();
      if (messageId == null) {
         messageId = UUID.randomUUID().toString();
      }
      String deviceName = info.getDeviceFactoryName();
      String outputFormatName = info.getOutputFormatName();
      String uniqueNumber = UUID.randomUUID().toString();

      Map props = new HashMap();
      props.put("id", messageId);
      props.put("device", deviceName);
      props.put("output.format", outputFormatName);
      props.put("unique", uniqueNumber);
      String outputFile = StringUtils.replacePropertyInString(fileNamePattern, props);
      return outputFile;
   }
}
