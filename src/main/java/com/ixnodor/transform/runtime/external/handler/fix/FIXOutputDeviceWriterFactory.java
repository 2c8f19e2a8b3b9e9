/*
 * Posts outgoing messages to FIX through Appia. init reads the connection kind (rmi, inproc or
 * socket) and its settings, plus the unique id, sessions, sender and target. start asks
 * AppiaWrapperFactory for a wrapper of that kind, or startWith injects an existing one. send and
 * postMessage insert the sender and target header fields with FIXHeaderParser and then post a
 * MiddlewareStringData through the wrapper. A MyMiddlewareEventListener built around this object
 * delivers middleware callbacks through FIXInputHandlerInterface.
 */
package com.ixnodor.transform.runtime.external.handler.fix;

import com.javtech.appia.middleware.MiddlewareEvent;
import com.javtech.appia.middleware.MiddlewareStringData;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.AbstractOutputDeviceFactory;
import com.ixnodor.transform.runtime.external.handler.OutputHandler;
import com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapper;
import com.ixnodor.transform.runtime.external.handler.fix.fixutils.AppiaWrapperFactory;
import com.ixnodor.transform.runtime.external.handler.fix.fixutils.FIXInputHandlerInterface;
import com.ixnodor.transform.runtime.external.handler.fix.fixutils.MyMiddlewareEventListener;
import com.ixnodor.transform.runtime.fix.FIXHeaderParser;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

/**
 * FixOutputDeviceWriterFactory sends raw messages to FIX/Appia using an AppiaWrapper.
 */
public class FIXOutputDeviceWriterFactory extends AbstractOutputDeviceFactory implements FIXInputHandlerInterface{

   String ERROR_FILE_NAME = "error.fileName";

   int interfaceType; // 1 == RMI, 2 == inproc, 3 == Socket

   // for RMI and socket
   String host;
   int port;

   // session settings
   String uniqueID;
   String sessions;
   /**
    * Passed unchanged to every AppiaWrapperFactory call in start.
    */
   String messages = "";
   String sender;
   String target;
   // for inproc
   String appiaConfigFile;

   boolean stop = false;
   TransformErrorHandler errorHandler;
   AppiaWrapper appiaWrapper;

   // FIX field delimiter (SOH, ctrl-A)
   static char delimiter = (char)1;
   static Class transformExceptionClass;

   public FIXOutputDeviceWriterFactory() {
      setHandlerType("FIX");
   }

   /**
    * The interface name is matched ignoring case, and any other value fails with CLNT149. fix.port
    * goes through Integer.parseInt, so a non-numeric value throws NumberFormatException, not
    * InitializationException. A relative appia.config is joined to home.directory with getPath, so
    * the result is absolute only if home is absolute. A missing appia.sessions becomes the empty
    * string.
    */
   public void init(Properties props, CommandProcessorContext cxt) throws InitializationException {

      String home = props.getProperty("home.directory");

      String interfaceTypeStr = OutputHandler.getPropertyNoNull(props, "appia.interface");

      if (interfaceTypeStr.equalsIgnoreCase("rmi")) {
         interfaceType = 1;

         host = OutputHandler.getPropertyNoNull(props, "fix.host");
         String portStr = OutputHandler.getPropertyNoNull(props, "fix.port");
         port = Integer.parseInt(portStr);

      } else if (interfaceTypeStr.equalsIgnoreCase("inproc")) {
         interfaceType = 2;

         appiaConfigFile = OutputHandler.getPropertyNoNull(props, "appia.config");
         if(!new File(appiaConfigFile).isAbsolute()) {
            appiaConfigFile = new File(home, appiaConfigFile).getPath();
         }

      } else if (interfaceTypeStr.equalsIgnoreCase("socket")) {
         interfaceType = 3;

         host = OutputHandler.getPropertyNoNull(props, "fix.host");
         String portStr = OutputHandler.getPropertyNoNull(props, "fix.port");
         port = Integer.parseInt(portStr);
      } else {
         throw InitializationException.createInitializationExceptionFormatted("CLNT149", new Object[] {"appia.interface", interfaceTypeStr});
      }

      uniqueID = OutputHandler.getPropertyNoNull(props, "fix.uniqueid");
      sessions = props.getProperty("appia.sessions");
      if(sessions == null){
         sessions = "";
      }

      sender = OutputHandler.getPropertyNoNull(props, "fix.sender");
      target = OutputHandler.getPropertyNoNull(props, "fix.target");

   }

   /**
    * Alternative to start() - create using given AppiaWrapper.
    */
   public void startWith(AppiaWrapper appiaWrapper) throws TransformException{
      // No connection is opened here. sender and target still come from init, so init must run
      // before send or postMessage.
      this.appiaWrapper = appiaWrapper;
      log.info("FIX Device writer starting with existing Appia connection");
   }

   /**
    * If init never ran, interfaceType is 0, no branch matches and appiaWrapper stays unset. When
    * the factory throws, the exception goes to onCommunicationError and the start message is still
    * logged.
    */
   public void start() {
      MyMiddlewareEventListener listener = new MyMiddlewareEventListener(this);
      try {
         if (interfaceType == 1) {
            appiaWrapper = AppiaWrapperFactory.getRMIWrapper(host, port, uniqueID, sessions, messages, listener);
         } else if (interfaceType == 2) {
            appiaWrapper = AppiaWrapperFactory.getInProcWrapper(appiaConfigFile, uniqueID, sessions, messages, listener);
         } else if (interfaceType == 3) {
            appiaWrapper = AppiaWrapperFactory.getSocketWrapper(host, port, uniqueID, sessions, messages, listener);
         }
      } catch(Exception e){
         // Resolve the TransformException class once and cache it
         Class c = transformExceptionClass;
         // Class.forName runs only on the first failure; after that the static field supplies the
         // class. A missing class surfaces as NoClassDefFoundError.
         if(c == null){
            try {
               c = Class.forName("com.ixnodor.transform.runtime.TransformException");
            } catch (ClassNotFoundException e1) {
               throw new NoClassDefFoundError(e1.getMessage());
            }
            transformExceptionClass = c;
         }
         TransformException te = ClientResource.createFormatted(c, "CLNT150");
         te.setDetail(e);
         onCommunicationError(e);
      }
      log.info("Fix Output handler started.");
   }

   public void stop() {
      stop = true;
   }

   void writeError(MiddlewareEvent eventData, Exception exception) {
      log.error(exception.getMessage());
   }

   /**
    * Unlike send, every failure here is swallowed: a one-line info log, with the stack trace at
    * debug level only. Callers get no signal that the message was not posted.
    */
   public void postMessage(String message) {
      try {
         message = FIXHeaderParser.insertHeaderFields(message, sender, target, delimiter);
         log.debug("Posting:" + message);
         MiddlewareStringData data = new MiddlewareStringData(sender, target, message);
         appiaWrapper.postMiddlewareStringData(data);
      } catch (Exception e) {
         log.info("Exception sending data to appia");
         log.debug("Exception sending data to appia", e);
      }
   }

   /**
    * Any failure while posting, including an unset wrapper, is reported as a TransformException.
    */
   public void send (RawMessage message) throws TransformException{
      try {
         String fixMessage = FIXHeaderParser.insertHeaderFields(message.getAsString(), sender, target, delimiter);
         log.debug("Posting:" + fixMessage);
         appiaWrapper.postMiddlewareStringData(new MiddlewareStringData(sender, target, fixMessage));
      } catch (Exception e) {
         log.debug("Exception sending data to appia", e);
         // Uses the same CLNT150 code as a failed start, with the original exception attached as
         // detail.
         TransformException te = ClientResource.createFormatted(TransformException.class, "CLNT150");
         te.setDetail(e);
         throw te;
      }
   }

   /**
    * Declared in FIXInputHandlerInterface. This writer does not process input,
    * so the received event is only logged.
    */
   public void processData(MiddlewareEvent eventData) throws RemoteException, NamingException, TransformException, IOException {
      log.info("Output handler received a message (!error) " + eventData);
   }
}
