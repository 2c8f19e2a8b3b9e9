/*
 * Runs a message flow, looked up by name, on parameters built from the command-line arguments,
 * either once per sample with printed results or repeatedly for performance and multithreaded
 * timing. The arguments are used in consecutive groups of one value per input field, and
 * prepareInputParameters turns each group into a parameter array according to the field types.
 * Every execution path checks isCascadeExceptions to choose between run2, whose Result carries the
 * collected exceptions, and run, which throws on the first failure. Output devices are prepared
 * before runs and finished after them, and each PerfRunnable looks up its own flow in start, which
 * must precede run.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.MessageFlow;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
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
     * Looked up in the constructor; simpleTesting and the getMTRunner() path run on this shared
     * instance, while PerfRunnable works on its own lookup.
     */
    private MessageFlow messageFlow;

    public MessageFlowTester(String name, Arguments arguments) throws NamingException {
        super(name, arguments);
        messageFlow = lcxt.lookupMessageFlow(name);
    }

    
    protected void simpleTesting(Output ps) throws NamingException, TransformException, IOException {
        DataObject inputParameters = messageFlow.createInputDataObject();
        int paramCount = inputParameters.getFieldCount();

        int repeatCount = 1; // if the message flow has no parameters, only once
        // Integer division drops a trailing partial group: with 3 input fields and 7 arguments the
        // flow runs twice, on arguments 0-2 and 3-5, and argument 6 is ignored; with fewer
        // arguments than fields the quotient is 0, raised to 1 so that prepareInputParameters
        // reports the shortfall.
        if (paramCount > 0) {
            // one run per complete set of parameters
            repeatCount = Math.max(1, arguments.length() / paramCount);
        }
        // Devices are prepared once for all samples and finished only after the loop ends.
        StaticContextOutputDeviceFactory outputDeviceFactory = DeviceHelper.prepareDevices(messageFlow);
        for (int rep = 0; rep < repeatCount; rep++) {
            try {
                if (rep > 0) {
                    // Sample numbers shown are 1-based, and the name printed is that of the first
                    // argument in this group, at index rep * paramCount.
                    ps.info("------- Executing sample " + (rep + 1) + ":" + arguments.getName(rep * paramCount)
                            + " ----------------------");
                }
                // A seed of -1 keeps the argument file names for raw in/out parameters unchanged.
                Object[] parameters = prepareInputParameters(ps, arguments, rep * paramCount, -1);
                TransformContext cxt = new TransformContextImpl();
                List exceptions = new ArrayList();
                // A fresh output data object is passed to printOutput next to the outputs array.
                DataObject outputParameters = messageFlow.createOutputDataObject();
                // In non-cascade mode a failed run returns null outputs and leaves a single
                // exception in the list.
                Object[] outputs = runFlowSimple(parameters, cxt, exceptions);
                Map deviceResult = new SequencedHashMap();
                // Copies what the devices captured during this run into deviceResult so it can be
                // printed after the outputs.
                DeviceHelper.populateResult(outputDeviceFactory, deviceResult);

                ps.printOutput(outputs, outputParameters);
                ps.printDeviceOutputs(deviceResult);

                // Exceptions are reported after the outputs, concatenated as XML with a trailing
                // newline, and do not stop the remaining samples.
                if (exceptions.size() > 0) {
                    StringBuffer errors = new StringBuffer();
                    for (int i = 0; i < exceptions.size(); i++) {
                        errors.append(((ExceptionObject) exceptions.get(i)).toXMLString());
                    }

                    ps.onError(errors.toString() + "\n");
                }
            } catch (Exception e) {
                // Any other failure in a sample is reported and the loop goes on with the next
                // argument group.
                ps.onError(e);
            }
        }
        DeviceHelper.finishDevices(messageFlow);
    }

    /**
     * Returns the flow outputs and adds failures to exceptions. In cascade mode run2 gathers every
     * exception into its Result and may still return output; otherwise the first
     * TransformException ends the run, is added to the list, and null is returned. A
     * RemoteException is not caught here and reaches the caller.
     */
    private Object[] runFlowSimple(Object[] parameters, TransformContext cxt, List exceptions) throws RemoteException {
        if(isCascadeExceptions()){
            Result result = messageFlow.run2(parameters, cxt);
            if(result.hasException()){
                exceptions.addAll(result.getExceptions());
            }
            return (Object[]) result.getOutput();
        }else{
            Object[] output = null;
            try{
            output = messageFlow.run(parameters, cxt);
            }
            catch(TransformException e){
                exceptions.add(e);
            }
            return output;
        }
    }

    protected Runnable getPerfRunner() throws NamingException, IOException, TransformException {
        return new PerfRunnable();
    }

    protected Runnable getMTRunner(final int threadId) throws IOException, TransformException {
        // Wraps a PerfRunnable whose parameters use threadId as the output seed, so raw in/out
        // files get a distinct name per thread; start and end are forwarded so the wrapped runner
        // sets up and finishes its own flow and devices.
        class MTRunner implements Runnable, Execute.LifeCycle {
            PerfRunnable perfRunnable;

            MTRunner() throws IOException, TransformException {
                this.perfRunnable = new PerfRunnable(threadId);
            }

            @Override
            public void run() {
                try {
                    // One call performs loopCount executions of the wrapped runner.
                    for (int i = 0; i < loopCount; i++) {
                        perfRunnable.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }

            @Override
            public void start() {
                perfRunnable.start();
            }

            @Override
            public void end() {
                perfRunnable.end();
            }
        }
        return new MTRunner();
    }

    protected Runnable getMTRunner() {
        return new Runnable() {
            // One context per runnable, reused for all of its executions.
            TransformContext cxt = new TransformContextImpl();

            @Override
            public void run() {
                try {
                    CommandLineOutput output = new CommandLineOutput();
                    // Parameters come from the first argument group and are prepared once, then
                    // the shared messageFlow runs loopCount times.
                    runMessageFlow(cxt, output, arguments, loopCount);

                } catch (Exception e) {
                    output.onError(e);
                }
            }
        };
    }

    /**
     * Timing runner: parameters are prepared once at construction, while the flow, its devices and
     * a context are created in start, so start must be called before run and end after the last
     * run.
     */
    class PerfRunnable implements Runnable, Execute.LifeCycle {
        final Object[] parameters;
        StaticContextOutputDeviceFactory outputDeviceFactory;
        private TransformContext cxt;
        private MessageFlow flow;

        PerfRunnable(int outputSeed) throws IOException, TransformException {
            // Always uses the first argument group; outputSeed only changes the file names of raw
            // in/out parameters.
            this.parameters = prepareInputParameters(output, arguments, 0, outputSeed);
        }

        PerfRunnable() throws IOException, TransformException {
            this(-1);
        }

        @Override
        public void start() {
            try {
                // Each runner looks up and keeps its own message flow, separate from the
                // enclosing tester and its other runners.
                flow = lcxt.lookupMessageFlow(name);
                this.outputDeviceFactory = DeviceHelper.prepareDevices(flow);
                cxt = new TransformContextImpl();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void end() {
            try {
                DeviceHelper.finishDevices(flow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Device output is cleared before each execution, and the flow result is discarded, so
            // nothing but the execution itself happens per call.
            outputDeviceFactory.clearOutput();
            try {
                if (isCascadeExceptions()) {
                    flow.run2(parameters, cxt);
                } else {
                    flow.run(parameters, cxt);
                }
            } catch (Exception e) {
                e.printStackTrace(System.err);
            }

        }
    }

    /**
     * Prepares parameters once from the first argument group and executes the shared flow count
     * times; each execution prints its own errors and does not stop the loop.
     */
    private void runMessageFlow(TransformContext cxt, Output ps, Arguments arguments, int count) throws TransformException,
            IOException {
        Object[] parameters = prepareInputParameters(ps, arguments, 0, -1);
        for (int i = 0; i < count; i++) {
            runMessageFlow(parameters, cxt);
        }
    }

    private void runMessageFlow(Object[] parameters, TransformContext cxt) {
        if (isCascadeExceptions()) {
            runMessageFlow2(parameters, cxt);
        } else {
            runMessageFlow0(parameters, cxt);
        }
    }

    /**
     * Failures are printed to standard error and swallowed so the caller's loop continues.
     */
    private void runMessageFlow0(Object[] parameters, TransformContext cxt) {
        try {
            messageFlow.run(parameters, cxt);
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Exceptions collected in the Result are neither checked nor reported; only thrown exceptions
     * are printed.
     */
    private void runMessageFlow2(Object[] parameters, TransformContext cxt) {
        try {
            Result result = messageFlow.run2(parameters, cxt);
            Object[] outputs = (Object[]) result.getOutput();
            // Note that outputs may be null if exceptions
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * @param outputSeed -- used to generate the file name of raw in/out parameters. If -1, all samples use the same
     *        file
     */
    private Object[] prepareInputParameters(Output ps, Arguments args, int start, int outputSeed) throws TransformException,
            IOException {
        // The field count of a fresh input data object decides how many arguments are consumed,
        // beginning at start.
        DataObject inputParameters = messageFlow.createInputDataObject();
        int fieldCount = inputParameters.getFieldCount();

        Object[] parameters = new Object[fieldCount];
        int remaining = args.length() - start;
        // With fewer remaining arguments than fields the message is printed and the JVM exits with
        // status -1.
        if (remaining < fieldCount) {
            // do not have enough arguments
            System.out.println("Unexpected number of arguments for message flow. Expected " + parameters.length
                    + ", found " + remaining);
            System.exit(-1);
            return null;
        }
        DataObjectMetaInfo info = inputParameters.getMetaInfo();
        // j indexes the arguments and paramIndex the fields: for start 3 and 3 fields, arguments
        // 3, 4 and 5 fill parameters 0, 1 and 2.
        for (int j = start; j < (start + fieldCount); j++) {
            int paramIndex = j - start;
            FieldMetaInfo fieldMetaInfo = info.getFieldMetaInfo(paramIndex);
            boolean inout = isInOut(fieldMetaInfo);
            DesignerType fieldType = fieldMetaInfo.getDesignerType();

            // Binary fields get the input's bytes, raw message fields an input source, and every
            // other type the argument text parsed by the field's designer type.
            if (fieldType == DesignerTypes.BINARY_TYPE) {
                parameters[paramIndex] = args.createInputSource(j).getAsBytes();
            } else if (fieldType == DesignerTypes.RAW_MESSAGE_TYPE) {
                // Input-only raw fields, and all raw fields when no seed is given, open the
                // argument as named, passing the in/out flag along.
                if (!inout || outputSeed == -1) {
                    parameters[paramIndex] = args.createInputSource(j, inout);
                } else {
                    // if we are running a multithreaded test and if the field is a raw type in an out parameter
                    // we have to use different file names for each in/out file to avoid contention on the same file
                    String newName = args.getArgument(j) + outputSeed;
                    // The seed is appended to the argument text, so argument out.dat with seed 2
                    // opens out.dat2.
                    parameters[paramIndex] = args.createInputSource(newName, inout);
                }
            } else {
                parameters[paramIndex] = fieldType.parse(args.getArgument(j));
            }
        }
        return parameters;
    }

    private void loadMessageFlow() {
        try {
            this.messageFlow = LookupContextFactory.getLookupContext().lookupMessageFlow(name);
        } catch (NamingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells whether the message flow parameter is in out parameter.
     */
    private boolean isInOut(FieldMetaInfo fieldMetaInfo) {
        // The scope is matched case-insensitively on the substring out, so out and InOut count as
        // in/out while in does not.
        String scope = fieldMetaInfo.getStringProperty("scope");
        boolean inout = (scope.toLowerCase().indexOf("out") != -1);
        return inout;
    }
}
