/*
 * Turns a DataObject tree into XML text or Fast Infoset output through a cached XMLWriter that
 * init picks and configures from the TransformContext. Each entry point calls init, opens the root
 * element with writeStartMessage0, walks the object through writeObject or writeRecord, closes the
 * root and returns getOutput. writeRecord and writeElements recurse through attributes, a simple
 * value, element fields and sections, adding location and comment nodes when the context turns
 * them on. The phased path spreads one document over several calls. writeRecordSL, writeElementsSL
 * and writeSectionSL record progress in ElementEntry objects kept on BatchInfo and pause when the
 * SectionWatcher says so, and continueWrite resumes from there. The writer choice,
 * unrecognized-field options and exception handler are instance state shared across calls.
 */
package com.ixnodor.transform.runtime.xml;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.BatchInfo;
import com.ixnodor.transform.runtime.CommentInfo;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectXML;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.ElementEntry;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExceptionObject;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.LocationInfo;
import com.ixnodor.transform.runtime.LocationInfoImpl;
import com.ixnodor.transform.runtime.Locator;
import com.ixnodor.transform.runtime.MemoryRawOutputMessage;
import com.ixnodor.transform.runtime.OutputWriter;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.TransformExceptionHelper;
import com.ixnodor.transform.runtime.TransformRuntimeException;
import com.ixnodor.transform.runtime.UnrecognizedField;
import com.ixnodor.transform.runtime.UnrecognizedFieldOption;
import com.ixnodor.transform.runtime.UnrecognizedFieldOptionUtils;
import com.ixnodor.transform.runtime.formula.DataObjectFunctions;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;
import com.ixnodor.transform.util.xml.QName;
import com.ixnodor.transform.util.xml.XMLConstants;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Writes the <code>DataObject</code> to an XML document.
 */
public class DataObjectXMLWriter implements OutputWriter {
	/**
	 * Name of the data object property read by isIgnoreSynthesizedFields; when it holds
	 * Boolean.TRUE, synthesized fields are left out of the element output.
	 */
	public static final String IGNORE_SYNTHESIZED_FIELDS_PROPERTY = "ignoreAdditionalFields";
    /**
     * Property key on an UnrecognizedField. When its String value parses as true the field is
     * written as an attribute; otherwise it is written as a child element.
     */
    public static final String ATTRIBUTE = "attribute";

    /**
     * Plain writer, created on first use by createWriter and reused by every later init that does
     * not ask for Fast Infoset.
     */
    private XMLWriter xmlWriter;
    /**
     * Fast Infoset writer, built once from the class reference passed to the first init that chose
     * Fast Infoset, then reused.
     */
    private XMLWriter fastInfoSetWriter;
    /**
     * Writer in use now; every write helper goes through it, so init must run before any of them.
     */
    private XMLWriter writer;
    /**
     * Replaced by each write or phasedWrite call and by setExceptionHandler; onError and the
     * section callbacks read it through getExceptionHandler.
     */
    private ExceptionHandler exceptionHandler  = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;
    private boolean writeComments;
    private boolean includeLocationInfo;
    private boolean ignoreSynthesizedFields;
    private SectionWatcher sectionWatcher;
    private BatchInfo batchInfo;
    /**
     * Resolved from the first non-null data object given to setUnrecognizedFieldOptions; the two
     * flags below are derived from it at the same moment and are not recomputed afterwards.
     */
    private UnrecognizedFieldOption unrecognizedFieldOption;
    private boolean includeUnrecognizedFields = false;
    private boolean ignoreUnrecognizedFields = false;
    /**
     * Cleared only for the length of the indent/addXMLDecl overload of toXMLString, which restores
     * it in a finally block.
     */
    private boolean writeXMLDecl = true;
    
    /**
     * Results of the phased methods: COMPLETED (true) means the record and everything under it was
     * written. STOPPED (false) means output paused and the entry stays on BatchInfo for
     * continueWrite.
     */
    private final boolean COMPLETED = true;
    private final boolean STOPPED = !COMPLETED;
    
    private static Log log = LogFactory.getLog(DataObjectXMLWriter.class);

    public RawMessage write(DataObject obj, 
    		ExceptionHandler exceptionHandler, 
    		TransformContext cxt) 
                    throws TransformException {
        // Uses the object's own meta info, so its XML name becomes the root element.
        return write(obj, obj.getMetaInfo(), exceptionHandler, cxt);
    }
    
    /**
     * @param dataObjectMetaInfo meta info whose XML name is used for the root element and
     * which is used to write the data object.
     * @return RawMessage
     * @throws TransformException
     */
    public RawMessage write(DataObject obj, DataObjectMetaInfo dataObjectMetaInfo,
            ExceptionHandler exceptionHandler,           
    		TransformContext cxt) 
                    throws TransformException {
        this.exceptionHandler = exceptionHandler;
        // Falls back to UTF-8 when the context has no "encoding" property. The same value is named
        // in the XML declaration and set on the returned message. The context is read directly, so
        // it must not be null here.
        String encoding = getSpecifiedEncoding(cxt, "UTF-8");
        Object toRet = toXMLString(obj, dataObjectMetaInfo, cxt, encoding);
        MemoryRawOutputMessage rawOutputMessage = new MemoryRawOutputMessage(encoding);
        rawOutputMessage.write(toRet);
        rawOutputMessage.setEncoding(encoding);
        return rawOutputMessage;
    }
        
    /**
     * Writes one phase of a document per call. The watcher and BatchInfo are stored in fields
     * first because writeRecordSL, continueWrite and the section callbacks read them from there.
     * The returned message wraps whatever getOutput yields after this phase.
     */
    public RawMessage phasedWrite(DataObject obj, DataObjectMetaInfo dataObjectMetaInfo, 
    		SectionWatcher sectionWatcher,
            BatchInfo batchInfo,
            ExceptionHandler exceptionHandler, 
            TransformContext cxt)
    throws TransformException {
        this.exceptionHandler = exceptionHandler;
        this.sectionWatcher = sectionWatcher;
        this.batchInfo = batchInfo;
        String encoding = getSpecifiedEncoding(cxt, "UTF-8");
        Object toRet = toPhasedXMLString(obj, dataObjectMetaInfo, cxt, encoding);
        MemoryRawOutputMessage rawOutputMessage = new MemoryRawOutputMessage(encoding);
        rawOutputMessage.write(toRet);
        rawOutputMessage.setEncoding(encoding);        
        return rawOutputMessage;
    }
    
    public void write(DataObject obj, RawMessage rawMessage, ExceptionHandler exceptionHandler, TransformContext cxt) 
    throws TransformException
{
    write(obj,  obj.getMetaInfo(), rawMessage, exceptionHandler, cxt);
}
/**
 * Streams into the caller's RawMessage instead of building a new one; the encoding is set on the
 * message before any content is written.
 */
public void write(DataObject obj, DataObjectMetaInfo dataObjectMetaInfo, 
        RawMessage rawMessage,           
        ExceptionHandler exceptionHandler, 
        TransformContext cxt)
throws TransformException
{
    this.exceptionHandler = exceptionHandler;
    String encoding = getSpecifiedEncoding(cxt, "UTF-8");
    rawMessage.setEncoding(encoding);
    toXMLString(obj, dataObjectMetaInfo, rawMessage, cxt, encoding);
}

    public Object toXMLString(DataObject dataObj, int indent, boolean addXMLDecl) {
    	return toXMLString(dataObj, indent, addXMLDecl, null);
    }
    
    /**
     * The indent is applied to the writer chosen by init, and a false addXMLDecl suppresses the
     * declaration in writeStartMessage0 for this one call.
     */
    public Object toXMLString(DataObject dataObj, int indent, boolean addXMLDecl, TransformContext cxt) {
    	init(cxt, dataObj);
        writer.setIndent(indent);
        writeXMLDecl = addXMLDecl;
        try {
            return toXMLString(dataObj, cxt);
        }
        finally {
            // Restored even when writing throws, so later calls on this instance emit the XML
            // declaration again.
            writeXMLDecl = true;
        }
    }
 
    public Object toXMLString(DataObject dataObj) {
        return toXMLString(dataObj, (TransformContext) null);
    }
    
    /**
     * A TransformException is logged and turned into an empty string, so a caller of this overload
     * sees failure and empty output alike.
     */
    public Object toXMLString(DataObject dataObj, TransformContext cxt) {
        try {
            return toXMLString(dataObj, cxt, "UTF-8");
        }
        catch (TransformException e) {
            log.error(e.getMessage(), e);
            return "";
        }
    }
    public Object toXMLString(DataObject dataObj, TransformContext tcxt, String encoding) throws TransformException {
    	return toXMLString(dataObj, dataObj.getMetaInfo(), tcxt, encoding);    	
    }
    public Object toXMLString(DataObject dataObj, DataObjectMetaInfo dataObjectMetaInfo, TransformContext tcxt, String encoding) throws TransformException {
        setExceptionHandler(exceptionHandler);
        // Only a String property counts. "true" in any letter case turns it on; a missing context,
        // a missing value or a Boolean object leaves it false.
        boolean allowDerivedTypes = getBooleanProperty("allow.derived.types", tcxt);        
        if (allowDerivedTypes) {
	        // When DataObjectFunctions.isInherited reports the object against the requested meta
	        // info's name, the object's own meta info replaces it. That changes both the root
	        // element name and the set of fields written.
	        if (DataObjectFunctions.isInherited(dataObjectMetaInfo.getName(), dataObj)) {
	        	dataObjectMetaInfo = dataObj.getMetaInfo();
	        }
        }        
        // init runs after the handler and meta info are settled and before anything is written,
        // since it selects and initialises the writer.
        init(tcxt, dataObj);  
        writeStartMessage0(dataObj, encoding, dataObjectMetaInfo.getXMLQName());
        // The root element is already open, and writeObject writes with a null name, so the
        // object's content lands inside the root rather than in a second element.
        writeObject(dataObj, dataObjectMetaInfo);
        writeEndMessage0();
        return getOutput();	
    }
    /**
     * The first call of a batch opens the document and starts from the root entry. Later calls
     * resume from the entries left on BatchInfo. The root is closed in whichever call finishes the
     * walk.
     */
    public Object toPhasedXMLString(DataObject dataObj, DataObjectMetaInfo dataObjectMetaInfo,      
    		TransformContext tcxt, String encoding) throws TransformException {                
        boolean newBatch = !batchInfo.isBatchStarted();        
        if (newBatch) {
            batchInfo.setBatchStarted(true);
            // Cleared so entries left from an earlier batch are not resumed in this one.
            batchInfo.clear();
            // init and the root start tag happen only in the first phase; later phases keep
            // appending through the same writer.
            init(tcxt, dataObj);  
            writeStartMessage0(dataObj, encoding, dataObjectMetaInfo.getXMLQName());
        } 
        boolean completed = false;
        if (newBatch) {
        	// The root entry carries a null name because writeStartMessage0 already opened its
        	// element; writeRecordSL treats a negative field index as a first visit.
        	completed = writeRecordSL(new ElementEntry(dataObj, null, batchInfo.getBatchId()));
        }        
        else {
        	completed = continueWrite(tcxt);
        }
        // The root end tag is written once, when the walk completed and the batch is not yet
        // flagged finished. A STOPPED result leaves the root open for the next phase.
        if (!batchInfo.isBatchFinished()) {            
        	if (completed) {
	            writeEndMessage0();
	            batchInfo.setBatchFinished(true);
	            batchInfo.setExternalObjectBatch(null);                	
        	}
        }        
        return getOutput();
    }
    public void toXMLString(DataObject dataObj, RawMessage rawMessage, TransformContext tcxt, String encoding) throws TransformException {
    	
    }
    /**
     * The output message is set on the writer before the start tag, so all content goes to
     * rawMessage. Unlike the string overload, the root is named by getRootQName and no
     * derived-type check is made.
     */
    public void toXMLString(DataObject dataObj, DataObjectMetaInfo dataObjectMetaInfo, RawMessage rawMessage, TransformContext tcxt, String encoding) throws TransformException {
        setExceptionHandler(exceptionHandler);
        init(tcxt, dataObj);
        writer.setOutputMessage(rawMessage);
        writeStartMessage0(dataObj, encoding, dataObjectMetaInfo.getRootQName());
        writeObject(dataObj, dataObjectMetaInfo);
        writeEndMessage0();
        getOutput();
    }

    private void writeObject(DataObject dataObj) throws TransformException {
    	writeObject(dataObj, dataObj.getMetaInfo());
    }
    
	/**
	 * An ExternalObject contributes header, data and trailer in that order, each through
	 * writeDataObject, which skips a null part. Any other object is written with a null name, so
	 * its attributes and fields go straight into the open root element.
	 */
	private void writeObject(DataObject dataObj,
			DataObjectMetaInfo dataObjectMetaInfo) throws TransformException {
		if (dataObj instanceof ExternalObject) {
            ExternalObject externalObject = (ExternalObject) dataObj;
            writeDataObject(externalObject.getHeader());
            writeDataObject(externalObject.getData());
            writeDataObject(externalObject.getTrailer());
        }
        else {
            writeRecord(dataObj, null, dataObjectMetaInfo);
        }
	}    
	
    public Object toXMLString(DataObjectSection sec, TransformContext tcxt) throws TransformException{
        return toXMLString(sec, 1, tcxt);
    }
    
    /**
     * The section name is mangled by FieldMetaInfoImpl.computeMangledName and used, with no
     * namespace, as the wrapper element. A TransformException is logged rather than thrown, and
     * whatever output exists is still returned.
     */
    public Object toXMLString(DataObjectSection sec, int indent, TransformContext tcxt) throws TransformException{
        init(tcxt, null);
        setIndent(indent);
        String name = sec.getName();
        name = FieldMetaInfoImpl.computeMangledName(name);
        try {
            toXMLString(sec, new QName(null, name), tcxt);
        }
        catch (TransformException e) {
            log.error(e.getMessage(), e);
        }
        return getOutput();
    }
    
    /**
     * Always declares UTF-8, whatever the context holds. An element that throws
     * FieldNotFoundException is skipped, and the rest are still written.
     */
    private void toXMLString(DataObjectSection sec, QName xmlName, TransformContext tcxt) 
    throws TransformException {
        setExceptionHandler(exceptionHandler);
        init(tcxt, null);
        writeXMLHeaderDeclaration("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        startElement(xmlName);
        int count = sec.getElementCount();
        for (int i=0; i<count; i++) {
            try {
                DataObject obj = sec.getElement(i);
                // Only the first non-null element sets the unrecognized-field options, since
                // setUnrecognizedFieldOptions does nothing once they are set.
                setUnrecognizedFieldOptions(obj, tcxt);
                writeDataObject(obj);
            }
            catch (FieldNotFoundException e) {
                //ignore
            }
        }
        writeEndMessage0();
    }
    
    protected void writeStartMessage0(DataObject dataObj, String encoding) throws TransformException {
        QName qName = dataObj.getXMLQName();
        writeStartMessage0(dataObj, encoding, qName);
    }
    /**
     * A default-namespace mapping is declared only when the data object's own XML name has a
     * non-empty namespace, and the URI bound is the one from qName. Object comments go before the
     * start tag, so they come before the root element.
     */
    private void writeStartMessage0(DataObject dataObj, String encoding, QName qName) throws TransformException {
        if (writeXMLDecl) {
            writeXMLHeaderDeclaration("<?xml version=\"1.0\" encoding=\""+ encoding +"\"?>");
        }
        if (isNamespaceAware(dataObj)) {
            startPrefixMapping("", qName.getNamespaceURI());
        }
        writeElementObjectComments(dataObj);
        startElement(qName);
    }
    /**
     * Uses the raw section name, whereas the public section overload mangles it first.
     */
    protected void writeStartMessage0(DataObjectSection dataObj) throws TransformException {
        writeXMLHeaderDeclaration("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        QName qName = new QName(null, dataObj.getName());
        startElement(qName);
    }
   
    private boolean isNamespaceAware(DataObject dataObj){
        QName qName = dataObj.getXMLQName();
        return StringUtils.isNotEmpty(qName.getNamespaceURI());
    }
    protected void writeEndMessage0() throws TransformException {
        endElement();
    }
    /**
     * Only an object whose XML field type is ELEMENT gets its own start and end tags. For any
     * other type the name is dropped and its content is written into the enclosing element.
     */
    private void writeDataObject(DataObject dataObject) throws TransformException {
        if (dataObject != null) {
            QName qName = dataObject.getXMLQName();
            XMLFieldType fieldXMLType = dataObject.getFieldXMLType();
            if (fieldXMLType != XMLFieldType.ELEMENT) { //Unlikely
                qName = null;
            }
            writeRecord(dataObject, qName);
        }              
    }   
    
    /**
     * Order matters: the writer must be chosen and initialised before the line separator and
     * escape handler are applied to it. The comment and location flags are re-read from the
     * context on every call. Only a DataObject clsRef can set the unrecognized-field options.
     */
    public void init(TransformContext tcxt, Object clsRef) {
        writer = createWriter(tcxt, clsRef);
        writer.init();
        setLineSeparator(tcxt);
        setUnrecognizedFieldOptions(clsRef instanceof DataObject ? (DataObject) clsRef : null, tcxt);
        setCharacterEscapeHandler(getEscapeHandler(tcxt));     
        writeComments = DataObjectXML.isCommentsEnabled(tcxt);
        includeLocationInfo = LocationInfoImpl.isLocationInfo(tcxt);
    }

    private XMLWriter createWriter(TransformContext tcxt, Object clsRef)
            throws TransformRuntimeException {
        // Each writer kind is created lazily and kept. Switching contexts between calls moves
        // between the two cached instances without rebuilding them, and the Fast Infoset factory
        // sees only the clsRef of the first call that needed it.
        boolean fastInfoset = DataObjectXML.isFastInfoSet(tcxt);
        if (fastInfoset) {
            if (fastInfoSetWriter == null) {
                fastInfoSetWriter = createFastInfoSetWriter(clsRef);
            }
            return fastInfoSetWriter;
        }
        else {
            if (xmlWriter == null) {
                xmlWriter = new XMLWriterImpl();
            }
            return xmlWriter;
        }
    }

    private XMLWriter createFastInfoSetWriter(Object clsRef)
            throws TransformRuntimeException {
        try {
            XMLFactory fastInfoSetXMLFactory = XMLDataObjectTableBuilder.newFastInfoSetXMLFactory(clsRef);
            return fastInfoSetXMLFactory.createXMLWriter();
        }
        catch (Exception e) {
            // Any failure building the factory or writer is wrapped in an unchecked exception, so
            // init need not declare it.
            throw new TransformRuntimeException("Error creating Fast Infoset writer", e);
        }
    }
    
    void setCharacterEscapeHandler(CharacterEscapeHandler characterEscapeHandler) {
        writer.setCharacterEscapeHandler(characterEscapeHandler);
    }

    protected ExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
    }


    /**
     * Only the exact, case-sensitive value "minimal" selects UTF8EscapeHandler. Any other value, a
     * missing property or a null context selects DumbEscapeHandler.
     */
    protected CharacterEscapeHandler getEscapeHandler(TransformContext tcxt){
        if (tcxt != null) {
            String value = (String) tcxt.getProperty("xml.escape");
            if (value != null && value.equals("minimal")) {
                return UTF8EscapeHandler.getInstance();
            }
        }
        return DumbEscapeHandler.getInstance();
    }

    /**
     * Without a context or a "line.separator" property, the writer keeps the separator it already
     * has.
     */
    private void setLineSeparator(TransformContext tcxt) {
    	if (tcxt != null) {
	        String sep = (String)tcxt.getProperty("line.separator");
	        if (sep != null) {
	            writer.setLineSeparator(sep);
	        }
    	}
    }

    public void setIndent(int indent) {
        writer.setIndent(indent);
    }
    public Object getOutput() throws TransformException {
        return writer.getOutput();
    }
    public void writeXMLHeaderDeclaration(String xmlDecl) throws TransformException {
        writer.writeXMLDeclaration(xmlDecl);
    }
    
    public void writeXMLDeclaration(String xmlDecl) throws TransformException {
        writer.writeXMLDeclaration(xmlDecl);
    }
    public void writeTopLevelHeader(String docType) throws TransformException{
        writer.writeTopLevelHeader(docType);            
    }
    /**
     * A SAXException from the writer is logged and not propagated, so the document goes on without
     * that mapping.
     */
    public void startPrefixMapping(String newPrefix, String value) {
        try {
            writer.startPrefixMapping(newPrefix, value);
        }
        catch (SAXException e) {
            log.error(e.getMessage(), e);
        }
    }
    public void addPreferredPrefix(String newPrefix, String value) {
        writer.addPreferredPrefix(newPrefix, value);
    }

    public void writeAttribute(QName qName, String value) throws TransformException {
        writer.writeAttribute(qName, value);
    }
    
    protected void startElement(QName qName) throws TransformException {
        writer.startElement(qName);
    }
    protected void endElement() throws TransformException {
        writer.endElement();
    }
    
    /**
     * A null object writes nothing; the object's own meta info drives what is written.
     */
    protected void writeRecord(DataObject obj, QName qName) throws TransformException {      
        if (obj == null) return;
        DataObjectMetaInfo metaInfo = obj.getMetaInfo();
        writeRecord(obj, qName, metaInfo);
    }
	/**
	 * Order inside an element: location and comments before the start tag, then declared and
	 * unrecognized attributes, which must come before any content. The simple value follows, then
	 * child elements, then exception context text for ExceptionObject records. With a null qName
	 * no tags are written and the content merges into the parent element.
	 */
	private void writeRecord(DataObject obj, QName qName,
			DataObjectMetaInfo metaInfo) throws TransformException {
		if (obj == null) return;
        validateChild(obj);
        if (qName != null) {
            writeElementObjectComments(obj);
            writer.startElement(qName, isMixedContent(metaInfo)); 
        }                
        if (hasAttributes(metaInfo)) {
            writeAttributes(obj);
        }
        // Runs even when the meta info declares no attributes, because unrecognized attributes
        // come from the object's properties. It can also throw when the option asks for errors on
        // unrecognized fields.
        writeUnrecognizedAttributes(obj);
        if (hasValueField(metaInfo) || hasElements(metaInfo)) {
            if (hasValueField(metaInfo)) {
                writeValue(obj);
                writeElements(obj, metaInfo);
            }
            else {
                writeElements(obj, metaInfo);
            }
        }
        // Exception context is appended as text after the element's child content, before the end
        // tag.
        if (obj instanceof ExceptionObject) {
            FastStringBuffer toRet = new FastStringBuffer();
            TransformExceptionHelper.writeExceptionContext((ExceptionObject)obj, toRet);
            writer.insertText(toRet.toString());
        }
        if (qName != null) {
            writer.endElement();
        }
	}

    /**
     * The entry is pushed before writing, so it stays on BatchInfo if any descendant stops; it is
     * popped only after its end tag. Opening work (section-start callback, tags, attributes,
     * value, exception text) runs only on the first visit, when the field index is negative. A
     * resumed entry goes straight to writeElementsSL at its saved field index.
     */
    private boolean writeRecordSL(ElementEntry elementEntry) throws TransformException {        
        DataObject obj = elementEntry.getObj();
        QName qName = elementEntry.getqName();
        if (obj == null) return true;
        batchInfo.push(elementEntry);
        DataObjectMetaInfo metaInfo = obj.getMetaInfo();
        if (elementEntry.getFieldIndex() < 0) { // First time                        
            onSectionStart(obj, sectionWatcher);
            validateChild(obj);
            if (qName != null) {
                writeElementObjectComments(obj);
                writer.startElement(qName, isMixedContent(metaInfo)); 
            }                
            if (hasAttributes(metaInfo)) {
                writeAttributes(obj);
            }               
            writeUnrecognizedAttributes(obj);
            if (hasValueField(metaInfo) || hasElements(metaInfo)) {
                if (hasValueField(metaInfo)) {
                    writeValue(obj);             
                }
            }
            if (obj instanceof ExceptionObject) {
                FastStringBuffer toRet = new FastStringBuffer();
                TransformExceptionHelper.writeExceptionContext((ExceptionObject)obj, toRet);
                writer.insertText(toRet.toString());
            }
        }         
        boolean status = writeElementsSL(elementEntry);
        // On a stop, the end tag and the pop are skipped, leaving the element open and the entry
        // queued for the next phase.
        if (!status) {
            return STOPPED;
        }            
        if (qName != null) {
            writer.endElement();
        }
        
        batchInfo.pop();
        // The watcher can still pause output after a record finished completely. The entry is
        // already popped then, so the next phase resumes with its parent.
        boolean sectionContinue = onSectionEnd(obj, sectionWatcher);
        if (sectionContinue) {
            return COMPLETED;
        }
        else {
            return STOPPED;
        }
        
    }    
    /**
     * Each popped entry is pushed again by writeRecordSL, so an entry that stops again stays
     * queued, and this method returns at once. It returns COMPLETED only when BatchInfo is empty.
     * Example, with pop returning the latest push: root pauses inside child A, leaving root then A
     * queued; the next phase pops A, finishes it, then pops root, which resumes at the section
     * field.
     */
    private boolean continueWrite(TransformContext cxt) throws TransformException {        
        while (batchInfo.hasEntries()) {
            ElementEntry elementEntry = batchInfo.pop();  
            boolean status = writeRecordSL(elementEntry);
            if (!status) {
                return STOPPED;
            }            
        }        
        return COMPLETED;
    }
    /**
     * Passes the section's meta-info name, no XML name, the object, and the exceptions gathered so
     * far by a cascading handler (null for any other handler). Nothing happens without a watcher.
     */
    private void onSectionStart(DataObject obj, SectionWatcher sectionWatcher) {
        if (sectionWatcher != null) {
            ExceptionHandler exceptionHandler = getExceptionHandler();
            List exceptions = null;
            if (exceptionHandler instanceof ExceptionHandler.CascadingExceptionHandler) {            
                exceptions = ((ExceptionHandler.CascadingExceptionHandler) exceptionHandler).getExceptions();                
            }
            sectionWatcher.onSectionStart(obj.getMetaInfo().getName(), null, obj, exceptions);
        }        
    }
    /**
     * The watcher's boolean decides whether output goes on; without a watcher every record
     * completes.
     */
    private boolean onSectionEnd(DataObject obj, SectionWatcher sectionWatcher) throws TransformException {
        if (sectionWatcher != null) {
            ExceptionHandler exceptionHandler = getExceptionHandler();
            List exceptions = null;
            if (exceptionHandler instanceof ExceptionHandler.CascadingExceptionHandler) {            
                exceptions = ((ExceptionHandler.CascadingExceptionHandler) exceptionHandler).getExceptions();                
            }
            String sectionName = obj.getMetaInfo().getName();
            return sectionWatcher.onSectionEnd(sectionName, obj.getMetaInfo().getXMLQName(), obj, exceptions);
        }
        else {            
            return true;
        }
    }
    private void validateChild(DataObject obj) throws TransformException {	
		obj.getMetaInfo();
	}  
    /**
     * Walks declared fields in meta-info order. Attribute-typed fields and ANY-typed plain fields
     * are passed over here, because writeAttributes handles the former. Unrecognized fields follow
     * all declared ones. The synthesized-field flag is taken from this object's property.
     */
    private void writeElements(DataObject obj,
            DataObjectMetaInfo metaInfo) throws TransformException {
        int fldCount = metaInfo.getFieldCount();
        ignoreSynthesizedFields = isIgnoreSynthesizedFields(obj);
        for (int i = 0; i < fldCount; i++) {
            FieldMetaInfo fieldInfo = metaInfo.getFieldMetaInfo(i);
            if (fieldInfo.isSynthesized() && ignoreSynthesizedFields) {
                continue;
            }
            // A section field holding a single DataObject is written as its own element under that
            // object's XML name. One holding a DataObjectSection gets no wrapper element, and its
            // entries are named by the section's XML field type.
            if (fieldInfo instanceof SectionMetaInfo) {
                SectionMetaInfo sectionMetaInfo = (SectionMetaInfo) fieldInfo;
                Object valueField = obj.getField(i);
                if (valueField == null)
                    continue;
                else {
                    if (valueField instanceof DataObject) {
                        DataObject dataObject = (DataObject)valueField;
                        writeRecord(dataObject, dataObject.getXMLQName());
                    }
                    else {
                        // Section Start tag is suppressed.
                        DataObjectSection sec = (DataObjectSection) valueField;
                        writeElementComments(obj, sectionMetaInfo);
                        for (int si=0; si<sec.getElementCount(); si++) {
                            DataObject secObj = sec.getElement(si);
                            // ELEMENT tags each entry with the section's name, so a section with
                            // three entries yields three sibling elements of that name. GROUP
                            // merges each entry's content into the current element. ANY writes
                            // nothing.
                            if (sectionMetaInfo.getFieldXMLType() == XMLFieldType.ELEMENT) {
                                writeRecord(secObj, sectionMetaInfo.getXMLQName());
                            }
                            else if (sectionMetaInfo.getFieldXMLType() == XMLFieldType.GROUP) {
                                writeRecord(secObj, null);
                            }
                            else if (sectionMetaInfo.getFieldXMLType() == XMLFieldType.ANY) {
                                // ANY content is not written.
                            }
                        }            
                    }
                }
            }       
            else if (fieldInfo.getFieldXMLType() == XMLFieldType.ELEMENT) {
                // formatValue returns null for a null field. Since isNillable returns false, such
                // a field produces no element, though its comments are still written.
                String value = formatValue(obj, fieldInfo);       
                writeElementComments(obj, fieldInfo);
                if (value != null) {
                    writer.writeElement(fieldInfo.getXMLQName(), value);  
                }
                else {
                    if (isNillable(fieldInfo)) {
                        writer.startElement(fieldInfo.getXMLQName());
                        writeAttribute(XMLConstants.NIL_ATTRIB, "true");
                        writer.endElement();
                    }
                }
            }
        }
        writeUnrecognizedFields(obj);
    }
    
    /**
     * The error check runs first and can throw even when the ignore option is set. Output needs
     * both the include option and an "unrecognized-fields" property map. Entries whose "attribute"
     * property is missing or not "true" become child elements named by their map key, with the
     * value's toString as text, in map iteration order.
     */
    private void writeUnrecognizedFields(DataObject obj) throws TransformException {
        validateUnrecognizedFields(obj, "fields");
        if (ignoreUnrecognizedFields || obj.getProperty("unrecognized-fields") == null) {
            return;
        }

        if (includeUnrecognizedFields) {
            Map<String, UnrecognizedField<?>> property = (Map<String, UnrecognizedField<?>>) obj
                    .getProperty("unrecognized-fields");
            Set<Map.Entry<String, UnrecognizedField<?>>> entries = property.entrySet();
            for (Map.Entry<String, UnrecognizedField<?>> entry : entries) {
                String fieldName = entry.getKey();
                UnrecognizedField<?> field = entry.getValue();
                Object fieldValue = field.getValue();
                if (!Boolean.parseBoolean((String) field.getProperty(ATTRIBUTE))) {
                    writer.writeElement(new QName(fieldName), fieldValue.toString());
                }
            }
        }
    }

    /**
     * Throws only when the option asks for errors and the object carries unrecognized fields.
     * fieldType only shapes the message. Since attributes are checked before content, that check
     * is the one that throws first.
     */
    private void validateUnrecognizedFields(DataObject obj, String fieldType) throws TransformException {
        if (UnrecognizedFieldOptionUtils
                .reportErrorOnUnrecognizedFields(obj, unrecognizedFieldOption)
                && !obj.getUnrecognizedFields().isEmpty()) {
            throw new TransformException("Unrecognized " + fieldType + " are found in '" + obj.getQualifiedName()
                    + "'");
        }
    }

    /**
     * Resumable walk that starts at the saved field index, or at 0 on a first visit. Only a
     * section field can pause, and its index is saved so that section is retried on resume, while
     * earlier element fields are not written again. Setting the index to fldCount marks all fields
     * done before unrecognized fields are written.
     */
    private boolean writeElementsSL(ElementEntry elementEntry) throws TransformException {        
        DataObject obj = elementEntry.getObj();
        DataObjectMetaInfo metaInfo = obj.getMetaInfo();
        int fldCount = metaInfo.getFieldCount();
        ignoreSynthesizedFields = isIgnoreSynthesizedFields(obj);
        if (elementEntry.getFieldIndex() < 0) {
            elementEntry.setFieldIndex(0);
        }
        for (int i = elementEntry.getFieldIndex(); i < fldCount; i++) {
            FieldMetaInfo fieldInfo = metaInfo.getFieldMetaInfo(i);
            if (fieldInfo.isSynthesized() && ignoreSynthesizedFields) {
                continue;
            }
            if (fieldInfo instanceof SectionMetaInfo) {
                SectionMetaInfo sectionMetaInfo = (SectionMetaInfo) fieldInfo;                                
                boolean status = writeSectionSL(elementEntry, sectionMetaInfo);
                if (!status) {
                    elementEntry.setFieldIndex(i);
                    return STOPPED;
                }                               
            }
            else if (fieldInfo.getFieldXMLType() == XMLFieldType.ELEMENT) {
                String value = formatValue(obj, fieldInfo);       
                writeElementComments(obj, fieldInfo);
                if (value != null) {
                    writer.writeElement(fieldInfo.getXMLQName(), value);  
                }
                else {
                    if (isNillable(fieldInfo)) {
                        writer.startElement(fieldInfo.getXMLQName());
                        writeAttribute(XMLConstants.NIL_ATTRIB, "true");
                        writer.endElement();
                    }
                }
            }
        }
        elementEntry.setFieldIndex(fldCount); // All fields written.
        writeUnrecognizedFields(obj);
        return COMPLETED;
    }

    /**
     * A single DataObject value is written whole through writeRecord and cannot pause. For a
     * DataObjectSection, comments are written only on the first visit, when the element index is
     * negative. The loop always starts at zero. Null entries and entries
     * ElementEntry.isObjectSerialized reports for this batch are skipped, which lets a resumed
     * section continue after its last written child.
     */
    private boolean writeSectionSL(ElementEntry elementEntry,
            SectionMetaInfo sectionMetaInfo) throws TransformException {        
        DataObject obj = elementEntry.getObj();        
        Object valueField = obj.getField(sectionMetaInfo.getIndex());
        if (valueField == null) {
            return COMPLETED;
        }
        else {
            if (valueField instanceof DataObject) {
                DataObject dataObject = (DataObject)valueField;
                writeRecord(dataObject, dataObject.getXMLQName());
                return COMPLETED;
            }
            else {
                // Section Start tag is suppressed.
                DataObjectSection sec = (DataObjectSection) valueField;                
                if (elementEntry.getElementIndex() < 0) { // First time                   
                    writeElementComments(obj, sectionMetaInfo);
                    elementEntry.setElementIndex(0);
                }
                int elementCount = sec.getElementCount();
                for (int si=0; si<elementCount; si++) {
                    DataObject secObj = sec.getElement(si);
                    if (secObj == null || ElementEntry.isObjectSerialized(secObj, batchInfo.getBatchId()) ) {
                        continue;
                    }
                    if (sectionMetaInfo.getFieldXMLType() == XMLFieldType.ELEMENT) {
                        boolean status = writeRecordSL(new ElementEntry(secObj, sectionMetaInfo.getXMLQName(), batchInfo.getBatchId()));
                        if (!status) {
                            // Records si + 1 as the element index before pausing; the child's own
                            // entry remains on BatchInfo if it was left unfinished.
                            elementEntry.setElementIndex(si + 1);
                            return STOPPED;
                        }                        
                    }
                    else if (sectionMetaInfo.getFieldXMLType() == XMLFieldType.GROUP) {
                        boolean status = writeRecordSL(new ElementEntry(secObj, null, batchInfo.getBatchId()));
                        if (!status) {
                            elementEntry.setElementIndex(si + 1);
                            return STOPPED;
                        }
                    }
                    else if (sectionMetaInfo.getFieldXMLType() == XMLFieldType.ANY) {
                        // ANY content is not written.
                    }
                }            
                elementEntry.setElementIndex(elementCount); // All children of section written.
            }
        }
        return COMPLETED;
    }

    /**
     * Reads the field by its meta-info index and converts it with the field's DesignerType. A null
     * field stays null so callers can skip it.
     */
    private String formatValue(DataObject obj,
            FieldMetaInfo fieldMetaInfo) throws TransformException {
        DesignerType type = fieldMetaInfo.getDesignerType();
        Object field = obj.getField(fieldMetaInfo.getIndex());
        if (field != null) {
            return type.format(field);
        }
        else {
            return null;
        }
    }
    /**
     * Only ATTRIBUTE-typed fields with a non-null formatted value become attributes, named by
     * their XML QName, in field order.
     */
    private void writeAttributes(DataObject obj) throws TransformException {
        DataObjectMetaInfo metaInfo = obj.getMetaInfo();
        int fldCount = metaInfo.getFieldCount();
        for (int i=0; i<fldCount; i++) {
            FieldMetaInfo fieldInfo = metaInfo.getFieldMetaInfo(i);
            if (fieldInfo.getFieldXMLType() == XMLFieldType.ATTRIBUTE) {
                String value = formatValue(obj, fieldInfo);
                if (value != null) {
                    QName qName = fieldInfo.getXMLQName();
                    writer.writeAttribute(qName, value);
                }
            }
            else if (fieldInfo.getFieldXMLType() == XMLFieldType.ANYATTRIBUTE) {
                // Wildcard attributes are not written.
            }
        }        
    }

	/**
	 * Counterpart of writeUnrecognizedFields for entries whose "attribute" property parses as
	 * true. The attribute name is the map key as a plain string.
	 */
	private void writeUnrecognizedAttributes(DataObject obj) throws TransformException {
	    validateUnrecognizedFields(obj, "attributes");
        if (ignoreUnrecognizedFields || obj.getProperty("unrecognized-fields") == null) {
            return;
        }
        if (includeUnrecognizedFields) {
            Map<String, UnrecognizedField<?>> property = (Map<String, UnrecognizedField<?>>) obj
                    .getProperty("unrecognized-fields");
            Set<Map.Entry<String, UnrecognizedField<?>>> entries = property.entrySet();
            for (Map.Entry<String, UnrecognizedField<?>> entry : entries) {
                String fieldName = entry.getKey();
                UnrecognizedField<?> field = entry.getValue();
                Object fieldValue = field.getValue();
                if (Boolean.parseBoolean((String) field.getProperty(ATTRIBUTE))) {
                    writer.writeAttribute(fieldName, fieldValue.toString());
                }
            }
        }
	}
    /**
     * Writes the formatted simple-content value as element text. A null value writes nothing,
     * because isNillable returns false.
     */
    private void writeValue(DataObject obj) throws FieldNotFoundException, TransformException {
        DataObjectMetaInfo metaInfo = obj.getMetaInfo();
        FieldMetaInfo valueFieldMeta = getValueFieldMetaInfo(metaInfo);
        if (valueFieldMeta != null) {
            String value = formatValue(obj, valueFieldMeta);
            if (value != null) {
                writer.writeValue(value);
            }
            else if (isNillable(valueFieldMeta)) {
                writeAttribute(XMLConstants.NIL_ATTRIB, "true");
            } 
        } 
    }
    /**
     * Always throws, naming the qualified name of the field at index.
     */
    public void requiredFieldMissing(DataObject obj, int index) throws TransformException {
        throw new TransformException("The mandatory field '" + 
                obj.getQualifiedName(index) + "' is missing.");
    }
    /**
     * Fills the exception's field ID and name from the given field when both meta info and object
     * are present, and from the object itself when only the object is. With no object they stay
     * unset. It then marks the exception as a cascadable output-phase error and passes it to the
     * current handler.
     */
    public void onError(ExceptionObject e, DataObject obj, FieldMetaInfo nodeMetaInfo)
    throws TransformException {
if (nodeMetaInfo != null && obj != null) {
int index = nodeMetaInfo.getIndex();
e.setFieldID(obj.getFieldID(index));
String qName = obj.getQualifiedName(index);
e.setFieldName(qName);
}
else if (obj != null) {
String qName = obj.getQualifiedName();
e.setFieldID(obj.getID());
e.setFieldName(qName);
}
e.setErrorPhase("Output");
e.setErrorType("Output Writing");
e.setCascadable(true);
getExceptionHandler().onException(e);
}
	private boolean hasElements(DataObjectMetaInfo metaInfo) {
		return metaInfo.hasXMLElements();
	}
	private boolean hasValueField(DataObjectMetaInfo metaInfo) {
		return metaInfo.hasXMLValueField();
	}
	private boolean hasAttributes(DataObjectMetaInfo metaInfo) {
		return metaInfo.hasXMLAttributes();
	}
	private boolean isMixedContent(DataObjectMetaInfo metaInfo) {
		return metaInfo.isXMLMixedContent();
	}	
	private FieldMetaInfo getValueFieldMetaInfo(DataObjectMetaInfo metaInfo) {
		return metaInfo.getXMLValueFieldMetaInfo();
	}
    /**
     * Returns false for every field, so null values are left out rather than written with a nil
     * attribute.
     */
    private boolean isNillable(FieldMetaInfo valueFieldMeta) {
        return false;
    }   

    /**
     * The field's location comment, when enabled, comes before its comments; null or empty comment
     * strings are skipped.
     */
    private void writeElementComments(DataObject obj, FieldMetaInfo xmlFieldMetaInfo) throws TransformException {
        if (includeLocationInfo) {
            LocationInfo locationInfo = obj.getLocationInfo();
            appendLocationInfo(locationInfo, xmlFieldMetaInfo.getIndex());
        }
        if (writeComments) {            
            List comments = CommentInfo.getFieldComments(obj, xmlFieldMetaInfo);
            if (comments != null) {
                for (Object o : comments) {
                    String comment = (String) o;
                    if (!StringUtils.isEmpty(comment)) {
                        writer.writeComment(comment);
                    }
                }
            }
        }
    }
    /**
     * Object-level counterpart of writeElementComments, using the object's own location and
     * comments.
     */
    private void writeElementObjectComments(DataObject obj) throws TransformException {
        if (includeLocationInfo) {
            LocationInfo locationInfo = obj.getLocationInfo();
            appendLocationInfo(locationInfo);
        }
        if (writeComments) {            
            List comments = CommentInfo.getObjectComments(obj);
            if (comments != null) {
                for (Object o : comments) {
                    String comment = (String) o;
                    if (!StringUtils.isEmpty(comment)) {
                        writer.writeComment(comment);
                    }
                }
            }
        }
    }
    /**
     * Returns null when the context has no "encoding" property; the context itself must not be
     * null.
     */
    public static String getSpecifiedEncoding(TransformContext tcxt) {
        return (String) tcxt.getProperty("encoding");
    }

    /**
     * Example: with no "encoding" property and default "UTF-8", the result is "UTF-8".
     */
    public static String getSpecifiedEncoding(TransformContext tcxt, String defaultVaue) {
        String encoding = (String)tcxt.getProperty("encoding");
        if (encoding == null) {
            encoding = defaultVaue;
        }
        return encoding;
    }

    private void appendLocationInfo(LocationInfo locationInfo, int index)
    throws TransformException {
Locator locator = locationInfo.getFieldLocation(index);
appendLocation(locator);
}
    private void appendLocationInfo(LocationInfo locationInfo)
    throws TransformException {
        Locator locator = locationInfo.getLocation();
        appendLocation(locator);
    }
    
/**
 * The location is written as an XML comment from Locator.toString; a null locator writes nothing.
 */
private void appendLocation(Locator locator) throws TransformException {
    if (locator != null) {
        writer.writeComment(locator.toString());
    }
}
    
    /**
     * Defaults to Boolean.FALSE when the property is absent; the cast assumes any stored value is
     * a Boolean.
     */
    public boolean isIgnoreSynthesizedFields(DataObject dataObject) {
    	return (Boolean) dataObject.getProperty(IGNORE_SYNTHESIZED_FIELDS_PROPERTY, Boolean.FALSE);
    }
    /**
     * Runs its body once per writer instance. A null object, or options already set, leaves
     * everything as it is.
     */
    private void setUnrecognizedFieldOptions(DataObject dataObject, TransformContext cxt) {
        if (dataObject != null && unrecognizedFieldOption == null) {
            unrecognizedFieldOption = UnrecognizedFieldOptionUtils.getUnrecognizedFieldOption(dataObject, cxt);
            includeUnrecognizedFields = UnrecognizedFieldOptionUtils.includeUnrecognizedFields(dataObject, unrecognizedFieldOption);
            ignoreUnrecognizedFields = UnrecognizedFieldOptionUtils.ignoreUnrecognizedFields(dataObject, unrecognizedFieldOption);
        }        
    }
    /**
     * Only String values are parsed, e.g. "TRUE" gives true. A null context, an absent property or
     * a non-String value gives false.
     */
    private static boolean getBooleanProperty(String property, TransformContext cxt) {
        if (cxt == null) {
            return false;
        }
        Object value = cxt.getProperty(property);
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        else {
            return false;
        }        
    }
}
