/*
 * Collects a health status and arbitrary detail values in an insertion-ordered map, then turns
 * that map into a typed data object whose schema is inferred from the values. Every status setter
 * rewrites the "status" entry, so it keeps its first position while holding the latest code.
 * getDataObject makes two passes over the same map: createFieldMetaInfo builds field and section
 * metadata recursively, then fillDataObject walks the values again to populate an object of that
 * schema. Both passes classify values through getDesignerType, so they must stay in step.
 */
package com.ixnodor.transform.runtime.rest.server.handler.health;

import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DesignerType;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.SectionMetaInfo;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.runtime.SimpleGenericDataObject;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HealthCheckBuilder {
    /**
     * Values may be nested maps, lists or scalars; when the schema is built, keys are read through
     * toString.
     */
    Map additionalDetails = new LinkedHashMap();
    Status status;

    /**
     * Starting as UNKNOWN makes "status" the first detail entry.
     */
    public HealthCheckBuilder() {
        onUnknown();
    }
    
    /**
     * The status must not be null, since writeStatus reads its code.
     */
    public HealthCheckBuilder(Status status) {
    	this.status = status;
    	writeStatus(status);
    }

    public HealthCheckBuilder onUp() {
        status = Status.UP;
        writeStatus(status);
        return this;
    }

    public HealthCheckBuilder onDown() {
        status = Status.DOWN;
        writeStatus(status);
        return this;
    }

    public HealthCheckBuilder onUnknown() {
        status = Status.UNKNOWN;
        writeStatus(status);
        return this;
    }

    public HealthCheckBuilder onOutOfService() {
        status = Status.OUT_OF_SERVICE;
        writeStatus(status);
        return this;
    }

    /**
     * Putting an existing key again in a LinkedHashMap keeps its original position, so repeated
     * status changes do not reorder the details.
     */
    private void writeStatus(Status status) {
        addDetails("status", status.getCode());
    }

    /**
     * Records the class name and message, for example "java.io.IOException:timeout"; a null
     * message appears as "null".
     */
    public void onException(Exception e) {
    	onDown();
        addDetails("error", e.getClass().getName() + ":" + e.getMessage());
    }

    /**
     * The value is stored as given; when the object is built, a Map becomes a section, a non-empty
     * List a section, and anything else a plain field.
     */
    public HealthCheckBuilder addDetails(String key, Map value) {
        this.additionalDetails.put(key, value);
        return this;
    }
    
    public HealthCheckBuilder addDetails(String key, List value) {
    	this.additionalDetails.put(key, value);
    	return this;
    }

    public HealthCheckBuilder addDetails(String key, Object value) {
    	this.additionalDetails.put(key, value);
    	return this;
    }
    
    /**
     * Entries are copied in the given map's order; an existing key, including "status", is
     * overwritten in place.
     */
    public HealthCheckBuilder addDetails(Map additionalDetails) {
        this.additionalDetails.putAll(additionalDetails);
        return this;
    }
    
    /**
     * Builds the top-level schema with one field or section per detail key, in map order, none
     * treated as a list element.
     */
    private FieldMetaInfo[] createFieldMetaInfo(Map fieldDetails) {
    	Map innerValues = fieldDetails;
		Set set = innerValues.keySet();
		List<FieldMetaInfo> fieldMetaInfos = new ArrayList<>();
		for (Object innerKeyObj : set) {
			String keyValue = innerKeyObj.toString();
			Object innerValue = innerValues.get(keyValue);
			fieldMetaInfos.add(createFieldMetaInfo(keyValue, innerValue, false));
		}
		return fieldMetaInfos.toArray((new FieldMetaInfo[0]));
	}
    
    /**
     * isParentList only changes the last SectionMetaInfoImpl argument: -1 for a map that is itself
     * a list element, 1 otherwise.
     */
    private FieldMetaInfo createFieldMetaInfo(String key, Object value, boolean isParentList) {
    	DesignerType designerType = getDesignerType(value);
    	if (DesignerType.MAP_TYPE.equals(designerType)) {
    		Map innerValues = (Map) value;
    		Set set = innerValues.keySet();
    		List<FieldMetaInfo> fieldMetaInfos = new ArrayList<>();
    		for (Object innerKeyObj : set) {
    			String keyValue = innerKeyObj.toString();
    			Object innerValue = innerValues.get(keyValue);
    			fieldMetaInfos.add(createFieldMetaInfo(keyValue, innerValue, false));
    		}
    		SimpleGenericDataObject dataObject = new SimpleGenericDataObject(new DataObjectMetaInfoImpl(key, fieldMetaInfos.toArray(new FieldMetaInfo[0])));
    		return new SectionMetaInfoImpl(dataObject.getMetaInfo(), key, 0, isParentList?-1:1);
    	} else if (designerType.isListType()) {
			List innerValues = (List) value;
    		// The element type is taken from the first entry of the list
    		if (!innerValues.isEmpty()) {
    			Object innerValue = innerValues.get(0);
    			DesignerType innerType = getDesignerType(innerValue);
    			// A list of maps or lists reuses the first element's schema under the list's own
    			// key. For {"disks":[{"free":10},{"free":20}]} the result is a section "disks"
    			// with an int field "free". An empty inner list comes back as a plain field and is
    			// wrapped in a one-field section, so this branch always returns a section.
    			if (DesignerType.MAP_TYPE.equals(innerType) || innerType.isListType()) {
    				FieldMetaInfo innerSection = createFieldMetaInfo(key, innerValue, true);
    				if (!(innerSection instanceof SectionMetaInfo)) {
    					SimpleGenericDataObject dataObject = new SimpleGenericDataObject(new DataObjectMetaInfoImpl(key, new FieldMetaInfo[]{innerSection}));
    					innerSection = new SectionMetaInfoImpl(dataObject.getMetaInfo(), key);
    				}
    				return innerSection;
    			} else {
    				// Simple values are wrapped in a section with a single "Value" field
    				SimpleGenericDataObject dataObject = new SimpleGenericDataObject(new DataObjectMetaInfoImpl(key, new FieldMetaInfo[]{new FieldMetaInfoImpl("Value")}));
    				return new SectionMetaInfoImpl(dataObject.getMetaInfo(), key);
    			}
    		}
    	}
    	// Scalars and empty lists end here, so an empty list becomes a plain field of list type
    	// rather than a section.
    	return new FieldMetaInfoImpl(key, designerType);
    }
    
    /**
     * Fills an object shaped by createFieldMetaInfo; each nested map or list gets a new element in
     * the section of the same name, and that element is filled recursively.
     */
    private void fillDataObject(String key, Object additionalDetails, DataObject dataObject) {
    	DesignerType designerType = getDesignerType(additionalDetails);
    	if (DesignerType.MAP_TYPE.equals(designerType)) {
    		Map innerValues = (Map) additionalDetails;
    		Set set = innerValues.keySet();
    		for (Object innerKeyObj : set) {
    			String keyValue = innerKeyObj.toString();
    			Object innerValue = innerValues.get(keyValue);
    			DesignerType innerType = getDesignerType(innerValue);
    			if (DesignerType.MAP_TYPE.equals(innerType) || innerType.isListType()) {
    				// These are skipped because an empty list was given a plain field rather than
    				// a section, and an empty map has no entries to write.
    				if ((DesignerType.MAP_TYPE.equals(innerType) && ((Map)innerValue).isEmpty()) ||
    						(innerType.isListType() && ((List)innerValue).isEmpty())) {
    					continue;
    				}
    				DataObjectSection section = (DataObjectSection) dataObject.getField(keyValue);
    				DataObject sectionObject = section.createElement();
    				fillDataObject(keyValue, innerValue, sectionObject);
    				section.addElement(sectionObject);
    			} else {
    				// Values classed as string type, which includes anything unrecognised, are
    				// stored as String.valueOf text; other scalars keep their Java object.
    				dataObject.setField(keyValue, DesignerType.DESIGNER_STRING_TYPE.equals(innerType)?String.valueOf(innerValue):innerValue);
    			}
    		}
    	} else if (designerType.isListType()) {
    		List innerValues = (List) additionalDetails;
    		// The first entry fills the given element, later entries are added as new elements of its section
    		boolean hasMoreElements = false;
    		for (Object innerValue : innerValues) {
    			DesignerType innerType = getDesignerType(innerValue);
    			// For [{"a":1},{"a":2}], the first map fills the element the caller created and
    			// the second goes into a new element added to the same parent section.
    			DataObjectSection parentSection = dataObject.getParentSection();
    			if (hasMoreElements) {
    				dataObject = parentSection.createElement();
    				fillArrayType(key, dataObject, innerValue, innerType);
    				parentSection.addElement(dataObject);
    				continue;
    			}
				fillArrayType(key, dataObject, innerValue, innerType);
				hasMoreElements = true;
			}
    	} else {
    		dataObject.setField(key, DesignerType.DESIGNER_STRING_TYPE.equals(additionalDetails)?String.valueOf(additionalDetails):additionalDetails);
    	}
    }

	/**
	 * Scalar list elements go into the "Value" field declared for them by createFieldMetaInfo;
	 * nested maps or lists recurse into the same element.
	 */
	private void fillArrayType(String key, DataObject dataObject, Object innerValue,
			DesignerType innerType) {
		if (DesignerType.MAP_TYPE.equals(innerType) || innerType.isListType()) {
			fillDataObject(key, innerValue, dataObject);
		} else {
			dataObject.setField("Value", DesignerType.DESIGNER_STRING_TYPE.equals(innerType)?String.valueOf(innerValue):innerValue);
		}
	}

    /**
     * The schema and object are rebuilt from the current details on every call, so details added
     * later appear in the next result.
     */
    public DataObject getDataObject() {
    	FieldMetaInfo[] fieldMetaInfo = createFieldMetaInfo(additionalDetails);
    	SimpleGenericDataObject dataObject = new SimpleGenericDataObject(new DataObjectMetaInfoImpl("Health", fieldMetaInfo));
    	// The top-level details are always a map, so the null key is never used as a field name.
    	fillDataObject(null, additionalDetails, dataObject);
        return dataObject;
    }
    
    /**
     * Classifies by runtime class: any List maps to the string-list type whatever its elements,
     * and null or an unrecognised class, String included, falls through to the string type.
     */
    private DesignerType getDesignerType(Object data) {
    	if (data instanceof Integer) {
    		return DesignerType.DESIGNER_INT_TYPE;
    	} else if (data instanceof Long) {
    		return DesignerType.DESIGNER_LONG_TYPE;
    	} else if (data instanceof BigInteger) {
    		return DesignerType.DESIGNER_BIG_INT_TYPE;
    	} else if (data instanceof Float) {
    		return DesignerType.DESIGNER_FLOAT_TYPE;
    	} else if (data instanceof Double) {
    		return DesignerType.DESIGNER_DOUBLE_TYPE;
    	} else if (data instanceof BigDecimal) {
    		return DesignerType.DESIGNER_BIG_DECIMAL_TYPE;
    	} else if (data instanceof Boolean) {
    		return DesignerType.DESIGNER_BOOLEAN_TYPE;
    	} else if (data instanceof BigDecimal) {
    		return DesignerType.DESIGNER_BIG_DECIMAL_TYPE;
    	} else if (data instanceof Map) {
    		return DesignerType.MAP_TYPE;
    	} else if (data instanceof List) {
    		return DesignerType.DESIGNER_STRING_LIST_TYPE;
    	} else {
    		return DesignerType.DESIGNER_STRING_TYPE;
    	}
    }

    /**
     * Only the code reaches the details map; the description is carried but never written by the
     * builder.
     */
    public static class Status {
        public static final Status UP = new Status("UP");
        public static final Status DOWN = new Status("DOWN");
        public static final Status OUT_OF_SERVICE = new Status("OUT_OF_SERVICE");
        public static final Status UNKNOWN = new Status("UNKNOWN");

        private String code, description;

        public Status(String code) {
            this(code, "");
        }

        public Status(String code, String description) {
            this.code = code;
            this.description = description;
        }

        public String getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }

    }
}
