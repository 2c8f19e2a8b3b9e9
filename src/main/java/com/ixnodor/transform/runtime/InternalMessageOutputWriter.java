/*
 * Writes DataObjects to an OutputDevice in phases, possibly across several calls for the same
 * object. batchInfo remembers which object is being written, and a different object resets its
 * started and finished flags. When a batch has not started, the call lazily creates the XML or
 * JSON support, builds a SectionWatcher from the "batch-sections" property and calls
 * writeRecordSL; otherwise it calls continueWrite with the same watcher and batchInfo. Each
 * RawMessage produced is written to the device only when it is non-null.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.json.MessageJSONSupport;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

public class InternalMessageOutputWriter implements PhasedWriter {
	public static final String MESSAGE_FORMAT = "message.format";
	public static final String MESSAGE_FORMAT_VOLANTE = "volante";
	public static final String MESSAGE_FORMAT_JSON = "json";
	
	private AbstractServiceElement serviceElement;
	private BatchInfo batchInfo = new BatchInfo();
	private ExceptionHandler exceptionHandler;
	private MessageXMLSupport xmlSupport; 
	private MessageJSONSupport jsonSupport; 
	private SectionWatcher sectionWatcher;

	public InternalMessageOutputWriter(AbstractServiceElement serviceElement) {
		this.serviceElement = serviceElement;
	}

	@Override
	public void writePhased(DataObject dataObject, String eventType, OutputDevice outputDevice,
					TransformContext cxt) throws TransformException, RemoteException {
		
		// This is an identity check, so passing a different but equal object still starts a new
		// batch.
		if (batchInfo.getExternalObjectBatch() != dataObject) {
			batchInfo.setExternalObjectBatch(dataObject);
			batchInfo.setBatchStarted(false);
			batchInfo.setBatchFinished(false);
		}
		

		// This class only ever clears the started flag; it passes batchInfo to phasedWrite, and
		// whether a later call continues depends on that shared object.
		boolean newBatch = !batchInfo.isBatchStarted();
		
		if(newBatch) {
			initWriter(cxt);
		
			SectionWatcher secWatcher = null;
			
			// Without this property the watcher is null, and it replaces any watcher set earlier
			// through setSectionWatcher.
			String batchedSections = (String)cxt.getProperty("batch-sections");
			if (batchedSections != null) {
				String[] batchSectionNames = AbstractMessageInputParser.getBatchSectionNames(batchedSections);
		        secWatcher = createSectionWatcher(Arrays.asList(batchSectionNames));
		
		        // This section completion listener is used to find out when each
		        // input
		        // record completes.
		        secWatcher.setSectionListener(new SectionListener() {
		            // Returns false only for the last element of the parent section. For example,
		            // with three elements, completing elements 0 and 1 returns true and completing
		            // element 2 returns false.
		            public boolean sectionCompleted(String sectionName, DataObject obj, List exceptions)
		                            throws TransformException {
		                DataObjectSection parentSection = obj.getParentSection();
		                return (obj != parentSection.getElement(parentSection.getElementCount() - 1));
		            }
		        });
			}
			
			setSectionWatcher(secWatcher);
		
		}
		
		RawMessage output;
		if (newBatch) {
			output = writeRecordSL(dataObject, sectionWatcher, batchInfo, cxt);
		} else {
			output = continueWrite(dataObject, sectionWatcher, batchInfo, cxt);
		}

		// Flush the data only if there is some data for this object.
		if (output != null) {
			outputDevice.write(output);
		}
	}
	
	private RawMessage writeRecordSL(DataObject dataObject, SectionWatcher sectionWatcher, 
					BatchInfo batchInfo, TransformContext cxt) throws TransformException {
		RawMessage toRet =null;

		String messageFormat = (String)cxt.getProperty(MESSAGE_FORMAT);
		if (MESSAGE_FORMAT_VOLANTE.equalsIgnoreCase(messageFormat)) {
			throwUnsupportedMessageFormatError(MESSAGE_FORMAT_VOLANTE);
		}else if (MESSAGE_FORMAT_JSON.equalsIgnoreCase(messageFormat)){
			toRet = jsonSupport.phasedWrite(dataObject, dataObject.getMetaInfo(), sectionWatcher,
							batchInfo, exceptionHandler, cxt);
		}else{
		    toRet = xmlSupport.phasedWrite(dataObject, dataObject.getMetaInfo(), sectionWatcher,
	    		batchInfo, exceptionHandler, cxt);
		}
		return toRet;
	}

	/**
	 * Uses the same format dispatch as writeRecordSL; any difference in behaviour for a
	 * continuation comes from the state in batchInfo.
	 */
	private RawMessage continueWrite(DataObject dataObject, SectionWatcher sectionWatcher, BatchInfo batchInfo,
					TransformContext cxt) throws TransformException {
		RawMessage toRet =null;
		
		String messageFormat = (String)cxt.getProperty(MESSAGE_FORMAT);
		if (MESSAGE_FORMAT_VOLANTE.equalsIgnoreCase(messageFormat)) {
			throwUnsupportedMessageFormatError(MESSAGE_FORMAT_VOLANTE);
		}else if (MESSAGE_FORMAT_JSON.equalsIgnoreCase(messageFormat)){
			toRet = jsonSupport.phasedWrite(dataObject, dataObject.getMetaInfo(), sectionWatcher,
							batchInfo, exceptionHandler, cxt);
		}else{
		   toRet = xmlSupport.phasedWrite(dataObject, dataObject.getMetaInfo(), sectionWatcher,
		    		batchInfo, exceptionHandler, cxt);
		}
		return toRet;
	}
	
	/**
	 * Creates only the support for the current format and keeps it across batches, so changing the
	 * format between batches creates the other support when it is first needed.
	 */
	private void initWriter(TransformContext cxt) throws TransformException {
		String messageFormat = (String)cxt.getProperty(MESSAGE_FORMAT);
		if (MESSAGE_FORMAT_VOLANTE.equalsIgnoreCase(messageFormat)) {
			throwUnsupportedMessageFormatError(MESSAGE_FORMAT_VOLANTE);
		}else if(MESSAGE_FORMAT_JSON.equalsIgnoreCase(messageFormat)){
			if (jsonSupport == null) {
				jsonSupport = new MessageJSONSupport(serviceElement);
			}
		}else {
		    if (xmlSupport == null) {
		        xmlSupport = new MessageXMLSupport(serviceElement);
		    }
		}
	}

	@Override
	public void setExceptionHandler(ExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}
	

	public SectionWatcher getSectionWatcher() {
		return sectionWatcher;
	}

	public void setSectionWatcher(SectionWatcher sectionWatcher) {
		this.sectionWatcher = sectionWatcher;
	}

	/**
	 * Each name becomes a SectionNameMatcher, and an empty list gives a watcher with no matchers.
	 */
	private SectionWatcher createSectionWatcher(List callbackNames) {
		SectionWatcher secWatcher = new SectionWatcher();

		// Populate the Section Name Matchers
		if (!callbackNames.isEmpty()) {
			for (Object o : callbackNames) {
			    String callbackName = (String) o;
			    secWatcher.addSectionMatcher(new SectionNameMatcher(callbackName));
			}
		}
		return secWatcher;
	}
	
	/**
	 * Always throws, so the volante branches in the callers never reach their return with a null
	 * result.
	 */
	private String throwUnsupportedMessageFormatError(String messageFormat) throws TransformException {
		throw new TransformException("Message format '" + messageFormat + "' is not supported.");
	}

}
