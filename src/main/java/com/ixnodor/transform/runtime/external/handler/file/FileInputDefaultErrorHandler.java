/*
 * Writes each reported transform error as XML to a .err file in the directory given to the
 * constructor. Files are opened in append mode, so repeated errors for one name pile up in the
 * same file. Processing errors are named after their input source and communication errors after a
 * random UUID.
 */
package com.ixnodor.transform.runtime.external.handler.file;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.CommunicationErrorEvent;
import com.ixnodor.transform.runtime.external.handler.ErrorEvent;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.runtime.external.handler.ProcessingErrorEvent;
import com.ixnodor.transform.util.UUID;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

public class FileInputDefaultErrorHandler implements ErrorHandler, TransformErrorHandler
{
	static Log log = 
		LogFactory.getLog("com.ixnodor.transform.runtime.external.handler.input.file");
	String errDir;
	public FileInputDefaultErrorHandler(String errDir) 
	{
		this.errDir = errDir;		
	}
	
	public void setLookupContext(LookupContext cxt) {}
	
	public void onError(TransformException e, TransformContext cxt) 
	{
		try {
			Object fileName = cxt.getProperty("input.source");
			// The name comes from the context's input.source property; a null property gives a
			// file named null.err.
			File errFile = new File(errDir, fileName+".err");
			PrintStream ps = 
				new PrintStream(
						new FileOutputStream(errFile.getAbsolutePath(), true)					
					);
			ps.println(e.toXMLString(true, true));
			ps.close();
		} catch (FileNotFoundException fe) {
			log.error("Fatal error");
			log.debug(fe);
		}
	}
	
	public void onCommunicationError(TransformException e) 
	{
		try {
			// A fresh UUID per call gives each communication error its own file, since there is no
			// source name here.
			String fileName = UUID.randomUUID().toString();
			File errFile = new File(errDir, fileName+".err");
			PrintStream ps = 
				new PrintStream(
						new FileOutputStream(errFile.getAbsolutePath(), true)					
					);
			ps.println(e.toXMLString(true, true));
			ps.close();
			log.error("Error processing file "+fileName);
		} catch (FileNotFoundException fe) {
			log.error("Fatal error");
			log.debug(fe);
		}		
	}
	
	public void onError(ErrorEvent e) 
	{
		log.error(e.getException().getFullMessage());
		// The two type checks are independent; an event of neither type is only logged.
		if (e instanceof ProcessingErrorEvent) {
			ProcessingErrorEvent pe = (ProcessingErrorEvent) e;
			onError(pe.getException(), pe.getTransformContext());			
		}
		if (e instanceof CommunicationErrorEvent) {
			onCommunicationError(e.getException());			
		}
	}
}
