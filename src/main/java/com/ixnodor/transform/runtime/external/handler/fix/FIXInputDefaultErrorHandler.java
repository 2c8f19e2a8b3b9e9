/*
 * Counts processing errors and writes each error's full message as one line to a file. The
 * PrintStream is opened lazily on the first error. The ErrorEvent overload casts to
 * ProcessingErrorEvent and forwards to the TransformException overload. close clears the stream,
 * so a later error reopens the file with FileOutputStream, which truncates it.
 */
package com.ixnodor.transform.runtime.external.handler.fix;

import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.handler.ErrorEvent;
import com.ixnodor.transform.runtime.external.handler.ErrorHandler;
import com.ixnodor.transform.runtime.external.handler.ProcessingErrorEvent;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Error handler for FIX input; writes error messages to a file.
 */
public class FIXInputDefaultErrorHandler implements ErrorHandler {

   static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.input.fix");
   LookupContext cxt;

   String errFile;
   PrintStream ps;
   int errors = 0;

   public FIXInputDefaultErrorHandler(String errFile) {
      this.errFile = errFile;
   }
   
   public void close(){
      if(ps != null){
         ps.close();
         ps = null;
      }
   }

   public void setLookupContext(LookupContext cxt) {
      this.cxt = cxt;
   }
   
   public int getErrorCount() {
      return errors;
   }

   /**
    * The count rises even when the file cannot be opened. In that case the message is dropped,
    * only "Fatal error" is logged (the cause goes to debug), and the next error tries to open the
    * file again.
    */
   public void onError(TransformException e, TransformContext cxt) {
      errors++;
      if(ps == null) {
         try {
            ps = new PrintStream(new FileOutputStream(errFile));
         } catch (FileNotFoundException e1) {
            log.error("Fatal error");
            log.debug("Fatal error", e1);
            return;
         }
      }
      ps.println(e.getFullMessage());
   }


   /**
    * Any event that is not a ProcessingErrorEvent makes the cast throw ClassCastException.
    */
   public void onError(ErrorEvent e) throws TransformException{
      ProcessingErrorEvent pe = ((ProcessingErrorEvent)e);
      onError(e.getException(), pe.getTransformContext());
   }

}
