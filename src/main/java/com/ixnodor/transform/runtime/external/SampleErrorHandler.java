package com.ixnodor.transform.runtime.external;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;

import java.io.PrintStream;

/**
 * The SampleErrorHandler class is a sample implementation of the TransformErrorHandler interface. 
 * It gets the occured error and dump it to a stream (standard out by default).
 *  
 */
 public class SampleErrorHandler implements TransformErrorHandler {
	 LookupContext cxt;
	 PrintStream ps;

	 public SampleErrorHandler(){
		 // By default, errors are printed to standard out.
		 this(System.out);
	 }

	 public SampleErrorHandler(PrintStream ps){
		 this.ps = ps;
	 }
		
	 public void setLookupContext( LookupContext cxt ) {
		 this.cxt = cxt;
	 }
		
	 public void onError( TransformException e, TransformContext cxt ) {
		 // Writes one XML dump per error and throws nothing back to the caller.
		 ps.println(e.toXMLString());
	 }
}
