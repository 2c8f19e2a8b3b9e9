/*
 * Command-line batch converter that takes an input format name, an output format name and a list
 * of files. For each file it parses the input, feeds the records to the input format in chunks,
 * and has the output written back beside the source file. Before each file it binds a new RMI
 * output device factory under a random device name, points the context's output.device property at
 * that name, and unbinds it afterwards in a finally block. Errors go to a per-file .err handler
 * held in the static errorHandler field, which processFile sets before processInputBatch runs.
 */
package com.ixnodor.transform.runtime.external.client;

import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FileInputSource;
import com.ixnodor.transform.runtime.InputFormat;
import com.ixnodor.transform.runtime.InputParser;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.LookupContext;
import com.ixnodor.transform.runtime.LookupContextFactory;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformErrorHandler;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.external.ClientResource;
import com.ixnodor.transform.runtime.external.handler.file.FileInputDefaultErrorHandler;
import com.ixnodor.transform.runtime.external.handler.file.FileOutputDeviceWriterFactory;
import com.ixnodor.transform.runtime.external.output.rmi.RMIOutputDeviceFactoryImpl;
import com.ixnodor.transform.runtime.io.RMIOutputDeviceFactory;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

public class TransformClient {

    /**
     * Reassigned for every file by processFile. processInputBatch and processInputRecordsInChunks
     * read it, so they depend on that call order.
     */
    static TransformErrorHandler errorHandler = null;

    public static void main(String[] args) throws Exception {

        // With fewer than three arguments there is no file to process, so the syntax is printed
        // and the process exits with status -1.
        if (args.length < 3) {
            showSyntax();
            System.exit(-1);
        }

        String inputFormat = args[0];
        String outputFormat = args[1];

        // Each file is handled on its own. An exception is printed with its stack trace and the
        // loop moves on to the next file. The final exit status is 0 whatever failed.
        for (int i = 2; i < args.length; i++) {
            String fileName = args[i];
            fileName = new File(fileName).getAbsolutePath();
            if (!new File(fileName).exists()) {
                System.err.println("The file " + fileName + " does not exist");
            }
            System.out.print("Processing " + fileName + "... ");
            try {
                long start = System.currentTimeMillis();
                processFile(fileName, inputFormat, outputFormat);
                long end = System.currentTimeMillis();
                System.out.println("(" + (end - start) + "ms) done.");
            } catch (Exception e) {
                System.out.println("error.");
                e.printStackTrace();
            }
        }
        System.out.println();
        System.exit(0);
    }

    static void showSyntax() {
        System.out.println("Help:");
        System.out.println("  A simple client program that converts input files from one format to another.");
        System.out.println();
        System.out.println("Syntax:");
        System.out.println("    runclient inputformat outputformat file1 file2 ...");
        System.out.println();
        System.out.println("    inputformat  : The lookup name of the input format (transformation name specified in designer)");
        System.out.println("    outputformat : The lookup name of the output format (transformation name specified in designer)");
        System.out.println("    file1 ...    : Input files to be processed");
        System.out.println();
    }

    private static void processFile(String fileName, String inputFormatName, String outputFormatName)
            throws RemoteException, NamingException, TransformException, IOException {

        File sourceFile = new File(fileName);

        // Errors for /data/in.txt go to /data/in.txt.err, in the same directory as the source
        // file.
        errorHandler = new FileInputDefaultErrorHandler(
                new File(sourceFile.getParent(), sourceFile.getName() + ".err").getAbsolutePath()
        );

        String outputProtocolName = "rmiprotocol";
        // Math.random() times 1000, truncated to int, gives 0 to 999. For example, a draw of
        // 0.4237 yields RMITempDevice423.
        String outputDeviceName = "RMITempDevice" + ((int) (Math.random() * 1000));

        // The device factory writes output files into the source file's directory. It is bound
        // before the transform runs because output.device below names it.
        startRMIOutputHandler(outputDeviceName, new File(fileName).getParent());
        try {
            TransformContextImpl tcxt = new TransformContextImpl();
            tcxt.setProperty("input.source", new File(fileName).getName());
            tcxt.setProperty("input.mode", "batch");
            tcxt.setProperty("input.format", inputFormatName);
            tcxt.setProperty("output.format", outputFormatName);
            tcxt.setProperty("output.protocol", outputProtocolName);
            tcxt.setProperty("output.device", outputDeviceName);

            FileInputSource fis = new FileInputSource(fileName);
            try {
                processInputBatch(fis, tcxt, inputFormatName);

            } catch (Throwable e) {
                throw e;
            }
        } finally {
            // Unbinds the temporary device even when processing fails.
            stopRMIOutputHandler(outputDeviceName);
        }
    }

    static void processInputBatch(InputSource is, TransformContextImpl tcxt, String inputFormatName)
            throws NamingException, RemoteException, TransformException {
        tcxt.createBatchContext();
        tcxt.createBatchContext();
        try {
            // A TransformException from the lookup, the parse or the batch hooks is handed to the
            // error handler below rather than propagated. NamingException and RemoteException
            // still propagate to the caller.
            InputFormat inputFormat = getLookupContext().lookupInputFormat(inputFormatName);
            InputParser parser = inputFormat.getInputParser();
            parser.setErrorHandler(errorHandler);

            // The whole input is parsed into memory before any record is processed.
            ExternalObject[] inputObjects = parser.parseBatch(is, tcxt);

            inputFormat.onBatchStart(tcxt);
            try {
                int remaining = inputObjects.length;
                int processed;
                // Offsets advance by the count each chunk returns. For example, 250 records give
                // calls at offsets 0, 100 and 200, processing 100, 100 and 50. With no records the
                // loop does not run, but onBatchStart and onBatchEnd are still called.
                while (remaining > 0) {
                    processed = processInputRecordsInChunks(inputFormat,
                            tcxt,
                            inputObjects,
                            inputObjects.length - remaining,
                            100);
                    remaining -= processed;
                }
            } finally {
                inputFormat.onBatchEnd(tcxt);
            }

        } catch (TransformException e) {
            errorHandler.onError(e, tcxt);
        }
    }

    private static int processInputRecordsInChunks(InputFormat inputFormat, TransformContext tcxt, ExternalObject[] inputObjects, int start, int chunkSize)
            throws RemoteException, TransformException {
        int remaining = inputObjects.length - start;
        // Clamps the last chunk to what is left. The caller only calls this while remaining is
        // above zero, so chunkSize stays positive.
        chunkSize = chunkSize > remaining ? remaining : chunkSize;

        ExternalObject[] batchedInput = new ExternalObject[chunkSize];
        System.arraycopy(inputObjects, start, batchedInput, 0, chunkSize);

        try {
            inputFormat.processInput(batchedInput, tcxt);
        } catch (TransformException e) {
            // Each exception chained through getNextException is reported, so one chunk can log
            // several record errors. The chunk still counts as processed and the batch continues.
            for (TransformException e1 = e; e1 != null; e1 = (TransformException) e1.getNextException()) {
                errorHandler.onError(e1, tcxt);
            }
        }
        return chunkSize;
    }

    /**
     * Each failure maps to its own message code, with the cause attached as detail: CLNT105 for
     * naming, CLNT106 for remote and CLNT107 for other I/O errors. RemoteException extends
     * IOException, so its catch has to stay ahead of the IOException catch.
     */
    static void startRMIOutputHandler(String deviceName, String outputDir) throws TransformException {
        try {
            RMIOutputDeviceFactory impl = RMIOutputDeviceFactoryImpl.createDeviceFactory(new FileOutputDeviceWriterFactory(outputDir));
            LookupContext cxt = getLookupContext();
            cxt.rebind(deviceName, impl);
        } catch (NamingException e) {
            TransformException te = ClientResource.createFormatted(transformExceptionClass == null ?
                    (transformExceptionClass = classForName("com.ixnodor.transform.runtime.TransformException")) : transformExceptionClass, "CLNT105");
            te.setDetail(e);
            throw te;
        } catch (RemoteException e) {
            TransformException te = ClientResource.createFormatted(transformExceptionClass == null ?
                    (transformExceptionClass = classForName("com.ixnodor.transform.runtime.TransformException")) : transformExceptionClass, "CLNT106");
            te.setDetail(e);
            throw te;
        } catch (IOException e) {
            TransformException te = ClientResource.createFormatted(transformExceptionClass == null ?
                    (transformExceptionClass = classForName("com.ixnodor.transform.runtime.TransformException")) : transformExceptionClass, "CLNT107");
            te.setDetail(e);
            throw te;
        }
    }

    static void stopRMIOutputHandler(String deviceName) throws TransformException {
        try {
            LookupContext cxt = getLookupContext();
            cxt.unbind(deviceName);
        } catch (NamingException e) {
            TransformException te = ClientResource.createFormatted(transformExceptionClass == null ?
                    (transformExceptionClass = classForName("com.ixnodor.transform.runtime.TransformException")) : transformExceptionClass, "CLNT108");
            te.setDetail(e);
            throw te;
        }
    }

    private static LookupContext getLookupContext() throws NamingException {
        return LookupContextFactory.getLookupContext();
    }

    /**
     * Lazily cached TransformException class used by the error factories. A missing class becomes
     * a NoClassDefFoundError.
     */
    static Class transformExceptionClass;
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e){
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
