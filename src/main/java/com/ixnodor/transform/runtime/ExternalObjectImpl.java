package com.ixnodor.transform.runtime;

import com.ixnodor.transform.runtime.xml.DataObjectXMLWriter;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.QName;

import java.io.Serializable;

public class ExternalObjectImpl extends AbstractDataObject implements ExternalObject, Serializable {
	public ExternalObjectImpl() {
	}

	public ExternalObjectImpl(String messageName, DataObject header, DataObject data, DataObject trailer) {
		// An empty name is stored as null, so getMetaInfo names the built meta info
		// "ExternalObject".
		this.messageName = StringUtils.isEmpty(messageName) ? null : messageName;
		this.header = header;
		this.data = data;
		this.trailer = trailer;
		// All three sections are marked present, even when they are null.
		setNotNull(0);
		setNotNull(1);
		setNotNull(2);
        // The meta info is computed eagerly, once the sections are in place.
        getMetaInfo();
	}

	/**
	 * Resets the sections in place and keeps the references to them.
	 */
	public void reset() {
		if (header != null) {
			header.reset();
		}
		if (data != null) {
			data.reset();
		}
		if (trailer != null) {
			trailer.reset();
		}
	}

	public DataObject getHeader() {
		return header;
	}

	public DataObject getData() {
		return data;
	}
	public DataObject getTrailer() {
		return trailer;
	}
	protected Object getField0(int index) throws FieldNotFoundException {
        // Fields are Header, Data and Trailer at indices 0, 1 and 2.
        switch (index) {
          case 0: return header;
          case 1: return data;
          case 2: return trailer;
        }
        return super.getField0(index);
	}

	protected void setField0(int index, Object value) throws FieldNotFoundException {
        switch (index) {
          case 0: header = (DataObject) value; break;
          case 1: data = (DataObject) value; break;
          case 2: trailer = (DataObject) value; break;
          default: super.setField0(index, value);
        }
	}

	/**
	 * Always reports non-empty, even when every section is null.
	 */
	public boolean isEmpty() {
		return false;
	}

	/**
	 * Fallback meta info used when there is no data. Each section occurs exactly once.
	 */
	static DataObjectMetaInfoImpl externalMetaInfo =
		new DataObjectMetaInfoImpl(
			"ExternalObject",
			new FieldMetaInfo[] {
				new SectionMetaInfoImpl(
					null,
					DesignerTypes.DATAOBJECT_TYPE,
					"Header",
					1,
					1,
					false),
				new SectionMetaInfoImpl(
					null,
					DesignerTypes.DATAOBJECT_TYPE,
					"Data",
					1,
					1,
					false),
				new SectionMetaInfoImpl(
					null,
					DesignerTypes.DATAOBJECT_TYPE,
					"Trailer",
					1,
					1,
					false)});
	DataObject header;
	DataObject data;
	DataObject trailer;
    String messageName;

	// Not serialized; recomputed on demand by getMetaInfo().
	transient DataObjectMetaInfo metaInfo;

	public DataObjectMetaInfo getMetaInfo() {
		// Recomputed whenever it is unset or still the fallback, so data added later replaces the
		// fallback on the next call.
		if (metaInfo == null || metaInfo == externalMetaInfo) {
			if (data != null) {
				// Use the meta info of the object owning the data's section
				getComputedMetaInfo();
			} else {
				metaInfo= externalMetaInfo;
			}
            // Reached only when data exists but its meta info has no parent section.
            if (metaInfo == null) {
            	// The data object has no parent section to take the meta info from,
            	// so make up a DataObjectMetaInfo from the header, data and trailer
            	String name = messageName == null ? "ExternalObject" : messageName;
            	metaInfo = new DataObjectMetaInfoImpl(name, new FieldMetaInfo[]
				    { createHeaderMetaInfo(), createDataMetaInfo(), createTrailerMetaInfo() });
            }
		}
		return metaInfo;
	}

	private SectionMetaInfo createDataMetaInfo() {
		DataObjectMetaInfo info = data == null ? null : data.getMetaInfo();
		SectionMetaInfoImpl sectionInfo = new SectionMetaInfoImpl(info, DesignerTypes.DATAOBJECT_TYPE, "Data", 1, 1, false);
        // Only reached with data non-null, as getMetaInfo shows, so no null check is done here.
        sectionInfo.setXMLQName(data.getXMLQName());
        return sectionInfo;
	}

	private SectionMetaInfo createTrailerMetaInfo() {
		DataObjectMetaInfo info = trailer == null ? null : trailer.getMetaInfo();
		SectionMetaInfoImpl sectionInfo = new SectionMetaInfoImpl(info, DesignerTypes.DATAOBJECT_TYPE, "Trailer", 1, 1, false);
        if (trailer != null) {
            sectionInfo.setXMLQName(trailer.getXMLQName());
        }
        return sectionInfo;
	}

	private SectionMetaInfo createHeaderMetaInfo() {
		DataObjectMetaInfo info = header == null ? null : header.getMetaInfo();
		SectionMetaInfoImpl sectionInfo = new SectionMetaInfoImpl(info, DesignerTypes.DATAOBJECT_TYPE, "Header", 1, 1, false);
        if (header != null) {
            sectionInfo.setXMLQName(header.getXMLQName());
        }
        return sectionInfo;
	}

	private void getComputedMetaInfo() {
		// Takes the meta info of the message that owns the data's section, or null when there is
		// none.
		SectionMetaInfo sectionMetaInfo = data.getMetaInfo().getParentSection();
		if (sectionMetaInfo != null) {
			metaInfo = sectionMetaInfo.getParentMetaInfo();
		} else {
			metaInfo = null;
		}
	}

	/**
	 * Returns the string representation of this object in
	 * XML format.
	 * @return the string representation of this object in XML format.
	 */
	public String toXMLString() {
		DataObjectXMLWriter writer = new DataObjectXMLWriter();
		return (String) writer.toXMLString(this);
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

	public Object clone() {
		// The three sections are cloned one by one so the copy does not share them with the
		// original.
		ExternalObjectImpl clonedObject = (ExternalObjectImpl) super.clone();

		if (header != null) {
			clonedObject.header = (DataObject) header.clone();
		}
		if (data != null) {
			clonedObject.data = (DataObject) data.clone();
		}
		if (trailer != null) {
			clonedObject.trailer = (DataObject) trailer.clone();
		}
		return clonedObject;
	}

	public String getMessageName() {
		return messageName;
	}

    /**
     * The name is set on the meta info getMetaInfo returns, which may be a parent's meta info
     * shared with other objects; the static fallback is first replaced by a copy of its own.
     */
    public ExternalObjectImpl setXMLQName(QName qName) {
        DataObjectMetaInfoImpl dataObjectMetaInfo = getOwnMetaInfo();
        dataObjectMetaInfo.setXMLQName(qName);
        return this;
    }

    private DataObjectMetaInfoImpl getOwnMetaInfo() {
        if (getMetaInfo() == externalMetaInfo) {
            metaInfo = new DataObjectMetaInfoImpl("ExternalObject", new FieldMetaInfo[] {
                new SectionMetaInfoImpl(null, DesignerTypes.DATAOBJECT_TYPE, "Header", 1, 1, false),
                new SectionMetaInfoImpl(null, DesignerTypes.DATAOBJECT_TYPE, "Data", 1, 1, false),
                new SectionMetaInfoImpl(null, DesignerTypes.DATAOBJECT_TYPE, "Trailer", 1, 1, false)});
        }
        return (DataObjectMetaInfoImpl) metaInfo;
    }

    public ExternalObjectImpl setXMLQName(String xmlName, String xmlNamespace) {
        DataObjectMetaInfoImpl dataObjectMetaInfo = getOwnMetaInfo();
        // The QName constructor takes the namespace first.
        dataObjectMetaInfo.setXMLQName(new QName(xmlNamespace, xmlName));
        return this;
    }
    
    public ExternalObjectImpl setQNameShared(QName qName) {
    	QNameShared = qName;
    	return this;
    }
    
    public ExternalObjectImpl setQNameShared(String xmlName, String xmlNamespace) {
    	QNameShared = new QName(xmlNamespace, xmlName);
    	return this;
    }
    
    public QName getQNameShared() {
    	if (QNameShared == null) {
    		return getXMLQName();
    	}
		return QNameShared;
	}

	private QName QNameShared;
}
