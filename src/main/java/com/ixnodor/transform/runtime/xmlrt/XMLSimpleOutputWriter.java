/*
 * Writes an ExternalObject as an XML message in a fixed order: start, header, data, trailer, end.
 * The two write methods do this in one pass, either returning the output or directing it to a
 * RawMessage, and leave the XML form of each part to subclasses through the abstract hooks.
 * writePhased instead spreads one object across several calls, keeps its progress in the shared
 * batchInfo field, and sends what each call produced to an OutputDevice. Every entry point calls
 * setup first and teardown in a finally block, so teardown runs even when a hook throws.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.AbstractInputParser;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.PhasedWriter;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionListener;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.SimpleOutputWriter2;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;

/**
 * All XML SimpleOutputWriters should extend XMLSimpleOutputWriter. They implement the
 * write method that receives a specified data object, converts it to XML, and writes it
 * to the specified output.
 *
 */
public abstract class XMLSimpleOutputWriter extends XMLOutputWriter implements SimpleOutputWriter2, PhasedWriter {

    public XMLSimpleOutputWriter(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }

    /**
     * Sets the exception handler and runs setup and init before any hook, because the hooks write
     * through state that those calls prepare. The encoding for the message start is taken from the
     * context.
     */
    public final Object write(ExternalObject externalObject,  ExceptionHandler exceptionHandler, TransformContext tcxt) throws TransformException {
        try {
            setExceptionHandler(exceptionHandler);
            setup(tcxt);
            super.init(tcxt);
            writeStartMessage0(externalObject, AbstractInputParser.getSpecifiedEncoding(tcxt));
            writeHeader0(externalObject.getHeader(), tcxt);
            writeData0(externalObject.getData(), tcxt);
            writeTrailer0(externalObject.getTrailer(), tcxt);
            writeEndMessage0();
            return super.getOutput();
        } finally {
            teardown(tcxt);
        }
    }

    /**
     * Follows the same sequence as the other write, except that the RawMessage is set as the
     * output message after init and before the start is written; nothing is returned.
     */
    public final void write(ExternalObject externalObject, RawMessage msg,  ExceptionHandler exceptionHandler, TransformContext tcxt) throws TransformException {
        try {
            setExceptionHandler(exceptionHandler);
            setup(tcxt);
            super.init(tcxt);
            super.setOutputMessage(msg);
            writeStartMessage0(externalObject, AbstractInputParser.getSpecifiedEncoding(tcxt));
            writeHeader0(externalObject.getHeader(), tcxt);
            writeData0(externalObject.getData(), tcxt);
            writeTrailer0(externalObject.getTrailer(), tcxt);
            writeEndMessage0();
            super.getOutput();
        } finally {
            teardown(tcxt);
        }
    }

    /**
     * Write the start of the message.
     *
     * @param mb The message object - could be <code>null</code>
     * @param encoding encoding to use in writing message start
     */
    protected abstract void writeStartMessage0(ExternalObject mb, String encoding) throws TransformException;
    /** Write the end of the message. */
    protected abstract void writeEndMessage0() throws TransformException;
    /** Write the header (if any) */
    protected abstract void writeHeader0(DataObject header, TransformContext tcxt) throws TransformException;
    /** Write the data (if any) */
    protected abstract void writeData0(DataObject data, TransformContext tcxt) throws TransformException;
    /** Write the trailer (if any) */
    protected abstract void writeTrailer0(DataObject trailer, TransformContext tcxt) throws TransformException;

    // State of the current batch for phased writing
    XMLOutputWriter.BatchInfo batchInfo = new XMLOutputWriter.BatchInfo();

    /**
     * Each call handles one piece of the object tracked in batchInfo, so one writer instance
     * carries one batch at a time. For example, a first call with object A writes the start, the
     * header and the first data. If A is not complete, a second call with A resumes through
     * continueWrite. Once A is complete, the trailer and end are written and the tracked object is
     * cleared, so a later call with A begins a fresh batch. A call with a different object
     * restarts the flags.
     */
    public void writePhased(DataObject dataObject, String eventType, OutputDevice outputDevice, TransformContext cxt) throws TransformException, RemoteException {
        try {
            setup(cxt);
            // dataObject must be an ExternalObject; otherwise this cast throws ClassCastException.
            ExternalObject externalObject = (ExternalObject)dataObject;
            if (externalObject != batchInfo.externalObjectBatch) {
                batchInfo.externalObjectBatch = externalObject;
                batchInfo.batchStarted = false;
                batchInfo.batchFinished = false;
            }
            // This is captured before batchStarted is set below, so the call that writes the start
            // still takes the writeRecordSL path.
            boolean newBatch = !batchInfo.batchStarted;
            if (!batchInfo.batchStarted) {
                SectionWatcher sectionWatcher = null;
                init(cxt);
                super.setIndent(0);
                // Unlike write, this passes null as the message object, so the start hook must
                // accept null.
                writeStartMessage0(null, AbstractInputParser.getSpecifiedEncoding(cxt));
                writeHeader0(externalObject.getHeader(), cxt);
                batchInfo.batchStarted = true;
                batchInfo.clear();
                // The batch-sections property lists the sections to watch. Without it, the watcher
                // stays null and setSectionWatcher receives null.
                final String batchedSections = (String)cxt.getProperty("batch-sections");
                if (batchedSections != null) {
                    String[] names = AbstractInputParser.getBatchSectionNames(batchedSections);
                    sectionWatcher = createSectionWatcher(Arrays.asList(names));
                    final SectionWatcher finalSectionWatcher = sectionWatcher;
                    sectionWatcher.setSectionListener(new SectionListener() {
                        public boolean sectionCompleted(String sectionName, DataObject obj, List exceptions) throws TransformException {
                            ExternalObject em = (ExternalObject)finalSectionWatcher.getMessageObject();
                            DataObjectSection parentSection = obj.getParentSection();
                            // Returns false only when obj is the last element of its parent
                            // section, and true for any earlier element.
                            if (obj == parentSection.getElement(parentSection.getElementCount() - 1)) {
                                return false;
                            } else {
                                return true;
                            }
                        }
                    });
                }
                setSectionWatcher(sectionWatcher);
            }
            boolean completed;
            if (newBatch) {
                DataObject data = externalObject.getData();
                completed = writeRecordSL(data, null, cxt, batchInfo);
            } else {
                completed = continueWrite(batchInfo, cxt);
            }
            // The batchFinished check keeps the trailer and end from being written twice for one
            // batch.
            if (!batchInfo.batchFinished && completed) {
                writeTrailer0(externalObject.getTrailer(), cxt);
                writeEndMessage0();
                batchInfo.batchFinished = true;
                batchInfo.externalObjectBatch = null;
            }
            // Output goes to the device on every call, including partial ones. cleanupBuffers then
            // runs in the finally block, even when writing fails.
            outputDevice.write(getOutput());
        } finally {
            teardown(cxt);
            cleanupBuffers();
        }
    }

    /**
     * Builds a watcher with one SectionNameMatcher for each name, in list order; an empty list
     * yields a watcher with no matchers.
     */
    private SectionWatcher createSectionWatcher(List callbackNames) {
        SectionWatcher sectionWatcher = new SectionWatcher();
        if (callbackNames.size() > 0) {
            for (int i = 0; i < callbackNames.size(); i++) {
                String callbackName = (String)callbackNames.get(i);
                sectionWatcher.addSectionMatcher(new com.ixnodor.transform.runtime.SectionNameMatcher(callbackName));
            }
        }
        return sectionWatcher;
    }

}
