/*
 * Runs a message mapping over each sample input: the source message is parsed, validated, mapped
 * into a destination object, validated again and serialized, and the text plus any collected error
 * XML is handed to an Output. simpleTesting loops over the arguments and calls execute once per
 * sample. execute looks up both messages by the names the mapping reports, then mapMessages picks
 * mapMessages0, which stops at the first TransformException, or mapMessages2, which collects
 * errors from every stage, according to isCascadeExceptions. The constructor must find the mapping
 * before any run, because every path reads messageMapping. getPerfRunner reuses the first
 * argument's input and one context across repeated runs.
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

public class MessageMappingTester extends Tester {
    /**
     * Set by lookupEntity from the constructor and read by every execution path, so a failed
     * lookup stops construction.
     */
    private MessageMapping messageMapping;
    /**
     * Input built from argument 0 in the constructor; only the performance runner reads it, while
     * simpleTesting builds a separate input for each argument.
     */
    RawMessage source;
    /**
     * Parsed source of the latest run, overwritten on each run; in cascade mode it is null when
     * parsing produced no object.
     */
    DataObject srcMessageObject;
    /**
     * Created by execute before each mapping and passed to map as the target, so each run starts
     * from its own destination object.
     */
    DataObject destMessageObject;
    
    public MessageMappingTester(String name, Arguments arguments) throws NamingException, IOException, TransformException {
        super(name, arguments);
        lookupEntity(name);        
        // At least one argument is required, since getPerfRunner depends on source; with none,
        // construction fails.
        if (arguments.length() > 0) {
            source = arguments.createInputSource(0);
        } else {
            throw new TransformException("Input file name not specified");
        }                
    }

    protected void lookupEntity(String name) throws javax.naming.NamingException {
        messageMapping = lcxt.lookupMessageMapping(name);
    }

    protected void simpleTesting(Output ps) throws NamingException, TransformException, IOException {
        int count = arguments.length();
        checkArgumentCount(arguments, 1);
        for (int i = 0; i < count; i++) {
            try {                
                // File arguments report their argument text as the sample name; other arguments
                // report null.
                ps.onSampleStart(i, arguments.isFile(i) ? arguments.getArgument(i) : null
                        , getTestCaseName(), getTestSuiteName(), getModuleName());                            
                sampleInfo(ps, i, count, 1);
                TransformContextImpl tcxt = prepareTransformContext();                
                Object[] toRet = execute(arguments.createInputSource(i), tcxt, false);
                // Element 1 is the joined error XML or null; it is passed on even when null.
                ps.onError((String) toRet[1]);
                Object output = toRet[0];
                // A null result, as mapMessages0 returns after an exception, is shown as empty
                // text.
                if (output == null) output = "";
                ps.defaultOutput(output);
            } catch (Exception e) {
                // Exceptions that escape execute, such as failed lookups, are reported for this
                // sample and the loop moves on; onSampleEnd runs in either case.
                ps.onError(e);
            } finally {
                ps.onSampleEnd();
            }
        }                      
    }
 
    /**
     * Returns a two-element array {output, errorXml}; errorXml stays null when no exceptions were
     * collected.
     */
    private Object[] execute(InputSource source, TransformContext tcxt, boolean ignoreOutput) throws IOException, NamingException {
        List exceptions = new ArrayList();
        String srcMessageName = messageMapping.getSourceMessageName();
        String destMessageName = messageMapping.getDestinationMessageName();
        Message srcMessage = lcxt.lookupMessage(srcMessageName);        
        Message destMessage = lcxt.lookupMessage(destMessageName);        
        destMessageObject = destMessage.createObject();
        // The input is classed as XML from its raw bytes using the source message's name; see
        // MessageTester.isXMLInput.
        boolean xmlInput = MessageTester.isXMLInput(source, srcMessageName, tcxt);
        Object toRet = mapMessages(source, srcMessage, destMessage, tcxt, xmlInput, exceptions);
        Object error = null;
        if (exceptions.size() > 0)  {
            StringBuffer errors = new StringBuffer();
            for (int i = 0; i < exceptions.size(); i++) {
                // Each collected item is cast to ExceptionObject and its XML text appended with no
                // separator, so two errors give their two XML strings back to back.
                errors.append(((ExceptionObject) exceptions.get(i)).toXMLString());
            }
            error = errors.toString();
        }
        return new Object[] {toRet, error};
    }    


    private Object mapMessages(InputSource source, Message srcMessage, Message destMessage, TransformContext tcxt, boolean xmlInput, List exceptions) throws RemoteException {
        // Cascade mode keeps going after parse, validation and serialization errors; otherwise the
        // first TransformException ends the run.
        if (isCascadeExceptions()) {
            return mapMessages2(source, srcMessage, destMessage, tcxt, xmlInput, exceptions);
        } else {
            return mapMessages0(source, srcMessage, destMessage, tcxt, xmlInput, exceptions);
        }
    }

    /**
     * Returns the serialized text, empty text when map returns null, or null after a
     * TransformException, which becomes the only entry in exceptions.
     */
    private Object mapMessages0(InputSource source, Message srcMessage, Message destMessage, TransformContext tcxt, boolean xmlInput, List exceptions) throws RemoteException {
        try {            
            Object toRet = "";
            // Validation is always on in this path, for both the parsed source and the mapped
            // output.
            boolean validate = true;
            // Only parsing gets the context marked as XML when xmlInput is true; validation,
            // mapping and serialization use tcxt as passed.
            srcMessageObject = srcMessage.parse(source, MessageTester.updateXMLInputProperty(tcxt, xmlInput));
            if (validate) srcMessage.validate(srcMessageObject, tcxt);
            DataObject mappedOutputObject = messageMapping.map(srcMessageObject, destMessageObject, tcxt);
            
            if (mappedOutputObject != null) {
                if (validate) destMessage.validate(mappedOutputObject, tcxt);
                toRet = destMessage.serialize(mappedOutputObject, tcxt);
            }
            return toRet;
        } catch (TransformException e) {
            exceptions.add(e);
        }
        return null;
    }

    /**
     * Each stage's Result adds its exceptions to the list; later stages run only while an object
     * is available, so a parse that yields no object returns empty text plus the parse errors.
     */
    private Object mapMessages2(InputSource source, Message srcMessage, Message destMessage, TransformContext tcxt, boolean xmlInput, List exceptions) throws RemoteException {
        Object toRet = "";
        boolean validate = true;
        Result result;
        result = srcMessage.parse2(source, MessageTester.updateXMLInputProperty(tcxt, xmlInput));
        result.addExceptionsToList(exceptions);                                
        srcMessageObject = (DataObject) result.getOutput();
        // Validation errors on the source are only recorded; mapping still runs on the parsed
        // object.
        if (srcMessageObject != null) {
            if (validate) {
                result = srcMessage.validate2(srcMessageObject, tcxt);
                result.addExceptionsToList(exceptions);  
            }
        }
        DataObject mappedOutputObject = null;
        if (srcMessageObject != null) {
            try {
                mappedOutputObject = messageMapping.map(srcMessageObject, destMessageObject, tcxt);
            } catch (TransformException e) {
                exceptions.add(e);
                return null;
            }
        }
        if (mappedOutputObject != null) {
            if (validate) {
                result = destMessage.validate2(mappedOutputObject, tcxt);
                result.addExceptionsToList(exceptions);  
            }
            // Serialization uses a context from prepareTransformContext rather than tcxt.
            TransformContext context = prepareTransformContext();
            result = destMessage.serialize2(mappedOutputObject, context);
            result.addExceptionsToList(exceptions);  
            toRet = result.getOutput();
        }
        return toRet;
    }

    /**
     * The context is prepared once when the runner is built and shared by every run() call;
     * failures are logged rather than rethrown, so a timing loop keeps running.
     */
    protected Runnable getPerfRunner() throws NamingException, IOException, TransformException {
        return new Runnable() {
            TransformContext tcxt = MessageMappingTester.this.prepareTransformContext();
            public void run() {
                try {
                    execute(source, tcxt, true);                
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        };
    }  
}
