/*
 * Transforms a whole batch message. init reads the names of the input batch format, output batch
 * format, message flow and output handler, and resolves the handler. processMessage parses the
 * incoming raw batch into data objects and runs each one through the message flow. The first
 * result of each run is written as an entry in the output batch on a device supplied by the output
 * handler. The calls keep a fixed order: startBatch, parsing with a per-message callback,
 * endBatch, then close.
 */
package com.ixnodor.transform.runtime.external.handler;

import com.ixnodor.transform.runtime.BatchMessage;
import com.ixnodor.transform.runtime.BatchWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.CommandProcessorContext;
import com.ixnodor.transform.runtime.external.Initializable;
import com.ixnodor.transform.runtime.external.InitializationException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.naming.NamingException;

public class BatchMessageHandler implements MessageHandler, Initializable {
    private String inputBatchMessageName;
    private String outputBatchMessageName;
    private String messageFlowName;
    private String outputHandlerName;
    private OutputHandler outputHandler;

    /**
     * Parses the input batch, runs each message through the message flow
     * and writes the results as the output batch to the output handler.
     */
    public Object processMessage(
        RawMessage message,
        TransformContext transformContext)
        throws NamingException, RemoteException, TransformException {
        // A new TransformContext is created for this batch and shared by the writer, device and
        // parser.
        try {
            LookupContext lcxt = LookupContextFactory.getLookupContext();
            TransformContext cxt = new TransformContextImpl();

            // The output format comes from output.batch and the input format from input.batch.
            BatchMessage csvBatchedMessage =
                lcxt.lookupBatchMessage(outputBatchMessageName);
            final BatchMessage xmlBatchedMessage =
                lcxt.lookupBatchMessage(inputBatchMessageName);

            final MessageFlow csvMessageFlow =
                lcxt.lookupMessageFlow(messageFlowName);

            long start = System.currentTimeMillis();

            final BatchWriter writer = csvBatchedMessage.getBatchWriter();

            // The incoming message's name becomes the device identifier; the handler name is left
            // empty.
            DeviceInfo deviceInfo = new DeviceInfo("", message.getName(), "", null);

            // The device is created before startBatch because every write in the batch targets it.
            final OutputDevice device =
                outputHandler.createDevice(deviceInfo, cxt);
            writer.startBatch(device, cxt);
            xmlBatchedMessage.getBatchParser().parseBatch(
                message,
                new com.ixnodor.transform.runtime.MessageHandler() {
                // Called once per parsed object. The flow receives a one-element array, and only
                // the first output element is cast to ExternalObject and written. A
                // RemoteException from the flow is printed and that message is skipped while
                // parsing goes on.
                public boolean handleMessage(
                    DataObject obj,
                    TransformContext cxt)
                    throws TransformException {
                    try {
                        Object[] out =
                            csvMessageFlow.run(
                                new Object[] { obj },
                                cxt);
                        ExternalObject outMessage = (ExternalObject) out[0];
                        writer.writeMessage(outMessage, device, cxt);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }, cxt);
            // endBatch runs before close so any closing output reaches the device.
            writer.endBatch(device, cxt);
            device.close();
            long end = System.currentTimeMillis();
            System.out.println("Done " + (end - start) + "ms");
        } catch (TransformException e1) {
            System.err.println(e1.toXMLString());
            throw e1;
        } catch (NamingException e) {
            e.printStackTrace();
            throw e;
        } catch (RemoteException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw new TransformException(e.getMessage(), e);
        }
        // Returns an empty array on success.
        return new Object[0];
    }

    /**
     * The output handler is resolved once, here. output.handler must therefore name a handler
     * known to the context that is also an OutputHandler.
     */
    public void init(Properties props, CommandProcessorContext cxt)
        throws InitializationException {
        inputBatchMessageName = props.getProperty("input.batch");
        outputBatchMessageName = props.getProperty("output.batch");
        messageFlowName = props.getProperty("message.flow");
        outputHandlerName = props.getProperty("output.handler");

        outputHandler =
            (OutputHandler) cxt.getInputOutputHandler(outputHandlerName);
    }

}
