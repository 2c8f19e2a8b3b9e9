/*
 * Abstract bridge that lets a handler-package output handler also serve as an external Handler,
 * filling the required methods with fixed defaults that subclasses override.
 */
package com.ixnodor.transform.runtime.external.output;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.Handler;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;

public abstract class OutputHandler extends com.ixnodor.transform.runtime.external.handler.OutputHandler implements Handler {

    public OutputDevice createDevice(DeviceInfo info, TransformContext tcxt) throws TransformException {
        // Creating a device always fails with a formatted TransformException unless a subclass
        // overrides this.
        throw ClientResource.createFormatted(TransformException.class, "CLNT186");
    }

    /**
     * Statistics default to zero, and status and type to null, so unless overridden the handler
     * reports nothing.
     */
    public int getMessagesProcessed() {
        return 0;
    }

    public int getMessageErrors() {
        return 0;
    }

    public HandlerStatus getStatus() {
        return null;
    }

    public String getHandlerType() {
        return null;
    }

    public long getStartTime() {
        return 0;
    }

    public long getLastStartTime() {
        return 0;
    }

    public long getLastMessageTime() {
        return 0;
    }

    public long getLastStopTime() {
        return 0;
    }
}
