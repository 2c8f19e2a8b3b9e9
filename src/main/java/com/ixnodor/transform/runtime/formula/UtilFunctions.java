/*
 * Provides static helpers for formula code: level-checked logging, copying of values and data
 * objects, reading and writing context and Java bean properties through Variant, loading
 * properties from a class path resource into a RawMessage, and loading internal messages from XML
 * resources. Logging overloads that take a Log write to that log, and the others write to the
 * shared static runtime log, while property access goes through one shared BeanManager. Loading
 * internal messages runs in three steps: loadInternalMessagesXML finds every matching resource,
 * toInternalObjects parses each into a wrapper built by createInternalMessageWrapperObject, and
 * the parsed sections are appended into one result.
 */
package com.ixnodor.transform.runtime.formula;

import com.ixnodor.transform.lang.BeanManager;
import com.ixnodor.transform.lang.ScaledDecimal;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectBase;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.ExceptionHandler;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.InternalMessage;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.RawMessage;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;
import com.ixnodor.transform.runtime.StreamInputSource;
import com.ixnodor.transform.runtime.TransformContext;
import com.ixnodor.transform.runtime.TransformException;
import com.ixnodor.transform.runtime.Variant;
import com.ixnodor.transform.runtime.VariantGeneric;
import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.runtime.xml.DataObjectXMLParserImpl;
import com.ixnodor.transform.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.naming.NamingException;

public class UtilFunctions {
    
    /**
     * Shared runtime log used by every logging overload without a Log parameter and by the wrapper
     * object built in createInternalMessageWrapperObject.
     */
    protected static Log log = LogFactory.getRuntimeLog();

    /**
     * Each overload taking a Log does nothing when that log is null or its level is disabled, so
     * callers may pass a null log safely.
     */
    public static void info(Log log, String message) {
        if(log != null && log.isInfoEnabled()){
            log.info(message);
        }
    }

    public static void warn(Log log, String message) {
        if(log != null && log.isWarnEnabled()){
            log.warn(message);
        }
    }

    public static void trace(Log log, String message) {
        if(log != null && log.isTraceEnabled()){
            log.trace(message);
        }
    }
    
    public static void fatal(Log log, String message) {
        if(log != null && log.isFatalEnabled()){
            log.fatal(message);
        }
    }

    public static void error(Log log, String message) {
        boolean b = log != null && log.isErrorEnabled();
        if(b) {
            log.error(message);
        }
    }

    public static void debug(Log log, String message) {
        if(log != null && log.isDebugEnabled()){
            log.debug(message);
        }
    }

    /**
     * The DataObject overloads taking a Log go through logObject, which writes a
     * TransformException with its message and throwable and any other object as its XML string.
     */
    public static void info(Log log, DataObject obj) {
        if(log != null && log.isInfoEnabled()){
           logObject(log, Log.INFO, obj);
        }
    }

    public static void warn(Log log, DataObject obj) {
        if(log != null && log.isWarnEnabled()){
           logObject(log, Log.WARN, obj);
        }
    }

    public static void trace(Log log, DataObject obj) {
        if(log != null && log.isTraceEnabled()){
            logObject(log, Log.TRACE, obj);
        }
    }

    public static void fatal(Log log, DataObject obj) {
        if(log != null && log.isFatalEnabled()){
            logObject(log, Log.FATAL, obj);
        }
    }
    
    public static void error(Log log, DataObject obj) {
        if(log != null && log.isErrorEnabled()){
            logObject(log, Log.ERROR, obj);
        }
    }

    public static void debug(Log log, DataObject obj) {
        if(log != null && log.isDebugEnabled()){
            logObject(log, Log.DEBUG, obj);
        }
    }

    /**
     * The overloads without a Log pass the object straight to the static log's method rather than
     * through logObject.
     */
    public static void info(DataObject obj) {
        if(log.isInfoEnabled()){
           log.info(obj);
        }
    }

    public static void info(String message) {
        if(log.isInfoEnabled()){
           log.info(message);
        }
    }

    public static void warn(DataObject obj) {
        if(log != null && log.isWarnEnabled()){
           log.warn(obj);
        }
    }

    public static void warn(String message) {
        if(log != null && log.isWarnEnabled()){
           log.warn(message);
        }
    }
    
    public static void trace(DataObject obj) {
        if(log != null && log.isTraceEnabled()){
            log.trace(obj);
        }
    }
        
    public static void trace(String message) {
        if(log != null && log.isTraceEnabled()){
            log.trace(message);
        }
    }    

    public static void error(String message) {
        boolean b = log != null && log.isErrorEnabled();
        if(b) {
            log.error(message);
        }
    }
    
    public static void error(DataObject obj) {
        boolean b = log != null && log.isErrorEnabled();
        if(b) {
            log.error(obj);
        }
    }

    public static void debug(String message) {
        if(log != null && log.isDebugEnabled()){
            log.debug(message);
        }
    }

    public static void debug(DataObject obj) {
        if(log != null && log.isDebugEnabled()){
            log.debug(obj);
        }
    }

    public static void fatal(String message) {
        if(log != null && log.isFatalEnabled()){
            log.fatal(message);
        }
    }
    
    public static void fatal(DataObject obj) {
        if(log != null && log.isFatalEnabled()){
            log.fatal(obj);
        }
    }
    
    /**
     * Turns the level name into a Log.LogLevel before writing. A DataObject goes through
     * logObject, and anything else, including null, is passed to log.log with no throwable. A null
     * log writes nothing.
     */
    public static void log(Log log, String logLevel, Object obj) {
        if (log != null) {
            Log.LogLevel level = Log.LogLevel.toLogLevel(logLevel);
            if (obj instanceof DataObject) {
                logObject(log, level, (DataObject) obj);
            } else {
                log.log(obj, level, null);
            }
        }
    }

    /**
     * A null object writes nothing. A TransformException is logged with itself as the throwable so
     * its stack trace is kept, and other objects are written as XML.
     */
    private static void logObject(Log log, Log.LogLevel logLevel, DataObject obj) {
        if (obj != null) {
            TransformException transformException = toException(obj);
            if (transformException != null) {
                log.log(transformException.getMessage(), logLevel,transformException);
            } else {
                log.log(obj.toXMLString(), logLevel, null);
            }
        }
    }
        
    /**
     * Returns the object cast to TransformException when it is one, or null otherwise, which tells
     * logObject which form to write.
     */
    private static TransformException toException(DataObject obj) {
        TransformException transformException = null;
        if(obj instanceof TransformException) {
            transformException = (TransformException) obj;
        }
        return transformException;
    }   
    
    /**
     * The makeCopy overloads return primitives, String, BigInteger, BigDecimal and ScaledDecimal
     * as given, and clone byte arrays, Dates and Calendars so changes to the copy do not reach the
     * caller's value.
     */
    public static int makeCopy(int val) {
        return val;
    }
    
    public static long makeCopy(long val) {
        return val;
    }
    
    public static float makeCopy(float val) {
        return val;
    }
    
    public static double makeCopy(double val) {
        return val;
    }
    
    public static boolean makeCopy(boolean val) {
        return val;
    }
    
    public static char makeCopy(char val) {
        return val;
    }
    
    public static String makeCopy(String val) {
        return val;
    }
    
    /**
     * Array clone is shallow, which is a full copy for bytes, and a null array throws
     * NullPointerException.
     */
    public static byte[] makeCopy(byte[] val) {
        return val.clone();
    }
    
    public static Date makeCopy(Date val) {
        return (Date)val.clone();
    }
    
    public static Calendar makeCopy(Calendar val) {
        return (Calendar)val.clone();
    }
    
    public static BigInteger makeCopy(BigInteger val) {
        return val;
    }
    
    public static BigDecimal makeCopy(BigDecimal val) {
        return val;
    }
    
    public static ScaledDecimal makeCopy(ScaledDecimal val) {
        return val;
    }
    
    /**
     * Clears the clone's parent so the copy stands alone and is not attached to the original's
     * parent object.
     */
    public static DataObjectSection makeCopy(DataObjectSection sec) throws FieldNotFoundException {
        DataObjectSection cloned = (DataObjectSection)sec.clone();
        cloned.setParent(null);
        return cloned;
    }

    /**
     * Clears the clone's parent section so the copy is not treated as an element of the original's
     * section.
     */
    public static DataObject makeCopy(DataObject obj) throws FieldNotFoundException {
        DataObject cloned = (DataObject)obj.clone();
        cloned.setParentSection(null);
        return cloned;
    }    
    
    /**
     * Returns null only when the context is null; a missing property still gives a non-null
     * VariantGeneric holding null.
     */
    public static Variant getContextObjectProperty(TransformContext cxt, String propertyName) {
        if(cxt != null){
            Object property = cxt.getProperty(propertyName);
            return new VariantGeneric(property);
        }
        return null;
    }
    
    /**
     * A null Variant clears the property by storing null; otherwise the Variant's inner value is
     * stored, not the Variant itself.
     */
    public static void setContextObjectProperty(TransformContext cxt, String propertyName, Variant propertyValue) {
        if(propertyValue == null){
            cxt.setProperty(propertyName, null);
        } else {
            cxt.setProperty(propertyName, propertyValue.getValue());
        }
    }
        
    /**
     * Falls back to defaultValue when the property is missing, is not a String or is empty; for
     * example an Integer 5 or "" both give defaultValue.
     */
    public static String getContextProperty(TransformContext cxt, String propertyName, String defaultValue) {
        Object value = cxt.getProperty(propertyName);
        if(value instanceof String){
            String toRet = (String)value;
            if(toRet.length()>0){
                return toRet;
            }
        }
        return defaultValue;
    }
    
    /**
     * Gives "" rather than null when the context is null or the property is missing or not a
     * String.
     */
    public static String getContextProperty(TransformContext cxt, String propertyName) {
        if(cxt != null) {
            Object value = cxt.getProperty(propertyName);
            if(value instanceof String){
                return (String)value;
            }
        }
        return "";
    }
    
    /**
     * An empty or null value is stored as null, so afterwards getContextProperty(cxt, name, "x")
     * gives "x" and the two-argument form gives "".
     */
    public static void setContextProperty(TransformContext cxt, String propertyName, String propertyValue) {
        if(propertyValue == null || propertyValue.length() == 0){
            cxt.setProperty(propertyName, null);
        } else {
            cxt.setProperty(propertyName, propertyValue);
        }
    }
    
    public static Variant getJavaProperty(Variant variant, String name) throws TransformException {
        if(variant==null){
            return null;
        }
        Object object = variant.getValue();
        return getJavaPropertyImpl(object, name);
    }
    
    /**
     * A Map is checked before null and read by key, wrapping null when the key is absent. A null
     * object gives a null Variant, and any other object is read as a bean property through
     * BeanManager. For an InvocationTargetException the getter's own exception becomes the cause.
     */
    private static Variant getJavaPropertyImpl(Object object, String name) throws TransformException {
        if(object instanceof Map) {
            Map map = (Map)object;
            return new VariantGeneric(map.get(name));
        }
        if(object==null){
            return null;
        }
        try {
            Object value = beanManager.getProperty(object, name);
            return new VariantGeneric(value);
        } catch (InvocationTargetException e) {
            throw new TransformException("Error accessing property " + name +" bean " +object.getClass(), e.getTargetException());
        } catch (Exception e) {
            throw new TransformException("Error accessing property " + name +" bean " +object.getClass(), e);
        }
    }
    
    /**
     * A null Variant is ignored, so nothing is set and no error is raised.
     */
    public static void setJavaProperty(Variant variant, String name, String value) throws TransformException {
        if(variant==null){
            return;
        }
        setJavaPropertyImpl(variant.getValue(), name, value);
    }
    
    public static void setJavaProperty(Variant variant, String name, int value) throws TransformException {
        if(variant==null){
            return;
        }
        setJavaPropertyImpl(variant.getValue(), name, Wrapper.box(value));
    }
            
    public static void setJavaProperty(Variant variant, String name, Variant value) throws TransformException {
        if(variant==null){
            return;
        }
        setJavaPropertyImpl(variant.getValue(), name, value.getValue());
    }
    
    /**
     * A Map receives the value under the name as key, a null target is skipped silently, and any
     * other object is set through BeanManager with the setter's own exception unwrapped as cause.
     */
    private static void setJavaPropertyImpl(Object object, String name, Object actualValue) throws TransformException {
        if(object instanceof Map) {
            Map map = (Map)object;
            map.put(name, actualValue);
        } else if(object!=null){
            try {
                beanManager.setProperty(object, name, actualValue);
            } catch (InvocationTargetException e) {
                throw new TransformException("Error setting property " + name +" in bean " +object.getClass(), e.getTargetException());
            } catch (Exception e) {
                throw new TransformException("Error setting property " + name +" in bean " +object.getClass(), e);
            }
        }
    }
    
    /**
     * Single BeanManager shared by all bean property reads and writes in this class.
     */
    static BeanManager beanManager = new BeanManager();
    
    /**
     * Generates a globally unique identifier.
     * @return the generated UUID.
     */
    public static String uuid() {
        // Random (version 4) UUID in its standard 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }
	
	public static void dispose(DataObject obj) {
		DataObjectBase.dispose(obj);
	}

	public static void dispose(DataObjectSection section)  {
		DataObjectBase.dispose(section);
	}
	
	public static void copy(DataObject obj1, DataObject obj2)   {
		DataObjectBase.copy(obj1, obj2);
	}

	public static void copy(DataObjectSection obj1, DataObjectSection obj2)  {
		DataObjectBase.copy(obj1, obj2);
	}

	/**
	 * lenientOpt chooses DataObjectBase.copyLenient instead of the plain copy; the section
	 * overload below chooses the same way.
	 */
	public static void copy(DataObject obj1, DataObject obj2, boolean lenientOpt)  {
		if (lenientOpt) {
			DataObjectBase.copyLenient(obj1, obj2);
		} else {
			DataObjectBase.copy(obj1, obj2);
		}
	}

	public static void copy(DataObjectSection obj1, DataObjectSection obj2, boolean lenientOpt)  {
		if (lenientOpt) {
			DataObjectBase.copyLenient(obj1, obj2);
		} else {
			DataObjectBase.copy(obj1, obj2);
		}
	}
        
    /**
     * Creates a new Map/Properties instance.
     * @return the newly created data object.
     */    
    public static RawMessage createProperties() {
        // Builds an empty RawMessage through MessageFunctions.newMessage, used as a property
        // holder.
        return MessageFunctions.newMessage();
    }
    
    /**
     * Creates a new properties message and fills it from the resource; a missing resource returns
     * the empty message.
     */
    public static RawMessage loadPropertiesFromResource(String resource) throws TransformException {
        RawMessage properties = createProperties();
        loadPropertiesFromResource(properties, resource);
        return properties;
    }
    
    /**
     * Loads properties from the specified resource file into the given message.
     * @param message the message receiving the properties.
     * @param resource path to resource file.
     * @throws TransformException 
     */
    public static void loadPropertiesFromResource(RawMessage message, String resource) throws TransformException { 
        // Class.getResourceAsStream resolves a name without a leading slash relative to this
        // class's package, so the slash makes it resolve from the class path root; for example
        // "conf/a.properties" becomes "/conf/a.properties".
        if(!resource.startsWith("/") ) {
            resource = "/" + resource;
        }
        // try-with-resources closes the stream. When the resource is not found the stream is null
        // and the message is left unchanged without error.
        try (InputStream resourceAsStream = UtilFunctions.class.getResourceAsStream(resource) ){
            if (resourceAsStream != null) {
                Properties properties = new Properties();
                properties.load(resourceAsStream);
                // Properties.load gives String keys and values, so the casts hold, but the order
                // in which entries are copied into the message is not defined.
                for(Map.Entry<Object, Object> propertyEntry: properties.entrySet()){
                    String name = (String) propertyEntry.getKey();
                    String value = (String)propertyEntry.getValue();
                    message.setProperty(name, value);
                }
            }

        }catch(IOException e) {
            // Read failures are wrapped with the adjusted resource name, including the added
            // slash.
            throw new TransformException("Error loading resource file "+resource,e);
        }
    }

    /**
     * Loads the internal messages from all class path resources with the specified name.
     * @param fileName name of the resource file
     * @param messageName name of the internal message
     * @return the corresponding DataObjectSection of internal messages.
     * The internal messages are parsed from XML files.
     * @throws TransformException 
     */
    public static DataObjectSection loadInternalMessagesXML(String fileName, String messageName) throws TransformException {

        try {
            // Uses the lookup context's class loader, and getResources returns every match on its
            // class path, so several jars may each add elements.
            ClassLoader classLoader = LookupHelper.getLookupContext().getClass().getClassLoader();
            // Each resource is parsed on its own and its elements are appended in the order they
            // were found; with no match an empty section is returned.
            DataObjectSection toRet = new DataObjectSectionImpl();
            for (Enumeration resources = classLoader.getResources(fileName); resources.hasMoreElements();) {
                URL resource = (URL) resources.nextElement();
                if (resource != null) {
                    DataObjectSection dataObjectSection = toInternalObjects(messageName, classLoader, new StreamInputSource(resource.openStream()));
                    if (toRet == null) {
                        toRet = dataObjectSection;
                    } else {
                        toRet.addAll(dataObjectSection);
                    }
                }
            }

            return toRet;
        } catch (TransformException e) {
            throw e;
        } catch (Exception e) {
            throw new TransformException("Error parsing resource " + fileName, e);
        }
    }

    /**
     * The cascading handler collects parse errors instead of stopping at the first one. If any
     * were collected, they are all thrown together in one TransformException. Otherwise the
     * wrapper's only section, index 0, holds the parsed messages.
     */
    private static DataObjectSection toInternalObjects(String messageName, ClassLoader classLoader, RawMessage data) throws Exception {
        DataObject object = createInternalMessageWrapperObject(messageName);
        DataObjectXMLParserImpl dataObjectXMLParser = new DataObjectXMLParserImpl();
        ExceptionHandler.CascadingExceptionHandler cascadingExceptionHandler = new ExceptionHandler.CascadingExceptionHandler();
        dataObjectXMLParser.parse(object, cascadingExceptionHandler, data, null);
        List exceptions = cascadingExceptionHandler.getExceptions();
        if (exceptions.size() > 0) {
            throw new TransformException(exceptions);
        }
        return object.getSection(0);
    }

    /**
     * Builds a wrapper type named messageName plus "List" with one section field whose element
     * layout comes from a sample normalized object; for example "Order" gives type "OrderList"
     * holding section "Order".
     */
    private static DataObject createInternalMessageWrapperObject(String messageName) throws RemoteException, NamingException, TransformException {
        InternalMessage internalMessage = LookupHelper.getLookupContext().lookupInternalMessage(messageName);
        NormalizedObject normalizedObject = internalMessage.createNormalizedObject();
        DataObjectMetaInfo info = new DataObjectMetaInfoImpl(messageName + "List", new FieldMetaInfo[]{new SectionMetaInfoImpl(normalizedObject.getMetaInfo(), messageName)});
        return new SimpleGenericDataObject(info) {
            // Each new element of the section is a fresh normalized object of the internal
            // message; a RemoteException is logged to the shared log and null is returned as the
            // element.
            public DataObject createSectionElement(int secIndex, DataObjectSection dataObjectSection) throws FieldNotFoundException {
                try {
                    return internalMessage.createNormalizedObject();
                } catch (RemoteException e1) {
                    UtilFunctions.log.error(e1.getMessage(),e1);
                    return null;
                }
            }
        };
    }        
}
