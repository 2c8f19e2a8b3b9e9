/*
 * Output handler that drains a JMS queue and writes each message to a device through a pluggable
 * writer factory. init reads output.device as the queue name, loads and initializes the
 * output.writer factory class, and builds the JMS worker. start starts the factory, opens the
 * connection and runs the worker on a new thread. stop reverses this and drops the worker so the
 * next start rebuilds it. Status, statistics, handler type and device creation are all answered by
 * the writer factory rather than by this handler.
 */
package com.ixnodor.transform.runtime.external.output.queue;

import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CPHelper;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.InitializationException;
import com.ixnodor.transform.runtime.external.handler.HandlerStatus;
import com.ixnodor.transform.runtime.external.handler.OutputDeviceWriterFactory;
import com.ixnodor.transform.runtime.external.handler.OutputHandler;

import java.util.Properties;

import javax.jms.JMSException;
import javax.naming.NamingException;

/**
 *
 * <p>
 * <font face="Courier New,Arial,sans-serif" size="-1"> Queue Output Handler
 * reads all the messages posted to a JMS Message Queue. All the messages
 * posted to a Queue will be written to a file or device depending on the environment
 * you are using. The file or device name will be obtained from the device attribute of
 * an JMS message posted directly on the Queue. If the device atribute of the JMS message
 * is "default", the Queue Output Handler will write the message to the device name configured
 * on the external handler definition.The messages posted will be in text or bytes message format.
 *
 * Handler Type: JMS Queue Outbound Handler<br>
 * Use the following pre-requisites and properties in the external handler
 * configuration to read from a remote Queue using this handler.
 *
 *
 *
 * <b>Prerequisites:</b> Configure matching name with Bea Weblogic Queue (JMS
 * Module) and this entry in the resource-ref elements of web.xml.
 *
 * <pre>
 *    &lt;resource-ref&gt;
 *           &lt;res-ref-name&gt;TransformQueueConnectionFactory&lt;/res-ref-name&gt;
 *           &lt;res-type&gt;javax.jms.QueueConnectionFactory&lt;/res-type&gt;
 *           &lt;res-auth&gt;Container&lt;/res-auth&gt;
 *           &lt;res-sharing-scope&gt;Shareable&lt;/res-sharing-scope&gt;
 *    &lt;/resource-ref&gt;
 * </pre>
 *
 * Use the following properties in the external handler configuration to work with
 * this handler.
 * <pre>
 *      name=out-handler-names
 *      handler-type=queue-out
 *      handler-class=com.ixnodor.transform.runtime.external.output.queue.QueueOutputHandler

 *      output.writer=com.ixnodor.transform.runtime.external.output.file.FileOutputDeviceWriterFactory
 *      output.writer.name=
 *      device=outfile.out
 * </pre>
 * Configuration Example :
 * <p>
 * <font style="color=#0000FF">
 * &lt;tplus:externalHandler name="out-queue" handler-type="queue-out"
 * &#160;&#160;&#160;&#160;handler-class="com.ixnodor.transform.runtime.external.output.queue.QueueOutputHandler"
 * &#160;&#160;&#160;&#160;output.writer="com.ixnodor.transform.runtime.external.output.file.FileOutputDeviceWriterFactory"&gt;
 *
 * &#160;&#160;&#160;&#160;&lt;tplus:property name="deviceWriter.directory" value="c:/test/out0"/&gt;
 * &#160;&#160;&#160;&#160;&lt;tplus:property name="writer.device" value="queue.out"/&gt;
 *
 * &lt;/tplus:externalHandler&gt;
 * </font>
 *
 * </pre>
 * A JMS Message can be posted to the Queue using the following code :
 *
 * <pre>
 *   ...
 *   InitialContext cxt = new InitialContext(p);
 *   QueueConnectionFactory factory = (QueueConnectionFactory)cxt.lookup("TransformQueueConnectionFactory");
 *   Queue queue = (Queue)cxt.lookup(queueName);
 *   QueueConnection con = factory.createQueueConnection();
 *   QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
 *   QueueSender sender = session.createSender(queue);
 *   con.start();
 *   TextMessage mes = session.createTextMessage(mesText);
 *   mes.setStringProperty("device", "outfile.out"); // or use "default" for default configured device
 *   sender.send(rowSet);
 *   con.close();
 *
 * </pre> *
 *
 * </font>
 * </p>
 */
public class QueueOutputHandler extends OutputHandler {

	public static final String OUTPUT_DIRECTORY = "output.directory";

    /**
     * A fixed name, never read from configuration; the worker looks it up as
     * java:comp/env/jms/TransformQueueConnectionFactory.
     */
    String factoryName = "TransformQueueConnectionFactory";

    String queueName = null;

    String deviceName;

    /**
     * Null before init and after stop; start rebuilds it when null.
     */
    OutputProtocolJMSMessageHandler impl;

    OutputDeviceWriterFactory deviceWriterFactory;

    /**
     * @see com.ixnodor.transform.runtime.external.handler.OutputHandler#init
     *      (Properties, CommandProcessorContext)
     */
    public void init(final Properties props, final CommandProcessorContext cxt)
            throws InitializationException {
        // Runs before the writer factory is configured with this handler's error handler and name.
        super.init(props, cxt);

        // Get device names from properties
        deviceName = props.getProperty("output.device");
        // A missing output.device aborts init with a formatted InitializationException that names
        // the key.
        if (deviceName == null) {
            throw InitializationException.createInitializationExceptionFormatted("CLNT151", "output.device");
        }
        // The same value is both the JNDI queue name and the prefix for defaulted file names. For
        // example, output.device=orders yields queue java:comp/env/jms/orders and files
        // orders1.out, orders2.out.
        queueName = deviceName;

        String deviceWriterClassName = props.getProperty("output.writer");
        if (deviceWriterClassName == null) {
        	throw InitializationException.createInitializationExceptionFormatted("CLNT151", "output.writer");
        }
        try {
            // Loading goes through the installed CPHelper, so under OSGi the class must be visible
            // to that bundle.
            Class cls = CPHelper.getInstance().loadClass(deviceWriterClassName);
            // The class needs a public no-argument constructor and must implement the
            // handler-package factory interface; failing either lands in the generic catch.
            this.deviceWriterFactory = (OutputDeviceWriterFactory) cls.newInstance();
            this.deviceWriterFactory.setErrorHandler(getErrorHandler());
            this.deviceWriterFactory.setName(getName());
            // The factory is initialized last, from the same properties, once its error handler
            // and name are set.
            this.deviceWriterFactory.init(props, cxt);
        } catch (InitializationException e) {
        	// Rethrown untouched so the factory's own initialization message is not wrapped.
        	throw e;
        } catch (Exception e) {
        	// Class loading, instantiation, casting and other failures become a formatted
        	// InitializationException carrying the exception class and message.
        	throw InitializationException.createInitializationExceptionFormatted("CLNT152",
        			new Object[] {e.getClass().getName(), e.getMessage()});
        }

        // The JNDI lookups run now, so an unknown queue or factory fails init rather than start.
        createImpl();
    }

    /**
     * Create the implementation class.
     *
     * @throws InitializationException If there is a problem creating the implementation.
     */
    private void createImpl() throws InitializationException {
        try {
            impl = new OutputProtocolJMSMessageHandler(factoryName, queueName, deviceWriterFactory);
        } catch (NamingException e) {
            throw InitializationException.createInitializationExceptionFormatted("CLNT153",
            		new Object[] {queueName, e.getMessage()});
        }
    }

    /**
     * @see com.ixnodor.transform.runtime.external.Handler#start()
     */
    public void start() {
        // Errors are reported through onCommunicationError instead of being thrown; a JMSException
        // is first wrapped in a formatted TransformException that names the queue, with the cause
        // as detail.
        try {
        	// After stop() the worker is gone; rebuilding it repeats the JNDI lookups and restarts
        	// file numbering at 1.
        	if (impl == null) {
        		createImpl();
        	}
        	// The factory starts before the connection so it can write the first message the
        	// worker receives.
        	this.deviceWriterFactory.start();
            // Must come before the thread, since run() uses the session created here.
            impl.createConnection();
            Thread th = new Thread(impl);
            th.start();
            // Reached only when the factory start, connection and thread launch all succeeded.
            setStatus(HandlerStatus.RUNNING);
            log.info("Queue output handler with queue name '" + queueName + "' started.");
        } catch (InitializationException e) {
            onCommunicationError(e);
        } catch (JMSException e) {
            TransformException te = ClientResource.createFormatted(TransformException.class,
                    "CLNT154", queueName);
            te.setDetail(e);
            onCommunicationError(te);
        }
    }

    public void stop() {
        // Stopping the worker first ends message intake before the factory it writes through is
        // stopped.
        if (impl != null) {
            impl.stop();
            impl = null;
        }
        this.deviceWriterFactory.stop();
        setStatus(HandlerStatus.STOPPED);
    }

    /**
     * Statistics come from the writer factory, which does the writing.
     */
    public int getMessagesProcessed() {
        return this.deviceWriterFactory.getMessagesProcessed();
    }

    public int getMessageErrors() {
        return this.deviceWriterFactory.getMessageErrors();
    }

    public long getStartTime() {
        return this.deviceWriterFactory.getStartTime();
    }

    public long getLastStartTime() {
        return this.deviceWriterFactory.getLastStartTime();
    }

    public long getLastMessageTime() {
        return this.deviceWriterFactory.getLastMessageTime();
    }

    public long getLastStopTime() {
        return this.deviceWriterFactory.getLastStopTime();
    }

    public HandlerStatus getStatus() {
        // Before init there is no factory, so the base status is used; afterwards the factory's
        // status takes precedence even over the RUNNING or STOPPED set here.
        if (this.deviceWriterFactory != null) {
            HandlerStatus status = this.deviceWriterFactory.getStatus();
            return status;
        }
        return super.getStatus();
    }

    /**
     * @see com.ixnodor.transform.runtime.external.Handler#getStatusMessage()
     */
    public String getStatusMessage() {
        if (this.deviceWriterFactory != null) {
	    	return this.deviceWriterFactory.getStatusMessage();
	    }
        return super.getStatusMessage();
    }

    public String getHandlerType() {
        return this.deviceWriterFactory.getHandlerType();
    }

    /**
     *
     * @see com.ixnodor.transform.runtime.external.handler.OutputHandler#createDevice(DeviceInfo, TransformContext)
     */
    public OutputDevice createDevice(final DeviceInfo info,
            TransformContext transformContext) throws TransformException {
        // The device is a writer from the factory for this DeviceInfo, so writing to it goes
        // straight through the factory's writer.
        return this.deviceWriterFactory.getOutputWriter(info, transformContext);
    }
}
