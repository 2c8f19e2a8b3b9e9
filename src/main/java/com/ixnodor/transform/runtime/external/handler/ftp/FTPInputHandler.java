/*
 * Polls one directory on an FTP server and feeds each matching file into the message pipeline.
 * Every poll lists the directory through the FTPClientHelper, keeps regular files whose names pass
 * the filename filter, and downloads each one whole into memory. It then optionally writes a
 * backup copy, passes the bytes to onMessage, and finally deletes the remote file. Names of files
 * in progress are kept in currentFiles so that overlapping polls skip them. An IOException on any
 * file reports a communication error and ends that poll; the remaining files wait for the next
 * poll.
 */
package com.ixnodor.transform.runtime.external.handler.ftp;

import com.ixnodor.transform.io.NoOpFileFilter;
import com.ixnodor.transform.io.WildcardFilter;
import com.ixnodor.transform.runtime.ByteArrayInputSource;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.runtime.external.handler.PollingInputHandler;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.UUID;

import java.io.ByteArrayOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * FTPInputHandler uses the Apache Commons Net library
 */

public class FTPInputHandler extends PollingInputHandler  
{
  
	  private static final int RETRY_COUNT = 3;
	     
	  /**
	   * Synchronized set of remote file names currently being processed, shared across polls that
	   * may overlap.
	   */
	  protected Set /*String*/ currentFiles = Collections.synchronizedSet(new HashSet()); 
	  String        inputDirectory;
	  FilenameFilter filter = new NoOpFileFilter();
	  
	  FTPClientHelper ftpClientHelper = new FTPClientHelper();
	  
	  String backupFolder;
	  
	  
	  /**
	   * Restores the defaults and replaces the helper, so a later init starts without the previous
	   * configuration's cached connection.
	   */
	  protected void resetVariables() {
	  	super.resetVariables();
	  	inputDirectory = null;
        filter = new NoOpFileFilter();
        backupFolder = null;
        ftpClientHelper = new FTPClientHelper();
	  }
	  
	  /** initialize configuration properties, etc
		 * @param cxt 
	   */
	  public void init(Properties props, CommandProcessorContext cxt) throws InitializationException
	  {
	      super.init(props, cxt);
	      
	      // input.directory is mandatory; its absence fails init with CLNT163 naming the property.
	      inputDirectory = props.getProperty("input.directory");
	      if (inputDirectory == null)
	      {
	    	   throw InitializationException.createInitializationExceptionFormatted("CLNT163",
	    	                   "input.directory");	          
	      }
	      
	  	  String filterStr =props.getProperty("filename.filter");
	  	  if(filterStr != null)
	  		  setFilter(filterStr);
	          
		  backupFolder = HandlerUtils.initBackupFolder(props);
	      
          ftpClientHelper.init(props);
	  }
	  
		  public void setFilter(String filterStr)
		  {		
		  	// A comma-separated value such as "*.xml,*.txt" becomes two wildcard patterns, and a
		  	// name is kept when it passes the resulting WildcardFilter.
		  	String[] filters = StringUtils.split(filterStr,",");
		  	filter = new WildcardFilter(filters);
		  }
	      
 
	  /**
       *
       * @return a description of the FTP location being polled.
       */
	  public String getDisplayString() {
	  	// Host and directory are appended with no separator, so "u@h:21" and "/in" give
	  	// "u@h:21/in".
	  	return super.getDisplayString() + 
	  		ftpClientHelper.getFTPName() + inputDirectory;
	  }
		  
	 /**
	   * Logs that the handler has started.
	  */
	  public boolean doStart()
	  {
		   // nothing to do here... 
		   log.info(getDisplayString() + "' started.");
		   return true;  
	  }

	  public synchronized void doStop() {
            try
            {
                // Closing the cached connection means polling after a restart reconnects. A
                // failure here is only logged, so stopping still finishes.
                ftpClientHelper.disconnect();
            }
            catch (IOException ex)
            {
                log.error(getDisplayString() + ":Error closing FTP connection", ex);
            }
		log.info("Stopping " + getDisplayString());
	  }
	  
	  /**
	     * Called on each poll to look for files to process.
	     */
		public void poll() throws IOException
		{
		   	FTPFile[] files = listFiles();
		   	
		   	for (int i = 0; i < files.length; i++)
		   	{
		      FTPFile file = files[i];
		      // stopFlag is checked before each file, so a stop request takes effect between
		      // files, not in the middle of one.
		      if (stopFlag)
		        break;

		      String fileName = file.getName();
		      // is this file already being processed ?
		      if (!currentFiles.contains(fileName))
		      {
		      	try 
		      	{
		      	  // The name is claimed before processing and released in finally whether the file
		      	  // succeeded or failed. This lets the file be picked up again on a later poll if
		      	  // it is still on the server.
		      	  currentFiles.add(fileName);
		          processFile(file);
		      	}
		      	catch (IOException ioe)
		      	{
		      		// IO problem, report it and stop this poll
		      		onCommunicationError(ioe);
		      		// Returning ends this poll; files not yet reached are left for the next poll.
		      		return; // bail
		      	}
		      	finally
		      	{
		      		currentFiles.remove(fileName);
		      	}
		      }
		   	}
		}
   
	 /**
	  * 
	   * @return the files in the input directory that match the filter.
	  * @throws IOException 
	  */
		protected FTPFile[] listFiles() throws IOException 
		{
			FTPClient client = null;
	    	try
	    	{
			    // The working directory is set before each listing so that a client freshly
			    // reconnected by the retry logic still lists the input directory.
			    ftpClientHelper.changeWorkingDirectory(inputDirectory, RETRY_COUNT);
				client = ftpClientHelper.getFTPClient();
				FTPFile[] files = client.listFiles();
		        // A listing with a non-2xx reply is reported as CLNT164 with that code.
		        if (!FTPReply.isPositiveCompletion(client.getReplyCode())){
		            throw ClientResource.createIOExceptionFormatted("CLNT164",
		                                                            String.valueOf(client.getReplyCode()));
		        }
		        if((files != null) && (files.length != 0)){
		        	
		        	List matches = new ArrayList();
		    		for(int i=0; i< files.length; i++){
		    			// Only regular files are kept, so subdirectories and links are skipped.
		    			// The filter gets null as its directory because the names are remote.
		    			if(files[i].isFile() && filter.accept(null, files[i].getName()))
		    				matches.add(files[i]);
		    		}
		    		return (FTPFile[]) matches.toArray(new FTPFile[matches.size()]);
		        }
		        // An empty listing is returned unchanged.
		        return files;
			} finally
			{
			  ftpClientHelper.releaseFTPClient(client);
			}
		}
	  
  
	  /**
	  * Process the specified file.
	  * 
	  * @param file
	  * @throws IOException
	  */
      protected void processFile(FTPFile file) throws IOException {
      	FTPClient client = null;
      	try
      	{
            // The directory is set again for each file, so a client reconnected by the retry logic
            // still retrieves from the input directory.
            ftpClientHelper.changeWorkingDirectory(inputDirectory, RETRY_COUNT);
            client = ftpClientHelper.getFTPClient();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            String inFileName = file.getName();
			// The whole file is buffered in memory; retrieveFile returning false means the server
			// refused the download, which yields CLNT164.
			if(!client.retrieveFile(inFileName, baos))
				throw ClientResource.createIOExceptionFormatted("CLNT164",
                        String.valueOf(client.getReplyCode()));
			// Full remote path used for the backup name, the file.path property and the log line;
			// "/in" and "a.xml" give "/in/a.xml".
			String fullName = inputDirectory+"/"+ inFileName;
			
			// The backup is written before processing, so a copy exists even when processing or
			// deletion fails later.
			byte[] bytes = baos.toByteArray();
			
			// Backup the raw data if configured to do so.
			storeBackup(bytes, backupFolder, fullName);

        	ByteArrayInputSource rawMessage = new ByteArrayInputSource(bytes, inFileName);				        	                 
        	// set the file message properties
        	rawMessage.setProperty("file.name", inFileName);
        	rawMessage.setProperty("file.path", fullName);
        	
         	// Process the file data
        	long start = System.currentTimeMillis();
		    try {
		        // Elapsed time is logged in finally even when processing throws.
		        processFile(rawMessage);
		    } finally {
		        // Log the processing time regardless of whether it was successfully processed
		        long end = System.currentTimeMillis();
		        log.info("Processed " + ftpClientHelper.getFTPName()
		        		+ fullName+ "("
		                + (end-start) + "ms) "
		               );               
	   }
			// The remote file is deleted only after processing returns, so a file whose processing
			// throws stays on the server. A refused delete raises CLNT164, which ends the current
			// poll.
			if(!client.deleteFile(inFileName))
				throw ClientResource.createIOExceptionFormatted("CLNT164",
	                    String.valueOf(client.getReplyCode()));
		}
      	finally
      	{
            ftpClientHelper.releaseFTPClient(client);
        }
	}
      
	private void storeBackup(byte[] bytes, String backupFolder, String fullName) throws IOException
	{
		// No backup is written unless a backup folder was configured. A null path falls back to a
		// random UUID as the backup name.
		if( backupFolder != null){
			String filename = fullName;
			if( filename == null ){
				filename = UUID.randomUUID().toString();
			}
			HandlerUtils.backupMessage(bytes, filename, backupFolder);
		}
	}
	  
	    /**
		 * @param rawMessage
		 */
		public void processFile(RawMessage rawMessage) {
			// Hands the message to the base handler's onMessage; the FTPFile overload calls this
			// before deleting the remote file.
			super.onMessage(rawMessage);					
		}	  
 
}
