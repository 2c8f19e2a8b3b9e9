/*
 * Builds XML-like text for exceptions by string concatenation with tab indentation. The
 * toXMLString overloads cover three cases: a nestable exception, whose chain is followed through
 * getNextException; a TransformException, whose carried objects are written one by one; and a
 * single ExceptionObject, written as its set scalar fields, then its context entries, then
 * optionally any DataObject context values as nested records. getStackTrace wraps printStackTrace
 * output in a StackTrace element. localizeException rebuilds messages from the object's system
 * reference for a requested locale.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.FastStringBuffer;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.xml.CharacterEscapeHandler;
import com.ixnodor.transform.runtime.xml.DumbEscapeHandler;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.QName;
import com.ixnodor.transform.util.xml.XMLUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Helper for building exception XML strings, stack traces and localized messages.
 *
 * A character escape handler can be passed when generating the exception xml; by default
 * a dumb escape handler is used.
 */

public class TransformExceptionHelper {
    /**
     * A fixed "\n" is used whatever the platform's line separator is.
     */
    protected static final String lineSeparator = "\n";
    /**
     * indentStr takes a prefix of this string, so val must lie between 0 and its length or
     * substring throws.
     */
    protected static final String fullindent = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

    public static String indentStr(int val) {
        return fullindent.substring(0, val);
    }

    /**
     * The tag text is inserted as given, without escaping.
     */
    public static String tagStart(String tag) {
        return "<"+tag+">";
    }

    public static String tagEnd(String tag) {
        return "</"+tag+">";
    }
    
    public static String toXMLString(final TransformNestableException e, boolean includeDataRecord, boolean includeStackTrace) {
        final String message = e.getMessage();
        final FastStringBuffer toRet = new FastStringBuffer();
        // An ExceptionObject is written through its fields. Any other nestable exception gets a
        // TransformRuntimeException element holding the escaped message, where a null message
        // becomes "null".
        if (e instanceof ExceptionObject) {
            toRet.append(toXMLString((ExceptionObject)e, includeDataRecord));
            if (includeStackTrace) {
                toRet.append(getStackTrace((Exception)e));
            }
        }
        else {
            toRet.append(tagStart("TransformRuntimeException")).append(lineSeparator);
            // The message is escaped before it is appended.
            toRet.append(indentStr(1)).append(tagStart("Message"));
            DumbEscapeHandler.getInstance().escape(String.valueOf(message), toRet, false);
            toRet.append(tagEnd("Message")).append(lineSeparator);
            writeExceptionContext(e.getExceptionContext(), toRet);
            
            if (includeStackTrace) {
                toRet.append(getStackTrace((Exception)e));
            }
            toRet.append(tagEnd("TransformRuntimeException")).append(lineSeparator);
        }

        // Each next exception is appended after the current one by recursion, so a chain of n
        // links yields n sibling elements.
        final TransformNestableException next = e.getNextException();
        if (next != null) {
            toRet.append(toXMLString(next, includeDataRecord, includeStackTrace));
        }
        return toRet.toString();
        
    }

    public static String toXMLString(final TransformException tex, boolean includeDataRecord, boolean includeStackTrace) {
        final DataObjectSection exceptionObjects = tex.getExceptions();
        final FastStringBuffer toRet = new FastStringBuffer();
        // A FieldNotFoundException is logged, and that one element is skipped while the rest are
        // still written. The stack trace is added once for the whole exception, not per element.
        for (int i = 0; i < exceptionObjects.getElementCount(); i++) {
            try {
                final ExceptionObject exceptionDataObject = (ExceptionObject)exceptionObjects.getElement(i);
                toRet.append(toXMLString(exceptionDataObject, includeDataRecord));                
            }
            catch (FieldNotFoundException e) {
                LogFactory.log.unexpectedError(e);
            }
        }
        if (includeStackTrace) {
            toRet.append(getStackTrace(tex));
        }
        return toRet.toString();
    }
    
    public static String toXMLString(final ExceptionObject e, boolean includeDataRecord) {
    	return toXMLString(e, includeDataRecord, DumbEscapeHandler.getInstance());
    }
    
    public static String toXMLString(final ExceptionObject e, boolean includeDataRecord, CharacterEscapeHandler characterEscapeHandler) {
        final FastStringBuffer toRet = new FastStringBuffer();
        toRet.append(tagStart("TransformException")).append(lineSeparator);

        final DataObjectMetaInfo metaInfo = e.getMetaInfo();
        final int count = metaInfo.getFieldCount();
        for (int i = 0; i < count; i++) {
            // Fields are written in metadata order, and a field whose lookup throws
            // FieldNotFoundException is dropped silently.
            try {
                FieldMetaInfo fieldMetaInfo = metaInfo.getFieldMetaInfo(i);
                Object obj = e.getField(i);
                if (obj instanceof DataObjectSection || obj == null) {
                    continue;	// skip unset fields and subsections
                } 
                final QName qName = fieldMetaInfo.getXMLQName();
                final DesignerType type = fieldMetaInfo.getDesignerType();
                toRet.append(indentStr(1)).append("<").append(qName.getLocalPart()).append(">");
                // Only the local part of the XML name is used, so namespaces are dropped. The
                // value is formatted by its designer type and escaped with the given handler.
                characterEscapeHandler.escape(type.format(obj), toRet, false);
                toRet.append("</").append(qName.getLocalPart()).append(">");
                toRet.append(lineSeparator);
            }
            catch (FieldNotFoundException ex) {
            }
        }
        
        // Scalar context entries are written here. The map is returned so that DataObject entries,
        // skipped there, can be written afterwards as records.
        final Map exceptionContext = writeExceptionContext(e, toRet);
        
        // For example, a context entry "Input" holding a DataObject becomes an Input element
        // wrapping that object's XML at indent 3.
        if (includeDataRecord) {
            for (final Object o : exceptionContext.keySet()) {
                final String key = (String)o;
                final Object value = exceptionContext.get(key);
                if (value instanceof DataObject) { 
                    toRet.append(getRecordString((DataObject)value, key));
                }
            }
        }
        
        toRet.append(tagEnd("TransformException")).append(lineSeparator);
        return toRet.toString();
    }
    

    public static Map writeExceptionContext(ExceptionObject e, FastStringBuffer toRet) {
        
        final Map exceptionContext = e.getExceptionContext();
        return writeExceptionContext(exceptionContext, toRet);
    }
    
    
    private static Map writeExceptionContext(Map exceptionContext, FastStringBuffer toRet) {
        
        for (Object o : exceptionContext.keySet()) {
            final String key = (String)o;
            final Object value = exceptionContext.get(key);
            // Null values and DataObject values are left to the caller. Keys are cast to String,
            // so a non-String key throws ClassCastException.
            if (value instanceof DataObject || value == null) {
                continue;
            }
            toRet.append(indentStr(1)).append(tagStart(key));
            
            // to avoid xml parse errors from certain values putting through fixXMLcharData
            final String strValue = value.toString();
            // Context values go through fixXMLCharData rather than the escape handler passed to
            // toXMLString.
            toRet.append(XMLUtils.fixXMLCharData(strValue));
            
            toRet.append(tagEnd(key)).append(lineSeparator);
        }
        
        return exceptionContext;
    }
    

    public static String getStackTrace(Throwable e) {
        return getStackTrace(e, true);
    }
    

    /**
     * The tab from indentStr(1) precedes only the first line of the trace; the rest keep
     * printStackTrace's own layout. With false, only the StackTrace tags are left out.
     */
    public static String getStackTrace(Throwable e, boolean includeStackTraceXML) {
        final StringBuffer toRet = new StringBuffer();
        if (includeStackTraceXML) {
            toRet.append(indentStr(1)).append(tagStart("StackTrace")).append(lineSeparator);
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();
        toRet.append(indentStr(1));
        toRet.append(sw.toString());
        if (includeStackTraceXML) {
            toRet.append(indentStr(1)).append(tagEnd("StackTrace")).append(lineSeparator);
        }
        return toRet.toString();
    }
    

    public static String getRecordString(DataObject dobj, String key) {       
        // Nested record XML is written at indent 3 between key tags at indent 1.
        return indentStr(1) + tagStart(key) + lineSeparator + dobj.toXMLString(3) + indentStr(1) + tagEnd(key) + lineSeparator;
    }
    
    public static void setExceptionContextProperty(final List errorList, final String propertyName, final Object propertyValue) {
        // A null list does nothing, and entries that are not ExceptionObject are skipped.
        if (errorList != null) {
            for (final Object error : errorList) {
                if (error instanceof ExceptionObject) {
                    final ExceptionObject exceptionObject = (ExceptionObject)error;
                    exceptionObject.setContextProperty(propertyName, propertyValue);
                }
            }
        }
    }
    
    public static void localizeException(final ExceptionObject exObj, String language, String country) {
        final Locale defaultLocale = Locale.getDefault();
        
        // Both parts are passed through fixNull before they are compared with the JVM default
        // locale.
        language = StringUtils.fixNull(language);
        country  = StringUtils.fixNull(country);
        
        // When the requested locale equals the default locale's language and country, the message
        // is left unchanged and no resource lookup happens.
        if(StringUtils.equals(language, defaultLocale.getLanguage()) && StringUtils.equals(country, defaultLocale.getCountry())) {
            return;
        }
        
        final Locale locale = new Locale(language, country);
        
        localizeExceptionImpl(exObj, locale);
    }
    
    private static void localizeExceptionImpl(final ExceptionObject exObj, final Locale locale) {
        final String message = getFormattedMessage(exObj, exObj.getSystemRef(), locale);
        
        // A null or empty lookup result keeps the existing message.
        if(StringUtils.isNotEmpty(message)) {
            exObj.setMessage(message);
        }
        
        if(exObj instanceof TransformException) {
            final DataObjectSection exceptions = ((TransformException)exObj).getExceptions(); 
            // Starts at index 1, so the first carried object is not localized by this loop. Each
            // later one is localized recursively, including its own carried objects.
            for(int i=1;i<exceptions.size();i++) {
                localizeExceptionImpl(((ExceptionObject)exceptions.getElement(i)), locale);
            }
        }
    }

    private static String getFormattedMessage(final ExceptionObject exObj, final Object systemRef, final Locale locale) {
        // LocaleResourceReference is checked first, so an object matching both types takes that
        // path. Any other system reference, including null, gives null and leaves the message as
        // it was.
        if(systemRef instanceof LocaleResourceReference) {
            return getFormattedMessage(exObj, (LocaleResourceReference)systemRef, locale);
        } else if(systemRef instanceof ResourceRef) {
            return getFormattedMessage((ResourceRef)systemRef, locale);
        } else {
            return null;
        }
    }

    private static String getFormattedMessage(final ResourceRef resourceRef, final Locale locale) {
        try {
            final ResourceEntry entry = resourceRef.getEntry();
            // A missing entry, like a MissingResourceException, yields null, and the message is
            // kept.
            if(entry == null) {
                return null;
            }

            return ResourceManager.getFormattedMessage(entry, resourceRef.getArgs(), locale);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    private static String getFormattedMessage(final ExceptionObject exObj, final LocaleResourceReference resourceRef, final Locale locale) {
        final LocaleResourceManager resourceManager = resourceRef.getResourceManager();

        // The "Internal-Code" context property is cast to String, and a null value is passed on
        // unchanged as the error code.
        final String errorCode = (String)exObj.getContextProperty("Internal-Code");

        try {
            return resourceManager.getFormattedMessage(resourceRef.getExceptionClass(), errorCode, resourceRef.getArgs(), locale);
        } catch (MissingResourceException e) {
            return null;
        }
    }
}
