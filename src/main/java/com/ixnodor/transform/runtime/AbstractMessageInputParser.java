/*
 * Base for parsers that build a message DataObject from an InputSource and can report named
 * sections to a MessageHandler as each one completes. Both public parsePhased entry points choose
 * an exception handler and read the comma-separated "batch-sections" context property. They build
 * a SectionWatcher whose listener forwards completed sections to the handler, call the subclass's
 * abstract parsePhased, and finish with a "finished" callback. onSectionStart and onSectionEnd act
 * only on the sectionWatcher field, which parsePhased does not assign; it is set through
 * setSectionWatcher. Static helpers pick an encoding from the context, the raw message or a
 * default.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract message parser.
 */
public abstract class AbstractMessageInputParser<T extends DataObject>
        extends OperationNode
        implements PhasedParser, Serializable
{
    /**
     * Transient, so after deserialization this is null rather than draconian until parsePhased or
     * setExceptionHandler assigns it.
     */
    private transient ExceptionHandler exceptionHandler = ExceptionHandler.DRACONIAN_EXCEPTION_HANDLER;

    private TransformContext transformContext;

    SectionWatcher sectionWatcher;

    /**
     * Create an instance for the given Service element.
     *
     * @param serviceElement
     *            the service element
     */
    public AbstractMessageInputParser(AbstractServiceElement serviceElement)
    {
        super(serviceElement);
        // With no service element there is no entity name, so the general runtime log is used
        // instead of a parser log.
        if (serviceElement != null) {
            String name = serviceElement.getEntityName();
            setLogger(LogFactory.getParserLog(name));
        } else {
            setLogger(LogFactory.getRuntimeLog());
        }
    }

    // ###[ PhasedParser implementation ]#################################################################

    public void parsePhased(InputSource is, MessageHandler messageHandler, ExceptionHandler exceptionHandler, TransformContext tcxt)
            throws TransformException
    {
        // Stored so that onSectionStart, onSectionEnd and getCascadedExceptionList see the
        // caller's handler during this parse.
        this.exceptionHandler = exceptionHandler;
        parsePhased(is, (String) tcxt.getProperty("batch-sections"), true, messageHandler, tcxt);
    }

    public void parsePhased(InputSource is, MessageHandler messageHandler, TransformContext tcxt)
            throws TransformException
    {
        // A new cascading handler on each call, so exceptions collected by an earlier parse are
        // not reported again through getCascadedExceptionList.
        this.exceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
        String batchedSections = (String) tcxt.getProperty("batch-sections");
        getLogger().debug("Batched section " + batchedSections);
        boolean finishCallback = true;
        parsePhased(is, batchedSections, finishCallback, messageHandler, tcxt);
    }

    /**
     * Both callers pass finishCallback as true, so the "finished" callback always runs once
     * parsing returns.
     */
    private void parsePhased(InputSource is, String batchedSections, boolean finishCallback,
                             final MessageHandler messageHandler, final TransformContext tcxt)
            throws TransformException
    {

        SectionWatcher watcher = null;

        // Without the "batch-sections" property the watcher stays null and the handler only
        // receives the final "finished" callback.
        if (batchedSections != null) {
            String[] names = getBatchSectionNames(batchedSections);

            watcher = createSectionWatcher(Arrays.asList(names));
            // watcher is assigned twice, so it is not effectively final and the anonymous listener
            // needs this final copy.
            final SectionWatcher finalSectionWatcher = watcher;
            watcher.setSectionListener(new SectionListener(){
                public boolean sectionCompleted(String sectionName, DataObject obj, List exceptions) throws TransformException
                {
                    T messageObject = (T) finalSectionWatcher.getMessageObject();
                    // The handler's boolean reply becomes the listener's return value for this
                    // section.
                    return callbackHandler("batch-section", sectionName, messageObject,
                        obj, exceptions, messageHandler, tcxt);
                }
            });
        }
        // The subclass adds errors to this list while parsing; it is then tagged and passed to the
        // "finished" callback.
        List errors = new ArrayList();
        T eObj = parsePhased(is, watcher, errors, tcxt);
        if(finishCallback) {
            callbackHandler("finished",null,eObj,null,
                setPostBatchExceptionProperty(errors), messageHandler, tcxt);
        }
    }

    /**
     * Parsing logic specific to the message type being parsed.
     */
    public abstract T parsePhased(InputSource is, SectionWatcher watcher, List errors, TransformContext tcxt) throws TransformException;

    /**
     * A null list becomes an empty immutable list; a non-null list gets a "Tag" context property
     * of "Post-Batch" and is returned as the same list.
     */
    private List setPostBatchExceptionProperty(List errors)
    {
        if(errors != null) {
            TransformExceptionHelper.setExceptionContextProperty(errors,"Tag","Post-Batch");
            return errors;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Utility method to create a string array from a comma seperated list of
     * section names.
     *
     * @param batchedSections
     *            String of comma separated section names.
     * @return String array of the section names.
     */
    public static String[] getBatchSectionNames(String batchedSections)
    {
        // Entries are trimmed so that "Header, Body" yields the names "Header" and "Body" rather
        // than " Body".
        String[] names = StringUtils.split(batchedSections, ",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        return names;
    }

    /**
     * Creates a new sectionwatcher given a list of section names.
     *
     * @param callbackNames
     *            List of section names.
     * @return A new SectionWatcher.
     */
    private SectionWatcher createSectionWatcher(List callbackNames)
    {
        SectionWatcher secWatcher = new SectionWatcher();
        if (!callbackNames.isEmpty()) {
            for (Iterator sectionNamesIter = callbackNames.iterator(); sectionNamesIter.hasNext();) {
                String callbackName = (String) sectionNamesIter.next();
                // Each name becomes its own SectionNameMatcher on one shared watcher.
                secWatcher.addSectionMatcher(new SectionNameMatcher(callbackName));
            }
        }
        return secWatcher;
    }

    /**
     * Callback handler used to notify watchers when a section starts.
     *
     * @param obj
     *            DataObject representing the section that is starting.
     */
    protected void onSectionStart(DataObject obj)
    {
        if (sectionWatcher != null) {
            ExceptionHandler handler = getExceptionHandler();
            List exceptions = null;
            // Only a cascading handler keeps collected exceptions; with the draconian handler the
            // watcher receives null.
            if (handler instanceof ExceptionHandler.CascadingExceptionHandler) {
                exceptions = ((ExceptionHandler.CascadingExceptionHandler) handler).getExceptions();
            }
            sectionWatcher.onSectionStart(obj.getMetaInfo().getName(),
                null, obj, exceptions);
        }
    }

    /**
     * Callback handler used to notify watchers when a section ends.
     *
     * @param obj
     *            DataObject representing the section that is ending.
     * @return Flag indicating whether processing should continue.
     * @throws TransformException
     */
    protected boolean onSectionEnd(DataObject obj) throws TransformException
    {
        if (sectionWatcher != null) {
            ExceptionHandler handler = getExceptionHandler();
            List exceptions = null;
            if (handler instanceof ExceptionHandler.CascadingExceptionHandler) {
                exceptions = ((ExceptionHandler.CascadingExceptionHandler) handler).getExceptions();
            }
            // The watcher's answer decides the result; with no watcher set the parser always
            // continues.
            return sectionWatcher.onSectionEnd(obj.getMetaInfo().getName(),
                null, obj, exceptions);
        } else {
            return true;
        }
    }

    /**
     * Callback handler used to notify the message handler when a batch section
     * or the whole message is completed.
     */
    private boolean callbackHandler(String callbackType, String sectionName,
            T messageObject, DataObject batchObj,
            List exceptions, MessageHandler messageHandler, TransformContext tcxt)
            throws TransformException
    {
        TransformException ex = null;
        // All collected exceptions are wrapped into a single TransformException; null or empty
        // input leaves ex null.
        if (exceptions != null && !exceptions.isEmpty()) {
            ex = new TransformException(exceptions);
        }
        // With no message object there is nothing to attach errors to, so they are thrown instead
        // of reaching the handler. With no object and no errors the handler is still called with
        // null.
        if (messageObject == null && ex != null) {
            throw ex;
        }
        if (messageObject != null) {
            // These four properties describe the event to the handler; for the "finished" call
            // batch-object and batch-section are passed as null.
            messageObject.setProperty("cascaded-exceptions", ex);
            messageObject.setProperty("batch-object", batchObj);
            messageObject.setProperty("event-type", callbackType);
            messageObject.setProperty("batch-section", sectionName);
        }
        return messageHandler.handleMessage(messageObject, tcxt);
    }

    public static String getSpecifiedEncoding(TransformContext tcxt)
    {
        return (String) tcxt.getProperty("encoding");
    }

    public static String getSpecifiedEncoding(TransformContext tcxt, String defaultVaue)
    {
        // For example, with no "encoding" property and a default of "UTF-8", "UTF-8" is returned.
        String encoding = (String) tcxt.getProperty("encoding");
        if (encoding == null) {
            encoding = defaultVaue;
        }
        return encoding;
    }

    public static String getPreferredEncoding(InputSource is, TransformContext tcxt, String defaultEncoding)
    {
        // Order of precedence: the context's "encoding" property, then an encoding specified on a
        // RawMessage input, then defaultEncoding.
        String toRet = getSpecifiedEncoding(tcxt);

        if (toRet == null) {
            // A null default is passed so that a missing message encoding stays null and falls
            // through to defaultEncoding below.
            toRet = getMessageEncoding(is, null);
        }

        if (toRet == null) {
            toRet = defaultEncoding;
        }

        return toRet;
    }

    public static String getMessageEncoding(InputSource is)
    {
        return getMessageEncoding(is, RawMessage.PLATFORM_DEFAULT_ENCODING);
    }

    public static String getMessageEncoding(InputSource is, String defaultEncoding)
    {
        String messageEncoding = null;
        // Only a RawMessage input can carry its own encoding; any other InputSource goes straight
        // to the default.
        if (is instanceof RawMessage) {
            RawMessage raw = (RawMessage) is;
            messageEncoding = raw.getSpecifiedEncoding();
        }
        if (messageEncoding == null) {
            messageEncoding = defaultEncoding;
        }
        return messageEncoding;
    }

    public static String getPreferredEncoding(InputSource is, TransformContext tcxt)
    {
        return getPreferredEncoding(is, tcxt, RawMessage.PLATFORM_DEFAULT_ENCODING);
    }

    public ExceptionHandler getExceptionHandler()
    {
        return exceptionHandler;
    }

    public List getCascadedExceptionList() {
        // For the draconian or any other non-cascading handler an empty immutable list is
        // returned.
        if (exceptionHandler instanceof ExceptionHandler.CascadingExceptionHandler) {
            return ((ExceptionHandler.CascadingExceptionHandler) exceptionHandler).getExceptions();
        } else {
            return Collections.emptyList();
        }
    }

    public void setExceptionHandler(ExceptionHandler exceptionHandler)
    {
        this.exceptionHandler = exceptionHandler;
    }

    public TransformContext getTransformContext()
    {
        return transformContext;
    }

    protected void setup(TransformContext cxt)
    {
        // The context is held only between setup and teardown; getTransformContext returns null
        // outside that span.
        this.transformContext = cxt;
    }

    protected void teardown(TransformContext cxt)
    {
        this.transformContext = null;
    }

    public SectionWatcher getSectionWatcher()
    {
        return sectionWatcher;
    }

    public void setSectionWatcher(SectionWatcher sectionWatcher)
    {
        this.sectionWatcher = sectionWatcher;
    }
}
