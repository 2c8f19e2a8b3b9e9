/*
 * Holds the FTP connection settings read from properties and lazily opens one FTPClient that is
 * cached and reused until disconnect clears it. init must run before any connection is requested.
 * getFTPClient then connects, logs in, and sets the transfer type and passive or active mode on
 * first use. changeWorkingDirectory wraps the directory change in a retry loop that drops the
 * cached client after each IOException, so the next attempt reconnects from scratch. Every caller
 * holding the same helper instance shares the one cached client.
 */
package com.ixnodor.transform.runtime.external.handler.ftp;

import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.InputHandler;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

class FTPClientHelper
{
  //Properites to configure FTP connection
	   public static final String HOST = "ftp.host";
	   public static final String PORT = "ftp.port";
	   
	   public static final String USER = "ftp.user";
	   public static final String PASSWORD = "ftp.password";
	   public static final String PROPERTY_PASSIVE_MODE = "ftp.passive";
	   public static final String PROPERTY_BINARY_TRANSFER = "ftp.binary";
		
		// CONFIGURATION PROPERTIES VALUES
		String host;
		int port;
		String userName;
		String password;
		boolean binary = true; // default to binary FTP transfer
		boolean passive = false;
		
		/**
		 * Single connection shared by all users of this helper; null means not yet connected, or
		 * dropped by disconnect.
		 */
		FTPClient cachedClient;
		
		protected static Log log = LogFactory.getLog(FTPClientHelper.class);

		public void init(Properties props) throws InitializationException
		{
			
			host = InputHandler.getPropertyNoNull(props, HOST);
			
			// Port is optional: a missing property leaves the field at 0, and both that and an
			// explicit 0 fall back to 21. A non-numeric value makes Integer.parseInt throw
			// NumberFormatException.
			String portStr = props.getProperty(PORT);
			if (portStr != null)
			{
				port = Integer.parseInt(portStr);
			}
			if (port == 0)
			{
				// default FTP port
				port = 21;
			}
			userName = InputHandler.getPropertyNoNull(props, USER);
			password = InputHandler.getPropertyNoNull(props, PASSWORD);
			
			// Boolean.valueOf is true only for "true", ignoring case, so a value such as "yes"
			// turns binary mode off. An absent property keeps the binary default.
			String binaryTransferString = props.getProperty(PROPERTY_BINARY_TRANSFER);
			if (binaryTransferString != null)
				binary = Boolean.valueOf(binaryTransferString).booleanValue();
		
			String passiveString = props.getProperty(PROPERTY_PASSIVE_MODE);
			if (passiveString != null)
				passive = Boolean.valueOf(passiveString).booleanValue();
			
		}
		
		FTPClient getFTPClient() throws IOException
		{
			// Connects only when nothing is cached, so repeated calls return the same logged-in
			// client without another login.
			if(cachedClient == null) {
				cachedClient = createClient(host, port, userName, password, binary);
			}
			return cachedClient;
		}
		void releaseFTPClient(FTPClient client) throws IOException
		{
		}
		
	  FTPClient createClient(String host, int port, String userName, String password, boolean binary) throws IOException
	    {
	        FTPClient client = new FTPClient();
	        try
	        {
	            // A negative port, which init can keep from the properties, makes the client fall
	            // back to connect(host) and the library's default port.
	            if (port > 0)
	            {
	                client.connect(host, port);
	            }
	            else
	            {
	                client.connect(host);
	            }
	            // The server's greeting must be a 2xx reply; otherwise the attempt is abandoned
	            // with CLNT164 carrying the reply code.
	            if (!FTPReply.isPositiveCompletion(client.getReplyCode()))
	            {
	                try
	                {
	                    disconnect();
	                }
	                catch (IOException ex)
	                {
	                    // connect failed, we don't care if disconnect fails.
	                    // eat the exception and carry on.
	                }
	                throw ClientResource.createIOExceptionFormatted("CLNT164", 
	                        String.valueOf(client.getReplyCode()));
	            }
	            // A rejected login is also reported as CLNT164 with the server's reply code.
	            if (!client.login(userName, password))
	            {
	                throw ClientResource.createIOExceptionFormatted("CLNT164",
	                        String.valueOf(client.getReplyCode()));
	            }
	            // Setting binary type must succeed or CLNT165 is raised.
	            if (!client.setFileType(FTP.BINARY_FILE_TYPE))
	            {
	                throw ClientResource.createIOExceptionFormatted("CLNT165");
	            }
	            // Binary true selects BINARY_FILE_TYPE and false selects ASCII_FILE_TYPE.
	            int type = (binary) ? FTP.BINARY_FILE_TYPE : FTP.ASCII_FILE_TYPE;
	            client.setFileType(type);
	            // The chosen mode only takes effect on later data transfers, such as listings,
	            // downloads and uploads.
	            if (isPassive())
	            {
	              if (log.isTraceEnabled())
	                log.trace("Entering FTP passive mode");
	                client.enterLocalPassiveMode();
	            }
	            else
	            {
	        	  if (log.isTraceEnabled())
	                log.trace("Entering FTP active mode");
	                client.enterLocalActiveMode();
	            }
	        }
	        catch (IOException e)
	        {
	            // Any failure after connect closes the socket before rethrowing, so a half-opened
	            // client is never returned or cached.
	            if (client.isConnected())
	            {
	                client.disconnect();
	            }
	            throw e;
	        }
	        return client;
	    }
 
  String getFTPName()
  {
      // Used in log and display text; user "u", host "h" and port 21 give "u@h:21".
      return userName + '@' 
      + host + ':' + port;
  }
  public void disconnect() throws IOException
  {
      if (cachedClient != null) {
          try
          {
          	closeFTPClient(cachedClient);
          }
          finally
          {
              // Cleared in finally so that even a failing close forces the next getFTPClient to
              // reconnect.
              cachedClient = null;
          }
      }
  }
  
  private void closeFTPClient(FTPClient client) throws IOException
  {
      if (client != null)
      {
          client.disconnect();
      }
  }
  
  public boolean isPassive()
  {
    return passive;
  }
  public void changeWorkingDirectory(String outputDir, final int retryCount) throws IOException
  {
    IOException ioe = null;
    boolean success = false;
    // A retryCount of 0 skips the loop entirely and ends in the generic CLNT164 error below.
    for (int i=0; i<retryCount; i++)
    {
      try
      {
        FTPClient client = getFTPClient();
        // A false result means the server refused the directory; it is not retried because no
        // exception was thrown.
        success = client.changeWorkingDirectory(outputDir);
        ioe = null;
        break; // no IOException thrown
      }
      catch(IOException e)
      {
        // save the exception
        ioe = e;
        // disconnect and retry the operation
        disconnect();
      }
    }
    if (success == false)
    {
      // throw the IOException we experienced, or throw 
      // a generic one if no exception was thrown. 
      if (ioe != null)
        throw ioe;
      else
      {
        // throw a generic one
        FTPClient client = getFTPClient();
    	// Reached when the server refused the directory without an exception, so the reply code of
    	// that refusal, such as 550, is reported.
    	throw ClientResource.createIOExceptionFormatted("CLNT164",
                String.valueOf(client.getReplyCode()));
      }
    }
  }
}
