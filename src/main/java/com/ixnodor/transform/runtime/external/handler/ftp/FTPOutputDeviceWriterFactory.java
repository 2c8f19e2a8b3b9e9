/*
 * Creates FTPOutputDeviceWriter instances that each store one message's output as a file in a
 * configured directory on an FTP server. init reads the output directory, connection settings,
 * file-name pattern, backup folder and write mode. start opens the connection as a test and sets
 * the handler status from the result. Every writer created by getOutputWriter uses the one
 * FTPClientHelper owned here, so all writers share a single cached FTP connection, which stop
 * closes.
 */
package com.ixnodor.transform.runtime.external.handler.ftp;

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
import com.ixnodor.transform.runtime.external.handler.HandlerUtils;
import com.ixnodor.transform.runtime.external.handler.OutputDeviceWriter;
import com.ixnodor.transform.runtime.external.handler.file.FileOutputDeviceWriterFactory;

import java.io.IOException;
import java.util.Properties;

/**
 * FTPOutputDeviceWriterFactory creates writers that store output files on an FTP server.
 */
public class FTPOutputDeviceWriterFactory
	extends BasicOutputDeviceWriterFactory {
	
    private String outputDir;
    /**
     * Default file-name pattern, used when file.name is not set; it is expanded per message by
     * FileOutputDeviceWriterFactory.computeFileName.
     */
    String fileNamePattern = "${id}.out";
	FTPClientHelper ftpClientHelper = new FTPClientHelper();
	private String backupFolder;  
	public static final String FTP_MODE =  "ftp.mode"; 
	/**
	 * False unless ftp.mode is "append", so by default each output file replaces any remote file
	 * with the same name.
	 */
	private boolean append;
	private static final String NEW_MODE = "new";
	private static final String APPEND_MODE = "append";
    

	public void init(Properties props, CommandProcessorContext cxt)
		throws InitializationException {
		
		setHandlerType("FTP");
		
		props.getProperty("home.directory");
		outputDir = props.getProperty("output.directory");
		  
		// output.directory is mandatory; without it init fails with CLNT166.
		if(outputDir== null)	      	
			throw InitializationException.createInitializationExceptionFormatted("CLNT166", "output.directory");

		
		ftpClientHelper.init(props);
		
	    String fileNamePattern = props.getProperty("file.name");
	    if(fileNamePattern != null)
	    {
	    	// The local variable shadows the field, so the field is set explicitly. A blank value
	    	// such as "  " is still rejected just after.
	    	this.fileNamePattern = fileNamePattern;
	    	if(fileNamePattern.trim().length() == 0)
	    	{
	    		throw InitializationException.createInitializationExceptionFormatted("CLNT167",
	    				"file.name");
	    	}
	    	
	    	// test to ensure that we have a valid pattern.
	    	FileOutputDeviceWriterFactory.testPattern(fileNamePattern);
	    }
	    
	    backupFolder = HandlerUtils.initBackupFolder(props);
	    
	    // ftp.mode accepts exactly "append" or "new", case-sensitively. Any other value, such as
	    // "Append", fails init with CLNT168 listing both allowed values.
	    String fileMode = props.getProperty(FTP_MODE);
	    	if(fileMode != null){
	    		if(FTPOutputDeviceWriterFactory.APPEND_MODE.equals(fileMode)){
	    			append = true;
	    		}
	    		else if(FTPOutputDeviceWriterFactory.NEW_MODE.equals(fileMode)){
	    			append = false;
	    		}
	    		else
	    			throw InitializationException.createInitializationExceptionFormatted("CLNT168",
	    				new Object[] {FTP_MODE, fileMode, FTPOutputDeviceWriterFactory.NEW_MODE, FTPOutputDeviceWriterFactory.APPEND_MODE} );
	    	}
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.external.handler.OutputHandler#start()
	 */
	public void start() {
		// test the connection
		try {
			// Opens and caches the connection now, so bad settings show up as an ERROR status at
			// start rather than on the first message.
			ftpClientHelper.getFTPClient();
			setStatus(HandlerStatus.RUNNING);
		} catch (IOException e) {
			setStatus(HandlerStatus.ERROR);
			onCommunicationError(e);
		}
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.external.handler.OutputHandler#stop()
	 */
	public void stop() 
	{
		try {
			// Closing the shared connection affects every writer created by this factory. A
			// failure is logged and the status still becomes STOPPED.
			ftpClientHelper.disconnect();

		} catch (IOException e) {
	          log.error(getDisplayString() + ":Error closing FTP connection", e);
		}
		setStatus(HandlerStatus.STOPPED);
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.external.handler.OutputDeviceFactory#getOutputWriter(com.ixnodor.transform.runtime.DeviceInfo, com.ixnodor.transform.runtime.TransformContext)
	 */
	public OutputDeviceWriter getOutputWriter(DeviceInfo info, TransformContext cxt)
	throws TransformCommunicationException {

		onNewMessage();

		// The file name is computed from the pattern and this message's device info; with the
		// default pattern the name ends in ".out".
		String outputFile = FileOutputDeviceWriterFactory.computeFileName(this.fileNamePattern, info);
		FTPOutputDeviceWriter writer = new FTPOutputDeviceWriter(this, info, ftpClientHelper, outputDir, outputFile, append);
		
		try 
		{
			// The remote file is opened here rather than on first write. Connection or permission
			// problems therefore surface as CLNT169 with the IOException as detail, and the
			// message error count rises.
			writer.init();
		} catch (IOException ioe)
		{
			incrementMessageErrors();
			TransformCommunicationException tce = ClientResource.createTransformCommunicationExceptionFormatted("CLNT169");
			tce.setDetail(ioe);
			throw tce;
		}
		
		return writer;
	}


	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.DeviceFactory#send(java.lang.Object, com.ixnodor.transform.runtime.DeviceInfo, com.ixnodor.transform.runtime.TransformContext)
	 */
	public void send(Object message, DeviceInfo info, TransformContext cxt) throws TransformException {
		// Sending is delegated to AbstractOutputDeviceFactory.sendToWriter, with this factory
		// passed along.
		AbstractOutputDeviceFactory.sendToWriter(message, info, cxt, this);
	}
}
