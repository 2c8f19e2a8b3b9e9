/*
 * Tests a batch message by parsing each input with the message's batch parser. Depending on the
 * tester options, each record is validated, written back through the batch writer, or turned into
 * XML as default output. The constructor resolves the message by name and opens the first argument
 * for performance runs. simpleTesting opens a fresh writeable source per argument and brackets
 * each sample with onSampleStart and onSampleEnd. execute collects exceptions from parsing,
 * validation and writing into one list and reports them together as XML at the end.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.BatchMessage;
import com.ixnodor.transform.runtime.BatchWriter;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DeviceInfo;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.VariantHolder;
import com.ixnodor.transform.runtime.formula.DataObjectFunctions;
import com.ixnodor.transform.runtime.io.OutputStreamDevice;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class BatchMessageTester extends Tester {
    private BatchMessage message;
    /**
     * The first argument, opened once in the constructor. Only the performance runner reads it, so
     * every performance run parses this same source object.
     */
    InputSource source;

    /**
     * @param messageName the name of message to test
     */
    public BatchMessageTester(String messageName, Arguments arguments)
            throws NamingException, IOException, TransformException {
        super(messageName, arguments);
        // The message must be resolved before the source is opened; a NamingException here fails
        // construction.
        lookupEntity(messageName);
        this.source = arguments.createInputSource(0);
    }

    protected void lookupEntity(String entityName) throws NamingException {
        // Stores the looked-up batch message in the field that execute reads.
        message = lcxt.lookupBatchMessage(entityName);
    }

    protected void simpleTesting(Output ps) throws NamingException, TransformException, IOException {

        int count = arguments.length();

        for (int i = 0; i < count; i++) {
            try {
                // Only an argument naming an existing plain file passes its path as the sample
                // name; any other argument passes null.
                ps.onSampleStart(i, arguments.isFile(i) ? arguments.getArgument(i) : null, getTestCaseName(), getTestSuiteName(), getModuleName());
                sampleInfo(ps, i, count, 1);
                TransformContextImpl tcxt = new TransformContextImpl();
                InputSource source = arguments.createInputSource(i, true, false);
                // ignoreOutput is false here, so when writing is off each parsed record is echoed
                // as XML default output.
                execute(ps, source, tcxt, false);
            } catch (Exception e) {
                // A failure in one sample is reported and the loop moves on to the next argument.
                // The finally block pairs every onSampleStart with an onSampleEnd.
                ps.onError(e);
            } finally {
                ps.onSampleEnd();
            }
        }
    }

    private void execute(Output ps, InputSource source, TransformContextImpl tcxt, boolean ignoreOutput) throws IOException, TransformException {
        List exceptions = new ArrayList();
        // The device writes straight to the Output's stream, so a written batch appears among the
        // other output on that stream.
        OutputStreamDevice device = new OutputStreamDevice(ps.getAsStream(), new DeviceInfo("", "", "", null));
        final BatchWriter writer = message.getBatchWriter();
        ExceptionHandler.CascadingExceptionHandler writeExceptionHandler = new ExceptionHandler.CascadingExceptionHandler();

        // The handler is installed before parsing so that write errors raised during writeMessage
        // are collected; they are merged into the list after parsing.
        writer.setExceptionHandler(writeExceptionHandler);

        boolean shouldWrite = isWriteOption();
        // Without the parse option nothing is parsed or written. The exception list then stays
        // empty, so nothing is reported.
        if (isParseOption()) {
            if (shouldWrite) {
                writer.startBatch(device, tcxt);
            }
            // A holder is used because the anonymous handler cannot assign an outer local
            // variable. It becomes true after the first record is written or echoed.
            final VariantHolder oneRecordProcessed = new VariantHolder(false);

            ExceptionHandler.CascadingExceptionHandler parseExceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
            this.message.getBatchParser().parseBatch(source, new MessageHandler() {
                int i;

                public boolean handleMessage(DataObject obj, TransformContext cxt) {
                    try {
                        // Errors the parser attached to the record itself are collected first.
                        TransformException batchException = DataObjectFunctions.getBatchException(obj);
                        if (batchException != null) {
                            exceptions.addAll(batchException.getExceptionsAsList());
                        }
                        Object toRet = "";
                        if (isValidateOption()) {
                        	Result<DataObject> result = message.validate2(obj, cxt);
                            result.addExceptionsToList(exceptions);
                        }
                        // Each named validation from the tester options runs separately on the
                        // same record, and every result adds its exceptions to the same list.
                        List validations = getValidations();
                        if(validations.size() > 0 ) {
                        	for(int i=0; i<validations.size();i++) {
                        		String validation = (String)validations.get(i);
                        		Result<DataObject> result = message.validate2(validation, obj, cxt);
                                result.addExceptionsToList(exceptions);
                        	}
                        }
                        if (shouldWrite) {
                            writer.writeMessage((ExternalObject) obj, device, cxt);
                            oneRecordProcessed.setValue(Wrapper.box(true));
                        } else if (! ignoreOutput){
                            toRet = obj.toXMLString();
                            oneRecordProcessed.setValue(Wrapper.box(true));
                            ps.addDefaultOutput(toRet);
                        }
                    }
                    catch (TransformException e) {
                        // Record failures are collected rather than thrown, so one bad record does
                        // not stop the batch.
                        exceptions.addAll(e.getExceptionsAsList());
                    }
                    catch (RemoteException e) {
                        log.error(e.getMessage(), e);
                    }
                    // Returning true for every record, including failed ones, keeps the parser
                    // going.
                    return true;
                }
            }, parseExceptionHandler, tcxt);

            // Errors are reported in a fixed order: per-record errors first, then parse errors,
            // then write errors.
            List parseExceptions = parseExceptionHandler.getExceptions();
            exceptions.addAll(parseExceptions);
            exceptions.addAll(writeExceptionHandler.getExceptions());

            if (shouldWrite) {
                if (oneRecordProcessed.getValue().equals(Wrapper.box(true)) ) {
                    // Only end the batch when at least one record was written.
                    writer.endBatch(device, tcxt);
                }
                // The device is flushed even when no record was written and the batch was not
                // ended.
                device.flush();
            }
        }

        // For example, two validation errors and one parse error produce three XML fragments
        // joined with no separator, printed after printOutputSeparator as a single error.
        if (exceptions.size() > 0) {
            StringBuffer errors = new StringBuffer();
            for (int i = 0; i < exceptions.size(); i++) {
                errors.append(((ExceptionObject) exceptions.get(i)).toXMLString());
            }
            ps.printOutputSeparator();
            ps.onError(errors.toString());
        }
    }

    protected Runnable getPerfRunner() throws NamingException, IOException, TransformException {
        return new Runnable() {

            // Each runner keeps its own context and reuses it on every call to run.
            TransformContextImpl tcxt = new TransformContextImpl();

            public void run() {
                try {
                    execute(output, source, tcxt, true);
                }
                catch (Exception e) {
                    // run cannot throw checked exceptions, so failures are reported to the output
                    // instead.
                    output.onError(e);
                }
            }
        };
    }
}
