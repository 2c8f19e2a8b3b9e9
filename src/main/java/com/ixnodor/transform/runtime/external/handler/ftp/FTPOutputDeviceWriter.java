/*
 * Writes one output file to an FTP server through the connection of a shared FTPClientHelper. The
 * remote file is opened lazily on the first getWriter or getOutputStream call, or by a direct call
 * to init. The same stream and PrintWriter are returned on every later call. The stream is wrapped
 * so that closing it also finishes the FTP transfer, which the shared client needs before it can
 * run another command.
 */
package com.ixnodor.transform.runtime.external.handler.ftp;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.external.handler.AbstractOutputDeviceWriter;
import com.ixnodor.transform.runtime.external.handler.BasicOutputDeviceWriterFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

import org.apache.commons.net.ftp.FTPClient;

public class FTPOutputDeviceWriter extends AbstractOutputDeviceWriter {

	/**
	 * Both are set together by init; a null stream means the remote file is not yet open.
	 */
	PrintWriter writer = null;
	OutputStream stream = null;

	private FTPClientHelper ftpClientHelper;
	private String outputDir;
	String fileName;
	boolean append;
	private static final int RETRY_COUNT = 3;
	/**
	 * @param outputDeviceWriterFactory
	 * @param info
	 */
	public FTPOutputDeviceWriter(
		BasicOutputDeviceWriterFactory outputDeviceWriterFactory,
		DeviceInfo info,
		FTPClientHelper ftpClientHelper,
		String outputDir,
		String fileName,
		boolean append) {
		super(outputDeviceWriterFactory, info);
		
		this.ftpClientHelper = ftpClientHelper;
		this.outputDir = outputDir;
		this.fileName = fileName;
		this.append = append;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.external.handler.AbstractOutputDeviceWriter#getWriter()
	 */
	protected Writer getWriter() throws IOException {
		init();
		return writer;
	}

	/* (non-Javadoc)
	 * @see com.ixnodor.transform.runtime.external.handler.AbstractOutputDeviceWriter#getOutputStream()
	 */
	protected OutputStream getOutputStream() throws IOException {
		init();
		return stream;
	}
	void init() throws IOException
	{
		// Opens the remote file only once per writer, so later calls return the same stream.
		if(stream == null)
		{
			stream = getOutputStream(fileName);
			// assume default Encoding... (wrap in UTF-8 if needed)
			writer = new PrintWriter(stream);	
		}				
	}
	public OutputStream getOutputStream(String fileName) throws IOException{

		try{
	    	ftpClientHelper.changeWorkingDirectory(outputDir, RETRY_COUNT);
    		FTPClient client = ftpClientHelper.getFTPClient();
    		OutputStream out;
            // Append mode adds to an existing remote file; otherwise storeFileStream creates the
            // file or replaces it.
            if (append) 
            	out = client.appendFileStream(fileName);
            else
            	out = client.storeFileStream(fileName);
            // A null stream means the server refused to open the data transfer; the server's reply
            // text is added to the exception message.
            if (out == null)
            	throw new IOException("Could not open remote file " + fileName + ": " + client.getReplyString());
	        FtpOutputStreamWrapper wrapper = new FtpOutputStreamWrapper(client, out);
            return wrapper;
		}
		catch(IOException ioe){
			throw ioe;
		}
	}
	/**
	 * Forwards writes and flushes to the data stream, and finishes the FTP transfer on close.
	 */
	class FtpOutputStreamWrapper extends OutputStream
	{
		private FTPClient client;
		private OutputStream out;
		
		public FtpOutputStreamWrapper(FTPClient client, OutputStream out)
		{
			this.client = client;
			this.out = out;
		}
		
		public void write(int b) throws IOException
		{
			out.write(b);
		}
		public void write(byte[] b) throws IOException
		{
			out.write(b);
		}
		public void write(byte[] b, int off, int len) throws IOException
		{
			out.write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			out.flush();
		}
		@Override
		public void close() throws IOException
		{
			try {
				// OutputStream.close does nothing itself; the finally block does the real work.
				super.close();
			}
			finally {
				out.close();
				// After the data stream closes, the server sends a final reply that
				// completePendingCommand reads. Until then the shared client cannot run another
				// command, and a negative reply is raised as a transfer failure.
				if (!client.completePendingCommand()) // required for FTP
					throw new IOException("Transfer failed: " + client.getReplyString());
			}
		}
		FTPClient getFtpClient()
		{
			return client;
		}
	}
}
