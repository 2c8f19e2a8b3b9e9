/*
 * Serializes an ExternalObject into header, data and trailer output, with subclasses supplying the
 * per-part writing and the current record. onWriteStart must run before any record is created: it
 * resolves the message encoding, refreshes the formatter, applies delimiter overrides and rewinds
 * a pool of reusable UniversalOutputRecord objects. For phased output, writePhased keeps a
 * BatchInfo across calls for the same ExternalObject. The first call writes the header and data;
 * later calls resume by popping ElementEntry objects and invoking their stored write methods by
 * reflection. Validation failures go through onError, which attaches field details before passing
 * them to the exception handler.
 */
package com.ixnodor.transform.runtime.universal;

import com.ixnodor.transform.lang.CharBinaryBuffer;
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
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.UUID;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

/**
 * Serializes an ExternalObject as header, data and trailer parts, either in one go or
 * in phases (batches of sections).
 * <p>
 * Each delimited or fixed record is written through a UniversalOutputRecord taken from a
 * reusable record cache.
 * </p>
 */
public abstract class UniversalOutputWriter extends AbstractSimpleOutputWriter implements PhasedWriter
{

    /**
     * Configured default encoding; setEncoding stores "ASCII" instead of an empty value, and it is
     * used only when the context names no encoding.
     */
    private String encoding;
    // read from TransformContext or defaults to this.encoding
    private String encodingForMessage;

    /**
     * Created on first use by getCache; the cache copies mixedFormat at that moment, so later
     * setMixedFormat calls do not change pooled records.
     */
    transient RecordCache recordCache;
    boolean      mixedFormat;
    boolean      phasedSupport;
    protected UniversalFieldFormatter formatter = new UniversalFieldFormatter();
    /**
     * Set by the batch section listener; it makes continueWrite break out and makes writePhased
     * skip the trailer for that call.
     */
    protected boolean      stopProcessing;
    /**
     * Stays null unless a "batch-sections" property is present; when it is null, the section hooks
     * only report completion as true.
     */
    SectionWatcher sectionWatcher;
    
    /**
     * Shared across writePhased calls; its state decides whether a call starts a new batch or
     * resumes one.
     */
    final BatchInfo batchInfo = new BatchInfo();
    
    protected  UniversalOutputWriter(AbstractServiceElement sElem)
    {
        super(sElem);
    }
    
    public boolean isMixedFormat()
    {
        return mixedFormat;
    }

    public void setMixedFormat(boolean mixedFormat)
    {
        this.mixedFormat = mixedFormat;
    }
    
    public boolean isPhasedSupport()
    {
        return phasedSupport;
    }

    public void setPhasedSupport(boolean phasedSupport)
    {
        this.phasedSupport = phasedSupport;
    }

    /**
     * Lazily creates the pool so it is built with the mixedFormat value current at the first
     * write.
     */
    private RecordCache getCache()
    {
        if (recordCache == null)
        {
            recordCache = new RecordCache(this);
        }
        return recordCache;
    }

    /**
     * If a Record is overwritten using TransformContext ("delimiter." + delimiterName)
     * @param tcxt TransformContext being inspected. Implementation of this method is left to the writer implementation.
     */
    public abstract void updateDelimiter(TransformContext tcxt);
    
    public String getEncoding()
    {
        return encoding;
    }

    public void setEncoding(String encoding)
    {
        // Null or empty (as StringUtils reports it) becomes "ASCII", so getEncoding is never empty
        // after this setter.
        if (StringUtils.isEmpty(encoding))
            encoding = "ASCII";
        this.encoding = encoding;
    }

    /**
     * onWriteStart runs first; the result is a three-element array in header, data, trailer order.
     */
    public Object write(ExternalObject message, TransformContext context) throws TransformException
    {
        onWriteStart(context);

        Object[] parts = new Object[3];
        parts[0] = writeHeader(message.getHeader(), context);
        parts[1] = writeData(message.getData(), context);
        parts[2] = writeTrailer(message.getTrailer(), context);

        return parts;
    }

    /**
     * Check for delimiter overwriting. Clear the terminator.
     */
    private void onWriteStart(TransformContext context)
    {
        // An encoding named in the context takes precedence over the configured one.
        this.encodingForMessage = AbstractInputParser.getSpecifiedEncoding(context);
        // The handler is passed on for each message so the formatter reports to whichever handler
        // is current.
        formatter.setExceptionHandler(getExceptionHandler());
        formatter.clearTerminator();        
        // Delimiter overrides are applied before any record is created, so every record of this
        // message sees them.
        updateDelimiter(context);  
        if (this.encodingForMessage == null) 
        {
            this.encodingForMessage = getEncoding();
        }
        // The chosen encoding is checked before any record is initialised with it.
        AbstractRawMessage.verifyEncoding(this.encodingForMessage);
        // Rewinds the pool; records handed out for an earlier message are handed out again, so
        // none may be kept across writes.
        getCache().reset();
    }

    public abstract Object writeData(DataObject dobj, TransformContext ctx) throws TransformException;

    public abstract Object writeHeader(DataObject dobj, TransformContext ctx) throws TransformException;

    public abstract Object writeTrailer(DataObject dobj, TransformContext ctx) throws TransformException;

    /**
     * A top-level record, initialised with only the message encoding.
     */
    protected UniversalOutputRecord createOutputRecord()
    {
        UniversalOutputRecord rec   = getOutputRecord();
        rec.init(encodingForMessage);
        return rec;
    }
    
    /**
     * Uses only the first of the given delimiters.
     */
    protected UniversalOutputRecord createDelimitedRecord(UniversalOutputRecord parentRecord,
                                                         String[] delimiters,
                                                         boolean ignoreTrailingFields,
                                                         boolean ignoreTrailingDelimiter,
                                                         boolean excludeDelimiter)
                                                         throws TransformException
    {
        // Only delimiters[0] is passed on; an empty array raises ArrayIndexOutOfBoundsException
        // here.
        return createDelimitedRecord(parentRecord, delimiters[0], ignoreTrailingFields , ignoreTrailingDelimiter,excludeDelimiter) ;
    }

    protected UniversalOutputRecord createDelimitedRecord(UniversalOutputRecord parentRecord, String delimiter, 
            boolean ignoreTrailingFields, boolean ignoreTrailingDelimiter, 
            boolean excludeDelimiter)
    throws TransformException
    {
        UniversalOutputRecord rec = getOutputRecord();
        rec.init(encodingForMessage, parentRecord, 
                delimiter, ignoreTrailingFields, ignoreTrailingDelimiter);
        rec.setExcludeDelimiter(excludeDelimiter);
        return rec;
    }
    
    protected UniversalOutputRecord createFixedRecord(UniversalOutputRecord parentRecord, boolean ignoreTrailingFields)
    throws TransformException
    {
        UniversalOutputRecord rec = getOutputRecord();
        // A null delimiter is what makes the record fixed; ignoreTrailingFields is passed for both
        // trailing arguments.
        rec.init(encodingForMessage, parentRecord, 
                null, ignoreTrailingFields, ignoreTrailingFields);
        return rec;
    }


    private UniversalOutputRecord getOutputRecord()
    {
        return getCache().getRecordFromCache();
    }

    /**
     *
     * @param e TransformException that will be used in the error
     * @param rec The UniversalOutputRecord to which this is attached
     * @param dobj DataObject to which this is attached
     * @throws TransformException always, the given exception after setting its field name
     */
    protected void handleException(TransformException e,
                                   UniversalOutputRecord rec,
                                   DataObject dobj) throws TransformException
    {
        // An existing field name is kept; otherwise one is set only when the record's current
        // index lies within the object's fields, and the exception is always rethrown.
        if (e.getFieldName() == null)
        {
            int fidx = rec.getCurrentFieldIndex();
            if (fidx >= 0 && fidx < dobj.getFieldCount())
                e.setFieldName(dobj.getQualifiedName(rec.getCurrentFieldIndex()));
        }
        throw e;
    }

    protected void assertConstraints(DataObjectSection sec) throws TransformException
    {
        try
        {
            // A constraint failure is not thrown directly but handed to onError without a record,
            // so the exception handler decides whether writing continues.
            sec.assertConstraints();
        }
        catch (TransformException e)
        {
            onError(null, e);
        }
    }

    protected void assertLength(UniversalOutputRecord rec, int length, int min, int max) throws TransformException
    {
        // min is inclusive and a max of 0 or less means no upper bound; for length 12, min 0 and
        // max 10, only UNV118 is reported, with "12" and "10".
        if (length < min)
        {
            onError(rec,
                    UniversalResource.createUniversalWriteExceptionFormatted("UNV117",
                                    new Object[]{String.valueOf(length), String.valueOf(min)}));
        }
        if (max > 0 && length > max)
        {
            onError(rec,
                    UniversalResource.createUniversalWriteExceptionFormatted("UNV118",
                                    new Object[]{String.valueOf(length), String.valueOf(max)}));
        }
    }

    protected void assertLength(UniversalOutputRecord rec, String value, int min, int max) throws TransformException
    {
        // A null value is not checked; unlike the int overload, the messages carry the value
        // itself rather than its length.
        if (value != null)
        {
            int length = value.length();
            if (length < min)
            {
                onError(rec,
                        UniversalResource.createUniversalWriteExceptionFormatted("UNV117",
                                        new Object[]{String.valueOf(value), String.valueOf(min)}));
            }
            if (max > 0 && length > max)
            {
                onError(rec,
                        UniversalResource.createUniversalWriteExceptionFormatted("UNV118",
                                        new Object[]{String.valueOf(value), String.valueOf(max)}));
            }
        }
    }

    
    /**
     * Checks to see if choice of composite fields is maintained
     * @param obj DataObject for which fields choice has to be checked
     * @param required if true exactly one non-null field must exist
     *        else zero or one non-null field must exist
     * @return true if no field is set and none is required
     * @throws com.ixnodor.transform.runtime.TransformException
     */
    protected boolean ensureChoice(DataObject obj, boolean  required) throws TransformException
    {
        // A field counts when it is non-null, except that a section counts only when it has at
        // least one element. Exactly one count returns false. Zero counts with required false
        // returns true. Otherwise UNV130 (more than one) or UNV131 (none, but required) goes to
        // the handler, and false is returned if the handler does not throw.
        int nonNullFields = 0;
        int count = obj.getFieldCount();
        DataObjectMetaInfo meta = obj.getMetaInfo();
        for (int i=0; i<count; i++)
        {
            if (!obj.isNull(i))
            {
                if (meta.isSection(i))
                {
                    DataObjectSection sec = obj.getSection(i);
                    int num = sec.getElementCount();
                    if (num > 0)
                    {
                        nonNullFields++;
                    }
                }
                else
                {
                    nonNullFields++;
                }
            }
        }
        if (nonNullFields == 1) // all is well
        {
            return false;
        }
        if (nonNullFields == 0 && required == false)
        {
            return true;
        }
        if (nonNullFields > 1)
        {
            onError(null, UniversalResource.createUniversalWriteExceptionFormatted("UNV130", new Object[0]));

        }
        else
        {
            onError(null, UniversalResource.createUniversalWriteExceptionFormatted("UNV131", new Object[0]));
        }
        return false;
    }

    protected void requiredFieldMissing(UniversalOutputRecord rec, DataObject obj, int index) throws TransformException
    {
        // Making the field current first lets onError attach this object and index to the
        // exception.
        rec.onField(obj, index); // set it
        onError(rec, UniversalResource.createUniversalWriteExceptionFormatted("UNV124",
                        new Object[]{obj.getQualifiedName(index)}));
    }

    /**
     * These accessors accept null because getOrCreateElementEntry returns null outside phased
     * mode; reads then give -1 and writes do nothing.
     */
    protected int getElementIndex(ElementEntry entry)
    {
        if (entry == null)
            return -1;
        return entry.elementIndex;
    }

    protected void setElementIndex(ElementEntry entry, int elementIndex)
    {
        if (entry == null)
            return;
        entry.elementIndex = elementIndex;
    }

    protected int getFieldIndex(ElementEntry entry)
    {
        if (entry == null)
            return -1;
        return entry.fieldIndex;
    }

    protected void setFieldIndex(ElementEntry entry, int fieldIndex)
    {
        if (entry == null)
            return;
        entry.fieldIndex = fieldIndex;
    }

    boolean isPhasedParsing()
    {
        return batchInfo.batchStarted;
    }

    /**
     * Outside phased mode this returns null. Otherwise the entry is stored as a property of the
     * DataObject under the batch id, so a resumed batch finds the same entry. The entry is pushed
     * on the batch stack on every call, found or new.
     */
    protected ElementEntry getOrCreateElementEntry(DataObject obj, Method method)
    {
        if (!isPhasedParsing()) 
        {
            return null;
        }
        String batchId = batchInfo.batchId;
        ElementEntry entry = (ElementEntry) obj.getProperty(batchId);
        if (entry == null)
        {
            entry = new ElementEntry(obj, method);
            obj.setProperty(batchId, entry);
        }
        batchInfo.push(entry);
        return entry;
    }
    
    protected boolean isObjectSerialized(ElementEntry entry)
    {
        if (entry == null)
        {
            return false;
        }
        return entry.finished;
    }
    
    /**
     * Only looks the entry up and never creates one, so it returns null for objects not yet
     * visited in this batch.
     */
    protected ElementEntry getElementEntry(DataObject obj)
    {
        String batchId = batchInfo.batchId;
        ElementEntry entry = (ElementEntry) obj.getProperty(batchId);
        return entry;
    }
    
    /**
     * Pops the top of the batch stack, marks it finished and sets fieldIndex to -100, so
     * checkNewObject no longer treats it as new.
     */
    protected void popEntry(ElementEntry entry)
    {
        if (entry == null)
        {
            return;
        }
        ElementEntry e = batchInfo.pop();
        if (e.method != entry.method)
        {
            System.out.println("Pop error - poping " + entry.method.getName() + ", found " + e.method.getName());
        }
        e.finished = true;
        e.fieldIndex = -100; // marks the entry as done
    }
    
    /**
     * fieldIndex -1 is the initial value. The first call moves it to 0 and returns true, and later
     * calls return false. A null entry (non-phased) always counts as new.
     */
    public boolean  checkNewObject(ElementEntry entry)
    {
        if (entry == null)
        {
            return true;
        }
        boolean newObj = (entry.fieldIndex == -1);
        if (newObj)
        {
            entry.fieldIndex = 0;
        }
        return newObj;
    }
    
    protected void onSectionStart(DataObject dobj)
    {
        if (sectionWatcher != null)
        {
            ExceptionHandler eh = getExceptionHandler();
            List exceptionsBuffer = null;
            // The collected exceptions are shared with the watcher only when the handler is
            // cascading; otherwise null is passed.
            if (eh instanceof ExceptionHandler.CascadingExceptionHandler)
            {
                exceptionsBuffer = ((ExceptionHandler.CascadingExceptionHandler) eh).getExceptions();
            }
            sectionWatcher.onSectionStart(dobj.getMetaInfo().getName(), null, dobj, exceptionsBuffer);
        }
    }

    protected boolean onSectionEnd(DataObject sectionDO) throws TransformException
    {
        // When an outputMessage is set and the parent section is Cacheble, the output so far is
        // gathered from the root record and written to it, which also clears that record's output.
        if (outputMessage != null)
        {
            DataObjectSection  parentSection;
            parentSection = sectionDO.getParentSection();
            if (sectionDO != null && (parentSection instanceof Cacheble))
            {
                // Output
                Object message = extractOutput(null);
                AbstractRawMessage.writeObject(outputMessage, message);
            }
        }
        if (sectionWatcher != null)
        {
            ExceptionHandler eh = getExceptionHandler();
            List exceptionsBuffer = null;
            if (eh instanceof ExceptionHandler.CascadingExceptionHandler)
            {
                exceptionsBuffer = ((ExceptionHandler.CascadingExceptionHandler) eh).getExceptions();
            }
            String sName = sectionDO.getMetaInfo().getName();
            // The watcher's answer is returned; without a watcher the section is always reported
            // as ready to send.
            boolean  sendOut = sectionWatcher.onSectionEnd(sName, null, sectionDO, exceptionsBuffer);
            return sendOut;
        }
        return true; 
    }
    
    public SectionWatcher getSectionWatcher()
    {
        return sectionWatcher;
    }

    public void setSectionWatcher(SectionWatcher sectionWatcher)
    {
        this.sectionWatcher = sectionWatcher;
    }
    
    /**
     * Each call writes one slice of the message to the device, and setup and teardown surround it
     * even when an exception is thrown.
     */
    public void writePhased(DataObject dataObject, String eventType, OutputDevice device, TransformContext cxt) throws TransformException, RemoteException
    {
        try
        {
            setup(cxt);
            if (!phasedSupport)
            {
                throw new TransformException("Phased serialization is not supported for this message. Enable 'Support for Phased Parsing/Serialization' in the format options of the message");
            }
            ExternalObject message = (ExternalObject) dataObject;
            // A different ExternalObject starts a new batch by clearing both progress flags.
            if (message != batchInfo.externalObjectBatch)
            {
                if (batchInfo.externalObjectBatch != null)
                {
                }
                batchInfo.externalObjectBatch = message;
                batchInfo.batchStarted = false;
                batchInfo.batchFinished = false;
            }
            stopProcessing = false;
            // Captured before the header write sets batchStarted, so the first call writes data
            // from the top and later calls resume.
            boolean firstFlush =   (!batchInfo.batchStarted);

            if (!batchInfo.batchStarted)
            {
                onWriteStart(cxt);
                SectionWatcher sw = null;
                // run header
                Object h = writeHeader(message.getHeader(), cxt);
                device.write(h);
                batchInfo.batchStarted = true; // means that we have started writing the header, could be empty
                // Leftover entries from an earlier batch are dropped before any new ones are
                // pushed.
                batchInfo.clear();

                // create section watcher
                String batchSec = (String) cxt.getProperty("batch-sections");
                if (batchSec != null)
                {
                    // One name matcher is created for each section name parsed from the
                    // "batch-sections" property.
                    String[] sections = AbstractInputParser.getBatchSectionNames(batchSec);
                    sw = createSectionWatcher(Arrays.asList(sections));
                    final SectionWatcher finalSectionWatcher = sw;
                    sw.setSectionListener(new SectionListener()
                    {
                        public boolean sectionCompleted(String sectionName, DataObject dobj, List exceptionsBuffer) throws TransformException
                        {
                            ExternalObject message = (ExternalObject) finalSectionWatcher.getMessageObject();
                            DataObjectSection parentSection = dobj.getParentSection();
                            // When the completed element is the last one in its parent section,
                            // processing stops at once and false is returned; any other element
                            // returns true.
                            if (dobj == parentSection.getElement(parentSection.getElementCount() - 1))
                            {

                                stopProcessing = true; // immediate stop
                                return false;
                            }
                            return true;
                        }
                    });
                }
                // Replaces any earlier watcher, with null when no batch sections are configured.
                setSectionWatcher(sw);
            }

            Object out;
            if (firstFlush)
            {
                DataObject data = message.getData();
                out = writeData(data, cxt);
            }
            else
            {
                out  = continueWrite(batchInfo, cxt);
            }
            // A null result from the write methods means the output is still held in records, so
            // it is gathered from the root record.
            out = extractOutput(out);

            if (out != null)
            {
                device.write(out);
            }
            // check if we are done.....
            boolean done = !stopProcessing;
            // The trailer is written at most once per batch and only when no stop was requested;
            // clearing externalObjectBatch makes the next call with this object start a fresh
            // batch.
            if (!batchInfo.batchFinished && done)
            {
                Object t = writeTrailer(message.getTrailer(), cxt);
                device.write(t);
                batchInfo.batchFinished = true;
                batchInfo.externalObjectBatch = null;
            }
        }
        finally
        {
            teardown(cxt);
        }

    }

    public Object continueWrite(BatchInfo batchInfo, TransformContext cxt) throws TransformException
    {
        Object fullOutput = null; 
        // Entries come off the stack last-in first-out, and each output is merged in that order.
        while (batchInfo.hasEntries())
        {
            ElementEntry elementEntry = batchInfo.pop();
            try
            {
                DataObject obj = elementEntry.obj;
                DataObjectSection parentSection = obj.getParentSection();
                if (parentSection != null)
                {
                    // For an element inside a section, the stored method is called on the object
                    // that owns the section, with the context.
                    obj = parentSection.getParent();
                }
                Object output = elementEntry.method.invoke(this, obj, cxt);
                output = extractOutput(output);
                fullOutput = merge(fullOutput, output);
                if (stopProcessing)
                {
                    break;
                }
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
                Throwable t = e.getTargetException();
                if (t instanceof TransformException)
                {
                    // A TransformException thrown by the invoked method is rethrown unchanged; any
                    // other cause is wrapped.
                    throw (TransformException) t;
                }
                else
                {
                    throw new TransformException("batch exception", t);
                }
            }
        }
        return fullOutput;
    }

    private Object extractOutput(Object out)
    {
        if (out == null)
        {
            // check records
            UniversalOutputRecord rec = getRootRecord();
            // Taking the output also clears it from the root record, so each piece of output is
            // handed out once.
            out = rec.getOutput();
            rec.clearOutput();
        }
        return out;
    }

    protected Object merge(Object fullOutput, Object output)
    {
        // If either side is null, the other is returned. Two Strings or two byte arrays are
        // concatenated, so "AB" and "C" give "ABC". A String mixed with bytes is combined through
        // a CharBinaryBuffer.
        if (fullOutput == null)
        {
            return output;
        }
        else if (output == null)
        {
            return fullOutput;
        }
        if (fullOutput instanceof String && output instanceof String)
        {
            return ((String) fullOutput) + ((String) output);
        }
        else if (fullOutput instanceof byte[] && output instanceof byte[])
        {
            return ArrayUtils.add((byte[]) fullOutput, (byte[]) output);
        }
        else
        {
            // mix of Strings and bytes?
            CharBinaryBuffer buff = new CharBinaryBuffer();
            append(buff, fullOutput);
            append(buff, output);
            return buff.getAsObject();
        }
    }

    private void append(CharBinaryBuffer buff, Object fullOutput)
    {
        // Values that are neither String nor byte[] add nothing to the buffer.
        if (fullOutput instanceof String)
        {
            buff.append((String) fullOutput);
        }
        if (fullOutput instanceof byte[])
        {
            buff.write((byte[]) fullOutput);
        }
    }

    private UniversalOutputRecord getRootRecord()
    {
        UniversalOutputRecord rec = getCurrentOutputRecord();
        // Walks up the enclosing-record chain. At each step the child is added to its parent's
        // sequence and its own output is cleared, so the root ends up holding everything.
        while (rec != null)
        {
            UniversalOutputRecord prnt = rec.getEnclosingRecord();
            if (prnt == null)
                break;
            prnt.addSequence(rec);
            rec.clearOutput();
            rec = prnt;
        }
        return rec; // the root
    }

    protected abstract UniversalOutputRecord getCurrentOutputRecord();

    private SectionWatcher createSectionWatcher(List sectionNames)
    {
        SectionWatcher sw = new SectionWatcher();
        // An empty list yields a watcher without matchers.
        if (sectionNames.size() > 0)
        {
            for (int i = 0; i < sectionNames.size(); i++)
            {
                String section = (String) sectionNames.get(i);
                SectionNameMatcher sm = new SectionNameMatcher(section);
                sw.addSectionMatcher(sm);
            }
        }
        return sw;
    }

    /**
     * Filled on first use by getWriteMethod and reused afterwards.
     */
    static Class transformContextClass;
    protected static Method getWriteMethod(Class clz, String name, Class dobjClass)
    {
        try
        {
            // Looks up a public method taking (dobjClass, TransformContext); this matches how
            // continueWrite invokes entry methods with an object and a context.
            return clz.getMethod(name, dobjClass, (transformContextClass == null) ? (transformContextClass = classForName("com.ixnodor.transform.runtime.TransformContext")) : transformContextClass);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        // Reached only when no such method exists, so the caller gets null.
        return null;
    }
    
    /**
     * Phased-write progress for one DataObject. fieldIndex is -1 before writing starts, 0 or more
     * while writing, and -100 once popped as finished; method is the write method used to resume.
     */
    protected static class ElementEntry
    {
        public boolean finished;
        // Section / Message ;
        DataObject obj;

        public ElementEntry(DataObject obj, Method method)
        {
            this.obj = obj;
            this.method = method;
        }

        int fieldIndex = -1;
        int elementIndex = -1;
        Method method;

    }

    void onError(UniversalOutputRecord rec, TransformException e) throws TransformException
    {
         if (rec != null)
        {
            // The record supplies the current object and field index, which are attached only when
            // the index is in range.
            updateException(e, rec.getCurrentObject(), rec.getCurrentFieldIndex());
        }
        ExceptionHandler eh = getExceptionHandler();
        // The handler decides whether the error is thrown or collected.
        eh.onException(e);
    }

    private void onError(DataObject dobj, int fieldIndex, TransformException e) throws TransformException
    {
        updateException(e, dobj, fieldIndex);
        ExceptionHandler eh = getExceptionHandler();
        eh.onException(e);
    }

    private static void updateException(TransformException e, DataObject dobj, int index)
    {
        if (dobj != null && index >= 0 && index < dobj.getFieldCount())
        {
            e.setField(dobj, index, null);
        }
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Turned into an unchecked error carrying the same message, so static callers need not
            // declare ClassNotFoundException.
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

    // ///////////////////////////////////////////////////////////////////
    // this class is used to keep batch information
    // a batch is valid if same ExternalObject is passed
    // ///////////////////////////////////////////////////////////////////
    static class BatchInfo
    {

        boolean batchStarted; // means header has been written
        boolean batchFinished; // means trailer has been written
        ExternalObject externalObjectBatch;

        private Stack stack = new Stack();
        /**
         * Generated once per writer, so entries stored on DataObjects by one writer are not read
         * by another.
         */
        String batchId = UUID.randomUUIDStr();  // property key under which each object's entry is stored

        void push(ElementEntry obj)
        {
            stack.push(obj);
        }

        ElementEntry pop()
        {
            return (ElementEntry) stack.pop();
        }

        void clear()
        {
            stack.clear();
        }

        public boolean hasEntries()
        {
            return stack.size() > 0;
        }

    }

    /**
     * A pool of records handed out in order and rewound by reset, starting with 10 records.
     */
    private class RecordCache
    {
        UniversalOutputRecord[]   recordCache;
        int                cacheLocation;
        boolean            mixedFormat;
        int               cacheMiss;
        private static final int MAX_CACHE = 10000;

        RecordCache(UniversalOutputWriter writer)
        {
            this.mixedFormat = writer.isMixedFormat();
            createCacheRecords(10);
        }

        private void createCacheRecords(int count)
        {
            this.recordCache = new UniversalOutputRecord[count];
            for (int i = 0; i < recordCache.length; i++)
            {
                recordCache[i] = new UniversalOutputRecord(UniversalOutputWriter.this, mixedFormat);
            }
        }

        UniversalOutputRecord getRecordFromCache()
        {
            UniversalOutputRecord toRet;
            // Past the end of the pool a new record is made and counted as a miss instead of
            // growing the array at once.
            if (cacheLocation < recordCache.length)
                toRet = recordCache[cacheLocation++];
            else
            {
                toRet = new UniversalOutputRecord(UniversalOutputWriter.this, mixedFormat);
                cacheMiss++;
            }
            // Each record handed out gets the writer's current exception handler.
            toRet.setExceptionHandler(getExceptionHandler());
            return toRet;
        }

        void reset()
        {
            this.cacheLocation = 0; // repeat over the list
            // The pool grows when misses exceed a fifth of its size. With 10 records and 3 misses,
            // 3 > 2, so 10 + 3 + 10 = 23 fresh records are built, capped at MAX_CACHE.
            if (cacheMiss > this.recordCache.length / 5)
            {
                int newCount = this.recordCache.length + cacheMiss + 10;
                newCount = Math.min(MAX_CACHE, newCount);
                createCacheRecords(newCount);
            }
            cacheMiss = 0;
        }
    }   
}
