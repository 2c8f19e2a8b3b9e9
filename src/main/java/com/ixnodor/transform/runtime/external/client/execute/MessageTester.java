/*
 * Parses a sample message and, depending on the tester's options, validates it and serializes it
 * back, returning output text plus error text to an Output. simpleTesting clears the cached parse
 * result for each sample, classes the input as XML or not, then calls execute, which picks
 * execute2 (collect errors from every step and catch any Throwable) or execute0 (stop at the first
 * TransformException) according to isCascadeExceptions. The parsed object is kept in
 * cachedMessageObject so repeated runs from getPerfRunner skip parsing unless the parse option is
 * set. The static isXMLInput and updateXMLInputProperty are also called from MessageMappingTester.
 */
package com.ixnodor.transform.runtime.external.client.execute;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.Message;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.Result;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformContextWrapper;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.formula.BinaryFunctions;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.NamingException;

public class MessageTester extends Tester {

    private Message message;
    /**
     * Input built from argument 0; only the performance runner reads it, since simpleTesting
     * creates a new input for each sample.
     */
    RawMessage source;

    /**
     * Parsed object reused between runs; simpleTesting clears it for each sample, so reuse only
     * happens across repeated performance runs.
     */
    DataObject cachedMessageObject;
    
    public MessageTester(String name, Arguments arguments) throws NamingException, IOException, TransformException {
        super(name, arguments);
        lookupEntity(name);        
        if (arguments.length() > 0) {
            source = arguments.createInputSource(0);
            // The bytes are read during construction, so a read failure is thrown from the
            // constructor rather than from the first run.
            source.getAsBytes();
        } else {
            throw new TransformException("Input file name not specified");
        }
    }

    protected void lookupEntity(String name) throws javax.naming.NamingException {
        message = lcxt.lookupMessage(name);
    }

    protected void simpleTesting(Output ps) throws NamingException, TransformException, IOException {                
        int count = arguments.length();
        checkArgumentCount(arguments, 1);
        for (int i = 0; i < arguments.length(); i++) {
            try {                
                ps.onSampleStart(i, arguments.isFile(i) ? arguments.getArgument(i) : null
                    , getTestCaseName(), getTestSuiteName(), getModuleName());                            
                sampleInfo(ps, i, count, 1);
                // Cleared so this sample is parsed from its own input instead of reusing the
                // previous sample's object.
                this.cachedMessageObject = null;
                TransformContext tcxt = prepareTransformContext();
                RawMessage source = arguments.createInputSource(i);
                // Detection uses this tester's entity name, so an XML sample must hold an element
                // starting with that name together with a Data element, or an ExternalObject
                // element.
                boolean xmlInput = isXMLInput(source, name, tcxt);
                Object[] toRet = execute(source, tcxt, xmlInput, false);
                ps.onError((String) toRet[1]);
                Object output = toRet[0];
                if (output == null) output = "";
                ps.defaultOutput(output);
            } catch (Exception e) {
                ps.onError(e);
            } finally {
                ps.onSampleEnd();
            }
        }                        
    }

    /**
     * A TransformException while reading the bytes counts as non-XML input, so the caller keeps
     * the message's own format.
     */
    public static boolean isXMLInput(InputSource mes, String messageName, TransformContext tcxt) {
        try {            
            byte[] input = mes.getAsBytes();
            if (!isExternalMessageXML(input, messageName)) return false;                
            return true;
        } catch (TransformException e) {
            return false;
        }
    }

    // XML input is either an <ExternalObject> document or a <messageName> element containing <Data>
    private static boolean isExternalMessageXML(byte[] input,
            String messageName) throws TransformException {
        // Only input whose first byte is '<' is considered, so leading whitespace makes it
        // non-XML. For message "Pay", "<Pay><Data>" is XML and "<Pay>" alone is not; because only
        // the prefix "<Pay" is searched, "<PayOrder><Data>" also counts.
        if (input.length > 0 && input[0] == '<') {               
            if (BinaryFunctions.findFirst(input, "<ExternalObject>") != -1) return true;                
            if (BinaryFunctions.findFirst(input, "<" + messageName + "") != -1 && BinaryFunctions.findFirst(input, "<Data>") != -1) return true;                
        }
        return false;
    }

    private Object[] execute(InputSource source, TransformContext tcxt
            , boolean xmlInput, boolean ignoreOutput) throws IOException {
        // Cascade mode gathers every error and returns partial output; otherwise the first
        // TransformException ends the run.
        if (isCascadeExceptions()) {
            return execute2(source, tcxt, xmlInput, ignoreOutput);
        } else {
            return execute0(source, tcxt, xmlInput, ignoreOutput);
        }
    }

    /**
     * Returns {output, errorText}; after a TransformException the output is whatever was set
     * before the failure, null when serialization was not reached.
     */
    private Object[] execute0(InputSource source, TransformContext tcxt
            , boolean xmlInput, boolean ignoreOutput) throws IOException {
        Object toRet = null;
        List exceptions = new ArrayList();
        try {
            // Parses when nothing is cached or when the parse option forces a parse on every run.
            if (cachedMessageObject == null || isParseOption()) {
                // Cleared before parsing so a failed parse leaves null instead of the previous
                // object.
                cachedMessageObject = null;
                DataObject messageObject = parseMessage0(source, updateXMLInputProperty(tcxt, xmlInput), exceptions);
                cachedMessageObject = messageObject;
            } 
            if (cachedMessageObject != null) {
                // With the validate option the general validation runs first; here a failure
                // throws and skips the named validations and serialization.
                if (isValidateOption()) {
                    message.validate(cachedMessageObject, tcxt);
                }
                // Each named validation runs in list order against the same parsed object.
                List validations = getValidations();
                if (validations.size() > 0) {
                    for (int i = 0; i < validations.size(); i++) {
                        String validation = (String) validations.get(i);
                        message.validate(validation, cachedMessageObject, tcxt);
                    }
                }
                // With the write option the object is serialized with the caller's context;
                // otherwise it is serialized as XML for display, and skipped entirely when
                // ignoreOutput is set, as in performance runs.
                if (isWriteOption()) {                                   
                    toRet = message.serializeMessage(cachedMessageObject, tcxt);                        
                } else {
                    if (!ignoreOutput) {
                        toRet = message.serializeMessage(cachedMessageObject, updateXMLInputProperty(tcxt, true));
                    }
                }
            } 
        } catch (TransformException e) {
            exceptions.add(e);
        }
        String error = null;
        if (exceptions.size() > 0)  {
            StringBuffer errors = new StringBuffer();
            appendExceptionStrings(exceptions, errors);            
            error = errors.toString();
        }
        return new Object[] {toRet, error};
    }    

    /**
     * Parse errors propagate as TransformException to execute0, which records them.
     */
    private DataObject parseMessage0(InputSource source
            , TransformContext tcxt, List exceptions) throws RemoteException, TransformException {
        return message.parse(source, tcxt);
    }

    /**
     * Catches Throwable, so failures from any step end up in the error text instead of escaping;
     * output stays null when the failure came before serialization.
     */
    private Object[] execute2(InputSource source, TransformContext tcxt
            , boolean xmlInput, boolean ignoreOutput) throws IOException {
        Object toRet = null;
        List exceptions = new ArrayList();
        try {
            DataObject messageObject = null;
            if (cachedMessageObject != null && !isParseOption()) {
                messageObject = cachedMessageObject;
            } else {
                // Cleared before parsing so a parse that throws leaves no stale object cached.
                cachedMessageObject = null;
                messageObject = parseMessage2(source, updateXMLInputProperty(tcxt, xmlInput), exceptions);
                cachedMessageObject = messageObject;
            }                              
            if (messageObject != null) {
                if (isValidateOption()) {
                    Result<DataObject> result = message.validate2(messageObject, tcxt);
                    result.addExceptionsToList(exceptions);
                }
                List validations = getValidations();
                if (validations.size() > 0) {
                    for (int i = 0; i < validations.size(); i++) {
                        String validation = (String) validations.get(i);
                        // cachedMessageObject and messageObject are the same object here, since
                        // both branches above assign them together.
                        Result<DataObject> result = message.validate2(validation, cachedMessageObject, tcxt);
                        result.addExceptionsToList(exceptions);
                    }
                }
                if (isWriteOption()) {                                   
                    Result<DataObject> result = message.serializeMessage2(messageObject, tcxt);                        
                    // The output is kept even when the Result carries exceptions, so partial
                    // output and errors are returned together.
                    toRet = result.getOutput();
                    result.addExceptionsToList(exceptions);      
                } else {
                    if (!ignoreOutput) {
                        Result<DataObject> result = message.serializeMessage2(messageObject, updateXMLInputProperty(tcxt, true));
                        toRet = result.getOutput();
                        result.addExceptionsToList(exceptions);                                    
                    }
                }
            } 
        } catch (Throwable e) {
            exceptions.add(e);
        }
        String error = null;
        if (exceptions.size() > 0)  {
            StringBuffer errors = new StringBuffer();
            appendExceptionStrings(exceptions, errors);            
            error = errors.toString();
        }
        return new Object[] {toRet, error};
    }
            
    /**
     * Items are appended back to back with no separator: ExceptionObject and
     * TransformRuntimeException give XML text, other Throwables give their message and are also
     * logged, and anything else gives toString. A null message appends the text "null".
     */
    private void appendExceptionStrings(List exceptions, StringBuffer errors) {
        for (int i = 0; i < exceptions.size(); i++) {
            Object e = exceptions.get(i);
            if (e instanceof ExceptionObject) {
                ExceptionObject exceptionObject = (ExceptionObject) e;
                //Volante public method to get XML formated exception string
                try {
                    String str = exceptionObject.toXMLString();
                    errors.append(str);
                } catch (Exception ex) {
                    // A failure to format one exception is logged and skipped so the remaining
                    // ones are still appended.
                    log.error(ex.getMessage(), ex);
                }
            } else if (e instanceof TransformRuntimeException) {
                TransformRuntimeException transformRuntimeException = (TransformRuntimeException) e;
                String str = transformRuntimeException.toXMLString();
                errors.append(str);                
            } else if (e instanceof Throwable) {
                Throwable throwable = (Throwable) e;
                log.error(throwable.getMessage(), throwable);
                errors.append(throwable.getMessage());
            } else {
                errors.append(e.toString());
            }
        }
    }

    /**
     * Sets message.format to xml on a wrapper around the context rather than calling setProperty
     * on the context passed in; with xmlInput false the same context is returned as is.
     */
    static TransformContext updateXMLInputProperty(TransformContext tcxt, boolean xmlInput) {
        if (xmlInput) {
            tcxt = new TransformContextWrapper(tcxt);
            tcxt.setProperty("message.format", "xml");
        }
        return tcxt;
    }

    private void setXMLFormat(TransformContext tcxt) {
        tcxt.setProperty("message.format", "xml");
    }

    /**
     * Exceptions are copied into the list even when an object comes back, so a partly failed parse
     * can still be validated and serialized.
     */
    private DataObject parseMessage2(InputSource source, TransformContext tcxt, List exceptions) throws RemoteException {
        Result result = message.parse2(source, tcxt);
        DataObject messageObject = (DataObject) result.getOutput();
        result.addExceptionsToList(exceptions);
        return messageObject;
    }
           
    /**
     * XML detection on the constructor's input and context preparation happen once when the runner
     * is built; every run() reuses them, and after the first run the cached object is reused
     * unless the parse option is set.
     */
    protected Runnable getPerfRunner() throws javax.naming.NamingException, IOException, TransformException  {
        return new Runnable() {
            TransformContext tcxt = MessageTester.this.prepareTransformContext();
            boolean xmlInput = MessageTester.isXMLInput(source, name, tcxt);
            public void run() {
                try {
                    execute(source, tcxt, xmlInput, true);                    
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        };
    }
}
