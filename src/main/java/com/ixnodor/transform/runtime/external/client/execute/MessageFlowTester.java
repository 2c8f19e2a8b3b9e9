/*
 * Runs a named message flow on command-line arguments, either as a functional test or as load for
 * performance and multi-threaded runs. simpleTesting splits the arguments into groups of the
 * flow's input field count, runs the flow once per group and reports outputs, device outputs and
 * errors to an Output between onSampleStart and onSampleEnd. The performance runners build input
 * parameters once and rerun the flow many times, logging failures instead of reporting them.
 * prepareInputParameters turns arguments into values by the declared type of each input field.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.lang.ExceptionUtil;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.client.DeviceHelper;
import com.ixnodor.transform.runtime.external.client.StaticContextOutputDeviceFactory;
import com.ixnodor.transform.util.SequencedHashMap;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;

public class MessageFlowTester extends Tester {

    /**
     * Looked up by name in the constructor and again in PerfRunnable.start; all runs go through
     * it.
     */
    private MessageFlow messageFlow;

    public MessageFlowTester(String name, Arguments arguments) throws NamingException {
        super(name, arguments);
        lookupEntity(name);
    }

    @Override
    protected void lookupEntity(String name) throws NamingException {
        messageFlow = lcxt.lookupMessageFlow(name);
    }

    /**
     * Counts the flow's input fields from a fresh input data object.
     */
    @Override
    public int getParametersCount() throws RemoteException {
        DataObject inputParameters = messageFlow.createInputDataObject();
        int paramCount = inputParameters.getFieldCount();
        return paramCount;
    }


    /**
     * Test a message flow with all given (input) parameters in the repeated order.
     */
    @Override
    protected void simpleTesting(Output ps) throws NamingException, TransformException, IOException {
        DataObject inputParameters = messageFlow.createInputDataObject();
        int paramCount = inputParameters.getFieldCount();
        // Arguments are split into groups of paramCount: with 2 fields and 6 arguments the flow
        // runs 3 times, the second run using arguments 2 and 3. A flow with no inputs, or fewer
        // arguments than fields, runs once.
        int repeatCount = 1;
        if (paramCount > 0) {

            repeatCount = Math.max(1, arguments.length() / paramCount);
            checkArgumentCount(arguments, paramCount);
        }
        for (int rep = 0; rep < repeatCount; rep++) {
            try {
                int paramStart = rep * paramCount;
                // The first file argument of the group names the sample, and so its output files.
                String argument = getTestFileNameFromArgument(arguments, paramStart, paramCount);
                // Closed in the finally block below, so a failing run still ends its sample.
                ps.onSampleStart(rep, argument, getTestCaseName(), getTestSuiteName(), getModuleName());
                sampleInfo(ps, rep, repeatCount, paramCount);
                Object[] parameters = prepareInputParameters(ps, arguments, paramStart, -1);
                List exceptions = new ArrayList();
                TransformContext cxt = prepareTransformContext();
                // Devices are set up before the run so their results can be collected afterwards.
                StaticContextOutputDeviceFactory outputDeviceFactory = DeviceHelper.prepareDevices(messageFlow, cxt);
                DataObject outputParameters = messageFlow.createOutputDataObject();
                Object[] outputs = runFlowSimple(parameters, cxt, exceptions);
                Map deviceResult = new SequencedHashMap();
                DeviceHelper.populateResult(outputDeviceFactory, deviceResult);
                ps.printOutput(outputs, outputParameters);
                // A separator goes between flow outputs and device outputs only when both exist.
                if (outputs != null && outputs.length > 0 && deviceResult.size() > 0) {
                    ps.printOutputSeparator();
                }
                ps.printDeviceOutputs(deviceResult);
                if (exceptions.size() > 0) {
                    ps.onError("\n");
                    // All errors go out as one text: each exception's XML, plus the stack trace of
                    // TransformException entries when trace dumping is on.
                    StringBuffer errors = new StringBuffer();
                    for (int i = 0; i < exceptions.size(); i++) {
                        ExceptionObject exceptionObject = (ExceptionObject) exceptions.get(i);

                        errors.append(exceptionObject.toXMLString());
                        if (isDumpTrace() && exceptionObject instanceof TransformException) {
                            errors.append(ExceptionUtil.toTraceString((Exception) exceptionObject));
                        }
                    }
                    ps.onError(errors.toString());
                }
            } catch (Exception e) {
                // Any failure in this group is reported as the sample's error, and the loop goes
                // on to the next group.
                ps.onError(e);
            } finally {
                ps.onSampleEnd();
            }
        }
        // Devices are finished once, after all groups.
        DeviceHelper.finishDevices(messageFlow);

    }

    /**
     * Returns the first argument in the group that is a file, or null when there is none; used
     * only as the sample's path.
     */
    private String getTestFileNameFromArgument(Arguments arguments, int paramStart, int paramCount) {
        String name = null;
        for (int i = 0; i < paramCount; i++) {
            int paramIndex = i + paramStart;
            if (arguments.isFile(paramIndex)) {
                name = arguments.getArgument(paramIndex);
                break;
            }
        }
        return name;
    }

    /**
     * In cascade mode run2 returns the output and all exceptions together; otherwise a
     * TransformException from run is collected and the output is null.
     */
    private Object[] runFlowSimple(Object[] parameters, TransformContext cxt, List exceptions) throws RemoteException {
        if (isCascadeExceptions()) {
            Result<Object[]> result = messageFlow.run2(parameters, cxt);
            if (result.hasException()) {
                exceptions.addAll(result.getExceptions());
            }
            return result.getOutput();
        } else {
            Object[] output = null;
            try {
                output = messageFlow.run(parameters, cxt);
            } catch (TransformException e) {
                exceptions.add(e);
            }
            return output;
        }
    }


    @Override
    protected Runnable getPerfRunner() throws NamingException, IOException, TransformException {
        return new PerfRunnable();
    }

    protected Runnable getPerfRunner(int threadId) throws NamingException, IOException, TransformException {
        return new PerfRunnable(threadId);
    }

    @Override
    protected Runnable getMTRunner(int threadId) throws IOException, NamingException, TransformException {
        // Each thread works on its own copy of the tester, with the thread id as output seed so
        // in-out raw message parameters get distinct names.
        MessageFlowTester copy = (MessageFlowTester) createCopy();
        return copy.getPerfRunner(threadId);
    }


    protected Runnable getMTRunner() {
        return new Runnable() {
            // The context is prepared once, when the Runnable is created, and reused on every
            // loop; each run reports to a new CommandLineOutput, and only failures reach the
            // tester's own output.
            TransformContext cxt = prepareTransformContext();

            @Override
            public void run() {
                try {
                    CommandLineOutput output = new CommandLineOutput();
                    runMessageFlow(cxt, output, arguments, loopCount);
                } catch (Exception e) {
                    MessageFlowTester.this.output.onError(e);
                }
            }
        };
    }

    /**
     * Repeatable unit of performance work: parameters are built once at construction, start sets
     * up the flow, context and devices, run clears device output and reruns the flow, and end
     * finishes the devices. run relies on start having set the context and device factory.
     */
    class PerfRunnable implements Runnable, Execute.LifeCycle {

        final Object[] parameters;
        StaticContextOutputDeviceFactory outputDeviceFactory;
        private TransformContext cxt;

        PerfRunnable(int outputSeed) throws IOException, TransformException {
            // Parameters start at the first argument; an outputSeed of -1 leaves in-out sources
            // unsuffixed.
            parameters = prepareInputParameters(output, arguments, 0, outputSeed);
        }

        PerfRunnable() throws IOException, TransformException {
            this(-1);
        }

        @Override
        public void start() {
            try {
                // Looks the flow up again and replaces the tester's flow; a failure here is only
                // logged and leaves the context and factory unset.
                messageFlow = lcxt.lookupMessageFlow(name);

                cxt = prepareTransformContext();

                outputDeviceFactory = DeviceHelper.prepareDevices(messageFlow, cxt);

            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        @Override
        public void end() {
            try {
                DeviceHelper.finishDevices(messageFlow);
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }

        @Override
        public void run() {
            // Device output of the previous run is cleared before each run.
            outputDeviceFactory.clearOutput();
            outputDeviceFactory.clear();
            runMessageFlow(parameters, cxt);
        }

    }

    /**
     * Builds the parameters once from the first arguments and runs the flow count times with them.
     */
    private void runMessageFlow(TransformContext cxt, Output ps, Arguments arguments,
                                int count) throws TransformException, IOException {
        Object[] parameters = prepareInputParameters(ps, arguments, 0, -1);
        for (int i = 0; i < count; i++) {
            runMessageFlow(parameters, cxt);
        }
    }

    /**
     * Chooses by cascade mode; both paths log failures and discard the output.
     */
    private void runMessageFlow(Object[] parameters, TransformContext cxt) {
        if (isCascadeExceptions()) {
            runMessageFlow2(parameters, cxt);
        } else {
            runMessageFlow0(parameters, cxt);
        }
    }

    private void runMessageFlow0(Object[] parameters, TransformContext cxt) {
        try {
            messageFlow.run(parameters, cxt);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    private void runMessageFlow2(Object[] parameters, TransformContext cxt) {
        try {
            Result<Object[]> result = messageFlow.run2(parameters, cxt);
            Object[] output = result.getOutput();

        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Builds one value per input field from the arguments beginning at start. Fewer remaining
     * arguments than fields always fails; in consume-all mode any other count fails too. Example:
     * 5 arguments, start 2 and 2 fields leave 3 remaining, which passes unless consume-all is set.
     */
    private Object[] prepareInputParameters(Output ps, Arguments args, int start, int outputSeed) throws TransformException, IOException {
        DataObject inputParameters = messageFlow.createInputDataObject();
        int fieldCount = inputParameters.getFieldCount();
        Object[] parameters = new Object[fieldCount];
        int remaining = args.length() - start;
        if (isConsumeAll() && remaining != fieldCount) {
            throw new TransformException("Unexpected number of arguments for message flow '" + name
                                         + "'. Expected " + parameters.length + ", found " + remaining);
        }
        if (remaining < fieldCount) {
            throw new TransformException("Unexpected number of arguments for message flow '" + name
                                         + "'. Expected " + parameters.length + ", found " + remaining);
        }
        DataObjectMetaInfo info = inputParameters.getMetaInfo();
        for (int j = start; j < start + fieldCount; j++) {
            int paramIndex = j - start;
            FieldMetaInfo fieldMetaInfo = info.getFieldMetaInfo(paramIndex);
            boolean inout = isInOut(fieldMetaInfo);
            DesignerType fieldType = fieldMetaInfo.getDesignerType();
            // Binary fields read the argument's source as bytes; a null source leaves the value
            // null.
            if (fieldType == DesignerTypes.BINARY_TYPE) {
                RawMessage inputSource = args.createInputSource(j);
                if (inputSource != null) {
                    parameters[paramIndex] = inputSource.getAsBytes();
                }
            } else if (fieldType == DesignerTypes.STRING_TYPE) {
                // String fields read a file's content, or parse the argument text itself when it
                // is not a file.
                if (args.isFile(j)) {
                    RawMessage inputSource = args.createInputSource(j);
                    if (inputSource != null) {
                        parameters[paramIndex] = inputSource.getAsString();
                    }
                } else {
                    parameters[paramIndex] = fieldType.parse(args.getArgument(j));
                }
            } else if (fieldType == DesignerTypes.RAW_MESSAGE_TYPE) {
                // Example: argument out.xml with seed 3 gives out.xml3.
                if (inout && outputSeed != -1) {
                    // Each thread gets its own output source by suffixing the seed
                    String newName = args.getArgument(j) + outputSeed;
                    parameters[paramIndex] = args.createInputSource(newName, false, inout);
                } else {
                    parameters[paramIndex] = args.createInputSource(j, false, inout);
                }
            } else {
                // Other types are parsed from the argument text; a null argument leaves the value
                // null.
                String value = args.getArgument(j);
                if (value != null) {
                    parameters[paramIndex] = fieldType.parse(value);
                }
            }
        }
        return parameters;
    }

    /**
     * Looks the flow up through the global lookup context; a naming failure is only logged and
     * keeps the current flow.
     */
    private void loadMessageFlow() {
        try {
            messageFlow = LookupContextFactory.getLookupContext().lookupMessageFlow(name);
        } catch (NamingException e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * A field counts as in-out when its scope property contains out, ignoring case, as in InOut or
     * out.
     */
    private boolean isInOut(FieldMetaInfo fieldMetaInfo) {
        String scope = fieldMetaInfo.getStringProperty("scope");
        boolean inout = scope.toLowerCase().indexOf("out") != -1;
        return inout;
    }
}
