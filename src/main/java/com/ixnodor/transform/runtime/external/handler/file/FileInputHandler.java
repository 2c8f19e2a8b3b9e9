/*
 * Polls one input directory and turns each accepted, readable and unlocked file into a
 * FileInputSource for the inherited onMessage, one file at a time on the polling thread. init
 * resolves the configured directory and derives a "processed" subfolder, which also receives the
 * default error handler's .err files. For each file, FileProcessingTask may copy it to a backup
 * folder and may stage it by renaming it to a UUID inside processed. It then processes the file
 * and moves it into processed under its original name. Lock detection combines a Java file-lock
 * probe with an optional external command whose output is parsed line by line.
 */
package com.ixnodor.transform.runtime.external.handler.file;

import com.ixnodor.transform.io.NoOpFileFilter;
import com.ixnodor.transform.io.WildcardFilter;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.runtime.external.handler.PollingInputHandler;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.UUID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.naming.NamingException;

/**
 * The FileInputHandler polls a directory looking for files
 * that match a pattern specified by the filename.filter property.
 * If no filter is specified all files in the directory are
 * processed.
 * 
 * It can optionally wait until a trigger file is present
 * before starting to process the files in the input directory.
 * The filename used for the trigger file is given by the
 * configuration property trigger.file.
 * 
 * If fileaccess.command is specified, it is executed
 * and its parsed output is checked for locked files.
 * 
 * If file.stage is set to true a file to be processed is
 * moved to a file with a unique name to do the processing. 
 * 
 * @see PollingInputHandler
 */
public class FileInputHandler extends PollingInputHandler 
{
	public static final String INPUT_DIRECTORY = "input.directory";
	/**
	 * inputDirectory is the resolved path used for polling and processedDir is its "processed"
	 * subfolder. specifiedInputDir keeps the value as configured and is used only for display.
	 */
	String inputDirectory, processedDir, specifiedInputDir;
	String triggerFile;
	FilenameFilter filter = new NoOpFileFilter();
	String fileAccessCheck;
	boolean verbose = false;
	boolean fileLockCheck = false;
	/**
	 * A null backupFolder means no backup copy is made.
	 */
	private String backupFolder;
	private boolean staging;

	public static final String FILENAME_FILTER = "filename.filter";
    public static final String FILE_LOCK_CHECK = "file.lock.check";
    public static final String FILE_STAGE = "file.stage";
	public static final String TRIGGER_FILE = "trigger.file";
	public static final String FILE_ACCESS_COMMAND = "fileaccess.command";
	
  /**
   * Restores the configured fields to the defaults a new instance starts with.
   */
  protected void resetVariables()
  {
  	super.resetVariables();
  	inputDirectory = null;
  	processedDir = null;
  	specifiedInputDir = null;
  	triggerFile = null;
  	filter  = new NoOpFileFilter();
  	fileAccessCheck = null;
  	verbose = false;
  	fileLockCheck = false;
		backupFolder = null;
		staging = false;    
  }	
 
 
	public void init(Properties props, CommandProcessorContext cxt)
		throws InitializationException 
	{
		boolean hasErrorHandler = props.getProperty("error.handler") !=null;
		super.init(props, cxt);
		
		String inputHome = props.getProperty("home.directory");
		inputDirectory = props.getProperty(INPUT_DIRECTORY);
		specifiedInputDir = inputDirectory;
		if (inputDirectory == null) {
			throw InitializationException.createInitializationExceptionFormatted(
						"CLNT137", INPUT_DIRECTORY);
		}

		// A relative directory is resolved against home.directory. If that property is absent,
		// File treats the null parent as no parent, and the path resolves against the process
		// working directory.
		if (!new File(inputDirectory).isAbsolute()) {
			inputDirectory = new File(inputHome, inputDirectory).getAbsolutePath();
		}
		
	    // The log is replaced by a runtime log named after this handler before any of the warnings
	    // below are written.
	    log = LogFactory.getRuntimeLog("cp."+getName());
	    
		triggerFile = props.getProperty(TRIGGER_FILE);		
		File inputDirFile = new File(inputDirectory);
		if (!inputDirFile.exists()) {
			log.warn("Error initializing File input handler. The input directory "
				+ inputDirectory + " does not exist");
		}
		String canonicalPath = inputDirFile.getAbsolutePath();
		try {
			// If the canonical path cannot be computed, the absolute path is kept.
			canonicalPath = inputDirFile.getCanonicalPath();
		} catch (IOException ignore) {
		}
		// This must run before the default error handler is built below, because it sets
		// processedDir, the folder that handler writes into.
		setInputDirectory(canonicalPath);
				
		String filterStr = props.getProperty(FILENAME_FILTER);
		if (filterStr != null) {
			// Several patterns may be given, separated by commas.
			String [] filters = StringUtils.split(filterStr, ",");
			filter = new WildcardFilter(filters);
		}
		if (!hasErrorHandler) {
			ErrorHandler fileErrHandler = 
				new FileInputDefaultErrorHandler(processedDir);
			super.setErrorHandler(fileErrHandler);
		}
		fileAccessCheck = props.getProperty(FILE_ACCESS_COMMAND);
		String prop = props.getProperty(FILE_LOCK_CHECK);
		if (prop != null) {
			// Boolean.valueOf yields true only for the text "true", in any case; any other value
			// turns the check off.
			fileLockCheck = Boolean.valueOf(prop);
		}
		String propStage = props.getProperty(FILE_STAGE);
		if (propStage != null) {
			staging = Boolean.valueOf(propStage);
		}
		backupFolder = HandlerUtils.initBackupFolder(props);
	}
	
	public String getDisplayString() 
	{
		return super.getDisplayString() + "@"+specifiedInputDir;
	}
	public String getInputDirectory() {
		return inputDirectory;
	}
	
	public void setInputDirectory(String inputDirectory) 
	{
		this.inputDirectory = inputDirectory;
		File pDir = new File(inputDirectory, "processed");
		processedDir = pDir.getAbsolutePath();
		createProcessedDir();
	}
	private boolean processedDirCreated;
	/**
	 * mkdirs returns false when the folder already exists, so the flag is set only when this call
	 * created it. Until then, every call repeats the attempt.
	 */
	private boolean createProcessedDir() {
		if (!processedDirCreated) {
			File pDir = new File(inputDirectory, "processed");
			if (pDir.mkdirs() && pDir.exists()) {
				processedDir = pDir.getAbsolutePath();
				processedDirCreated = true;
				return true;
			}
		}
		return false;		
	}
	
	
	public boolean doStart() 
	{
		log.info(getDisplayString() + " started.");
		return true;
	}
	public synchronized void doStop() 
	{
	    log.info(getDisplayString() + " stopped");
	}
	

	
	protected void poll() {		
		processInputDirectory();
	}
	
	void processInputDirectory() {
		String inputDirectory = this.inputDirectory;
		if(log.isDebugEnabled())
			log.debug("Polling folder " +inputDirectory);
		File inputDirFile = new File(inputDirectory);
		if (!inputDirFile.exists()) {
			onCommunicationError(new IOException("Unable to open " + inputDirectory));
			return;
		}
		File [] files = inputDirFile.listFiles();
		if (files.length == 0) {
			return;
		}
		
		// When a trigger file is configured, nothing is processed until a file of that name
		// exists, matched ignoring case.
		if (triggerFile != null && !triggerFileExists(files)) {
			return;
		}
		
		for (int i=0; i<files.length; i++) 
		{
			File sourceFile = files[i];
			// The stop flag is checked per file, so a stop request takes effect between files
			// rather than after the whole listing.
			if (stopFlag) {
				break;
			}			
			if (sourceFile.isDirectory()) continue;
			boolean acceptFile = filter.accept(inputDirFile, sourceFile.getName());
			if (acceptFile) {
				// Throwable is caught per file, so one failing file does not end the poll. Here
				// the trigger name must match exactly, case included.
				try {
					if (triggerFile != null && sourceFile.getName().equals(triggerFile)) {
						continue;
					}
					String fileName = sourceFile.getAbsolutePath();
					// If file is locked, do not process it		
					if (new File(fileName).canRead()) {
						// Unreadable files are skipped silently and locked files are logged. Both
						// stay in place and are examined again on the next poll.
						if(isFileLocked(fileName)) {
							log.info("File '" + fileName + "' is locked");
						} else {
							// The task runs on this thread, so each file is fully processed and
							// moved before the next one is examined.
							Runnable runnable = new FileProcessingTask(fileName);
							processFileNow(runnable);
						}
					}
				} catch (Throwable e) {
					log.error(" Fatal error.", e);
				}
			}
		}
	}
	
	private void processFileNow(Runnable runnable)
	{
		runnable.run();
	}
	
	private void renameFile(File sourceFile, String originalName)
	{
		createProcessedDir();
		String newName; 
		
		// For a staged file, originalName restores the base name; for example, processed/<uuid>
		// becomes processed/a.csv for input/a.csv.
		newName = (originalName == null ? sourceFile.getName() :
					new File(originalName).getName());		
		File processedFile = new File(processedDir, newName); 
						
		// When the rename fails (e.g. another filesystem), a copy-based move is tried. If that also
		// fails, the file is deleted so the next poll does not process it again.
		if (!sourceFile.renameTo(processedFile)) {
			try {
				// Files.move is given no replace option, so it throws if the target name already
				// exists in processed.
				Files.move(sourceFile.toPath(), processedFile.toPath());
			} catch (IOException e) {
				log.warn("Unable to move processed file to "+processedFile.getAbsolutePath());
				sourceFile.delete();
			}
		}																
	}
	
	private String stageFile(File sourceFile, boolean uniqueName) 
	{
		createProcessedDir();
		File processedFile;
		// A UUID name keeps a staged file from clashing with an earlier processed file of the same
		// name.
		if (uniqueName) {
			String newName = UUID.randomUUID().toString();
			processedFile = new File(processedDir, newName);
		} else {
			processedFile = new File(processedDir, sourceFile.getName());
		}

		// The length is read before the rename so it can be compared with the moved file below.
		long originalLength = sourceFile.length();
    	
		if (!sourceFile.exists()) {
				//test if file still exists
			log.info(sourceFile.getAbsolutePath() + " no longer exists (1)");
			return null;
		}
		
		//further test to ensure this is like real file with content.
		if (sourceFile.length() == 0) {
			// An empty file that is readable but locked is left for a later poll; otherwise it is
			// staged like any other file.
			if (sourceFile.canRead() &&  isLocalFileLocked(sourceFile.getAbsolutePath())) {
				log.info("LOCKED2 - ZERO LENGTH FILE " +sourceFile.getAbsolutePath());
				return null;
			}
			
			if(log.isDebugEnabled())
				log.debug("ZERO LENGTH FILE " +sourceFile.getAbsolutePath());								
	    	}	    	

		// Only renameTo is tried here; a null result leaves the file in the input folder for the
		// caller to retry on a later poll.
		if (!sourceFile.renameTo(processedFile)) {
			return null;
		}
		long newLength = processedFile.length();
    	
		// If the lengths differ, for example 1000 bytes before and 1024 after, the staged file is
		// deleted and null is returned.
		if (newLength != originalLength )	{
			log.info("Move - length mismatch, Ignoring " + processedFile.getParent() + " ");
			processedFile.delete();
			return null;	
		}
		
		if(log.isDebugEnabled()) {
			log.debug("Moved file "+
				sourceFile + " to " + processedFile.getParent() 
					+ " " + newLength);
		}
				
		return processedFile.getAbsolutePath();
	}
	
	/**
	 * Backs up the file to the configured backup folder
	 * @param fileName the filename to backup
	 * @return the backup filename
	 */
	protected String backupFile(String fileName)
	{
		// Returns null at once when no backup folder is set; the copy keeps the file's base name.
		if (backupFolder == null) return null;
		String destFile = new File(backupFolder, 
				new File(fileName).getName()).getAbsolutePath();
		// On a failed copy, the error is logged and null is returned.
		if (!IOUtil.copyFile(fileName, destFile)) {
			log.error("IOError copying file " + fileName + " to backup directory");
			return null;
		}
		return destFile;	
	}
	
	private boolean triggerFileExists(File [] files) {
		for (int i=0; i<files.length; i++) {
			File sourceFile = files[i];
			if (sourceFile.getName().equalsIgnoreCase(triggerFile)) {
				return true;
			}
		}
		return false;
	}
	
	public void processFile(
			String modifiedFileName, 
			String fileName, 
			String backupFileName) 
	throws NamingException, TransformException, IOException 
    {
		// Content is read from the staged file if there is one, else from the backup copy, else
		// from the original path.
		if (modifiedFileName != null) {
			FileInputSource is = new FileInputSource(modifiedFileName);
			// We always want the file properties of the original file
		    is.setFileProperties(fileName);			
			is.setName(new File(fileName).getName());//get original file name						
			try {
				super.onMessage(is);
			} finally {
				// dispose runs even when onMessage throws, so the source is released before the
				// caller moves the file.
				is.dispose();
			}			
		} else if (backupFileName != null) {
			FileInputSource is = new FileInputSource(backupFileName);
			// We always want the file properties of the original file
		    is.setFileProperties(fileName);
			is.setName(new File(fileName).getName());//get original file name						
			
			try {
				super.onMessage(is);
			} finally {
				is.dispose();
			}
		} else {
			processFile(fileName);
		}
    }
	
	public void processFile(String fileName)
		throws NamingException, TransformException, IOException 
    {
		FileInputSource is = new FileInputSource(fileName);
		try {
			super.onMessage(is);
		} finally {
			is.dispose();
		}
    }
	

	boolean isLocalFileLocked(String fileName) 
	{
		
		try {
			File file = new File(fileName);
			// An unreadable file counts as locked.
			if (!file.canRead()) {
				return true;
			}
			
			// Opening in rw mode needs write access; if that fails, the outer catch reports the
			// file as locked.
			FileChannel channel = new 
			    RandomAccessFile(file, "rw").getChannel();
			FileLock lock = null;

			try	{ 
                // tryLock does not block. Any lock obtained is released at once in finally, so the
                // probe never leaves the file locked.
                lock = channel.tryLock();
				
			} catch(OverlappingFileLockException  e) {//File is already locked in this thread or virtual machine
					return true;
			} finally {
				if (lock != null) {
					lock.release();		
				}	
				 channel.close();
			}
		} catch (Exception e) {
			// Any failure while probing is reported as locked, so the file is skipped this round.
			return true;
		}	
			
		return false;	
		
	}
	
	
	protected boolean isFileLocked(String fileName) 
	{	
		// The Java lock probe runs only when file.lock.check is true; a file found locked there
		// skips the command check.
		if (fileLockCheck) {
			if (isLocalFileLocked(fileName)) {
				return true;
			}
			
		}
		
		if (this.fileAccessCheck != null) {
			// The command is split on whitespace before the filename placeholder is filled in, so
			// a path containing spaces stays one argument.
			String[] fileAccessCheck = getUpdatedCommandArray(this.fileAccessCheck, fileName);
			List outputs = new ArrayList();
			List errors = new ArrayList();
			try {
				execute(fileAccessCheck, outputs, errors);
				// Each output line is split at its first colon. A line with no colon ends the
				// check as unlocked, and text after the colon, as in "x: 4711", means locked. A
				// line ending at the colon moves on to the next line. Only standard output is
				// inspected, and the exit value is not used.
				if (outputs.size() > 0) {
					for (int i=0; i<outputs.size(); i++) {
						String line = (String) outputs.get(i);
						int colonIndex = line.indexOf(":");
						if (colonIndex == -1) {
							return false;
						}
						String pid = line.substring(colonIndex+1);
						if (!StringUtils.isEmpty(pid)) {
							log.info("File '" + fileName + "' is locked");
							return true;
						}
					}
				} else {
					return false;
				}
			} catch (IOException e) {
				// If the command cannot be run, the file is reported as locked.
				return true;
			}
		}	
		return false;
	}
	
	private String getUpdatedCommand(
			String command, 
			String name) 
	{
		Map nameMap = new HashMap();
		nameMap.put("filename", name);
		return StringUtils.replacePropertyInString(command, nameMap);	
	}
	
	private String[] getUpdatedCommandArray(
			String command, 
			String name) 
	{
		StringTokenizer st = new StringTokenizer(command);
		String[] cmdarray = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++) {
			cmdarray[i] = getUpdatedCommand(st.nextToken(), name);
		}
		return cmdarray;
	}
	
	private int execute(String[] cmdarray, List outputs, List errors) 
		throws IOException
	{
		// The joined text is used only for logging; exec receives the array itself, so no shell
		// parses it.
		StringBuffer command = new StringBuffer();
		for (int i = 0; i < cmdarray.length; i++) {
			if (i > 0) {
				command.append(' ');
			}
			command.append(cmdarray[i]);
		}
		logCommand(command.toString());
        Process process = 
        	Runtime.getRuntime().exec(cmdarray);
		InputStream inputStream = process.getInputStream();
		InputStream errorStream = process.getErrorStream();
		// Standard output is read to its end before standard error, and only then is the exit
		// value awaited.
		dumpStream(inputStream, outputs);			
		dumpStream(errorStream, errors);
		try {
			int exitValue = process.waitFor();
			return exitValue;
		} catch (InterruptedException e) {
			e.printStackTrace();			
		}
		// An interrupted wait returns -1 instead of an exit value.
		return -1;
	}
	
	private int execute(String command, List outputs, List errors) 
		throws IOException
	{
		logCommand(command);
        Process process = 
        	Runtime.getRuntime().exec(command);
		InputStream inputStream = process.getInputStream();
		InputStream errorStream = process.getErrorStream();
		dumpStream(inputStream, outputs);			
		dumpStream(errorStream, errors);
		try {
			int exitValue = process.waitFor();
			return exitValue;
		} catch (InterruptedException e) {
			e.printStackTrace();			
		}
		return -1;
	}
	
	private void logCommand(String command) {
		// verbose raises command and output logging from debug to info.
		if (verbose) {
			log.info("[Execute]"+command);
		} else {
			log.debug("[Execute]"+command);
		}
	}
	private void logInfo(String command) {
		if (verbose) {
			log.info(command);
		} else {
			log.debug(command);
		}
	}
	private void dumpStream(
			InputStream inputStream, 
			List fileNames) 
			throws IOException 
	{
		// Lines are decoded with the platform default charset.
		BufferedReader bufferedReader = 
			new BufferedReader(new InputStreamReader(inputStream));
		String line = null;
		
		while((line = bufferedReader.readLine()) != null) {
			// A null list means the lines are only logged.
			if (fileNames != null) {
				fileNames.add(line);
			}
			
			logInfo(line);
		}
	}
	
	/**
	 * Copy a file into a directory.
	 * @param src file to copy 
	 * @param destDir directory to copy to
	 * @param createDir create directory if it does not exist
	 * @return true if the copy succeeded
	 */
	public static boolean copyFileToDir(String src, String destDir, boolean createDir) 
	{
		String name = new File(src).getName();
		// With createDir false, a missing destination folder makes the copy fail and return false.
		if (createDir && !new File(destDir).exists()) {
			new File(destDir).mkdirs();
		}
		File destFile = new File(destDir, name);
		return slowCopyFile(src, destFile.getPath());
	}
	
	/**
	 * Slowly copies a file from one location to another,
	 * pausing after each block written.
	 * @param src source file
	 * @param dest destination file
	 * @return true if the copy succeeded
	 */
	public static boolean slowCopyFile(String src, String dest)
	{
		try {
			FileInputStream inFile = new FileInputStream(src);
			try {
				FileOutputStream outFile = new FileOutputStream(dest);	
				// Each 2048-byte block is followed by a 125 ms pause, so a 1 MB file of 512 blocks
				// takes at least about 64 seconds.
				byte[] buffer = new byte[2048];
				try {
					int read;
					while ((read = inFile.read(buffer)) != -1) {
						outFile.write(buffer, 0, read);
						try {
							Thread.sleep(125L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} finally {
					outFile.close();
				}
			} finally {
				inFile.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	public static void cmtmain(String[] args) {
		// The first argument is the source file and the second the destination folder, which is
		// not created.
		copyFileToDir(args[0], args[1], false);
	}
	
	/**
	 * Ordering, equality and hash all use fileName alone, so two tasks for the same path compare
	 * equal.
	 */
	class FileProcessingTask implements Runnable, Comparable {
			String fileName;
		
			public FileProcessingTask(String fileName) {
				this.fileName = fileName;
			}
			public void run() 
			{
				String backedupFile;
				// The backup is copied from the original location before any staging rename moves
				// the file.
				if (backupFolder != null) {
					backedupFile = backupFile(fileName);
				} else  {
					backedupFile = null;
				}
				long start = System.currentTimeMillis();
				if (staging) {
					boolean processed = false;
					String modifiedFilePath = null;
					try {
						modifiedFilePath = stageFile(new File(fileName), true);
						// If staging returns null, the original file stays in the input folder and
						// is tried again on the next poll.
						if (modifiedFilePath != null) {
							// The flag is set before processFile, so the timing line is logged
							// even when processing throws.
							processed = true;														
							processFile(modifiedFilePath, fileName, backedupFile);
						}
					} catch (Throwable e) {							
						log.error(" Fatal error.", e);
					} finally {
						long end = System.currentTimeMillis();
						if (processed) {
							log.info("Processed "+fileName+"("+ (end-start) + "ms) ");
						}
					}
					// The staged file is moved back under its original name whether processing
					// succeeded or not.
					if (modifiedFilePath != null) {
						renameFile(new File(modifiedFilePath), fileName);	
					}
				} else {
					try {
						processFile(null, fileName, backedupFile);
					} catch (Throwable e) {							
						log.error(" Fatal error.", e);
					} finally {
						long end = System.currentTimeMillis();
						log.info("Processed "+fileName+"("+ (end-start) + "ms) ");
					}
					// Without staging, the file is moved into processed after every attempt,
					// failed ones included, so it is not read again.
					renameFile(new File(fileName), null);
				}
			}

			public int compareTo(Object o) {
				FileProcessingTask fileProcessingTask = (FileProcessingTask) o;
				return this.fileName.compareTo(fileProcessingTask.fileName);			
			}

			public boolean equals(Object o) {
				if (this == o) return true;
				if (o == null || getClass() != o.getClass()) return false;

				final FileProcessingTask that = (FileProcessingTask) o;

				if (!fileName.equals(that.fileName)) return false;

				return true;
			}

			public int hashCode() {
				return fileName.hashCode();
			}
	}
	
}
