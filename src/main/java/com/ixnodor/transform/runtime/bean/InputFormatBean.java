package com.ixnodor.transform.runtime.bean;

import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputFormat;
import com.ixnodor.transform.runtime.InputParser;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * The bean class for implementing a message format listener bean. Derive a bean from this
 * class and create a listener bean to process its inputs.
 */
public class InputFormatBean implements SessionBean {
    /**
     * Every business method forwards here, and nothing in this class assigns it. A subclass must
     * set it before the first call, or each method fails with NullPointerException.
     */
    protected InputFormat inputFormat;

    /**
     * Nothing is initialised here, so inputFormat is still unset after creation unless a subclass
     * overrides this.
     */
    public void ejbCreate() {}

    /**
     * Implements the processing of the input. It gives the input to the appender.
     * @param input is the input object from an external source, for instance an EJB.
     * @param cxt is the context for processing.
     */
    public void processInput(Object input, TransformContext cxt) throws TransformException {
        // RemoteException is rewrapped as the unchecked EJBException, which the container treats
        // as a system failure. TransformException passes through unchanged. Every method below
        // follows this pattern.
        try {
            inputFormat.processInput(input, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Implements the processing of the input. It gives the input to the appender.
     * @param input is the input object from an external source, for instance an EJB.
     * @param cxt is the context for processing.
     */
    public void processInput(ExternalObject input, TransformContext cxt) throws TransformException {
      try {
          inputFormat.processInput(input, cxt);
      } catch (RemoteException e) {
          throw new EJBException(e);
      }
    }

    /**
     * Implements the processing of an array of inputs. It gives the input to the appender.
     * @param input is an array of external objects.
     * @param cxt is the context for processing.
     */
    public void processInput(ExternalObject[] input, TransformContext cxt)
            throws TransformException {
        try {
            inputFormat.processInput(input, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /**
     * This handles the inputs and returns NormalizedObjects. This is useful if the
     * appending the data (not sending it to a business processor), and instead sending
     * it to another message format.
     */
    public NormalizedObject[] handleInput(Object input, TransformContext cxt)
            throws TransformException {
        try {
            return inputFormat.handleInput(input, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /**
     * This handles the input and returns NormalizedObject. This is useful if the appending
     * the data (not sending it to a business processor), and instead sending it to another
     * message format.
     */
    public NormalizedObject handleInput(ExternalObject input, TransformContext cxt)
            throws TransformException {
        try {
            return inputFormat.handleInput(input, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /**
     * This handles the input and returns an array of NormalizedObjects. This is useful if
     * appending the data (not sending it to a business processor), and instead sending it
     * to another message format.
     */
    public NormalizedObject[] handleInput(ExternalObject[] input, TransformContext cxt)
            throws TransformException {
        try {
            return inputFormat.handleInput(input, cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /**
     * Returns the input parser associated with the InputFormat.
     * @return the InputParser associated with the input format.
     */
    public InputParser getInputParser() {
        // Also wrapped, but no TransformException is declared here, so EJBException is the only
        // failure a caller can see.
        try {
            return inputFormat.getInputParser();
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    public void onBatchStart(TransformContext cxt) throws TransformException {
        try {
            inputFormat.onBatchStart(cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    public void onBatchEnd(TransformContext cxt) throws TransformException {
        try {
            inputFormat.onBatchEnd(cxt);
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    public boolean isBatchMode() {
        try {
            return inputFormat.isBatchMode();
        } catch (RemoteException e) {
            throw new EJBException(e);
        }
    }

    /**
     * The lifecycle callbacks do nothing. This class holds no resources of its own, and
     * inputFormat stays in its field across passivation.
     */
    public void ejbRemove() {}

    public void ejbActivate() {}

    public void ejbPassivate() {}

    /**
     * The session context is discarded, so this class cannot reach it later.
     */
    public void setSessionContext(SessionContext sc) {}
}
