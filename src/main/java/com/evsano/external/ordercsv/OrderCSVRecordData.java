/*
 * Defines the in-memory shape of an order CSV for the transform runtime: a root object of type
 * "Data" holding one repeating section, and a nested record type with six typed columns. Each
 * class builds its metadata lazily in a static getMetaInfoForClass and fills in its field list in
 * a static initializer, so field positions are fixed when the class loads. The runtime reaches
 * fields by index through getField0 and setField0, and asks createSectionElement for new section
 * rows, which come back as Records bound to the parent section. The typed setters keep the
 * runtime's null flags in step with the stored values.
 */
package com.evsano.external.ordercsv;

public class OrderCSVRecordData extends com.ixnodor.transform.runtime.AbstractDataObjectSmall
{
	public static final String THIS_TYPE = "Data";

	private static final long serialVersionUID = 8623278069414147672L;

	protected static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl metaInfo;
	static
	{
		// Registers the single section at field index 0. The index used in reset, getRecords,
		// getField0, setField0 and createSectionElement depends on this position.
		getMetaInfoForClass().initFields(new com.ixnodor.transform.runtime.FieldMetaInfo[] { new com.ixnodor.transform.runtime.SectionMetaInfoImpl(OrderCSVRecordData.Records.getMetaInfoForClass(), "Records") });
	}

	public OrderCSVRecordData()
	{
		// reset does the setup, so a new object starts with an empty Records section that is
		// already marked present.
		reset();
	}

	public void reset()
	{
		super.reset();
		// createSectionImpl marks field 0 as not null before it builds the section, so the field
		// reads as set after every reset.
		_Records = createSectionImpl(0);
	}

	private com.ixnodor.transform.runtime.DataObjectSection _Records;

	public final com.ixnodor.transform.runtime.DataObjectSection getRecords()
	{
		// Covers the case where setField0 stored null in field 0. A fresh section is then built
		// from the same section metadata.
		if (_Records == null)
		{
			_Records = new com.ixnodor.transform.runtime.DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(0));
		}
		return _Records;
	}

	protected Object getField0(int fieldIndex) throws com.ixnodor.transform.runtime.FieldNotFoundException
	{
		switch(fieldIndex)
		{
			case 0:
				return getRecords();
			default:
				return super.getField0(fieldIndex);
		}
	}

	protected void setField0(int fieldIndex, Object value) throws com.ixnodor.transform.runtime.FieldNotFoundException
	{
		switch(fieldIndex)
		{
			case 0:
				// This is a direct assignment: the null flag for field 0 is not changed here,
				// unlike in reset.
				_Records = (com.ixnodor.transform.runtime.DataObjectSection)value;
				break;
			default:
				super.setField0(fieldIndex, value);
		}
	}

	public com.ixnodor.transform.runtime.DataObject createSectionElement(int sectionIndex, com.ixnodor.transform.runtime.DataObjectSection parentSection) throws com.ixnodor.transform.runtime.FieldNotFoundException
	{
		switch(sectionIndex)
		{
			case 0:
				// Rows of section 0 are Records objects bound to the given parent section. Any
				// other index goes to the superclass.
				return new Records(parentSection);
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
		// Lazy creation lets the static initializer and later callers share one metadata object
		// for this class.
		if (metaInfo == null)
		{
			metaInfo = new com.ixnodor.transform.runtime.DataObjectMetaInfoImpl(THIS_TYPE)
					.setXMLQName(new com.ixnodor.transform.util.xml.QName(TARGET_NAMESPACE, "Data"));
		}
		return metaInfo;
	}

	public final static java.lang.String TARGET_NAMESPACE = null;

	public boolean instanceOf(String typeName)
	{
		// Only the exact name "Data" matches. A null typeName throws NullPointerException from
		// equals.
		if(typeName.equals(THIS_TYPE))
		{
			return true;
		}
		return false;
	}

	/**
	 * One CSV row. Its six columns are indexed 0 to 5 in the order given to initFields.
	 */
	public static class Records extends com.ixnodor.transform.runtime.AbstractDataObjectSmall
	{
		private static final long serialVersionUID = -1840592086259661858L;

		protected static com.ixnodor.transform.runtime.DataObjectMetaInfoImpl metaInfo;
		static
		{
			// The array position is the field index: Account Number 0, Order Type 1, Symbol 2,
			// Price 3 (double), Quantity 4 (int) and Trade Date 5 (date only). Reordering or
			// inserting an entry means renumbering every getter, setter and switch below.
			getMetaInfoForClass().initFields(new com.ixnodor.transform.runtime.FieldMetaInfo[] { new com.ixnodor.transform.runtime.FieldMetaInfoImpl("Account Number", com.ixnodor.transform.runtime.DesignerTypes.STRING_TYPE, false), new com.ixnodor.transform.runtime.FieldMetaInfoImpl("Order Type", com.ixnodor.transform.runtime.DesignerTypes.STRING_TYPE, false), new com.ixnodor.transform.runtime.FieldMetaInfoImpl("Symbol", com.ixnodor.transform.runtime.DesignerTypes.STRING_TYPE, false), new com.ixnodor.transform.runtime.FieldMetaInfoImpl("Price", com.ixnodor.transform.runtime.DesignerTypes.DOUBLE_TYPE, false), new com.ixnodor.transform.runtime.FieldMetaInfoImpl("Quantity", com.ixnodor.transform.runtime.DesignerTypes.INT_TYPE, false), new com.ixnodor.transform.runtime.FieldMetaInfoImpl("Trade Date", com.ixnodor.transform.runtime.DesignerTypes.DATE_ONLY_TYPE) });
		}

		public Records()
		{
			reset();
		}

		public Records(com.ixnodor.transform.runtime.DataObjectSection parentSection)
		{
			// createSectionElement uses this constructor to attach the row to its section.
			super(parentSection);
			reset();
		}

		public void reset()
		{
			super.reset();
		}

		private java.lang.String _Account_Number;

		public final java.lang.String getAccount_Number()
		{
			super.ensureNotNull(0);
			return _Account_Number;
		}

		public final void setAccount_Number(java.lang.String value)
		{
			// Reference-typed setters take the null status from the value itself, so
			// setAccount_Number(null) marks field 0 as null.
			super.setNull(0, value == null);
			_Account_Number = value;
		}

		private java.lang.String _Order_Type;

		public final java.lang.String getOrder_Type()
		{
			super.ensureNotNull(1);
			return _Order_Type;
		}

		public final void setOrder_Type(java.lang.String value)
		{
			super.setNull(1, value == null);
			_Order_Type = value;
		}

		private java.lang.String _Symbol;

		public final java.lang.String getSymbol()
		{
			super.ensureNotNull(2);
			return _Symbol;
		}

		public final void setSymbol(java.lang.String value)
		{
			super.setNull(2, value == null);
			_Symbol = value;
		}

		private double _Price;

		public final double getPrice()
		{
			super.ensureNotNull(3);
			return _Price;
		}

		public final void setPrice(double value)
		{
			// A primitive cannot be null, so setting a price always marks field 3 as present, even
			// for 0.0.
			super.setNotNull(3);
			_Price = value;
		}

		private int _Quantity;

		public final int getQuantity()
		{
			super.ensureNotNull(4);
			return _Quantity;
		}

		public final void setQuantity(int value)
		{
			super.setNotNull(4);
			_Quantity = value;
		}

		private java.util.Date _Trade_Date;

		public final java.util.Date getTrade_Date()
		{
			super.ensureNotNull(5);
			return _Trade_Date;
		}

		public final void setTrade_Date(java.util.Date value)
		{
			super.setNull(5, value == null);
			_Trade_Date = value;
		}

		protected Object getField0(int fieldIndex) throws com.ixnodor.transform.runtime.FieldNotFoundException
		{
			switch(fieldIndex)
			{
				case 0:
					return _Account_Number;
				case 1:
					return _Order_Type;
				case 2:
					return _Symbol;
				case 3:
					// Primitives are boxed so that the generic accessor can return them as Object.
					return com.ixnodor.transform.lang.Wrapper.boxDouble(_Price);
				case 4:
					return com.ixnodor.transform.lang.Wrapper.boxInt(_Quantity);
				case 5:
					return _Trade_Date;
				default:
					return super.getField0(fieldIndex);
			}
		}

		protected void setField0(int fieldIndex, Object value) throws com.ixnodor.transform.runtime.FieldNotFoundException
		{
			switch(fieldIndex)
			{
				case 0:
					_Account_Number = (java.lang.String)value;
					break;
				case 1:
					_Order_Type = (java.lang.String)value;
					break;
				case 2:
					_Symbol = (java.lang.String)value;
					break;
				case 3:
					// Any Number is accepted: an Integer 5 stores 5.0, and in the Quantity case
					// below a Double 3.7 stores 3 because intValue truncates. A null value throws
					// NullPointerException here, and this path does not update the null flags.
					_Price = ((java.lang.Number)value).doubleValue();
					break;
				case 4:
					_Quantity = ((java.lang.Number)value).intValue();
					break;
				case 5:
					_Trade_Date = (java.util.Date)value;
					break;
				default:
					super.setField0(fieldIndex, value);
			}
		}

		public com.ixnodor.transform.runtime.DataObject createSectionElement(int sectionIndex, com.ixnodor.transform.runtime.DataObjectSection parentSection) throws com.ixnodor.transform.runtime.FieldNotFoundException
		{
			switch(sectionIndex)
			{
				default:
					// Records has no sections, so every index goes to the superclass.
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
				// This is the nested type's own metadata, named "Records" and given no XML
				// qualified name. It is kept apart from the outer class's static field of the same
				// name.
				metaInfo = new com.ixnodor.transform.runtime.DataObjectMetaInfoImpl("Records");
			}
			return metaInfo;
		}
	}
}
