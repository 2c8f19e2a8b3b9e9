package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CPHelper;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public class HandlerUtils {
	protected static Log log = LogFactory.getLog(HandlerUtils.class);

	/**
	 * Initialized the backup folder. If the backup folder is not a absolute name
	 * then it is assumed to be relative to home directory.
	 * 
	 * @param props
	 * @return String the name of the back up folder
	 */
	public static String initBackupFolder(Properties props) {
		// A null value means no backup folder, and it is returned unchanged.
		String backupFolder = props.getProperty("backup.directory");
		if (backupFolder != null && !new File(backupFolder).isAbsolute()) {
			String inputHome = props.getProperty("home.directory");
			// With no home.directory this resolves against the working directory, as File(null,
			// child) ignores the parent.
			backupFolder =
				(new File(inputHome, backupFolder)).getAbsolutePath();
		}
		return backupFolder;
	}

	public static ErrorHandler createErrorHandler(String errorhandlerClass)
		throws InitializationException {
		ErrorHandler errorHandler;
		if (errorhandlerClass != null) {
			try {
				Class cls =
					CPHelper.getInstance().loadClass(errorhandlerClass);
				Object o = cls.newInstance();
				if (o instanceof ErrorHandler) {
					errorHandler = (ErrorHandler) o;
				}else if (o instanceof TransformErrorHandler){
					TransformErrorHandler teh = (TransformErrorHandler)o;
					teh.setLookupContext(LookupContextFactory.getLookupContext());
					errorHandler = new TransformErrorHandlerAdapter(teh);
				}else{
					// Classes implementing neither interface fail this cast. The catch below
					// reports the failure as CLNT122.
					errorHandler = (ErrorHandler) o;
				}

			} catch (Exception e) {
				InitializationException exceptionFormatted =
					InitializationException.createInitializationExceptionFormatted(
						"CLNT122",
						errorhandlerClass);
				exceptionFormatted.setDetail(e);
				throw exceptionFormatted;
			}

		} else {
			errorHandler = null;
		}
		return errorHandler;
	}

	/*
	 * Writes the message to the backup folder if one is defined.
	 * Nothing is written if the backup folder is null.
	 */
	public static void backupMessage(
		RawMessage message,
		String filename,
		String backupFolder)
		throws IOException, TransformException {
		if (backupFolder != null) {
			backupMessage(message.getAsBytes(), filename, backupFolder);
		}
	}

	/*
	 * Writes the bytes to a new file in the backup folder. If a file with
	 * the given name already exists a number is added to the name.
	 */
	public static void backupMessage(
		byte[] bytes,
		String filename,
		String backupFolder)
		throws IOException {

		// Picks a name that does not exist yet, so earlier backups are never overwritten.
		filename = getOutputFileName(filename, backupFolder);

		if (log.isDebugEnabled()) {
			log.debug("Writing message to: " + filename);
		}

		OutputStream fw = new FileOutputStream(filename);

		try {
			fw.write(bytes);
		} finally {
			// Closed in finally so a failed write does not leave the file open.
			fw.close();
		}
	}

	/**
	 * Returns the absolute path of a file in the backup folder that does
	 * not exist yet. The filename is first made usable on windows; if the
	 * file exists a counter is inserted before the extension.
	 * @param filename - the filename as is passed
	 * @param backupFolder - the folder the file is placed in
	 * @return - the absolute path of the file to write
	 */
	private static String getOutputFileName(String filename, String backupFolder) {
		// Path separators are replaced, so the name stays a single file name inside the backup
		// folder.
		filename = prepareWinFilename(filename);
		File toWrite = new File(backupFolder, filename);
		int i = 0;
		while (toWrite.exists()) {
			int index = filename.lastIndexOf('.');
			String newName;
			// The counter goes before the last dot. If "msg.xml" exists, it tries "msg0.xml", then
			// "msg1.xml", and so on.
			if (index != -1) {
				newName =
					filename.substring(0, index)
						+ i
						+ filename.substring(index);
			} else {
				// Names without a dot get the counter appended, as in "msg0".
				newName = filename + i;
			}
			toWrite = new File(backupFolder, newName);
			i++;
		}

		return toWrite.getAbsolutePath();
	}

	/**
	 * Modifies the filename so that it is valid on a windows machine
	 * @param filename - the filename as is retrieved from input stream
	 * @return filename - the filename that is replaced any invalid charactors
	 * with a -. Note: the method does not guarantee that the filename is valid.
	 */
	public static String prepareWinFilename(String filename) {

		// For example, "a<b>:c" becomes "a(b)-c".
		String compResult = filename;

		compResult = StringUtils.replace(compResult, "<", "(");
		compResult = StringUtils.replace(compResult, ">", ")");

		compResult = compResult.replace('/', '-');
		compResult = compResult.replace('\\', '-');
		compResult = compResult.replace('*', '-');
		compResult = compResult.replace('?', '-');
		compResult = compResult.replace('|', '-');
		compResult = compResult.replace(':', '-');
		compResult = compResult.replace(';', '-');

		return compResult;

	}

}
