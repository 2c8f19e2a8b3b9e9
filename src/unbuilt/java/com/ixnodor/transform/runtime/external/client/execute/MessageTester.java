/*
 * Parses a message, looked up by name, from input files and serializes the parsed object, either
 * once per input with printed output or repeatedly for timing. isXMLInput scans the raw bytes to
 * decide whether parsing should request the XML format, and updateXMLInputProperty carries that
 * choice in a wrapped context. Bits of getMessageOptions steer execution: the 1 bit forces a fresh
 * parse instead of reusing cachedMessageObject, the 2 bit adds validation and the 4 bit serializes
 * with the given context rather than as XML. isCascadeExceptions selects execute2, which gathers
 * exceptions from Results, or execute0, which stops at the first TransformException.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformContextWrapper;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.formula.BinaryFunctions;
import com.ixnodor.transform.runtime.simple.profiler.TimeProviderJRE5NanoTime;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

class MessageTester extends Tester {
    
    private Message message;
    /**
     * First input, read into memory at construction and reused by every perf execution.
     */
    RawMessage source;
    /**
     * Parsed object kept between executions so repeated runs can skip parsing; simpleTesting
     * clears it before each sample so every input is parsed.
     */
    DataObject cachedMessageObject;

    public MessageTester(String name, Arguments arguments) throws NamingException, IOException, TransformException {
        super(name, arguments);
        message = lcxt.lookupMessage(name);
        // At least one argument is required; otherwise construction fails with a
        // TransformException.
        if (arguments.length() > 0) {
            source = arguments.createInputSource(0);
            // load the input up front
            source.getAsBytes();
        } else {
            throw new TransformException("Input file name not specified");
        }
    }

    protected void simpleTesting(Output ps) throws NamingException, TransformException, IOException {
        for (int i = 0; i < arguments.length(); i++) {
            try {
                if (i > 0) {
                    ps.info("------- Executing sample " + (i + 1) + ":" + arguments.getName(i) + " ----------------------");
                }
                cachedMessageObject = null;
                TransformContext tcxt = new TransformContextImpl();

                // Now check if input is xml or not
                RawMessage source = arguments.createInputSource(i);
                // Each sample gets its own context and its own XML check on its own input.
                boolean xmlInput = isXMLInput(source, name, tcxt);
                Object[] toRet = execute(source, tcxt, xmlInput, false);
                // The second array element holds the joined exception XML, or null when nothing
                // failed.
                ps.onError((String)toRet[1]);
                Object output = toRet[0];
                if(output == null){
                	output = "";
                }
                ps.defaultOutput(output);
            } catch (Exception e) {
                ps.onError(e);
            }
        }
    }

    /**
     * Reads the whole input and returns true only when isExternalMessageXML matches; a
     * TransformException while reading or scanning makes the input count as non-XML.
     */
    public static boolean isXMLInput(InputSource mes, String messageName,
			TransformContext tcxt) {
    	try{
    		byte[] input = mes.getAsBytes();
    		if(!isExternalMessageXML(input, messageName)){
    			return false;
    		}
			return true;
    	}catch(TransformException e){
    	//ignore. Treat the input as non-xml.
    	}
		return false;
	}

	private static boolean isExternalMessageXML(byte[] input, String messageName) throws TransformException {

		// Input counts as XML only if its first byte is '<' and it contains <ExternalObject>, or
		// contains both '<' followed by the message name and <Data>; for the name Order the second
		// test looks for <Order and <Data>. Empty input returns false.
		if(input.length > 0 && input[0] == '<'){
			if(BinaryFunctions.findFirst(input, "<ExternalObject>") != -1){
				return true;
			}else if(BinaryFunctions.findFirst(input, "<"+messageName+"") != -1 &&
					BinaryFunctions.findFirst(input, "<Data>") != -1){
				return true;
			}
		}else{
			return false;
		}
		return false;
	}

	private Object[] execute(InputSource source, TransformContext tcxt,boolean xmlInput, boolean ignoreOutput) throws IOException {
        if (isCascadeExceptions()) {
            return execute2(source, tcxt, xmlInput, ignoreOutput);
        } else {
            return execute0(source, tcxt,xmlInput, ignoreOutput);
        }
    }

    private Object[] execute0(InputSource source, TransformContext tcxt, boolean xmlInput, boolean ignoreOutput) throws IOException {
        Object toRet = null;
        List exceptions =  new ArrayList(); 
        try{
	        DataObject messageObject = cachedMessageObject;
	        // Parses again when nothing is cached or the 1 bit is set; otherwise the earlier parse
	        // result is reused, whatever source is passed.
	        if (messageObject == null || (getMessageOptions() & 1) != 0) {
	        	cachedMessageObject = null;//release the cached object before creating a new one
	        	messageObject = parseMessage0(source, updateXMLInputProperty(tcxt, xmlInput),exceptions);
	        	// If parse throws, this line is skipped and the cache stays null, so the next call
	        	// parses again.
	        	cachedMessageObject = messageObject;
	        }
	        if(messageObject != null){
		        if ((getMessageOptions() & 2) != 0) {
	                message.validate(messageObject, tcxt);
	            }
	            // now binary output of messageobject
	            if ((getMessageOptions() & 4) != 0) {
	            	// With the 4 bit the object is serialized using tcxt as given; otherwise,
	            	// unless ignoreOutput is set, it is serialized with the XML format forced.
	            	toRet = message.serializeMessage(messageObject, tcxt);
	            }
	            else if(!ignoreOutput){
	            	//In this case we are producing single result - no perf benchmarking. Hence get the result in xml.
	            	toRet = message.serializeMessage(messageObject, updateXMLInputProperty(tcxt, true));
	            }
	        }
	        
        }catch(TransformException e){
			// A failure in parse, validate or serialize skips the remaining steps; toRet keeps
			// whatever it held before the failure.
			exceptions.add(e);
        }
        String error = null;
        // All collected exceptions are joined as XML; error stays null when the list is empty.
        if (exceptions.size() > 0) {
            StringBuffer errors = new StringBuffer();
            for (int i = 0; i < exceptions.size(); i++) {
                errors.append(((ExceptionObject)exceptions.get(i)).toXMLString());
            }
            error = errors.toString();
        }
        return new Object[]{toRet,error};
    }

	private DataObject parseMessage0(InputSource source, TransformContext tcxt, List exceptions) throws RemoteException, TransformException {
		return message.parse(source, tcxt);
	}

	/**
	 * Follows the same option bits as execute0, but validation and serialization add their
	 * exceptions to the list and execution continues; a parse that yields no object skips
	 * everything after it.
	 */
	private Object[] execute2(InputSource source, TransformContext tcxt, boolean xmlInput, boolean ignoreOutput) throws IOException {
        Object toRet = null;
        List exceptions =  new ArrayList(); 
        DataObject messageObject = null;
        if (cachedMessageObject == null || (getMessageOptions() & 1) != 0) {
        	cachedMessageObject = null;//release the cached object before creating a new one
            messageObject = parseMessage2(source, updateXMLInputProperty(tcxt, xmlInput), exceptions);
            // A null parse result is cached as null, so the next call parses again.
            cachedMessageObject = messageObject;
        } else {
            messageObject = cachedMessageObject;
        }
        if (messageObject != null) {
            if ((getMessageOptions() & 2) != 0) {
                Result result = message.validate2(messageObject, tcxt);
                result.addExceptionsToList(exceptions);
            }
            // now binary output of messageobject
            if ((getMessageOptions() & 4) != 0) {
            	Result result = message.serializeMessage2(messageObject, tcxt);
            	toRet = result.getOutput();
            	result.addExceptionsToList(exceptions);
            }
            else if(!ignoreOutput){
            	//In this case we are producing single result - no perf benchmarking. Hence get the result in xml.
            	Result result = message.serializeMessage2(messageObject, updateXMLInputProperty(tcxt, true));
            	toRet = result.getOutput();
            	result.addExceptionsToList(exceptions);
            }
        }
        String error = null;
        if (exceptions.size() > 0) {
            StringBuffer errors = new StringBuffer();
            for (int i = 0; i < exceptions.size(); i++) {
                errors.append(((ExceptionObject)exceptions.get(i)).toXMLString());
            }
            error = errors.toString();
        }
        return new Object[]{toRet,error};
    }

	/**
	 * When xmlInput is true, returns a TransformContextWrapper around tcxt with message.format set
	 * to xml; otherwise returns tcxt itself.
	 */
	static TransformContext updateXMLInputProperty(TransformContext tcxt, boolean xmlInput) {
		if(xmlInput){
			tcxt = new TransformContextWrapper(tcxt);
		    tcxt.setProperty("message.format", "xml");
		}
        return tcxt;
	}

	private void setXMLFormat(TransformContext tcxt) {
		tcxt.setProperty("message.format", "xml");
	}

	/**
	 * Returns whatever output the Result holds, possibly null, after appending its exceptions to
	 * the list.
	 */
	private DataObject parseMessage2(InputSource source, TransformContext tcxt, List exceptions) throws RemoteException {
		Result result = this.message.parse2(source, tcxt);
		DataObject messageObject = (DataObject) result.getOutput();
		result.addExceptionsToList(exceptions);
		return messageObject;
	}

	/**
	 * Each perf runnable keeps one context and one XML check made on source when it is created;
	 * every run executes with ignoreOutput set, so serialization happens only when the 4 bit is
	 * set.
	 */
	protected Runnable getPerfRunner() throws NamingException, IOException, TransformException {
        return new Runnable() {
            TransformContext tcxt = new TransformContextImpl();
            
            //The xml input check is done once, outside of run().
            boolean xmlInput = isXMLInput(source, name, tcxt);
            public void run() {
                try {
                    execute(source, tcxt,xmlInput, true);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        };
    }

    protected Runnable getMTRunner(int threadId) throws NamingException, IOException, TransformException {

    	// Wraps a perf runner per thread and times every execution with TimeProviderJRE5NanoTime;
    	// start and end do nothing.
    	class MTRunner implements Runnable, Execute.LifeCycle {
            Runnable perfRunnable;
            MTRunner() throws IOException, TransformException, NamingException {
            	this.perfRunnable = getPerfRunner();
            }

            @Override
            public void run() {
                try {
                    TimeProviderJRE5NanoTime timeProviderJRE5NanoTime = new TimeProviderJRE5NanoTime();
                    long totalLatency = 0;
                    for (int i = 0; i < loopCount; i++) {
                    	long start = timeProviderJRE5NanoTime.getTime();
                        perfRunnable.run();
                        long end = timeProviderJRE5NanoTime.getTime();
                        long latency = end-start;
                        totalLatency+=latency;
                    }
                    // The average is the summed elapsed time divided by loopCount in the
                    // provider's units: runs taking 10, 20 and 30 print 20.0, and a loopCount of 0
                    // prints NaN.
                    System.out.println("Average latency "+(((double)totalLatency)/loopCount));
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }

            @Override
            public void start() {
            }

            @Override
            public void end() {
            }
        }
        return new MTRunner();
    }
}
