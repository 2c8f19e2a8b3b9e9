/*
 * Adapts Appia's listener callback to a FIXInputHandlerInterface. Each event whose type is one of
 * the listed codes is logged at debug level and then passed unchanged to the handler. Event types
 * not listed fall through the switch and are dropped without logging. Any Exception from the
 * handler or from building a log message is caught and logged with its message only, and is not
 * propagated to the caller.
 */
package com.ixnodor.transform.runtime.external.handler.fix.fixutils;

import com.javtech.appia.middleware.MiddlewareEvent;
import com.javtech.appia.middleware.MiddlewareEventListener;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

public class MyMiddlewareEventListener
extends MiddlewareEventListener {

    static Log log = LogFactory.getLog("com.ixnodor.transform.runtime.external.fixutils");

    /**
     * Set once in the constructor. A null handler makes every listed event fail with
     * NullPointerException, which is logged and swallowed.
     */
    FIXInputHandlerInterface fixHandler;
    
    public MyMiddlewareEventListener(FIXInputHandlerInterface fixHandler) {
        this.fixHandler = fixHandler;
    }

    public void onMiddlewareEvent(MiddlewareEvent me) {
        try {
            // Appia middleware event type codes
            switch (me.getEventType()) {
                case 23333 :
                    log.debug("Appia engine shutting down");
                    fixHandler.processData(me);
                    break;
                case 23210 :
                    log.debug("Session connected: " +
                        me.getSessionID());
                    fixHandler.processData(me);
                    break;
                case 23211 :
                    log.debug("Session disconnected: " +
                        me.getSessionID());
                    fixHandler.processData(me);
                    break;

                case 23302 :
                    log.debug("New session added: " +
                        me.getSessionID());
                    fixHandler.processData(me);
                    break;
                case 23303 :
                    // Only this case casts the event data to String, so data of another type
                    // raises ClassCastException and the event is not forwarded.
                    log.debug("Global message received: " +
                        (String) me.getEventData());
                    fixHandler.processData(me);
                    break;
                case 23040 :
                    log.debug("Session message received: " +
                        me.getEventData());
                    fixHandler.processData(me);
                    break;
                case 23041 :
                    log.debug("Application message received: " +
                        me.getEventData());
                    fixHandler.processData(me);
                    break;
                case 23010 :
                    log.debug("Message validated: " +
                        me.getEventData());
                    fixHandler.processData(me);
                    break;
                case 23020 :
                    log.debug("Message sent: " +
                        me.getEventData());
                    fixHandler.processData(me);
                    break;
                case 23030 :
                    log.debug("Message persisted: " +
                        me.getEventData());
                    fixHandler.processData(me);
                    break;
                case 23050 :
                    log.debug("Incoming message restored: " +
                        me.getEventData());
                    fixHandler.processData(me);
                    break;
            }
        } catch (Exception ex) {
           log.error("<In EventHandler: Could not process data>" +
                ex.getMessage());
        }
    }

}
