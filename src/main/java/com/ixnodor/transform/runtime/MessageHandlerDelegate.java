/*
 * Sends handleMessage through a Delegator by wrapping the call in a HandlerCallable, so the
 * wrapped handler runs wherever the delegator executes callables. Any exception, whether from the
 * delegator or from the handler, is rethrown as a TransformException with the original as its
 * cause.
 */
package com.ixnodor.transform.runtime;

import java.io.Serializable;

public class MessageHandlerDelegate implements MessageHandler, Serializable {

    MessageHandler messageHandler;
    private Delegator delegator;

    public MessageHandlerDelegate(Delegator delegator, MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
        this.delegator = delegator;
    }

    @Override
    public boolean handleMessage(DataObject obj, TransformContext cxt) throws TransformException {
       
        try {
            // The callable returns the handler's boolean boxed as a Boolean, which is unboxed
            // here.
            return ((Boolean)delegator.call(new HandlerCallable(obj, cxt))).booleanValue();
        } catch (Exception e) {
            throw new TransformException(e.getMessage(),e);
        }
            
    }

    /**
     * A non-static inner class, so it reaches the enclosing instance's messageHandler field.
     */
    private class HandlerCallable implements Callable, Serializable {
		private final DataObject obj; 
		private final TransformContext cxt;
		 
		public HandlerCallable(DataObject obj, TransformContext cxt) {
			this.obj = obj;
			this.cxt = cxt;
		}
		
		@Override
		public Object call() throws TransformException { 
			return messageHandler.handleMessage(obj, cxt);
		}
	}
}
