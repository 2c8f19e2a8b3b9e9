/*
 * Parses an input source into a NormalizedObject made by the service element, choosing JSON or XML
 * support from the "message.format" context property and rejecting the "volante" format. When a
 * SectionWatcher is given, its listener is wrapped so that the normalized object is recorded as
 * the watcher's message object before the original listener runs. The result is the watcher's
 * message object if one is set, otherwise the new normalized object. Failures from either support
 * class go through handleParseExceptions, which unwraps nested causes into a TransformException or
 * ignores a CompletionException.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.json.MessageJSONSupport;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.log.Log;

import java.rmi.RemoteException;
import java.util.List;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class InternalMessageInputParser extends AbstractMessageInputParser<DataObject> {
	private static final Log log = LogFactory.getRuntimeLog();
	
	public static final String MESSAGE_FORMAT_VOLANTE = "volante";
	public static final String MESSAGE_FORMAT_JSON = "json";

	public InternalMessageInputParser(AbstractServiceElement serviceElement) {
		super(serviceElement);
	}

	@Override
    public DataObject parsePhased(InputSource is, SectionWatcher sectionWatcher, List errors, TransformContext tcxt)
    				throws TransformException {
		
		// The key is shared with the writer; a null or unrecognised value falls through to the XML
		// branch.
		String messageFormat = (String)tcxt.getProperty(InternalMessageOutputWriter.MESSAGE_FORMAT);
		try {
			// Create NormalizedObject that needs to be passed to message parser
			NormalizedObject normalizedObject = ((InternalMessage) serviceElement).createNormalizedObject();
			
			 //Wrap the existing section listener so that the message object gets set
	        if (sectionWatcher != null) {
	        	// The original listener is captured before it is replaced, because the wrapper
	        	// below delegates every callback to it.
	        	final SectionListener sectionListener = sectionWatcher.getSectionListener();
	            sectionWatcher.setSectionListener(new SectionListener() {
	                public boolean sectionCompleted(String name, DataObject obj, List exceptions) throws TransformException {
	                	// set the message object
	                	if (sectionWatcher.getMessageObject() == null) {
	                		sectionWatcher.setMessageObject(normalizedObject);
	                	}
	                    return sectionListener.sectionCompleted(name, obj, exceptions);
	                	
	                }
	            });
	        }
	        
			// The comparison ignores case, so "Volante" is rejected as well and "JSON" selects the
			// JSON branch.
			if (MESSAGE_FORMAT_VOLANTE.equalsIgnoreCase(messageFormat)) {
				throw new TransformException("Message format '" + messageFormat + "' is not supported.");
			}else if (MESSAGE_FORMAT_JSON.equalsIgnoreCase(messageFormat)){
				parseJSON(is,normalizedObject, sectionWatcher, errors, tcxt);
			}else {
				parseXML(is,normalizedObject, sectionWatcher, errors, tcxt);
			}
			DataObject messageObject = null;
			if (sectionWatcher != null) {
				messageObject = sectionWatcher.getMessageObject();
			}
			// This fallback covers both the case with no watcher and the case where no section
			// ever completed.
			if (messageObject == null) {
				messageObject = normalizedObject;
			}
			return messageObject;
		} catch (RemoteException e) {
			throw new TransformException("Could not initialize normalized object.", e);
		} catch (TransformException e) {
			throw e;
		}
	}
	
	private void parseXML(InputSource is,NormalizedObject normalizedObject, SectionWatcher sectionWatcher,
					List errors, TransformContext cxt) throws TransformException {
		try {
			MessageXMLSupport messageXMLSupport = new MessageXMLSupport(serviceElement);
			messageXMLSupport.parse(normalizedObject, sectionWatcher, super.getExceptionHandler(), errors, is,
			                cxt);
		} catch (Exception e) {
			handleParseExceptions(e);
		}
	}


	private void parseJSON(InputSource is, NormalizedObject normalizedObject, SectionWatcher sectionWatcher,
			List errors, TransformContext cxt) throws TransformException {		
		try {
			MessageJSONSupport messageJSONSupport = new MessageJSONSupport(serviceElement);
			messageJSONSupport.parse(normalizedObject, sectionWatcher, super.getExceptionHandler(), is,
			                cxt,errors);
		} catch (Exception e) {
			handleParseExceptions(e);
		}
	}

	/**
	 * Works recursively through causes. A CompletionException at any depth returns without
	 * throwing, so the parse counts as successful; for example, a TransformException whose cause
	 * is a CompletionException ends silently. A TransformException with no cause is rethrown
	 * unchanged, and every other exception is wrapped with its own message.
	 */
	private void handleParseExceptions(Throwable e) throws TransformException {
		if (e instanceof CompletionException) {
			return;
		} else if (e instanceof TransformException) {
			Throwable cause = e.getCause();
			if (cause == null) {
				throw (TransformException)e;
			} else {
            // there are exceptions - don't continue
            handleParseExceptions(cause);
			}
        } else if (e instanceof SAXParseException) {
            throw new TransformException(e.getMessage(), e);
        } else if (e instanceof SAXException) {
            // SAXException.getException returns the embedded exception or null; an embedded
            // SAXParseException is wrapped, and any other embedded exception is unwrapped again.
            Exception exception = ((SAXException) e).getException();
            if (exception instanceof SAXParseException) {
                handleParseExceptions((SAXParseException) exception);
            } else if (exception == null) {
                throw new TransformException(e.getMessage(), e);
            } else {
                handleParseExceptions(exception);
            }
        } else if (e instanceof RuntimeException) {
            throw new TransformException(e.getMessage(), e);
        } else {
            throw new TransformException(e.getMessage(), e);
        }
    }


}
