/*
 * Defines how the runtime reacts to an exception object: the draconian handler, shared as a
 * constant, throws at once, while the cascading handler collects exceptions into a list for later
 * inspection. A TransformException holding several exception objects is flattened into its
 * elements.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Interface whose implementations will be responsible for taking
 * specific actions on encountering an exception.
 *
 */
public interface ExceptionHandler extends Serializable {
    static final Log log = LogFactory.getRuntimeLog();
    public static final ExceptionHandler DRACONIAN_EXCEPTION_HANDLER = new DraconianExceptionHandler();
    
    public void onException(ExceptionObject e) throws TransformException;
    
    static class DraconianExceptionHandler implements ExceptionHandler, Serializable {
        public void onException(ExceptionObject e) throws TransformException {
            // A TransformException is rethrown as is; any other exception object is wrapped in a
            // new TransformException.
            if (e instanceof TransformException) {
                throw (TransformException) e;
            }
            else {
                throw new TransformException(e);
            }
        }
        
    }
    
    static class CascadingExceptionHandler implements ExceptionHandler {
        public void onException(ExceptionObject e) throws TransformException {
            // Collections.EMPTY_LIST cannot be added to, so the first call swaps in an ArrayList;
            // until then getExceptions returns the empty list and hasExceptions returns false.
            if (! (exceptions instanceof ArrayList) ) {
                exceptions = new ArrayList();    
            }
            if (e instanceof TransformException) {
                TransformException tx = (TransformException)e;
                DataObjectSection exceptionObjects = tx.getExceptions();
                // A single-entry section keeps the TransformException itself; otherwise each
                // element is added separately, so three elements add three entries.
                if (exceptionObjects.size() == 1) {
                    exceptions.add(tx);
                }
                else {
                    for (int i = 0; i < exceptionObjects.getElementCount(); i++) {
                        exceptions.add(exceptionObjects.getElement(i));
                    }    
                }
            }
            else {
                // A null is logged as unexpected but still added to the list.
                if (e == null) {
                    log.unexpectedError(new Exception("Unexpected null exception"));
                }
                exceptions.add(e);
            }
        }
        
        public List getExceptions() {
            return exceptions;
        }
        
        public boolean hasExceptions() {
            return exceptions.size() > 0;
        }
        List exceptions = Collections.EMPTY_LIST;
    }
}
