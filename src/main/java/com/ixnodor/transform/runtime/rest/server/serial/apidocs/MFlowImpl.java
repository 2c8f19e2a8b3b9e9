/*
 * Exposes a message flow's input and output variables as Vars. On each call it asks the flow to
 * create a new input or output data object and wraps it in VarsImpl.
 */
package com.ixnodor.transform.runtime.rest.server.serial.apidocs;

import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.rmi.RemoteException;

public class MFlowImpl implements MFlow{

    static Log logger = LogFactory.getLog(MFlowImpl.class);

    MessageFlow messageFlow;

    public MFlowImpl(MessageFlow messageFlow) {
        this.messageFlow = messageFlow;
    }

    @Override
    public Vars getInputVariables() {
        try {
            return new VarsImpl(messageFlow.createInputDataObject());
        } catch (RemoteException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            return null;
        }
    }

    @Override
    public Vars getOutputVariables() {
        try {
            return new VarsImpl(messageFlow.createOutputDataObject());
        } catch (RemoteException e) {
            if (logger.isErrorEnabled()) {
                logger.error(e);
            }
            return null;
        }
    }
}
