/*
 * Serializes an external object's header, data and trailer into output through pooled
 * UniversalOutputRecord instances, with subclasses supplying the per-part writers. write handles a
 * whole message in one call: it resets per-message state in onWriteStart, delegates to
 * writeHeader, writeData and writeTrailer, and checks the summed length only when a maximum is
 * set. writePhased spreads one message over several calls using a BatchInfo. The first call writes
 * the header and installs a SectionWatcher that sets stopProcessing when the last element of a
 * watched section completes. Later calls resume the pending ElementEntry records by reflection in
 * continueWrite, and the trailer follows once a call ends without a stop.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.lang.CharBinaryBuffer;
import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.AbstractInputParser;
import com.ixnodor.transform.runtime.AbstractRawMessage;
import com.ixnodor.transform.runtime.AbstractServiceElement;
import com.ixnodor.transform.runtime.AbstractSimpleOutputWriter;
import com.ixnodor.transform.runtime.Cacheble;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.OutputDevice;
import com.ixnodor.transform.runtime.PhasedWriter;
import com.ixnodor.transform.runtime.SectionListener;
import com.ixnodor.transform.runtime.SectionNameMatcher;
import com.ixnodor.transform.runtime.SectionWatcher;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.charset.CharsetHandler;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.UUID;

public abstract class UniversalOutputWriter extends AbstractSimpleOutputWriter
                                                     implements PhasedWriter {

	
    /**
     * Fallback encoding that onWriteStart uses when the transform context specifies none;
     * setEncoding substitutes ASCII for an empty value.
     */
    private String encoding ;
    /**
     * Encoding resolved for the current message by onWriteStart; every record handed out by the
     * create methods is initialized with it, so onWriteStart must run before records are created.
     */
    private String encodingForMessage;
    /**
     * Integer.MAX_VALUE means no limit: updateMessageLength accumulates nothing and write skips
     * the length check while it keeps this value.
     */
    private int maxLength = Integer.MAX_VALUE;
    // Runtime fields
    protected UniversalFieldFormatter formatter = new UniversalFieldFormatter(); 
    
    /**
     * Created on first use by getCache and then kept for the writer's lifetime, with its capacity
     * adjusted in reset.
     */
    transient RecordCache recordCache;
    /**
     * RecordCache copies this flag once when it is built, so changing it after the first record
     * request does not affect cached or newly missed records.
     */
    boolean mixedFormat;
    /**
     * writePhased throws a TransformException when this is false.
     */
    boolean phasedSupport;
    private boolean multipleCharset;
    private CharsetHandler charsetHandler = null; // Initialized lazily.
    
    /**
     * Set by the phased section listener when a watched section's last element completes;
     * continueWrite stops resuming entries on it, and writePhased then withholds the trailer.
     */
    protected boolean stopProcessing;
    
    /**
     * Notified by onSectionStart and onSectionEnd; writePhased replaces it at the start of every
     * batch, with null when no batch sections are configured.
     */
    SectionWatcher sectionWatcher;
    /**
     * Running total of output lengths for the current message, reset at the start of each message.
     */
    private int messageLength;
    
    /**
     * Creates a new UniversalOutputWriter.
     *
     */
    protected UniversalOutputWriter(AbstractServiceElement serviceElement) {
        super(serviceElement);
    }
    
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        if (StringUtils.isEmpty(encoding)) {
            encoding = "ASCII";
        }
        this.encoding = encoding;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean isMixedFormat() {
        return mixedFormat;
    }

    public void setMixedFormat(boolean mixedFormat) {
        this.mixedFormat = mixedFormat;
    }
    /**
     * @return the phasedSupport
     */
    public boolean isPhasedSupport() {
        return phasedSupport;
    }

    /**
     * @param phasedSupport the phasedSupport to set
     */
    public void setPhasedSupport(boolean phasedSupport) {
        this.phasedSupport = phasedSupport;
    }
    
    /**
     * Lazily creates the record pool so no records are allocated until the first write.
     */
    private RecordCache getCache() {
        if (recordCache == null) {
            recordCache = new RecordCache(this);
        }
        return recordCache;
    }
    
    public abstract void updateDelimiter(TransformContext tcxt);
    
    /**
     * Returns a three-element array of header, data and trailer output instead of a merged value.
     * With maxLength 100 and a 10-byte header, an 85-character String of data and a 10-byte
     * trailer, checkLength receives 105. Byte arrays count bytes and text counts characters.
     */
    public Object write(
                ExternalObject externalObject,
                TransformContext tcxt)
                        throws TransformException {
        // Must come first, because the part writers create records that depend on the resolved
        // encoding and the freshly reset cache.
        onWriteStart(tcxt);
        
        Object[] messageParts = new Object[3];
        messageParts[0] = writeHeader(externalObject.getHeader(), tcxt);
        messageParts[1] = writeData(externalObject.getData(), tcxt);
        messageParts[2] = writeTrailer(externalObject.getTrailer(), tcxt);
        
        if (maxLength != Integer.MAX_VALUE) {
            messageLength = 0;
            updateMessageLength(messageParts[0]);
            updateMessageLength(messageParts[1]);
            updateMessageLength(messageParts[2]);
            UniversalInputParser.checkLength(messageLength, maxLength, this.getExceptionHandler(), false);
        }
        
        // TODO: Merge into a single object?
        return messageParts;
    }
    
    /**
     * Resolves the encoding, prepares the formatter and releases every pooled record for reuse;
     * both write and the first call of writePhased rely on this reset.
     */
    private void onWriteStart(TransformContext tcxt) { 
        encodingForMessage = AbstractInputParser.getSpecifiedEncoding(tcxt);
        formatter.setExceptionHandler(getExceptionHandler());
        // Clear terminator in case it was set by a previous call to write().
        formatter.clearTerminator();
        updateDelimiter(tcxt);
        
        // An encoding specified in the context takes precedence over the writer's configured
        // encoding.
        if (encodingForMessage == null) {
            encodingForMessage = getEncoding();
        }
        
        // Verification runs after the fallback, so the configured encoding is checked as well as
        // one taken from the context.
        AbstractRawMessage.verifyEncoding(encodingForMessage);
        
        // Make all records available for reuse by resetting cacheLocation.
        getCache().reset();
    }
    
    public abstract Object writeData(DataObject data, TransformContext tcxt) throws TransformException;
    
    public abstract Object writeHeader(DataObject header, TransformContext tcxt) throws TransformException;
    
    public abstract Object writeTrailer(DataObject trailer, TransformContext tcxt) throws TransformException;
            

    /**
     * Builds a record with no parent and no delimiter, which serves as a top-level record.
     */
    protected UniversalOutputRecord createOutputRecord() {
        UniversalOutputRecord record = getOutputRecord();
        record.init(encodingForMessage);
        return record;
    }

    // Create a Segment / GroupStart / RowStart record of variable length
	protected UniversalOutputRecord createDelimitedRecord(
        UniversalOutputRecord parent,
        String[] delimiter,
        boolean ignoreTrailingFields,
        boolean ignoreTrailingDelimiter,
        boolean excludeDelimiter) throws TransformException {
		// Only the first delimiter of the array is used; an empty array fails with an index
		// exception.
		return createDelimitedRecord(
            parent,
            delimiter[0],
            ignoreTrailingFields,
            ignoreTrailingDelimiter,
            excludeDelimiter);
	}
	
    // Create a Field / Cell record of variable length
	protected UniversalOutputRecord createDelimitedRecord(
        UniversalOutputRecord parent,
        String delimiter,
        boolean ignoreTrailingFields,
        boolean ignoreTrailingDelimiter,
        boolean excludeDelimiter) throws TransformException {
	
        
        // Records come from the per-writer pool, so each one is re-initialized here with the
        // parent, delimiter and trailing flags rather than constructed.
        UniversalOutputRecord record = getOutputRecord();
        record.init(encodingForMessage, parent, delimiter, ignoreTrailingFields, ignoreTrailingDelimiter);
        record.setExcludeDelimiter(excludeDelimiter);
        return record;
    }

    // Create a Segment / GroupStart / RowStart record of fixed length
	protected UniversalOutputRecord createFixedRecord(
        UniversalOutputRecord parent,
        boolean ignoreTrailingFields) throws TransformException {
    
        UniversalOutputRecord record = getOutputRecord();
        // A fixed record has a null delimiter, and ignoreTrailingFields is passed for both the
        // trailing-fields and the trailing-delimiter flags.
        record.init(encodingForMessage, parent, null, ignoreTrailingFields, ignoreTrailingFields);
        return record;
    }
    
    // Get a UniversalOutputRecord for writing to
    private UniversalOutputRecord getOutputRecord() {
    	return getCache().getRecordFromCache();
    }
    
    /**
     * This method is called to handle the exception in writer.
     * 
     * TODO Add context information, such as line number, column number etc.
     * @param tx the exception to be thrown
     * @param out the UniversalOutputRecord that is trying to write the field
     * @param obj the DataObject being written
     */
	protected void handleException(TransformException tx, UniversalOutputRecord out, DataObject obj) throws TransformException {

		// Update the field name if it has not been set already.
		if (tx.getFieldName() == null) {
			// The field is named only when the record's current index falls within obj's fields;
			// otherwise the exception is rethrown unchanged.
			int fieldIndex = out.getCurrentFieldIndex();
			if (fieldIndex >= 0 && fieldIndex < obj.getFieldCount()) {
				tx.setFieldName(obj.getQualifiedName(out.getCurrentFieldIndex()));
			}
		}
		throw tx;
	}
	
    /**
     * Constraint violations go to onError without a record, so the exception handler decides
     * whether writing continues.
     */
    protected void assertConstraints(DataObjectSection sec) throws TransformException {
        try {
            sec.assertConstraints();
        } catch (TransformException ex) {
            onError(null, ex);
        }
    }
    
    /**
     * A max of zero or less means no upper bound, while min is always checked. For example, value
     * 3 with min 5 reports UNV117 with "3" and "5".
     */
    protected void assertLength(UniversalOutputRecord record, int value, int min, int max)
    throws TransformException {
        if (value < min) {
            onError(record, UniversalResource.
                createUniversalWriteExceptionFormatted("UNV117", new Object[] { String.valueOf(value), String.valueOf(min)}));
        }
        if (max > 0 && value > max) {
            onError(record, UniversalResource.
                createUniversalWriteExceptionFormatted("UNV118", new Object[] { String.valueOf(value), String.valueOf(max)}));
        }
    }

    protected void assertLength(UniversalOutputRecord record, String value, int min, int max)
    throws TransformException {
        // A null value skips both checks.
        if (value != null) {
            int length = value.length();
            if (length < min) {
                onError(record, UniversalResource.
                    createUniversalWriteExceptionFormatted("UNV117", new Object[] { String.valueOf(value), String.valueOf(min)}));
            }
            if (max > 0 && length > max) {
                onError(record, UniversalResource.
                    createUniversalWriteExceptionFormatted("UNV118", new Object[] { String.valueOf(value), String.valueOf(max)}));
            }
        }
    }

    // if onlyOne is false, then one can choose NONE, else one should choose just one
    protected boolean ensureChoice(DataObject obj, boolean onlyone) throws TransformException {
        // Counts the fields that are set; a section counts only when it has at least one element,
        // so an empty section is treated as not chosen.
        int nonNullFields = 0;
        int count = obj.getFieldCount();
        DataObjectMetaInfo meta = obj.getMetaInfo();
        for (int i=0; i<count; i++) {
            if (!obj.isNull(i)) {
                if (meta.isSection(i)) {
                    DataObjectSection section = obj.getSection(i);
                    if (section.getElementCount() > 0) {
                        nonNullFields++;
                    }
                } else {
                    nonNullFields++;
                }
            }
        }
        
        // Returns true only when nothing is chosen and choosing nothing is allowed. Two set fields
        // report UNV130, and none with onlyone set reports UNV131; both return false if the
        // handler does not throw.
        if (nonNullFields == 1) return false; // chose one, we are done.
        if (nonNullFields == 0 && onlyone == false) return true; // didn't choose any, don't choose

        if (nonNullFields > 1) {
            onError(null, UniversalResource.createUniversalWriteExceptionFormatted("UNV130", new Object[0]));
        } else {
            // nonNullFields == 0 when only one is required
            onError(null, UniversalResource.createUniversalWriteExceptionFormatted("UNV131", new Object[0]));
        }
        return false;
    }
    
    protected void requiredFieldMissing(UniversalOutputRecord record, DataObject obj, int index) throws TransformException {
        // Positions the record on the missing field first, so onError can attach that field to the
        // exception.
        record.onField(obj, index);
        onError(record, UniversalResource.createUniversalWriteExceptionFormatted("UNV124", new Object[] {obj.getQualifiedName(index)}));
    }

	/**
     * A simple cache. Cache a limited number UniversalOutputRecord objects.
     * Ideally we would perfer to have an unbounded cache, that exactly suits
     * the requirement. However the Object is not garbage collected, when the 
     * object is added to a cache. We will have to implement our own caching 
     * mechanism when neccessary. TODO This option should be avoided if possible.
     */
    private class RecordCache {
       
        /**
         * Pool of reusable records; cacheLocation indexes the next free slot and cacheMiss counts
         * records made beyond capacity since the last reset.
         */
        UniversalOutputRecord[] recordCache;
        int cacheLocation; // points to next avaible record 
        boolean mixedFormat;
        int cacheMiss;
        private static final int MAX_CACHE = 10000;
        
        RecordCache(UniversalOutputWriter universalOutputWriter) {
            mixedFormat = universalOutputWriter.isMixedFormat();
            // Starts with 10 pre-built records.
            createCacheRecords(10);
        }

        private void createCacheRecords(int count) {
            recordCache = new UniversalOutputRecord[count];
            for (int i = 0; i < recordCache.length; i++) {
                recordCache[i] = new UniversalOutputRecord(
                    UniversalOutputWriter.this,
                    mixedFormat);
            }
            
        }

        // No synchronization required, record caches are local to the writer thread.
        UniversalOutputRecord getRecordFromCache() {
            UniversalOutputRecord toRet;
            // Once the pool is exhausted, a new unpooled record is returned and counted as a miss
            // instead of enlarging the array immediately.
            if (cacheLocation < recordCache.length) {
                toRet = recordCache[cacheLocation++];
            } else {
               toRet =  new UniversalOutputRecord(UniversalOutputWriter.this,
                    mixedFormat);
                cacheMiss++;
            }
            // The handler is set on every handout, so a record reused from an earlier write picks
            // up the writer's current handler.
            toRet.setExceptionHandler(getExceptionHandler());
            return toRet;
        }
        
        // Called a start of write. 
        void reset() {
            // Grows the pool when misses exceed a fifth of capacity, with integer division. For
            // example, capacity 10 with 5 misses gives 5 > 2, so a new array of 10 + 5 + 10 = 25
            // records replaces the old one. The size is capped at MAX_CACHE.
            cacheLocation = 0;
            if (cacheMiss > recordCache.length/5) {
                int newCount = recordCache.length + cacheMiss + 10;
                newCount = Math.min(MAX_CACHE, newCount);
                createCacheRecords(newCount);
            }
            cacheMiss = 0;
        }
    
    }
    
    /**
     * Per-object progress marker for phased writing. fieldIndex is -1 before the object starts, 0
     * after checkNewObject and -100 after popEntry; finished is set on pop, and method is the
     * write method that continueWrite invokes to resume.
     */
    protected static class ElementEntry {
        public boolean finished;
        
        public ElementEntry(DataObject obj, Method method) {
            this.obj = obj;
            this.method = method;
        }
        
        DataObject obj;
        int fieldIndex=-1;
        int elementIndex=-1;
        Method method;
    }
    
	/**
	 * When phased writing is off, entries are null, so these accessors return -1 and the setters
	 * do nothing; writer code can call them unconditionally.
	 */
	protected int getElementIndex(ElementEntry elementEntry) {
        if (elementEntry==null) return -1;
		return elementEntry.elementIndex;
	}

	protected void setElementIndex(ElementEntry elementEntry, int elementIndex) {
	    if (elementEntry==null) return;
        elementEntry.elementIndex = elementIndex;
	}
	
    protected int getFieldIndex(ElementEntry elementEntry) {
        if (elementEntry==null) return -1;
        return elementEntry.fieldIndex;
    }

    protected void setFieldIndex(ElementEntry elementEntry, int fieldIndex) {
        if (elementEntry==null) return;
        elementEntry.fieldIndex = fieldIndex;
    }

    /**
     * True from the first writePhased call of a batch; a plain write never sets it.
     */
    boolean isPhasedParsing() {
        return this.batchInfo.batchStarted;
    }
    
    /**
     * The entry is stored as a property on the data object, keyed by this writer's batchId, so
     * repeated calls for the same object reuse it. Every call pushes it onto the batch stack, to
     * be balanced by popEntry.
     */
    protected ElementEntry getOrCreateElementEntry(DataObject obj, Method method) {
        if (!isPhasedParsing()) return null;
        
        // Uses the same batch id across multiple calls
      String batchId = batchInfo.batchId;
        
      ElementEntry entry = (ElementEntry) obj.getProperty(batchId);
      if (entry==null) {
          entry = new ElementEntry(obj, method);
          obj.setProperty(batchId, entry);
      }

      batchInfo.push(entry);
      return entry;
    }
    
    protected boolean isObjectSerialized(ElementEntry elementEntry) {
        if (elementEntry==null) return false;
        return elementEntry.finished;
    }
    
    /**
     * Returns null when the object has no entry for this writer's batch.
     */
    protected ElementEntry getElementEntry(DataObject obj) {
        String batchId = batchInfo.batchId;
        
        ElementEntry entry = (ElementEntry) obj.getProperty(batchId);
        return entry;
    }
    
    /**
     * Pops the top of the stack; a method mismatch is only printed to standard output, and the
     * popped entry is marked finished regardless.
     */
    protected void popEntry(ElementEntry entry) {
    	if (entry==null) return;
        ElementEntry elementEntry = batchInfo.pop();
        if (elementEntry.method != entry.method) {
            System.out.println("Pop error - poping " + entry.method.getName() + ", found "+elementEntry.method.getName());
        }
        elementEntry.finished = true;
        elementEntry.fieldIndex = -100;
        
    }
    
    /**
     * Reports a new object only while fieldIndex is -1 and moves it to 0, so only the first call
     * returns true. A popped entry at -100 returns false, and a null entry always returns true.
     */
    public boolean checkNewObject(ElementEntry elementEntry) {
        if (elementEntry==null)  return true;
        boolean newObj = (elementEntry.fieldIndex==-1);
        if (newObj) elementEntry.fieldIndex = 0;
        return newObj;
    }
    
    /**
     * Passes the exceptions gathered so far when the handler is a cascading one, and null
     * otherwise.
     */
    protected void onSectionStart(DataObject obj) {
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
     * Returns the watcher's decision, or true when no watcher is installed.
     */
    protected boolean onSectionEnd(DataObject obj) throws TransformException {
        // Flush the output of elements of cached sections to the output message
        if (outputMessage != null) {
            DataObjectSection parentSection = obj.getParentSection();
            if (obj != null && parentSection instanceof Cacheble) {
                // With a null argument, extractOutput folds the record chain into the root record,
                // takes its output and clears it, so elements of a Cacheble section are flushed to
                // the output message as each one ends.
                Object out = extractOutput(null);
                AbstractRawMessage.writeObject(outputMessage, out);
            }
        }
        if (sectionWatcher != null) {
            ExceptionHandler exceptionHandler = getExceptionHandler();
            List exceptions = null;
            if (exceptionHandler instanceof ExceptionHandler.CascadingExceptionHandler) {
                exceptions = ((ExceptionHandler.CascadingExceptionHandler) exceptionHandler).getExceptions();
            }
            String sectionName = obj.getMetaInfo().getName();
            return sectionWatcher.onSectionEnd(sectionName, null, obj, exceptions);
        }
        return true;
    }
    
    public SectionWatcher getSectionWatcher() {
        return sectionWatcher;
    }
    
    public void setSectionWatcher(SectionWatcher sectionWatcher) {
        this.sectionWatcher = sectionWatcher;
    }
    
    /**
     * Phased-writing state shared across writePhased calls. The stack holds the ElementEntry
     * records still to resume, and the random batchId stays fixed for the writer's lifetime,
     * keying the entries stored on data objects.
     */
    static class BatchInfo {
        boolean batchStarted;
        boolean batchFinished;
        ExternalObject externalObjectBatch;
        private Stack stack = new Stack();
        String batchId;
        
        BatchInfo() {
            this.batchId = UUID.randomUUID().toString(); 
        }
        void push(ElementEntry obj) {
            stack.push(obj);
        }
        
        ElementEntry pop() {
            return (ElementEntry) stack.pop();
        }
        
        void clear() {
            stack.clear();
        }
        public boolean hasEntries() {
            return stack.size()>0;
        }
    }
    
    /**
     * One instance per writer, so phased state lives as long as the writer.
     */
    final BatchInfo batchInfo = new BatchInfo();
    
    /**
     * Each call writes one slice of the message to outputDevice: the header and the first data on
     * the first call, resumed data afterwards, and the trailer on the call that finishes without a
     * stop.
     */
    public void writePhased(DataObject dataObject, String eventType, OutputDevice outputDevice, TransformContext cxt) throws TransformException, RemoteException {

    	try {
    	// setup is paired with teardown in the finally block, so teardown runs even when a step
    	// throws.
    	setup(cxt);
    	
    	if (!phasedSupport) 
    		throw new TransformException("Phased serialization is not supported for this message. Enable 'Support for Phased Parsing/Serialization' in the format options of the message");
		
		ExternalObject externalObject = (ExternalObject) dataObject;
		
		// A different object starts a new batch by resetting both flags; pending entries of the
		// earlier object are dropped by the stack clear below.
		if (externalObject!=batchInfo.externalObjectBatch) {
			if (batchInfo.externalObjectBatch!=null) {
			}
			batchInfo.externalObjectBatch = externalObject;
			batchInfo.batchStarted = false;
			batchInfo.batchFinished = false;
		}
		
		// Cleared on every call, so a stop from the previous slice does not end this one.
		stopProcessing = false;
		
		// Captured before batchStarted is set, so this call still knows whether to run writeData
		// or continueWrite.
		boolean newBatch =!batchInfo.batchStarted;
		if (!batchInfo.batchStarted) {	
			this.onWriteStart(cxt);
			messageLength = 0;
			SectionWatcher sectionWatcher = null;
			{
				Object o = writeHeader(externalObject.getHeader(), cxt);
				updateMessageLength(o);
				outputDevice.write(o);
			}

			batchInfo.batchStarted = true;
			
			// Clears the stack so entries from an abandoned batch are not resumed.
			batchInfo.clear();

			// Create Section watcher

			String batchedSections = (String) cxt.getProperty("batch-sections");

			// Without a batch-sections property the watcher stays null, and nothing in this class
			// sets stopProcessing, so the data is written in one call.
			if (batchedSections!=null) {
				String[] names = AbstractInputParser.getBatchSectionNames(batchedSections);
				sectionWatcher = createSectionWatcher(Arrays.asList(names));

			final SectionWatcher finalSectionWatcher = sectionWatcher; 

			sectionWatcher.setSectionListener(new SectionListener() {

				public boolean sectionCompleted(String sectionName,
						DataObject obj, List exceptions)  throws TransformException {
					ExternalObject externalObject = (ExternalObject) finalSectionWatcher.getMessageObject();

					DataObjectSection parentSection = obj.getParentSection();

					// Stops only after the last element of the parent section. In a section of 3
					// elements, the first two return true, and the third sets stopProcessing and
					// returns false.
					if (obj==parentSection.getElement(parentSection.getElementCount()-1)) {
						stopProcessing = true;
						return false;
					}

					return true;
				}
			});
			}
			this.setSectionWatcher(sectionWatcher);
			
		}
		
		Object output;

		// The first call writes the data from the top; later calls resume the pushed entries.
		if (newBatch) {		
			// Start processing
			DataObject data = externalObject.getData();
			output = writeData(data, cxt);
		} else {
			output = continueWrite(batchInfo, cxt);
		} 
		// Get the output
		output = extractOutput(output);
		updateMessageLength(output);
		// Output to the device
		if (output!=null) outputDevice.write(output);
		// am I done
		boolean completed = !stopProcessing;
		// The trailer is written once, on the first call that completes without a stop. Clearing
		// externalObjectBatch makes the next call begin a new batch, even for the same object.
		if (!batchInfo.batchFinished && completed) {
			Object o = writeTrailer(externalObject.getTrailer(), cxt);
			updateMessageLength(o);
			outputDevice.write(o);
			batchInfo.batchFinished = true;
			batchInfo.externalObjectBatch = null;
			
			UniversalInputParser.checkLength(messageLength, maxLength, this.getExceptionHandler(), false);
			
		} 
		} finally {
	    	teardown(cxt);
	    }
		
	}
	
	/**
	 * Only byte arrays, Strings, StringBuffers, FastStringBuffers and char arrays are counted;
	 * other outputs add nothing. For example, a 4-byte array followed by the String "abc" gives 7.
	 */
	private void updateMessageLength(Object output) {
		if (maxLength != Integer.MAX_VALUE) {
			if (output instanceof byte[]) {
	            messageLength += ((byte[])output).length;
			} else if (output instanceof String) {
				messageLength += ((String)output).length();
			} else if (output instanceof StringBuffer || output instanceof FastStringBuffer) {
				messageLength += output.toString().length();
			} else if (output instanceof char[]) {
				messageLength += new String((char[])output).length();
			}
		}
	}

    public Object continueWrite(BatchInfo batchInfo, TransformContext cxt)
			throws TransformException {
		Object fullOutput = null;
		// continue serialization of incomplete elements 

		while (batchInfo.hasEntries()) {

			// Entries are popped in reverse push order. A break on stopProcessing leaves the rest
			// on the stack for the next writePhased call.
			ElementEntry elementEntry = batchInfo.pop();

			try {

				DataObject obj = elementEntry.obj;

				DataObjectSection parentSection = obj.getParentSection();

				if (parentSection!=null) {
					// The recorded method is invoked on the object that owns the section
					// containing the entry's object, not on that object itself.
					obj = parentSection.getParent();
				} 

				
				Object output = elementEntry.method.invoke(this, new Object[] {obj, cxt});
				
				output = extractOutput(output);
				fullOutput = merge(fullOutput, output);
				
				if (stopProcessing) break; 
				
			} catch (IllegalAccessException e) {
				// An access failure is only logged, and the loop moves on to the next entry.
				this.getLogger().error(e.getMessage(), e);
			} catch (InvocationTargetException e) {
				// Unwraps the reflective wrapper so callers see the original TransformException;
				// any other cause is wrapped.
				Throwable targetException = e.getTargetException();
				if (targetException instanceof TransformException) {
					throw (TransformException) targetException;
				}
				
				throw new TransformException("batch exception", targetException);
			}
		}

		return fullOutput;
	}
	
	/**
	 * A null output means the subclass wrote into records, so the content is gathered from the
	 * root record, which is then cleared for the next slice.
	 */
	private Object extractOutput(Object output) {
		if (output == null) {
		    UniversalOutputRecord out = getRootRecord();
		    
			output = out.getOutput();
			out.clearOutput();
		}
		return output;
    }

	/**
	 * Two Strings are concatenated ("AB" and "CD" give "ABCD"), and two byte arrays are joined
	 * with ArrayUtils.add. Mixed types go through a CharBinaryBuffer, where append ignores any
	 * value that is neither a String nor a byte array.
	 */
	protected Object merge(Object fullOutput, Object output) {
		
		if (fullOutput == null) 
			return output;
		
		if (output == null) 
			return fullOutput;
		
		if (fullOutput instanceof String && output instanceof String) { 
			return (((String) fullOutput) + (String) output);
		} else 	
		if (fullOutput instanceof byte[] && output instanceof byte[]) { 
			return ArrayUtils.add((byte[]) fullOutput, (byte[]) output);
		} 

		CharBinaryBuffer buffer= new CharBinaryBuffer();

		append(buffer, fullOutput);
		append(buffer, output);
		
		return buffer.getAsObject();
		
	}


	private void append(CharBinaryBuffer buffer, Object fullOutput) {
		if (fullOutput instanceof String) {
			buffer.append((String) fullOutput);
		} 
		
		if (fullOutput instanceof byte[]) {
			buffer.write((byte[]) fullOutput);
		}
	}
	/**
	 * Walks from the current record up through its enclosing records, adding each child to its
	 * parent as a sequence and clearing the child. Returns the topmost record, or null when there
	 * is no current record.
	 */
	private UniversalOutputRecord getRootRecord() {
		UniversalOutputRecord out = getCurrentOutputRecord();

		while (out!=null) {
			UniversalOutputRecord enclosingRecord = out.getEnclosingRecord();
			
			if (enclosingRecord==null) {
				
				break;
			} else {
				enclosingRecord.addSequence(out);
				out.clearOutput();
				
				out = enclosingRecord;
			}
		}
		return out;
	}

    protected abstract UniversalOutputRecord getCurrentOutputRecord();
    
    /**
     * Adds one SectionNameMatcher per name; an empty list yields a watcher with no matchers.
     */
    private SectionWatcher createSectionWatcher(List callbackNames) {

		SectionWatcher sectionWatcher = new SectionWatcher();

		if (callbackNames.size()>0) {


			for (int i = 0; i < callbackNames.size(); i++) {
				String callbackName = (String) callbackNames.get(i);

				sectionWatcher.addSectionMatcher(new SectionNameMatcher(callbackName));
			}
		}

		return sectionWatcher;
	
	}

	/**
	 * Looks up a public method taking the given parameter class and a TransformContext; a missing
	 * method is logged and null is returned.
	 */
	protected static Method getWriteMethod(Class writerClass, String methodName, Class paramClass) {

		try {
			return writerClass.getMethod(methodName, new Class[] {paramClass, TransformContext.class });
		} catch (NoSuchMethodException e) {
			LogFactory.getRuntimeLog().error(e.getMessage(), e);
		}

		return null;
	}

	
    /**
     * Attaches the record's current object and field before passing the exception to the handler,
     * which decides whether to throw or collect it.
     */
    void onError(UniversalOutputRecord record, TransformException e) throws TransformException {
        if (record!=null) updateException(e, record.getCurrentObject(), record.getCurrentFieldIndex());
        getExceptionHandler().onException(e);
    }

    private void onError(DataObject obj, int i, TransformException e) throws TransformException {
        updateException(e, obj,i);
        getExceptionHandler().onException(e);
    }

    /**
     * Field context is attached only for a non-null object and an index within its fields;
     * otherwise the exception is left unchanged.
     */
    private static void updateException(TransformException e, DataObject obj, int fieldIndex) {
        if (obj!=null && fieldIndex>=0 && fieldIndex<obj.getFieldCount()) {
            e.setField(obj, fieldIndex, null);
        }
    }

    boolean isMultipleCharset() {
		return multipleCharset;
	}

	public void setMultipleCharset(boolean multipleCharset) {
		this.multipleCharset = multipleCharset;
	}

	/**
	 * Created on first request and reused for the writer's lifetime.
	 */
	CharsetHandler getCharsetHandler() {
	    if (charsetHandler == null) {
	        charsetHandler = new CharsetHandler();
	    }
		return charsetHandler;
	}


}
