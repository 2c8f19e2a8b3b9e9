package com.ixnodor.transform.runtime.external.handler.file;

import com.ixnodor.transform.io.NoOpFileFilter;
import com.ixnodor.transform.io.WildcardFilter;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessor;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.PollingInputHandler;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * Polls an input directory periodically for a stop file. When one is found
 * the file is deleted and the command processor and the process are shut down.
 */
public class StopHandler extends PollingInputHandler {
   String stopFileName;
   private CommandProcessorContext cxt;
   private FilenameFilter stopFileNameFilter;
   private final static String STOP_FILENAME_FILTER = "stop.filename";

   // The directory to look for stop files in.
   private String inputDirectory;
   private String specifiedInputDir;
   /**
    * input.directory is required, and a relative value is resolved against home.directory. Without
    * stop.filename, a NoOpFileFilter is used instead of a wildcard filter.
    */
   public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {
      this.cxt = cxt;
      String inputHome = props.getProperty("home.directory");

      // Get the input directory
      inputDirectory = props.getProperty("input.directory");
      // The value as configured, before resolution, is kept for getDisplayString.
      specifiedInputDir = inputDirectory;

      if (inputDirectory == null) {
         // Input directory property must be supplied
         throw InitializationException.createInitializationExceptionFormatted("CLNT137", "input.directory");
      }

      if (!new File(inputDirectory).isAbsolute()){
         inputDirectory = new File(inputHome, inputDirectory).getAbsolutePath();
      }


      // Create file name filter
      String filterStr = props.getProperty(STOP_FILENAME_FILTER);
      if (filterStr != null) {
         stopFileNameFilter = new WildcardFilter(filterStr);
      } else {
         stopFileNameFilter = new NoOpFileFilter();
      }
   }

   public String getDisplayString() {
      return super.getDisplayString() + "@" + specifiedInputDir;
   }

   public boolean doStart() {
      log.info(new StringBuffer().append(getDisplayString()).append(" started.").toString());
      return true;
   }

   public synchronized void doStop() {
      log.info(new StringBuffer().append(getDisplayString()).append(" stopped").toString());
   }

   /**
    * Called by the parent class to check the input directory for stop files.
    */
   @Override
   protected void poll() {
      processInputDirectory();
   }

   void processInputDirectory() {

      String inputDirectory = this.inputDirectory;

      // Read the input directory
      File inputDirFile = new File(inputDirectory);
      if (!inputDirFile.exists()) {
         // The input directory does not exist
         onCommunicationError(new IOException("Unable to open " + inputDirectory));
         return;
      }

      // Get the list of files in the directory
      File[] files = inputDirFile.listFiles(stopFileNameFilter);
      // listFiles returns null if the path is not a directory or cannot be read.
      if (files == null || files.length == 0) {
         // Nothing to process
         return;
      }

      // Process each file
      for (int i = 0; i < files.length; i++) {
         File sourceFile = files[i];
         // Directories are skipped. Each file is handled separately, so an error on one is logged
         // and the loop goes on.
         if (!sourceFile.isDirectory()) {
            try {
               processFile(sourceFile.getAbsolutePath());
            } catch(Throwable e) {
               log.error(" Fatal error.", e);
            }
         }
      }
   }

   /**
    * Deletes the stop file and schedules the shutdown.
    * 
    * @param fileName
    *           The name of the stop file
    */
   public void processFile(String fileName) throws NamingException, TransformException, IOException {
      deleteFile(fileName);
      stopLater();
   }

   /**
    * Shutdown runs on its own thread so poll returns at once. quit is called after about 2
    * seconds, and System.exit(0) follows 5 seconds later, ending the JVM whatever other threads
    * are running.
    */
   private void stopLater() {
      Thread th = new Thread() {
         public void run() {
            sleepMS(1000);
            log.info("Stopping Command Processor ...");
            sleepMS(1000);
            // cxt must be a CommandProcessor; otherwise the cast fails inside the shutdown thread.
            CommandProcessor cp = ((CommandProcessor)cxt);
            cp.quit();
            log.info("Terminating process ....");
            sleepMS(5000);
            System.exit(0);
         }
      };
      th.start();
   }

   /**
    * An interrupt only cuts the pause short; shutdown continues.
    */
   private void sleepMS(long time) {
      try {
         Thread.sleep(time);
      } catch (InterruptedException e) {
      }
   }

   private void deleteFile(String fileName) {
      new File(fileName).delete();
   }
}
