/*
 * An exception that keeps its data in a section of exception data objects rather than in its own
 * fields, so nearly every getter and setter forwards to the element at index 0, which
 * getOrCreatePrimaryException creates on first use. Each instance builds that section in
 * createSectionImpl, using a constructor looked up by reflection and cached in a static field. A
 * wrapped cause is kept in detail and is also passed to Throwable.initCause through a reflective
 * handle. toString returns an XML rendering, except while printStackTrace runs, when the
 * simpleString flag switches it to the superclass text. Instances can be chained through
 * nextException, and addAll copies another instance's exception objects into this one.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Exception is the standard exception object that is returned in case of 
 * an error. 
 */
public class TransformException extends TransformExceptionBase
                implements TransformNestableException, ExceptionObject {
    public static final String ERROR_PHASE = "Error-Phase";
    public static final String INPUT_PHASE = "Input";
    public static final String ERROR_TYPE = "Error-Type";
    public static final String ERROR_TYPE_PARSING = "Parsing";

    /**
     * True only while a printStackTrace overload runs, so that the header line Throwable prints
     * comes from the short superclass toString instead of the XML form.
     */
    private boolean simpleString;

    /**
     * Handle for Throwable.initCause, looked up once in the static initializer; it stays null if
     * the lookup fails, and setDetail then only stores the field.
     */
    static Method causeMethodMethod;
    /**
     * Filled on the first createSectionImpl call and shared by all instances afterwards.
     */
    static Constructor sectionImplConstructor;

    /**
     * Returned by getCause and getDetail and appended by getFullMessage.
     */
    public Throwable detail;

    static {
        try {
            causeMethodMethod = Throwable.class.getMethod("initCause", Throwable.class);
        } catch(NoSuchMethodException e) {
        }
    }

    public TransformException(){
        this(null, (Throwable)null);
    }

    public TransformException(String s){        
        this(s, (Throwable)null);        
    }

    public TransformException(String s, String errorCode) {        
        this(s, (Throwable)null);
        setErrorCode(errorCode);        
    }

    public TransformException(String s, Throwable t){
        // The exceptions field initializer has already built the section before this body runs, so
        // setMessage creates the primary object at index 0 and the following setters write into
        // that same object.
        setMessage(s);
        setType("TransformException");
        setSeverity("fatal");
        setCascadable(true);
        setDetail(t);
    }
    
    /**
     * Unlike the (String, Throwable) constructor, this one sets no type, severity, cascadable flag
     * or detail.
     */
    public TransformException(String s, DataObject record, int fieldID,
    Object fieldValue) {
        setMessage(s);
        setField(record, fieldID, fieldValue);
    }

    public Throwable getCause() {
        return detail;
    }
    
    public void setField(DataObject record, int fieldID, Object fieldValue) {
        setErrorField(record, fieldID, fieldValue);
    }
    
    public void setErrorField(DataObject source, int fieldID, 
                                     Object fieldValue) {
        getOrCreatePrimaryException().setErrorField(source, fieldID, fieldValue);
    }
    
    public void setField(DataObjectSection section, Object value) {
        setErrorSection(section, value);
    }
    
    public void setErrorSection(DataObjectSection section, Object value) {
        getOrCreatePrimaryException().setErrorSection(section, value);
    }
    
    public void setErrorObject(DataObject source, Object fieldValue) {
        getOrCreatePrimaryException().setErrorObject(source, fieldValue);
    }
    
    public TransformException(ExceptionObject dataObject) {
        // On a new instance the section is empty, so the given object becomes element 0 and every
        // delegating accessor reads from it.
        addExceptionObject(dataObject);
    }

    public TransformException(DataObjectSection section){
        // Replaces the section built by the field initializer; unlike addExceptionObject, no
        // parent section is set on its elements here.
        exceptions = section;
    }
    
    public TransformException(List exceptionDataObjects){
        // Every element must be an ExceptionObject or the cast fails; the first becomes the
        // primary exception, and an empty list leaves the section empty until an accessor creates
        // a default primary.
        for(int ii = 0; ii < exceptionDataObjects.size(); ii++) {
            ExceptionObject exceptionDataObject = 
                                (ExceptionObject)exceptionDataObjects.get(ii);
            addExceptionObject(exceptionDataObject);
        }
    }
    

    public String getType() {
        return getOrCreatePrimaryException().getType();
    }
    
    public void setType(String s) {
        getOrCreatePrimaryException().setType(s);
    }

    public String getMessage() {
        return getOrCreatePrimaryException().getMessage();
    }

    public void setMessage(String s) {
        getOrCreatePrimaryException().setMessage(s);
    }
    
    public String getErrorCode() {
        return getOrCreatePrimaryException().getErrorCode();
    }

    public void setErrorCode(String s) {
        getOrCreatePrimaryException().setErrorCode(s);
    }
    
    public String getSeverity() {
        return getOrCreatePrimaryException().getSeverity();
    }
    
    public void setSeverity(String s) {
        getOrCreatePrimaryException().setSeverity(s);
    }

    public boolean getCascadable() {
        return getOrCreatePrimaryException().getCascadable();
    }
    
    public void setCascadable(boolean b) {
        getOrCreatePrimaryException().setCascadable(b);
    }

    public DataObject getSource() {
        return getOrCreatePrimaryException().getSource();
    }

    public void setFieldName(String fldName) {        
        getOrCreatePrimaryException().setFieldName(fldName);
    }

    public String getFieldName() {
        return getOrCreatePrimaryException().getFieldName();
    }    
    /**
     * Sets the field name in the fixed flat file.
     * 
     * <p>The value is stored as the field name of the primary exception.</p>
     * 
     * @param fldName field name in the fixed flat file.
     * 
     */

    public void setFFieldName(String fldName) {        
        getOrCreatePrimaryException().setFieldName(fldName);
    }
    
    /**
     * Fixed Flat FIle Name.
     * 
     * @return The field name in the fixed flat file.
     */
    public String getFFieldName() {
        return getOrCreatePrimaryException().getFieldName();
    } 
    
    public void setFieldID(String fldID) {        
        getOrCreatePrimaryException().setFieldID(fldID);
    }

    public String getFieldID() {
        return getOrCreatePrimaryException().getFieldID();
    }

    public void setErrorPhase(String s) {
        getOrCreatePrimaryException().setErrorPhase(s);
    }

    public String getErrorPhase() {
        return getOrCreatePrimaryException().getErrorPhase();
    }

    public void setErrorType(String s) {
        getOrCreatePrimaryException().setErrorType(s);
    }

    public String getErrorType() {
        return getOrCreatePrimaryException().getErrorType();
    }

    public boolean instanceOf(String s) {
        return getOrCreatePrimaryException().instanceOf(s);
    }

    public void setFieldValue(String s) {
        getOrCreatePrimaryException().setFieldValue(s);
    }

    public String getFieldValue() {
        return getOrCreatePrimaryException().getFieldValue();
    }
    
    /**
     * Defaults to including the data object and leaving out the stack trace.
     */
    public String toXMLString() {
        return toXMLString(true, false);
    }
    
    public String toXMLString(boolean includeDataObject, 
                    boolean includeStackTrace) {
        return TransformExceptionHelper.toXMLString(this, 
                        includeDataObject, includeStackTrace);
    }

    public Map getExceptionContext() {
        return getOrCreatePrimaryException().getExceptionContext();
    }
    
    public void setContextProperty(String name, Object value) {
        getOrCreatePrimaryException().setContextProperty(name, value);
    }

    public Object getContextProperty(String name) {
        return getOrCreatePrimaryException().getContextProperty(name);
    }

    public String getContextMessage() {
        return getOrCreatePrimaryException().getContextMessage();
    }
    
    public String getFullMessage() {
        // With message "Bad value" and an IOException("CC") as detail, the result is "Bad value",
        // the context message, then "; nested exception is: \n\tjava.io.IOException: CC"; without
        // detail the nested part is left off.
        if(detail == null) {
            return getMessage() + getContextMessage();
        }
        return getMessage() + getContextMessage() +
               "; nested exception is: \n\t" + detail.toString();
    }
    
    public String toString() {
        if(simpleString) {
            return super.toString();
        }
        return toXMLString();
    }
    
    public void printStackTrace(PrintStream ps) {
        // Throwable.printStackTrace prints toString() first, so the flag makes that line the
        // superclass text; it is set back to false after printing.
        simpleString = true;
        super.printStackTrace(ps);
        simpleString = false;
    }
    
    public void printStackTrace(PrintWriter pw) {
        simpleString = true;
        super.printStackTrace(pw);
        simpleString = false;
    }
    
    public void printStackTrace() {
        // Goes through the PrintStream overload so the simpleString handling also applies here.
        printStackTrace(System.err);
    }

    private static final long serialVersionUID = -9117809532704668704L;

    /**
     * Link to the next exception in a chain; getNextException returns it as the nested-exception
     * interface type.
     */
    private TransformException nextException;

    public TransformNestableException getNextException() {
        return nextException;
    }

    public void setNextException(TransformException e) {
        nextException = e;
    }
    
    /** 
     * Sets the detail.
     * @param t detail
     */
    public void setDetail(Throwable t) {
        // The field is stored even if initCause is unavailable or fails.
        detail = t;
        if(causeMethodMethod != null && t != null) {
            try {
                // initCause throws if a cause is already set, for example by an earlier setDetail
                // call; the reflective call wraps that, and the catch below prints it and keeps
                // going.
                causeMethodMethod.invoke(this, new Object[] { t } );
            } catch(Throwable e) {
                e.printStackTrace();
                // Can't do anything. 
            }
        }
    }

    public Throwable getDetail() {
        return detail;
    }

    public static TransformException createFormatted(String messageID) {
        return createFormatted(TransformException.class, messageID);
    }

    public static TransformException createFormatted(String messageID, String arg1) {
        return createFormatted(TransformException.class, messageID, arg1);
    }

    public static TransformException createFormatted(String messageID, Object[] args) {
        return createFormatted(TransformException.class, messageID, args);
    }

    /**
     * The factory's result is cast to TransformException, so the call throws ClassCastException if
     * it builds anything else.
     */
    public static TransformException createFormatted(Class c, String messageID) {
        return (TransformException)StandardRuntimeResource.createFormatted(c, messageID);
    }

    public static TransformException createFormatted(Class c, String messageID, String arg1) {
        return (TransformException)StandardRuntimeResource.createFormatted(c, messageID, arg1);
    }

    public static TransformException createFormatted(Class c, String messageID, Object[] args) {
        return (TransformException)StandardRuntimeResource.createFormatted(c, messageID, args);
    }


    /**
     * Field initializers run before every constructor body, so the delegating setters called from
     * the constructors always find a section; the field is null if createSectionImpl fails.
     */
    DataObjectSection exceptions = createSectionImpl();

    public DataObjectSection getExceptions() {
        return exceptions;
    }

    public List getExceptionsAsList() {
        // Copies the elements into a new list, so adding to or removing from the returned list
        // does not change the section.
        List exceptions = new ArrayList();
        for(int ii=0; ii<this.exceptions.getElementCount(); ii++) {
            exceptions.add(this.exceptions.getElement(ii));
        }
        return exceptions;
    }

    public void addExceptionObject(ExceptionObject e) {
        // The parent is set before the object is appended, so it already points at this section
        // once it is listed.
        e.setParentSection(exceptions);
        exceptions.addElement(e);
    }

    /**
     * get the exceptionobject at index = 0, creating it if the section is empty
     * @return the primary exception object, or null if it cannot be read
     */
    public ExceptionObject getOrCreatePrimaryException() {
        // Lazy creation: on an empty section a new ExceptionDataObject becomes element 0, so
        // calling a getter on a fresh exception never finds the section empty.
        if(exceptions.getElementCount() == 0) {
            ExceptionObject obj = new ExceptionDataObject();
            obj.setParentSection(exceptions);
            exceptions.addElement(obj);
        } 

        try {
            return (ExceptionObject)exceptions.getElement(0);
        } catch(FieldNotFoundException e) {
            LogFactory.log.unexpectedError(e);
            return null;
        }
    }

    /**
     * add all exception objects from a transform exception to this
     * @param e the exception whose exception objects are added
     */
    public void addAll(TransformException e) {
        // Merging into itself is skipped; otherwise each element would be appended a second time.
        if(e == this) return;

        DataObjectSection exceptionObjects = e.exceptions;
        int count = exceptionObjects.getElementCount();

        for(int ii=0; ii<count; ++ii) {
            try {
                // Each object is re-parented to this section but is not removed from e's section;
                // elements that cannot be read are skipped silently.
                addExceptionObject((ExceptionObject)exceptionObjects.getElement(ii));
            } catch(FieldNotFoundException e1) {
                
            }
        }
    }

    public void setInternalCode(String code) {
        // Kept as a context property of the primary exception under the key "Internal-Code".
        setContextProperty("Internal-Code", code);
    }
    
    static Class dataObjectClass;
    static Class sectionMetaInfoClass;

    protected DataObjectSection createSectionImpl() {
        try {
            // The class and constructor lookup runs only once; the conditional expressions also
            // cache the DataObject and SectionMetaInfo classes in the static fields above.
            if(sectionImplConstructor == null) {
                Class cls = Class.forName("com.ixnodor.transform.runtime.DataObjectSectionImpl");
                sectionImplConstructor = cls.getConstructor(new Class[] { 
                                    dataObjectClass == null ?
                                        dataObjectClass = classForName("com.ixnodor.transform.runtime.DataObject")
                                        : dataObjectClass, 
                                    sectionMetaInfoClass == null ?
                                        sectionMetaInfoClass = classForName("com.ixnodor.transform.runtime.SectionMetaInfo")
                                        : sectionMetaInfoClass
                                 } );
            }

            // The new section receives this exception as its owning data object and meta info
            // built from ExceptionDataObject with the name "TransformException".
            DataObjectSection sec = (DataObjectSection) 
                        sectionImplConstructor.newInstance(new Object[] {
                                 this,
                                 new SectionMetaInfoImpl(ExceptionDataObject.getMetaInfoForClass(),
                                                         "TransformException")
                               });
            return sec;
        } catch(Exception e) {
            LogFactory.log.unexpectedError(e);
            return null;
        }
    }

    /**
     * Add entryPoint details to the primary exceptionobject
     */
    public void addTrace(String entityType, String entityName, String entryPoint) {
        getOrCreatePrimaryException().addTrace(entityType, entityName, entryPoint);
    }

    /**
     * Clone transform exception
     * The section of exception objects is cloned as well.
     */
    public Object clone() {
        // super.clone copies fields shallowly, so detail and nextException stay shared; only the
        // section is replaced by its own clone, so the two instances do not share one exception
        // list.
        TransformException e = (TransformException)super.clone();
        e.exceptions = (DataObjectSection)exceptions.clone();
        return e;
    }

    /**
     * add ecxeptionTrace info to all exceptionObjects in the list
     *
     * @param exceptionDataObjects
     * @param entityType
     * @param entityName
     * @param entryPoint
     */
    public static List updateExceptionTrace(List exceptionDataObjects,
                                    String entityType, String entityName,
                                    String entryPoint) {

        // Each element is changed in place and the same list is returned, so callers can chain the
        // call.
        for(int ii=0; ii<exceptionDataObjects.size(); ++ii) {
            ExceptionObject exceptionDataObject = (ExceptionObject)exceptionDataObjects.get(ii);
            exceptionDataObject.addTrace(entityType, entityName, entryPoint);
        }

        return exceptionDataObjects;
    }

    public static void cmtmain(String[] args) {
        // Small demo that builds an exception with an IOException cause and prints its stack
        // trace.
        TransformException transformException =
            new TransformException("ABCD", new IOException("CC"));

        transformException.printStackTrace();
    }

    static Class classForName(String name) {
        try {
            // ClassNotFoundException is turned into NoClassDefFoundError, so a missing class
            // surfaces as an Error rather than a checked exception.
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
