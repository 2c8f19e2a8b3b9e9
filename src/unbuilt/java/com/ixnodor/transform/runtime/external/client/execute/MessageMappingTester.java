/*
 * Runs a message mapping, looked up by name, on one or more input files: each input is parsed as
 * the mapping's source message, mapped into a new destination object, validated and serialized,
 * and failures are gathered as XML text. isCascadeExceptions picks mapMessages2, which collects
 * exceptions from each step and carries on where it can, or mapMessages0, which stops at the first
 * TransformException. The first argument is loaded into source for perf runs, and each
 * multithreaded runner comes from a separate tester so threads do not share the message object
 * fields.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.MessageMapping;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextImpl;
import com.ixnodor.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

class MessageMappingTester extends Tester {

	private MessageMapping messageMapping;
	/**
	 * Input for perf runs, taken from the first argument at construction.
	 */
	RawMessage source;
	/**
	 * Overwritten by every parse in mapMessages0 or mapMessages2.
	 */
	DataObject srcMessageObject;
	/**
	 * Replaced with a fresh destination object at the start of every execute call.
	 */
	DataObject destMessageObject;
	
	public MessageMappingTester(String name, Arguments arguments) throws NamingException, IOException, TransformException {
		super(name, arguments);
		messageMapping = lcxt.lookupMessageMapping(name);
		// At least one argument is required; without one construction fails with a
		// TransformException.
		if(arguments.length() > 0){
			source = arguments.createInputSource(0);
		}
		else{
			throw new TransformException("Input file name not specified");
		}
	}

	protected void simpleTesting(Output ps) throws NamingException,
			TransformException, IOException {
		
		// Every argument is a separate sample run with its own context; the error text goes to
		// onError and a null output is printed as an empty string.
		for (int i = 0; i < arguments.length(); i++) {
			try {
				if (i > 0) {
					ps.info("------- Executing sample " + (i + 1) + ":" + arguments.getName(i) + " ----------------------");
				}
				
				TransformContextImpl tcxt = new TransformContextImpl();
				Object[] toRet = execute(arguments.createInputSource(i),tcxt , false);
				ps.onError((String) toRet[1]);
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
	 * Looks up both messages on every call and creates a new destination object, then returns a
	 * two-element array: the mapped output and either the concatenated XML of all exceptions or
	 * null.
	 */
	private Object[] execute(InputSource source,TransformContext tcxt,boolean ignoreOutput) throws IOException, NamingException{
		List exceptions =  new ArrayList(); 
		String srcMessageName = messageMapping.getSourceMessageName();
		String destMessageName = messageMapping.getDestinationMessageName();
		Message srcMessage = lcxt.lookupMessage(srcMessageName);
		Message destMessage = lcxt.lookupMessage(destMessageName);
		destMessageObject = destMessage.createObject();
		
		// XML detection is delegated to MessageTester, using the source message name.
		boolean xmlInput = MessageTester.isXMLInput(source, srcMessageName,tcxt);
		Object toRet = mapMessages(source,srcMessage,destMessage,tcxt,xmlInput,exceptions);
		
		Object error = null;
		if (exceptions.size() > 0) {
            StringBuffer errors = new StringBuffer();
            for (int i = 0; i < exceptions.size(); i++) {
                errors.append(((ExceptionObject)exceptions.get(i)).toXMLString());
            }
            error = errors.toString();
        }
		
		return new Object[]{toRet,error};
		
		
	}
	
	private Object mapMessages(InputSource source, Message srcMessage, Message destMessage, TransformContext tcxt,boolean xmlInput, List exceptions) throws RemoteException{
		if(isCascadeExceptions()){
			return mapMessages2(source,srcMessage,destMessage,tcxt,xmlInput,exceptions);
		}
		else{
			return mapMessages0(source,srcMessage,destMessage,tcxt,xmlInput,exceptions);
		}
	}
	
	/**
	 * Parses, validates, maps, validates and serializes in order; the first TransformException is
	 * recorded and null returned, and if the mapping yields null the result stays the empty
	 * string.
	 */
	private Object mapMessages0(InputSource source, Message srcMessage, Message destMessage, TransformContext tcxt,boolean xmlInput, List exceptions) throws RemoteException{
		try{
			Object toRet = "";
			boolean validate = true;
			srcMessageObject = srcMessage.parse(source, MessageTester.updateXMLInputProperty(tcxt, xmlInput));
			if (validate) {
				srcMessage.validate(srcMessageObject, tcxt);
			}
			DataObject mappedOutputObject = messageMapping.map(srcMessageObject, destMessageObject, tcxt);
			if ( mappedOutputObject != null) {
				if (validate) {
					destMessage.validate(mappedOutputObject, tcxt);
				}
				toRet = destMessage.serialize(mappedOutputObject, tcxt);
			}
			return toRet;
		}catch(TransformException e){
			exceptions.add(e);
			return null;
		}
	}
	
	/**
	 * Each step's Result adds its exceptions to the list. Mapping runs only when parsing produced
	 * an object, and a thrown mapping exception returns null. The mapped object is serialized with
	 * a new context, so properties set on tcxt, such as the XML format used for parsing, are not
	 * passed to serialization.
	 */
	private Object mapMessages2(InputSource source, Message srcMessage, Message destMessage, TransformContext tcxt,boolean xmlInput, List exceptions) throws RemoteException{
		Object toRet = "";
		boolean validate = true;
		Result result = srcMessage.parse2(source, MessageTester.updateXMLInputProperty(tcxt, xmlInput));
		result.addExceptionsToList(exceptions);
		srcMessageObject = (DataObject) result.getOutput();
		if(srcMessageObject != null){
			if (validate) {
				result = srcMessage.validate2(srcMessageObject, tcxt);
				result.addExceptionsToList(exceptions);
			}
		}
		DataObject mappedOutputObject = null;
		if(srcMessageObject != null){
			try{
				mappedOutputObject = messageMapping.map(srcMessageObject, destMessageObject, tcxt);
			}
			catch(TransformException e){
				exceptions.add(e);
				return null;
			}
		}
		if(mappedOutputObject != null){
			if (validate) {
				result = destMessage.validate2(mappedOutputObject, tcxt);
				result.addExceptionsToList(exceptions);
			}
			TransformContext context = new TransformContextImpl();
			result = destMessage.serialize2(mappedOutputObject, context);
			result.addExceptionsToList(exceptions);
			toRet = result.getOutput();
		}
		
		return toRet;
	}
	
	protected Runnable getPerfRunner() throws NamingException, IOException, TransformException {
		return new Runnable() {
			TransformContext tcxt = new TransformContextImpl();
			public void run() {
				try {
					execute(source,tcxt, true);
				} catch (Exception e) {
					e.printStackTrace(System.out);
				}
			}
		};
	}

	/**
	 * A new tester per thread gives each runner its own mapping, source input and message object
	 * fields.
	 */
	protected Runnable getMTRunner(int threadId) throws NamingException, IOException,
			TransformException {
		return new MessageMappingTester(this.name,this.arguments).getPerfRunner();
	}

}
