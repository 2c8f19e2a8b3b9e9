/*
 * Carries a runtime error as a data object with seven indexed fields (type, message, error code,
 * severity, cascadable flag, field name and field id), read and written both through typed
 * accessors and through the index-based getField0 and setField0. Each typed setter also updates
 * the null flag for its index, and most getters call ensureNotNull on it first. Extra details such
 * as field value, error phase, error type and trace lines live in a lazily created context map
 * that clone copies. The setError methods fill field name, id and value from the object or section
 * where the error arose.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.util.SequencedHashMap;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

public class ExceptionDataObject extends AbstractDataObject implements ExceptionObject, TransformNestableException, MapObject {
	/**
	 * Shared by all instances; the static block fills it through getMetaInfoForClass before any
	 * instance is built.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;
    static {
    // The array order fixes the indices 0 to 6 used by the accessors and by getField0 and
    // setField0; the third argument is true only for ErrorCode, FieldName and FieldID.
    getMetaInfoForClass().initFields(new FieldMetaInfo[] {
    	new FieldMetaInfoImpl("Type", DesignerTypes.STRING_TYPE, false),
    	new FieldMetaInfoImpl("Message", DesignerTypes.STRING_TYPE, false),
    	new FieldMetaInfoImpl("ErrorCode", DesignerTypes.STRING_TYPE, true),
    	new FieldMetaInfoImpl("Severity", DesignerTypes.STRING_TYPE, false),
    	new FieldMetaInfoImpl("Cascadable", DesignerTypes.BOOLEAN_TYPE, false),
    	new FieldMetaInfoImpl("FieldName", DesignerTypes.STRING_TYPE, true),
    	new FieldMetaInfoImpl("FieldID", DesignerTypes.STRING_TYPE, true)});
    }

    /**
     * Sets type, severity, cascadable flag and message, so indices 0, 1, 3 and 4 start marked as
     * not null.
     */
    public ExceptionDataObject() {
        setType(THIS_EXCEPTION_TYPE);
        // Default values
        setSeverity("fatal");
        setCascadable(true);
        setMessage("No message"); // Cannot have null exception message
    }
	/**
	 * Same defaults as the no-argument constructor except the message; a null message is stored as
	 * an empty string by setMessage.
	 */
	public ExceptionDataObject(String message) {
		setType(THIS_EXCEPTION_TYPE);
		setSeverity("fatal");
		setCascadable(true);
		setMessage(message);
	}

	private String _Type;
    private String _Message;
    private String _ErrorCode;
    private String _Severity;
    private boolean _Cascadable;
    private String _FieldName;
    private String _FieldID;
    
    public void reset() {
        super.reset();
    }
    
    public final String getType() {
        // Index 0 is the Type entry in the field list; ensureNotNull checks its null flag before
        // the value is returned.
        super.ensureNotNull(0);
        return _Type;
    }
    
    public final void setType(String value) {
        super.setNull(0, value == null);
        this._Type = value;
    }
    
    public final String getMessage() {
        super.ensureNotNull(1);
        return _Message;
    }
    
    public final void setMessage(String value) {
    	// A null message becomes the empty string, so after this call index 1 is marked not null.
    	if (value == null) {
    		value = ""; //Cannot have a null exception message.
    	}
        super.setNull(1, value == null);
        this._Message = value;
    }
    
    public final String getErrorCode() {
        super.ensureNotNull(2);
        return _ErrorCode;
    }
    
    public final void setErrorCode(String value) {
        super.setNull(2, value == null);
        this._ErrorCode = value;
    }

    public TransformNestableException getNextException() {
        // This object holds no chained exception.
        return null; // No nested exception
    }
    
    public final String getSeverity() {
        super.ensureNotNull(3);
        return _Severity;
    }
    
    public final void setSeverity(String value) {
        super.setNull(3, value == null);
        this._Severity = value;
    }

    public final boolean getCascadable() {
        super.ensureNotNull(4);
        return _Cascadable;
    }
    
    public final void setCascadable(boolean value) {
        // A primitive boolean cannot be null, so index 4 is marked not null on every call.
        super.setNotNull(4);
        this._Cascadable = value;
    }
        
    public final String getFieldName() {
        // No null check here, unlike the first five getters: returns null when the field name was
        // never set.
        return _FieldName;
    }
    
    public final void setFieldName(String value) {
        super.setNull(5, value == null);
        this._FieldName = value;
    }
    
    public final String getFieldID() {
        return _FieldID;
    }
    
    public final void setFieldID(String value) {
        super.setNull(6, value == null);
        this._FieldID = value;
    }

    protected Object getField0(int index) throws FieldNotFoundException {
        // Maps indices to backing fields, boxing the cascadable flag; any index outside 0 to 6
        // goes to the superclass.
        switch (index) {
        case 0 : return _Type;
        case 1 : return _Message;
        case 2 : return _ErrorCode;
        case 3 : return _Severity;
        case 4 : return Wrapper.box(_Cascadable);
        case 5 : return _FieldName;
        case 6 : return _FieldID;
        }
        return super.getField0(index);
    }

    protected void setField0(int index, Object value) throws FieldNotFoundException {
        // Writes the backing field directly without changing its null flag; index 4 unboxes the
        // value, so it needs a non-null Boolean.
        switch (index) {
        case 0 : this._Type = (String) value; break;
        case 1 : this._Message = (String) value; break;
        case 2 : this._ErrorCode = (String) value; break;
        case 3 : this._Severity = (String) value; break;
        case 4 : this._Cascadable = (Boolean) value; break;
        case 5 : this._FieldName = (String) value; break;
        case 6 : this._FieldID = (String) value; break;
        default : super.setField0(index, value);
        }
    }

    public DataObjectMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public String toXMLString() {
    	return TransformExceptionHelper.toXMLString(this, false);
    }
	/**
	 * Returns the string representation of this object in
	 * XML format.
	 * @param cxt the TransformContext
	 * @return the string representation of this object in XML format.
	 */
	public String toXMLString(TransformContext cxt) {
		return toXMLString();
	}

    public static DataObjectMetaInfoImpl getMetaInfoForClass() {
        // Created on first call and named after THIS_EXCEPTION_TYPE; later calls return the same
        // instance.
        if (metaInfo == null) {
            metaInfo = new DataObjectMetaInfoImpl(THIS_EXCEPTION_TYPE);
        }
        return metaInfo;
    }
    
    //ExceptionObject Methods
    public final void setFieldValue(String value) {
        // Stored under the Field-Value key of the context map; a null value removes that key.
        setContextProperty("Field-Value", value);
    }
    
    public final String getFieldValue() {
         return (String)getContextProperty("Field-Value");
    }

    public DataObject getSource() {
        return source;
    }
    
    public void setSource(DataObject source) {
        this.source = source;
    }
        
    public void setErrorPhase(String phase) {
        setContextProperty("Error-Phase", phase);
    }
    
    public String getErrorPhase() {
        return (String)getContextProperty("Error-Phase");
    }

    
    public void setErrorType(String errorType) {
        setContextProperty("Error-Type", errorType);
    }
    
    public String getErrorType() {
        return (String)getContextProperty("Error-Type");
    }
    
    public String getRootXMLTag() {
		// The exception type string doubles as the root XML element name.
		return getType();
	}

    public boolean instanceOf(String exceptionType) {
        // Only the exact name TransformException matches; every other name returns false.
        if (exceptionType.equals(THIS_EXCEPTION_TYPE)) {
            return true;
        }
        return false;
    }
    
    public Map getExceptionContext() {
        if (exceptionContext == null) {
            exceptionContext = new SequencedHashMap();
        }
        return exceptionContext;
    }
    
    public void setContextProperty(String name, Object value) {
        // Null removes the key instead of storing null, so getContextProperty returns null for
        // both missing and cleared entries.
        if (value == null) {
        	getExceptionContext().remove(name);
        }
        else {
        	getExceptionContext().put(name, value);
        }
    }
    
    public Object getContextProperty(String name) {
        return getExceptionContext().get(name);
    }
    
    /**
     * Overridden method for stack trace.
     */
    public void printStackTrace(PrintStream s) {
    	//Overriden to have no impact
    }
    
    /**
     * Overridden method for stack trace.
     */
    public void printStackTrace(PrintWriter s) {
    	//Overriden to have no impact
    }
    
	public void addTrace(String entityType, String entity, String subEntity) {
		// Appends one line of the form at entity or at entity.subEntity to the Trace entry, e.g.
		// entity Map1 with subEntity rule2, then Map2 with none, gives "at Map1.rule2" followed by
		// a newline and "    at Map2".
		String trace = (String) getContextProperty("Trace");
		String toAdd = "at " + entity;
		if (subEntity != null) {
			toAdd += "." + subEntity;
		}
		if (trace == null) {
			trace = toAdd;
		}
		else {
			trace = trace + "\n    " + toAdd;
		}
		setContextProperty("Trace", trace);
	}

    
    /**
     * A map to contain exception data.
     */
    private Map exceptionContext;
    private Object systemRef;
    
    public static final String THIS_EXCEPTION_TYPE = "TransformException";
    
    DataObject source;
    
	public String getContextMessage() {
		// Returns the empty string, without creating the map, when no context property was ever
		// set.
		if (exceptionContext == null) {
			return "";
		}
		return exceptionContext.toString();
	}
		
	public Object clone() {
        ExceptionDataObject cloned = (ExceptionDataObject) super.clone();
        
        // Gives the clone its own copy of the context map, so setContextProperty on one does not
        // change the other.
        if (exceptionContext != null) {
            cloned.exceptionContext = new SequencedHashMap(exceptionContext);
        }
        
        return cloned;
    }
    
	public void setErrorField(DataObject obj, int index, Object value) {
		// Stores the id and qualified name of field index in obj, and the value only when it is a
		// String; if getQualifiedName throws, the id is already stored but the name is not.
		try {
			setFieldID(obj.getFieldID(index));
			setFieldName(obj.getQualifiedName(index));
            if (value instanceof String) {
                setFieldValue((String) value);
            }
		} catch (FieldNotFoundException exc) {
			// Field is left unset.
		}
	}
    
    public void setErrorSection(DataObjectSection sectionField, Object value) {
        try {    
            // A null section or a section without a parent leaves all fields unchanged; otherwise
            // the section's index in its parent is found by name and recorded as in setErrorField.
            if (sectionField != null) {
                DataObject obj = sectionField.getParent();
                if (obj != null) {
                    int index = obj.getFieldIndex(sectionField.getName());
                    setFieldID(obj.getFieldID(index));
                    setFieldName(obj.getQualifiedName(index));
                    if (value instanceof String) {
                        setFieldValue((String) value);
                    }
                }                   
            }
        } catch (FieldNotFoundException exc) {
            // Field is left unset.
        }
    }
    
    public void setErrorObject(DataObject obj, Object value) {
        try {
            // Reports the error against the section of the parent that holds obj; a
            // FieldNotFoundException leaves the fields unset.
            DataObjectSection parentSection = obj.getParentSection();
            setErrorSection(parentSection, value);
        } catch (FieldNotFoundException ex) {
            // don't set field Name in the exception
        }
    }    
    
    public Iterator getOtherFields() {
		// Keys such as Field-Value, Error-Phase, Error-Type and Trace, whose values
		// getFieldValue(String) reads back.
		return getExceptionContext().keySet().iterator();
	}

	public Object getFieldValue(String fieldName) {
		return getExceptionContext().get(fieldName);
	}

	public Object getSystemRef() {
		return systemRef;
	}

	public void setSystemRef(Object systemRef) {
		this.systemRef = systemRef;
	}
}
