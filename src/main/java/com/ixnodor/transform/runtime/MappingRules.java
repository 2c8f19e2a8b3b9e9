/*
 * Base for mapping rule classes: construction attaches a mapping logger and loads a
 * destination-to-source field table. The table comes from a CSV resource named after the concrete
 * class and is read once per class into a shared class-keyed store. During a run,
 * setCurrentDestinationField records which destination field is being computed, setup and teardown
 * reset that marker, and handleUnexpectedException uses it to tag the rethrown exception with the
 * field's qualified name and ID. The multi-source prepare methods store metadata that
 * createInputDataObject and createOutputDataObject require, so a prepare call must come before the
 * matching create call.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.log.LogFactory;
import com.ixnodor.transform.util.csv.CSVException;
import com.ixnodor.transform.util.csv.CSVParser;

import java.io.InputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public abstract class MappingRules extends AbstractRules {

    /**
     * Shared by all instances and keyed by the concrete rules class; initializeMappingInfo fills
     * it so later instances of the same subclass reuse the parsed table.
     */
    static WeakClassLocal mappingInfoClassLocal = new WeakClassLocal(); 
    /**
     * Stays null when the class has no CSV resource or when reading it threw, since the exception
     * is only logged.
     */
    MappingInfo mappingInfo;
    /**
     * Created on the first invokeCustomExternalClass call, using the class loader of the concrete
     * rules class.
     */
    protected CustomExternalClassSupport customExternalClassSupport; 
    private DataObject    currentObject;
    /**
     * -1 means no destination field is selected; setup, teardown and the initial trace check all
     * treat -1 as unset.
     */
    private int           currentFieldIndex;
    /**
     * Null until a prepareMultiSourceInputMetaInfo overload runs; while null,
     * createInputDataObject throws.
     */
    DataObjectMetaInfo multiSourceInputMetaInfo;
    DataObjectMetaInfo multiSourceOutputMetaInfo;
    
    MappingRules(AbstractServiceElement serviceElement) {
        super(serviceElement);
        // The logger must be set before initializeMappingInfo, because that method's catch block
        // reports failures through getLogger().
        setLogger(LogFactory.getMappingLog(serviceElement, serviceElement.getEntityName()));
        initializeMappingInfo();

    }

    /**
     * Locking on the Class object means that when two instances of one subclass are built at once,
     * only one reads the CSV. Instances of different subclasses do not block each other.
     */
    private void initializeMappingInfo() {

        try {
            Class thisClass = this.getClass();
            synchronized (thisClass) {

                mappingInfo = (MappingInfo)mappingInfoClassLocal.get(thisClass);
                if (mappingInfo == null) {
                    mappingInfo = readMappingInfo(thisClass);
                    mappingInfoClassLocal.put(thisClass, mappingInfo);
                }

            }

        } catch(Exception e) {
            // Errors are logged rather than rethrown, so construction succeeds with mappingInfo
            // left null.
            getLogger().unexpectedError(e);
        }

    }
    @Override
    protected void setup(TransformContext cxt) {
        // Clearing the marker at the start and end of a run keeps an error raised between runs
        // from being tagged with a stale field.
        super.setup(cxt);
        this.currentObject = null;
        this.currentFieldIndex = -1;
    }

    @Override
    protected void teardown(TransformContext cxt) {
        super.teardown(cxt);
        this.currentObject = null;
        this.currentFieldIndex = -1;
    }
    
    public final void setCurrentDestinationField(DataObject currentObject, int currentFieldIndex) {
        this.currentObject = currentObject;
        this.currentFieldIndex = currentFieldIndex;
        // Tracing needs the index to fall inside the object's fields; with 3 fields, index 2 is
        // logged and index 3 is skipped.
        if (isTraceEnabled()) {
            if (currentObject != null && 
                currentFieldIndex != -1 &&
                currentObject.getFieldCount() > currentFieldIndex) {
                getLogger().trace("Executing mapping for "+currentObject.getFieldID(currentFieldIndex));
            }
        }
    }

    /**
     * Always throws. A TransformRuntimeException is rethrown as is, and any other runtime
     * exception is wrapped with it as the cause. Field properties are added only under the same
     * range check used for tracing, while Error-Type is set in every case.
     */
    protected void handleUnexpectedException(RuntimeException e) {
        TransformRuntimeException tre;
        if (e instanceof TransformRuntimeException) {
            tre = (TransformRuntimeException)e;
        } else {
            tre = new TransformRuntimeException("Unexpected exception while executing mapping", e);
        }
        if (currentObject != null && 
            currentFieldIndex != -1 &&
            currentObject.getFieldCount() > currentFieldIndex) {
            String qName = currentObject.getQualifiedName(currentFieldIndex);
            String fieldId = currentObject.getFieldID(currentFieldIndex);
            tre.setContextProperty("Mapping-Field", qName);
            tre.setContextProperty("Error-Field", qName);
            tre.setContextProperty("Error-Field-ID", fieldId);
        }
        tre.setContextProperty("Error-Type", "Mapping");
        throw tre;
    }

    public MappingInfo getMappingInfo() {
        return mappingInfo;
    }

    /**
     * The helper is built once and reused for later calls on this instance.
     */
    protected Object invokeCustomExternalClass(String className, Object[] args, TransformContext cxt) throws TransformException {
        if (customExternalClassSupport == null) {
            customExternalClassSupport = new CustomExternalClassSupport(this.getClass().getClassLoader());
        }
        return customExternalClassSupport.invoke(className, args, cxt);
    }

    /**
     * Stores the result so createInputDataObject can use it, and also returns it to the caller.
     */
    protected DataObjectMetaInfo prepareMultiSourceInputMetaInfo(DesignerType[] types) {
        this.multiSourceInputMetaInfo = AbstractMessageMapping.prepareDataObjectMetaInfo(types);
        return multiSourceInputMetaInfo;
    }

    protected DataObjectMetaInfo prepareMultiSourceInputMetaInfo(String[] args,
                                                                 DesignerType[] types) {
        this.multiSourceInputMetaInfo = AbstractMessageMapping.prepareDataObjectMetaInfo(args, types);
        return multiSourceInputMetaInfo;
    }

    protected DataObjectMetaInfo prepareMultiSourceOutputMetaInfo(DesignerType[] types) {
        this.multiSourceOutputMetaInfo = AbstractMessageMapping.prepareDataObjectMetaInfo(types);
        return multiSourceOutputMetaInfo;
    }

    protected DataObjectMetaInfo prepareMultiSourceOutputMetaInfo(String[] args,
                                                                  DesignerType[] types) {

        this.multiSourceOutputMetaInfo = AbstractMessageMapping.prepareDataObjectMetaInfo(args, types);
        return multiSourceOutputMetaInfo;
    }

    /**
     * Each call returns a new object over the same stored metadata; it throws unless a
     * multi-source input prepare method has run first.
     */
    protected DataObject createInputDataObject() throws TransformException {
        if (multiSourceInputMetaInfo != null) {
            return new SimpleGenericDataObject2(multiSourceInputMetaInfo);
        } else {
            throw new TransformException("createInputDataObject is support only for multi-source mapping");
        }
    }

    protected DataObject createOutputDataObject() throws TransformException {
        if (multiSourceOutputMetaInfo != null) {
            return new SimpleGenericDataObject2(multiSourceOutputMetaInfo);
        } else {
            throw new TransformException("createOutputDataObject is support only for multi-source mapping");
        }
    }

    /**
     * Adds the NormalizedObject interface to SimpleGenericDataObject and changes nothing else.
     */
    static class SimpleGenericDataObject2 extends SimpleGenericDataObject
                                          implements NormalizedObject {
        public SimpleGenericDataObject2(DataObjectMetaInfo info) {
            super(info); 
        }
    }
    /**
     * Keeps two FieldMapper directions: forwardMap is keyed by source field and reverseMap by
     * destination field. The single-result methods go through mapFieldSingle or mapIDSingle, and
     * the list methods go through mapField or mapID.
     */
    static class MappingInfoImpl implements MappingInfo, Serializable {
        FieldMapper forwardMap = new FieldMapper();
        FieldMapper reverseMap = new FieldMapper();

        @Override
        public String srcNameToDest(String srcField) {
            return forwardMap.mapFieldSingle(srcField);
        }

        @Override
        public String destNameToSrc(String destField) {
            return reverseMap.mapFieldSingle(destField);
        }

        @Override
        public String srcIDToDest(String srcFieldID) {
            return forwardMap.mapIDSingle(srcFieldID);
        }

        @Override
        public String destIDToSrc(String destFieldID) {
            return reverseMap.mapIDSingle(destFieldID);
        }

        @Override
        public List srcNameToDestNames(String srcField) {
            return forwardMap.mapField(srcField);
        }

        @Override
        public List destNameToSrcNames(String destField) {
            return reverseMap.mapField(destField);
        }

        @Override
        public List srcIDToDestIDs(String srcFieldID) {
            return forwardMap.mapID(srcFieldID);
        }

        @Override
        public List destIDToSrcIDs(String destFieldID) {
            return reverseMap.mapID(destFieldID);
        }

        /**
         * Writes both directions at once so they stay in step; for example, a CSV row "A,B,C"
         * records A→B and A→C in reverseMap, and B→A and C→A in forwardMap.
         */
        void addMapping(String destField, String srcField) {
            reverseMap.addToMap(destField, srcField);
            forwardMap.addToMap(srcField,destField);
        }
    }

    /**
     * The resource name is the simple class name plus ".csv", so com.x.OrderMap looks for
     * "OrderMap.csv", resolved relative to the class by getResourceAsStream.
     */
    private static MappingInfo readMappingInfo(Class cls) throws TransformException {

        String className = cls.getName();
        int lastDot = className.lastIndexOf('.');
        String name = (lastDot == -1 ? className : className.substring(lastDot+1)) + ".csv";

        return readMappingInfo(cls, name);
    }

    /**
     * Returns null when the resource is absent. A CSV parse failure becomes an SRT645
     * TransformException with the CSVException as its detail.
     */
    public static MappingInfo readMappingInfo(Class cls, String resource) throws TransformException {

        try {
            InputStream is = cls.getResourceAsStream(resource);
            if (is == null) {
                return null;
            }

            MappingInfoImpl mappingInfo = new MappingInfoImpl();
            List mappingInfoList = CSVParser.parse(is, ",");
            // each row: destination field first, followed by its source fields
            for (Iterator it = mappingInfoList.iterator(); it.hasNext();) {
                String[] mappingData = (String[])it.next();
                // Starts at 1 because column 0 holds the destination; a row with a single cell
                // adds no mapping.
                for (int j = 1; j < mappingData.length; j++) {
                    String srcField = mappingData[j];
                    mappingInfo.addMapping(mappingData[0], srcField);
                }
            }
            return mappingInfo;

        } catch(CSVException e) {
            TransformException te = TransformException.createFormatted("SRT645");
            te.setDetail(e);
            throw te;
        }   
    }
}
