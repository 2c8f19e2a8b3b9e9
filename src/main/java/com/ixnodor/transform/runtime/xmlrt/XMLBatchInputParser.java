/*
 * Parses a batch of XML in which data elements sit alongside a header and a trailer, turning each
 * data element into an external object paired with the header and trailer seen so far. A listener
 * on the shared object creator receives each completed object, and each data object is handed to a
 * MessageHandler as soon as it finishes. When a trailer element name is configured, a pass with a
 * trailer parser runs over the input before the full parse, so the source is read twice. Errors
 * collected by the parser handler are dispatched afterwards. Single-message parsing is refused,
 * and the batch path collects messages into an array.
 */
package com.ixnodor.transform.runtime.xmlrt;

import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.CompletionException;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.InputSource;
import com.ixnodor.transform.runtime.MessageHandler;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Superclass for XML parsers which parser batches of data from under
 * an arbitrarily large trailer
 */
public abstract class XMLBatchInputParser extends XMLInputParser {
    protected XMLBatchInputParser(AbstractServiceElement asem) {
        super(asem);
    }

    /**
     * Parse a batch from the input stream.
     *
     * @param src Data stream to parse.
     * @param handler MessageHandler instance which receives notification of
     * incoming messages.
     * @param tcxt This TransformContext instance specifies the context for the
     * parsing.
     */
    public void parseBatch0(InputSource src, final MessageHandler handler, final TransformContext tcxt) throws TransformException {
        // Builder setup failures go to handleParseException with the main parser handler; whether
        // parsing continues depends on that method.
        try {
            initializeBuilder();
        } catch (Exception ex) {
            handleParseException(ex, parserHandler);
        }

        // Keeps the latest header and trailer it has seen and pairs them with each data object; an
        // object is tested against all three classes, so one that matches several roles is
        // recorded in each.
        ObjectCreationListener objectCreationListener = new ObjectCreationListener() {
            DataObject header;
            DataObject trailer;

            public void objectCompleted(DataObject obj, List exceptions) {
                if (headerInfo.getCls().isInstance(obj)) {
                    header = obj;
                }
                if (trailerInfo.getCls().isInstance(obj)) {
                    trailer = obj;
                }
                if (dataInfo.getCls().isInstance(obj)) {
                    DataObject data = obj;
                    ExternalObject eObj = createExternalObject(header, data, trailer);
                    // Errors gathered while building this object travel with it as the
                    // cascaded-exceptions property rather than stopping the batch.
                    if (exceptions != null && exceptions.size() > 0) {
                        eObj.setProperty("cascaded-exceptions", new TransformException(exceptions));
                    }

                    try {
                        // Both a false return and a TransformException are wrapped in the
                        // unchecked SAXWrapperException so they can leave the SAX callback; a
                        // false return carries a CompletionException.
                        if (!handler.handleMessage(eObj, tcxt)) {
                            // handler asked to stop parsing
                            throw new SAXWrapperException(new CompletionException());
                        }
                    } catch (TransformException tex) {
                        throw new SAXWrapperException(tex);
                    }
                }
            }
        };

        objectCreator.setObjectCreationListener(objectCreationListener);

        // The trailer pass and parse0 each call src.getAsStream(), so the source has to supply a
        // readable stream on every call.
        if (super.trailerInfo.getQName() != null) {
            XMLDataObjectTrailerParser trailerParser = new XMLDataObjectTrailerParser(objectCreator, super.trailerInfo.getQName());
            parserHandler.setIgnoreUnrecognizedTopLevelElement(isIgnoreUnrecognizedTopLevelElement());
            try {
                String specifiedEncoding = getSpecifiedEncoding(tcxt);
                builder.parse(src.getAsStream(), trailerParser,specifiedEncoding);
            } catch (Exception e) {
                handleParseException(e, trailerParser);
            }
        }
        super.parse0(src.getAsStream(), tcxt);

        //  Determine if any exceptions should be thrown back to batch level...
        List errors = getErrors(parserHandler);
        if (errors != null) {
            dispatchErrors(errors, getExceptionHandler());
        }
    }

    /**
     * Only batch parsing is supported; a single-message parse always throws the XML103 parse
     * exception.
     */
    protected ExternalObject doParse(InputStream is, TransformContext cxt) throws TransformException {
        throw XMLResource.createXMLParseExceptionFormatted("XML103");
    }

    protected ExternalObject[] doParseBatch(InputSource is, TransformContext cxt) throws TransformException {
        final List messages = new ArrayList();
        // This handler always returns true, so parsing never stops early and every data object
        // reaches the returned array.
        parseBatch0(is, new MessageHandler() {
            public boolean handleMessage(DataObject obj, TransformContext cxt) {
                messages.add(obj);
                return true;
            }
        }, cxt);
        return (ExternalObject[]) messages.toArray(new ExternalObject[messages.size()]);
    }

    /**
     * Header at creator index 0 and trailer at index 2 are created empty when absent, and each
     * data object at index 1 gets its own external object sharing them; for example two data
     * objects give two results with the same header and trailer. On any exception the errors are
     * dispatched and null is returned unless dispatching throws.
     */
    public ExternalObject[] createExternalObjects(XMLDataObjectCreator objectCreator, XMLDataObjectParser parserHandler)
            throws TransformException {
        List errors = getErrors(parserHandler);
        try {
            DataObject header = objectCreator.getObject(0);
            if (header == null) {
                header = objectCreator.createObject(0);
            }
            DataObject trailer = objectCreator.getObject(2);
            if (trailer == null) {
                trailer = objectCreator.createObject(2);
            }
            DataObject[] datas = objectCreator.getObjects(1);

            int dataFldCount = datas.length;
            ExternalObject[] inputObjects = new ExternalObject[dataFldCount];
            for (int i = 0; i < dataFldCount; i++) {
                inputObjects[i] = createExternalObject(header, datas[i], trailer);
            }

            // Determine if any exceptions should be thrown back to batch level...
            if (errors != null) {
                dispatchErrors(errors, getExceptionHandler());
            }
            return inputObjects;
        } catch (Exception e) {
            dispatchErrors(errors, getExceptionHandler());
        }
        return null;
    }

}
