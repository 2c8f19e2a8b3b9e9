/*
 * Wraps a message flow and builds its variable views by creating new input or output data objects
 * from it. A RemoteException from either creation is logged and turned into a null return, so
 * callers must check for null before using the result.
 */
package com.ixnodor.transform.runtime.rest.server.serial.swagger;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;

public class MFlowImpl implements MFlow {

    static Log logger = LogFactory.getLog(MFlowImpl.class);

    MessageFlow messageFlow;

    public MFlowImpl(MessageFlow messageFlow) {
        this.messageFlow = messageFlow;
    }

    public Vars getInputVariables() {
        try {
            // A new data object is created on every call; nothing is cached between calls.
            DataObject inputVariables = messageFlow.createInputDataObject();
            return new VarsImpl(inputVariables);
        } catch (RemoteException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
        }
        return null;
    }

    @Override
    public Vars getOutputVariables() {
        try {
            DataObject outputVariables = messageFlow.createOutputDataObject();
            return new VarsImpl(outputVariables);
        } catch (RemoteException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
        }
        return null;
    }
}
