/*
 * Facade holding one XML parser and one XML writer per instance, with every method forwarding its
 * arguments unchanged. The parser is bound to the service element given to the constructor, while
 * the writer is created without one.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.xml.DataObjectXMLParser;
import com.ixnodor.transform.runtime.xml.DataObjectXMLWriter;

import java.util.List;

public class MessageXMLSupport {

    /**
     * Created at field initialization, before the constructor runs.
     */
    DataObjectXMLWriter xmlWriter = new DataObjectXMLWriter();
    DataObjectXMLParser xmlParser;

    public MessageXMLSupport(AbstractServiceElement elm) {
        xmlParser = new DataObjectXMLParser(elm);
    }

    /**
     * Fills an existing DataObject from the source.
     */
    public void parse(DataObject nObj, ExceptionHandler exceptionHandler, InputSource source, TransformContext cxt) throws TransformException {
        xmlParser.parse(nObj, exceptionHandler, source, cxt);
    }

    /**
     * Builds the object from the message name instead of filling one supplied by the caller.
     */
    public DataObject parseMessage(String messageName, ExceptionHandler exceptionHandler, InputSource source, TransformContext cxt) throws TransformException {
        return xmlParser.parseMessage(messageName, exceptionHandler, source, cxt);
    }

    /**
     * Also passes the SectionWatcher through to the parser.
     */
    public void parse(DataObject nObj, SectionWatcher sectionWatcher, ExceptionHandler exceptionHandler, InputSource source, TransformContext cxt) throws TransformException {
        xmlParser.parse(nObj, sectionWatcher, exceptionHandler, source, cxt);
    }

    /**
     * Passes the caller's errors list through to the parser along with the other arguments.
     */
    public void parse(DataObject nObj, SectionWatcher sectionWatcher, ExceptionHandler exceptionHandler, List errors, InputSource source, TransformContext cxt) throws TransformException {
        xmlParser.parse(nObj, sectionWatcher, exceptionHandler, errors, source, cxt);
    }

    /**
     * Returns a new RawMessage.
     */
    public RawMessage write(DataObject obj, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        return xmlWriter.write(obj, exceptionHandler, cxt);
    }

    /**
     * Passes the given metadata through to the writer and returns a new RawMessage.
     */
    public RawMessage write(DataObject obj, DataObjectMetaInfo dataObjectMetaInfo, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        return xmlWriter.write(obj, dataObjectMetaInfo, exceptionHandler, cxt);
    }

    /**
     * Writes into the RawMessage the caller supplies.
     */
    public void write(DataObject obj, RawMessage rawMessage, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        xmlWriter.write(obj, rawMessage, exceptionHandler, cxt);
    }

    /**
     * Passes the given metadata through and writes into the caller's RawMessage.
     */
    public void write(DataObject obj, DataObjectMetaInfo dataObjectMetaInfo, RawMessage rawMessage, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        xmlWriter.write(obj, dataObjectMetaInfo, rawMessage, exceptionHandler, cxt);
    }

    /**
     * Passes the section watcher and batch info through to the writer's phasedWrite.
     */
    public RawMessage phasedWrite(DataObject obj, DataObjectMetaInfo dataObjectMetaInfo, SectionWatcher sectionWatcher, BatchInfo batchInfo, ExceptionHandler exceptionHandler, TransformContext cxt) throws TransformException {
        return xmlWriter.phasedWrite(obj, dataObjectMetaInfo, sectionWatcher, batchInfo, exceptionHandler, cxt);
    }

    /**
     * Exposes the parser for calls that this class does not wrap.
     */
    public DataObjectXMLParser getParser() {
        return xmlParser;
    }

}
