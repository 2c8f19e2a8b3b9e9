/*
 * Writes test results as text or raw bytes to a PrintStream (System.out by default), which serves
 * as info stream, output stream and performance display at once. convertOutput reduces each output
 * to bytes, text or a binary RawMessage. writeToStream then copies it, flushing before and after
 * each write so that it reaches the underlying stream immediately. RawMessage outputs are disposed
 * after printing, and the sample start and end callbacks do nothing.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.lang.ExceptionUtil;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.FileInputOutputMessage;
import com.ixnodor.transform.runtime.Parsing;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextBasic;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Dumps output of the test to the command line(default) or to an output stream
 */
public class CommandLineOutput implements Output {

    /**
     * copyToStream writes in chunks of this size and flushes after each chunk.
     */
    public static final int MAX_CONSOLE_BUFFER = 1024;
	final PrintStream infoStream;   // Normally System.out
	final PrintStream outputStream; // Normally System.out
    /**
     * When true, printOutput and writeToStream append stack traces for outputs that are
     * exceptions.
     */
    boolean dumpTrace = false;
    /**
     * This flag is only stored and reported back; nothing else in this class reads it.
     */
    private boolean supportsCapture = true;

    /**
     * Displays performance results.
     */
	 PrintStream displayStream;

    static Log log = LogFactory.getLog(CommandLineOutput.class);

    /**
     * The same stream serves all three roles.
     */
    public CommandLineOutput (PrintStream out) {
        infoStream = out;
        outputStream = out;
        this.displayStream = infoStream;
    }

    /**
     * Default constructor which uses <code>System.out</code> for info and outputs.
     */
    public CommandLineOutput () {
        infoStream = System.out;
        outputStream = System.out;
        this.displayStream = infoStream;
    }

    public boolean isDumpTrace() {
		return dumpTrace;
	}

	public void setDumpTrace(boolean dumpTrace) {
		this.dumpTrace = dumpTrace;
	}

    public void printOutput(Object[] outputs, DataObject outputParameters) throws IOException {

        // A null outputs array prints nothing. Otherwise outputParameters must be non-null, and
        // its fields are matched to the outputs by position.
        if (outputs != null) {
            outputParameters.getMetaInfo();
            for (int i=0; i<outputs.length; i++) {
                Object output = outputs[i];
                DesignerType type = outputParameters.getFieldDesignerType(i);

                boolean defaultOutput = (i==0);
                printOutput(output, outputParameters.getFieldName(i), type, defaultOutput);
                // Separators go only between outputs, so three outputs get two separators and none
                // after the last.
                if (i < (outputs.length - 1) ) {
                    printOutputSeparator();
                }
            }
        }
    }

    public void printOutputSeparator() {
        outputStream.println();
    }

	public static Object convertOutput(Object o, DesignerType designerType, boolean dumpTrace) {
		return convertOutput(o, designerType, dumpTrace, false);
	}
    public static Object convertOutput(Object o, DesignerType designerType, boolean dumpTrace, boolean dumpToTestMan) {

        if (o instanceof RawMessage) try {
            RawMessage rm = (RawMessage) o;

            // File-backed messages return null unless dumpToTestMan is set, so nothing is written
            // for them.
            if (rm instanceof FileInputOutputMessage && !dumpToTestMan) {
                return null;
            }
            // A binary message is returned as the message itself; writeToStream later copies its
            // stream.
            if (rm.isBinary()) {
                return o;
            }
            else {
                // A text message always ends up as bytes: a String or other payload is replaced by
                // getAsBytes, and only a byte[] payload is kept as is.
                o = rm.getAsObject();
                if (!(o instanceof String) && !(o instanceof byte[]) ) {
                    o = rm.getAsBytes();
                }
            }
            if (o instanceof String) o = rm.getAsBytes();
        }
        catch (TransformException te) {log.error(te.getMessage(), te);}

        // If reading a RawMessage failed above, o is still that message and is converted here as a
        // string. With a designer type, data objects become XML that includes unrecognized fields
        // and other values go through Parsing; without one, toString is used.
        if (o!=null && ! (o instanceof byte[]) && ! (o instanceof String) ) {
            Object output = o;

            if (designerType != null) {
                TransformContext cxt = new TransformContextBasic();
                cxt.setProperty("unrecognizedFields.option", UnrecognizedFieldOption.INCLUDE);
                if (output instanceof DataObject)
                    o = ((DataObject)output).toXMLString(cxt);
                else if (output instanceof DataObjectSection)
                    o = ((DataObjectSection)output).toXMLString(cxt);
                else
                    o = Parsing.runtimeObjectToString(o, designerType);

            }
            else {
                o=o.toString();
            }

            // The trace is taken from the original object, and only when that object is an
            // Exception.
            if ( dumpTrace && ( output instanceof Exception) ) {
                o += ExceptionUtil.toTraceString((Exception) output);
            }

        }
        return o;
    }

    void printOutput(Object output, String paramName, DesignerType designerType, boolean defaultOutput) {

        Object convertedOutput = convertOutput(output, designerType, isDumpTrace());

        writeToStream(convertedOutput, outputStream);
        // The original output is disposed after writing, even when conversion returned null for a
        // file-backed message.
        disposeOutput (output);
    }

    private void disposeOutput(Object o) {
        try {

            if (o instanceof RawMessage) ((RawMessage) o).dispose();
        }
        catch (TransformException te) {
            // Disposal failures are ignored.
        }

    }

    public void writeToStream(Object output, PrintStream ps) {
        if (output instanceof byte[]) {
            try {
                // Each branch flushes before and after writing, so the output reaches the
                // underlying stream as soon as it is printed.
                ps.flush();
                ps.write((byte[])output);
                ps.flush();
            }
            catch (IOException ie) {
                log.error ("Error writing to Stream", ie);
            }
            ps.flush();
        }
        else if (output instanceof RawMessage) {
            RawMessage rm = (RawMessage) output;
            ps.flush();
            try {
                InputStream is = rm.getAsStream();
                IOUtil.copyStreams(is, ps, false);
                is.close();
                ps.flush();
            }
            catch (TransformException | IOException e) {
                log.error(e.getMessage(), e);
            }
            ps.flush();
        }
        else {
            ps.flush();
            // A null output prints the text "null".
            String out = output == null ? "null" : output.toString();
            ps.print(out);
            if (dumpTrace) {
            	if (output instanceof ExceptionObject) {
            	}
            	if (output instanceof Exception) {
            		((Exception)output).printStackTrace(ps);
            	}
            }

            ps.flush();
        }

    }

    public void printDeviceOutputs(Map result)
        throws IOException {
        // Only byte[], String and RawMessage values are printed, each with its matching designer
        // type. Values of any other type print nothing but still get the trailing newline.
        for (Iterator it=result.keySet().iterator(); it.hasNext();) {
            String name = (String) it.next();
            Object output = result.get(name);

            if (output instanceof byte[]) {
                printOutput(output, name, DesignerType.DESIGNER_BINARY_TYPE, true);
            }
            else if (output instanceof String) {
                printOutput(output, name, DesignerType.DESIGNER_STRING_TYPE, true);
            }
            else if (output instanceof RawMessage) {
                printOutput(output, name, DesignerType.DESIGNER_RAW_MESSAGE_TYPE, true);
            }
            outputStream.println();
        }
    }

	/**
	 * The message and the stack trace both go to the info stream, not the output stream.
	 */
	public void onError(Exception e) {
		infoStream.println(e.toString());
		e.printStackTrace(infoStream);
	}

	public void onError(String err) {
		// A null error prints nothing, and no newline is added.
		if (err != null) infoStream.print(err);
	}

	public void info(String s) {
		infoStream.println(s);

	}

	public void info(byte[] s) {
		try {
						infoStream.flush();
						infoStream.write(s);
						infoStream.flush();
					} catch (IOException e) {
						log.error(e.getMessage(), e);
					}

	}

	public void defaultOutput(Object o) {
        // A null output is skipped. The null designer type makes non-raw objects print through
        // toString.
        if (o != null)
            printOutput(o, "Default", null, true);
	}

	/**
	 * This simply calls defaultOutput, so records echoed by BatchMessageTester print immediately.
	 */
	public void addDefaultOutput(Object o) {
		defaultOutput(o);
	}

	/**
	 * BatchMessageTester's output device writes batches to this stream.
	 */
	public OutputStream getAsStream() {
		return outputStream;
	}

    public void writeFullOutput(byte[] firstOutput) throws IOException {
        outputStream.flush();
        copyToStream(firstOutput, outputStream);
        outputStream.flush();
    }

    public static void copyToStream(byte[] firstOutput, OutputStream outputStream)
            throws IOException {
        // For example, 2500 bytes are written as 1024, 1024 and 452 bytes, with a flush after each
        // chunk.
        for (int ptr=0; ptr<firstOutput.length; ptr+=MAX_CONSOLE_BUFFER) {
            int len = Math.min(MAX_CONSOLE_BUFFER, firstOutput.length - ptr);
            outputStream.write(firstOutput, ptr, len);
            outputStream.flush();
        }
    }

	public boolean supportsCapture() {
			return supportsCapture ;
	}

    public void setSupportsCapture(boolean b) {
      supportsCapture = b;
    }

    /**
     * {@inheritDoc}
     */
    public void onSampleStart(int sampleNumber, String name, String testCaseName, String testSuiteName, String moduleName) {
    }

    /**
     * {@inheritDoc}
     */
    public void onSampleEnd() {
    }

    /**
     * {@inheritDoc}
     */
    public void onPerformanceResult(String result) {
        // Performance results go to displayStream, which is the info stream unless the
        // package-private field is replaced.
        displayStream.println(result);
        displayStream.flush();

    }

    public PrintStream getDisplayStream() {
         return displayStream;
    }
}
