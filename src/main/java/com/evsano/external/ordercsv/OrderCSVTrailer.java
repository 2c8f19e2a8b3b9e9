/*
 * Represents the trailer record of the order CSV as a runtime data object with no fields and no
 * sections, registered under the type name "Trailer". Its metadata is built lazily and receives an
 * empty field list when the class loads. The field and section accessors have no cases of their
 * own and pass every index to the superclass.
 */
package com.evsano.external.ordercsv;

public class OrderCSVTrailer extends com.ixnodor.transform.runtime.AbstractDataObjectSmall
{
	public static final String THIS_TYPE = "Trailer";

	private static final long serialVersionUID = 957977401221134810L;

	protected static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl metaInfo;
	static
	{
		// The array is empty, so this type defines no field index of its own.
		getMetaInfoForClass().initFields(new com.ixnodor.transform.runtime.FieldMetaInfo[] {  });
	}

	public OrderCSVTrailer()
	{
		reset();
	}

	public void reset()
	{
		super.reset();
	}

	protected Object getField0(int fieldIndex) throws com.ixnodor.transform.runtime.FieldNotFoundException
	{
		switch(fieldIndex)
		{
			default:
				return super.getField0(fieldIndex);
		}
	}

	protected void setField0(int fieldIndex, Object value) throws com.ixnodor.transform.runtime.FieldNotFoundException
	{
		switch(fieldIndex)
		{
			default:
				super.setField0(fieldIndex, value);
		}
	}

	public com.ixnodor.transform.runtime.DataObject createSectionElement(int sectionIndex, com.ixnodor.transform.runtime.DataObjectSection parentSection) throws com.ixnodor.transform.runtime.FieldNotFoundException
	{
		switch(sectionIndex)
		{
			default:
				return super.createSectionElement(sectionIndex, parentSection);
		}
	}

	public com.ixnodor.transform.runtime.DataObjectMetaInfo getMetaInfo()
	{
		return metaInfo;
	}

	public com.ixnodor.transform.runtime.DataObjectSectionImpl createSectionImpl(int fieldIndex)
	{
		super.setNotNull(fieldIndex);
		return new com.ixnodor.transform.runtime.DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(fieldIndex));
	}

	public static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl getMetaInfoForClass()
	{
		if (metaInfo == null)
		{
			// The XML qualified name uses TARGET_NAMESPACE, which is null, with "Trailer" as the
			// local name.
			metaInfo = new com.ixnodor.transform.runtime.DataObjectMetaInfoImpl(THIS_TYPE)
					.setXMLQName(new com.ixnodor.transform.util.xml.QName(TARGET_NAMESPACE, "Trailer"));
		}
		return metaInfo;
	}

	public final static java.lang.String TARGET_NAMESPACE = null;

	public boolean instanceOf(String typeName)
	{
		// Only the exact name "Trailer" matches. A null argument throws NullPointerException.
		if(typeName.equals(THIS_TYPE))
		{
			return true;
		}
		return false;
	}
}
