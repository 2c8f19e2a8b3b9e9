/*
 * Empty header data object for OrderCSV. Its metadata declares no fields, and field access and
 * section creation defer to the base class. Metadata is created lazily by getMetaInfoForClass and
 * held in a static field shared by all instances. The static block forces that creation when the
 * class loads, so getMetaInfo returns the populated object.
 */
package com.evsano.external.ordercsv;

import com.ixnodor.transform.runtime.AbstractDataObjectSmall;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.util.xml.QName;

public class OrderCSVHeader extends AbstractDataObjectSmall {
	public static final String THIS_TYPE = "Header";
	/**
	 * A null namespace makes the XML QName built below unqualified, named just "Header".
	 */
	public static final String TARGET_NAMESPACE = null;

	private static final long serialVersionUID = 957977401221134810L;
	protected static DataObjectMetaInfoImpl metaInfo;

	static {
		getMetaInfoForClass().initFields( new FieldMetaInfo[0] );
	}
	
	public OrderCSVHeader() {
		// Resetting in the constructor puts each new header in the base class's cleared state.
		reset();
	}
	
	@Override
	public void reset() {
		super.reset();
	}

	@Override
	protected Object getField0( int index ) throws FieldNotFoundException {
		return super.getField0( index );
	}

	@Override
	protected void setField0( int index, Object value )
			throws FieldNotFoundException {
		super.setField0( index, value );
	}

	@Override
	public DataObject createSectionElement( int sectionIndex, DataObjectSection parentSection )
			throws FieldNotFoundException {
		return super.createSectionElement( sectionIndex, parentSection );
	}

	@Override
	public DataObjectMetaInfo getMetaInfo()
	{
		return metaInfo;
	}
	
	public DataObjectSectionImpl createSectionImpl( int index )
	{
		// The section index is marked not null before the section is built from the class-wide
		// section metadata.
		super.setNotNull( index );
		return new DataObjectSectionImpl( this,  getMetaInfoForClass().getSectionMetaInfo(index) );
	}
	public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		// The metadata is created on the first call only, and later calls return the same object.
		if( metaInfo == null )
		{
			metaInfo = new DataObjectMetaInfoImpl( THIS_TYPE ).setXMLQName(new QName( TARGET_NAMESPACE, THIS_TYPE) );
		}
		return metaInfo; 
	}
	
	public boolean instanceOf(String type) {
		// Only the exact string "Header" matches. A null type throws NullPointerException from
		// equals.
		if (type.equals(THIS_TYPE)) {
			return true;
		}
	return false;
	}
}
