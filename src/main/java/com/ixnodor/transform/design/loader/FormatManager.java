/*
 * Builds runtime data objects and their field metadata from designtime formats, and keeps two
 * static caches. Per-class-loader tables store FieldsFormat objects by name, found through the
 * caller class's loader, so callers with different loaders never see each other's entries.
 * createExternalObject turns a FieldsFormat's header, data and trailer formats into three
 * SimpleGenericDataObjects. Each of them is backed by a DataObjectMetaInfo that is built once per
 * DataFormat and then reused from a cache. Metadata building recurses into section fields, so
 * nested formats become nested section metadata.
 */
package com.ixnodor.transform.design.loader;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.ExternalObject;
import com.ixnodor.transform.runtime.ExternalObjectImpl;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class creates runtime objects using the designtime format objects.
 */
public class FormatManager{
	/**
	 * Keys are class loaders held weakly, so a loader's format table can be dropped once that
	 * loader is garbage collected; a caller loaded by the bootstrap loader has a null loader,
	 * which WeakHashMap accepts as one shared key.
	 */
	static Map classLoaderMap = new WeakHashMap ();
	static Map formatTable = new HashMap ();
	/**
	 * Maps each DataFormat to its built metadata and keeps it for the life of the class; Hashtable
	 * rejects null keys, so a null format throws NullPointerException on lookup.
	 */
	static Map cachedMetaData = new Hashtable ();
	/**
	 * Returns null when nothing was stored under this name for the caller's class loader.
	 */
	public static FieldsFormat getCachedFormat (Class callerClass, String name) {
    	return  (FieldsFormat) getFormatTable (callerClass).get (name);
    }
    public static void putCachedFormat (Class callerClass, String name, FieldsFormat fieldsFormat) {
    	getFormatTable (callerClass).put (name, fieldsFormat);
    }
    /**
     * The lock on classLoaderMap makes the lookup and the creation of a missing table one step, so
     * two threads with the same loader get the same table.
     */
    public static Map getFormatTable (Class callerClass) {
    	ClassLoader classLoader = callerClass.getClassLoader ();
    	synchronized (classLoaderMap) {
    	Map formatMap =  (Map) classLoaderMap.get (classLoader);
    	//Table is used to provide synchronization.
    	if (formatMap == null) {
    		formatMap = new Hashtable ();
    		classLoaderMap.put (classLoader, formatMap);    		
    	}
    	return formatMap;
    	}
    }
    // Creates an ExternalObject using given format object.
    public static ExternalObject createExternalObject (FieldsFormat fieldsFormat) {
        // Each of the three parts goes through the metadata cache, so repeated calls with the same
        // FieldsFormat share metadata instances but get new data objects.
        SimpleGenericDataObject headerObj =  createHeaderObject (fieldsFormat);
        SimpleGenericDataObject dataObj = createDataObject (fieldsFormat);
        SimpleGenericDataObject trailerObj = createTrailerObject (fieldsFormat);
        return new ExternalObjectImpl ("", headerObj, dataObj, trailerObj);
    }
    public static SimpleGenericDataObject createTrailerObject (FieldsFormat fieldsFormat) {
        DataObjectMetaInfo trailerMetaInfo = createGenericMetaInfoWithCache (fieldsFormat.getTrailerFormat ());
        return new SimpleGenericDataObject (trailerMetaInfo);
    }
    public static SimpleGenericDataObject createDataObject (FieldsFormat fieldsFormat) {
        DataObjectMetaInfo dataMetaInfo = createGenericMetaInfoWithCache (fieldsFormat.getDataFormat ());
        return new SimpleGenericDataObject (dataMetaInfo);
    }
    public static SimpleGenericDataObject createHeaderObject (FieldsFormat fieldsFormat) {
        DataObjectMetaInfo headerMetaInfo = createGenericMetaInfoWithCache (fieldsFormat.getHeaderFormat ());
        return new SimpleGenericDataObject (headerMetaInfo);
    }
    /**
     * Every call with an equal format key returns the same metadata instance, and only the first
     * call pays for createGenericMetaInfo.
     */
    public static DataObjectMetaInfo createGenericMetaInfoWithCache (DataFormat format) {
        DataObjectMetaInfo genericMetaInfo = (DataObjectMetaInfo) cachedMetaData.get (format);
        if (genericMetaInfo == null) {
            genericMetaInfo = createGenericMetaInfo (format);
            cachedMetaData.put (format, genericMetaInfo);
        }
        return genericMetaInfo;
    }
    /**
     * Walks the fields in index order, so the resulting metadata array keeps the format's field
     * order.
     */
    private static DataObjectMetaInfo createGenericMetaInfo (DataFormat format) {
        List metaDataList = new ArrayList ();
        for (int i = 0; i < format.getFieldCount (); i ++) {
            DataField field = format.getField (i);
            String name = field.getName ();
            DesignerType type = field.getType ();
            
            // A section field becomes section metadata that wraps its own format's metadata along
            // with min and max occurrence counts; this recursive call skips the cache, so nested
            // formats are rebuilt whenever an enclosing format is built. Example: a format with a
            // field id and a section items that holds qty yields two entries, a field for id and a
            // section whose metadata has one field, qty.
            if (field instanceof DataFieldSection) {
                DataFieldSection section = (DataFieldSection) field;
                DataObjectMetaInfo sectionFormatMetaInfo = createGenericMetaInfo (section.getSectionFormat ());
                SectionMetaInfo fieldMetaInfo = new SectionMetaInfoImpl (sectionFormatMetaInfo,
                                                                name,
                                                                section.getMinOccurs (),
                                                                section.getMaxOccurs () ); 
                metaDataList.add (fieldMetaInfo);
            } else {
                // Plain fields keep only the name, the type's name and whether the field is
                // optional.
                FieldMetaInfo fieldMetaInfo = new FieldMetaInfoImpl (name, type.getName (), field.isOptional ());
                metaDataList.add (fieldMetaInfo);
            }
        }
        // The second constructor argument is passed as null; the list holds both plain and section
        // entries and is copied into one typed FieldMetaInfo array.
        return new DataObjectMetaInfoImpl (format.getName (), null,
                (FieldMetaInfo[ ]) metaDataList.toArray (
                                    new FieldMetaInfo [metaDataList.size ()]));
    }
    /**
     * A SerializationContext that does nothing: errors and messages are discarded, properties and
     * values are not stored, getErrorCount always reports zero, and every other getter returns
     * null.
     */
    public static class SimpleSerializationContext implements SerializationContext {
        public void onError (String error) {
        }
        public void onMessage (String message) {
        }
        public int getErrorCount () {
            return 0;
        }
        public void setProperty (String name, String value) {
        }
        public String getProperty (String name) {
        	return null;
        }
        public void setValue (String name, Object value) {
        }
        public Object getValue (String name) {
            return null;
        }
        public com.ixnodor.transform.design.serial.DesignElementSerialManager getSerialManager () {
            return null;
        }
        public com.ixnodor.transform.design.app.Designer getDesigner () {
            return null;
        }
    }
}
