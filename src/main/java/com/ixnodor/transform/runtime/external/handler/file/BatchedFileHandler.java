/*
 * Collects every readable, unlocked file the filter accepts into one message and passes it to
 * onMessage in a single call, where the parent sends one message per file. Each file becomes an
 * attachment keyed by its index in the batch. The reply names the files that failed. Afterwards
 * every collected file is moved, whether onMessage returned or threw: failed files go to an
 * "error" subfolder, the rest to the parent's processed folder.
 */
package com.ixnodor.transform.runtime.external.handler.file;

import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BatchedFileHandler extends FileInputHandler
{
	String errorDir;
	protected void poll() {		
		processInputDirectory();
	}

	
	public void setInputDirectory(String inputDirectory) 
	{				
		super.setInputDirectory(inputDirectory);
		// The error folder sits beside processed under the input directory and is created after
		// the parent has set inputDirectory and processedDir.
		File pDir = new File(inputDirectory, "error");
		pDir.mkdirs();
		errorDir = pDir.getAbsolutePath();				
	}
	
	void processInputDirectory() {
		String inputDirectory = this.inputDirectory;
		File inputDirFile = new File(inputDirectory);
		if (!inputDirFile.exists()) {
			onCommunicationError(new IOException("Unable to open " + inputDirectory));
			return;
		}
		File [] files = inputDirFile.listFiles();
		if (files.length == 0) {
			return;
		}
		List allFiles = new ArrayList();
		for (int i=0; i<files.length; i++) 
		{
			File sourceFile = files[i];
			if (sourceFile.isDirectory()) continue;
			boolean acceptFile = filter.accept(inputDirFile, sourceFile.getName());
			if (acceptFile) {
				try {
					// No check is made that the trigger file is present; a file with exactly the
					// trigger name is only left out of the batch.
					if (triggerFile != null) {
						if (sourceFile.getName().equals(triggerFile)) {
							continue;
						}
					}
					String fileName = sourceFile.getAbsolutePath();
					// If file is locked, do not process it
					
					if (new File(fileName).canRead()) {
						if(isFileLocked(fileName)) {
							log.info("File " + fileName + " is locked");
						} else {
							allFiles.add(fileName);						
						}
					}
				} catch (Throwable e) {
					log.error(" Fatal error.", e);
				}
			}
		}
		
		if (allFiles.size() > 0) {
			List sources = new ArrayList();
			Set errorFiles = new HashSet();
			try {
				// The message body is empty and all content travels as attachments; three files,
				// for example, get the keys "0", "1" and "2".
				RawMessage rawMessage = 
					new ByteArrayInputSource(new byte[0]);
				for (int j=0; j<allFiles.size(); j++) {
					String pathName = (String) allFiles.get(j);
					try {
						FileInputSource attachment = new FileInputSource(pathName);	
						sources.add(attachment);
						rawMessage.addAttachment(
								Integer.toString(j),
								attachment);						
					} catch (IOException e) {
						// keep sources aligned with allFiles
						sources.add(null);
						log.error("Error opening file " + pathName);
					}
				}
				// The reply must be an Object[] whose first element is a comma-separated list of
				// failed files, or null. Each name must equal one of the absolute paths collected
				// above to be matched.
				Object[] ret = (Object[]) onMessage(rawMessage);
				String errorFilesStr = (String) ret[0];
				if (errorFilesStr != null) {
					String[] errorFilesArray = StringUtils.split(errorFilesStr, ",");
					errorFiles.addAll(Arrays.asList(errorFilesArray));
				}
			} finally {
				// This runs even when onMessage throws, so every collected file leaves the input
				// folder. With no error list, all files go to processed.
				for(int i=0; i< allFiles.size(); i++) {
					String fileName = (String) allFiles.get(i);
					// sources can be shorter than allFiles if an unchecked exception ended the
					// loop early; the missing entries are treated as never opened.
					FileInputSource source = i < sources.size() ? (FileInputSource) sources.get(i) : null;
					try {
						if (source != null) {
							source.dispose();
						}
						if (errorFiles.contains(fileName)) {
							moveFile(new File(fileName), errorDir);
						} else {
							moveFile(new File(fileName), processedDir);
						}
					} catch (TransformException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	

	private void moveFile(File sourceFile, String dir) {
		File processedFile = new File(dir, sourceFile.getName());
		if (!sourceFile.renameTo(processedFile)) {
			// When the rename fails (e.g. another filesystem), a copy-based move is tried. If that
			// also fails, the source is deleted so the next poll does not pick it up again.
			try {
				Files.move(sourceFile.toPath(), processedFile.toPath());
			} catch (IOException e) {
				log.warn("Unable to move file to "+processedFile.getAbsolutePath());
				sourceFile.delete();
			}
		}		
	}	
}
