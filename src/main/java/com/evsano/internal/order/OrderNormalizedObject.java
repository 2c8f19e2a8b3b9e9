/*
 * Holds a normalized Order as one section of Records elements, each carrying six typed fields
 * addressed by index 0 to 5. Static initializers register field metadata through lazily created
 * DataObjectMetaInfoImpl instances, so each class's metadata exists once the class is initialized.
 * Typed setters keep a per-index null flag in step with the backing field, while getField0 and
 * setField0 give index-based access and pass unknown indexes to the superclass.
 * createSectionElement is the factory through which the Records section builds its children.
 */
package com.evsano.internal.order;

import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.runtime.AbstractNormalizedObject;
import com.ixnodor.transform.runtime.DataObject;
import com.ixnodor.transform.runtime.DataObjectMetaInfo;
import com.ixnodor.transform.runtime.DataObjectMetaInfoImpl;
import com.ixnodor.transform.runtime.DataObjectSection;
import com.ixnodor.transform.runtime.DataObjectSectionImpl;
import com.ixnodor.transform.runtime.DesignerTypes;
import com.ixnodor.transform.runtime.FieldMetaInfo;
import com.ixnodor.transform.runtime.FieldMetaInfoImpl;
import com.ixnodor.transform.runtime.FieldNotFoundException;
import com.ixnodor.transform.runtime.NormalizedObject;
import com.ixnodor.transform.runtime.SectionMetaInfoImpl;
import com.ixnodor.transform.util.xml.QName;

import java.util.Date;

public class OrderNormalizedObject extends AbstractNormalizedObject implements NormalizedObject
{
	/**
	 * Shared metadata for the Order type; it has no initializer and is filled by
	 * getMetaInfoForClass, which the static block below calls first.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;	

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 * 
	 * Data Members
	 * 
	 * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	

	private DataObjectSection _Records;

	
	public OrderNormalizedObject() 
	{
		// Calling reset here means a new object already owns an empty Records section.
		reset();
		
	}
	
	public void reset() 
	{
		super.reset();
		// createSectionImpl(0) also marks index 0 as not null, so a reset object reports its
		// Records section as present even while it is empty.
		_Records = createSectionImpl(0);
		
	}
	
	/** Section Records */
	
	public final DataObjectSection getRecords() 
	{
		// Rebuilds the section when _Records is null, for example after setField0(0, null); unlike
		// createSectionImpl, this path does not touch the null flag.
		if (_Records == null)
			_Records = new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(0));
		return _Records;
	}
	
	

	/**
	 * One order line; its indexes are 0 Account Number, 1 Order Type, 2 Symbol, 3 Price, 4
	 * Quantity and 5 Trade Date, matching the order of the metadata array in its static block.
	 */
	public static class Records extends AbstractNormalizedObject implements NormalizedObject 
	{
		protected static DataObjectMetaInfoImpl metaInfo;	

		/* * * * * * * * * * * * * * * * * * * * * * * * * * * *
		 * 
		 * Data Members
		 * 
		 * * * * * * * * * * * * * * * * * * * * * * * * * * * */

		

		private String _Account_Number;
		private String _Order_Type;
		private String _Symbol;
		private double _Price;
		private int _Quantity;
		private Date _Trade_Date;

		
		public Records() 
		{
			reset();
			
		}
		/**
		 * Passes the owning section to the superclass; createSectionElement and the mapping rules
		 * build records this way.
		 */
		public Records(DataObjectSection parentSection) 
		{
			super(parentSection);
			reset();
			
		}
		
		public void reset() 
		{
			super.reset();
			
		}
		
		/** Element Account_Number */
	
		public final String getAccount_Number() 
		{
			super.ensureNotNull(0);
			return _Account_Number;
		}
		public final void setAccount_Number(String value) 
		{
			// A null value sets the null flag for index 0 and any other value clears it; the field
			// itself is stored either way.
			super.setNull(0, value == null);
			this._Account_Number = value;
		}
		/** Element Order_Type */
	
		public final String getOrder_Type() 
		{
			super.ensureNotNull(1);
			return _Order_Type;
		}
		public final void setOrder_Type(String value) 
		{
			super.setNull(1, value == null);
			this._Order_Type = value;
		}
		/** Element Symbol */
	
		public final String getSymbol() 
		{
			super.ensureNotNull(2);
			return _Symbol;
		}
		public final void setSymbol(String value) 
		{
			super.setNull(2, value == null);
			this._Symbol = value;
		}
		/** Element Price */
	
		public final double getPrice() 
		{
			super.ensureNotNull(3);
			return _Price;
		}
		public final void setPrice(double value) 
		{
			// A primitive value cannot be null, so the Price and Quantity setters always clear the
			// null flag.
			super.setNotNull(3);
			this._Price = value;
		}
		/** Element Quantity */
	
		public final int getQuantity() 
		{
			super.ensureNotNull(4);
			return _Quantity;
		}
		public final void setQuantity(int value) 
		{
			super.setNotNull(4);
			this._Quantity = value;
		}
		/** Element Trade_Date */
	
		public final Date getTrade_Date() 
		{
			super.ensureNotNull(5);
			return _Trade_Date;
		}
		public final void setTrade_Date(Date value) 
		{
			super.setNull(5, value == null);
			this._Trade_Date = value;
		}
		

		/**
		 * Returns the raw backing field by index, boxing the primitive fields 3 and 4.
		 */
		protected Object getField0(int index) throws FieldNotFoundException 
		{
			switch(index)
			{
				case 0:	return this._Account_Number;
				case 1:	return this._Order_Type;
				case 2:	return this._Symbol;
				case 3:	return Wrapper.boxDouble(_Price);
				case 4:	return Wrapper.boxInt(_Quantity);
				case 5:	return this._Trade_Date;
				default: return super.getField0(index);
			}
		}
			
		/**
		 * Writes only the backing field, without the setNull or setNotNull calls the typed setters
		 * make. Cases 3 and 4 accept any Number, so an Integer 7 stored at index 3 becomes 7.0,
		 * and a null value there throws NullPointerException when it is unboxed.
		 */
		protected void setField0(int index, Object value) throws FieldNotFoundException 
		{
			switch(index)
			{
				case 0:	this._Account_Number = (String)value;
						break;
				case 1:	this._Order_Type = (String)value;
						break;
				case 2:	this._Symbol = (String)value;
						break;
				case 3:	this._Price = ((Number)value).doubleValue();
						break;
				case 4:	this._Quantity = ((Number)value).intValue();
						break;
				case 5:	this._Trade_Date = (Date)value;
						break;
				default: super.setField0(index, value);
						break;
			}
		}
			
		/**
		 * Records declares no sections, so every index goes to the superclass.
		 */
		public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException
		{
			switch(sectionIndex) {
				default: return super.createSectionElement(sectionIndex, parentSection);
			}
		}
		
		public DataObjectMetaInfo getMetaInfo()
		{
			return metaInfo;
		}
		
		public DataObjectSectionImpl createSectionImpl(int sectionIndex)
		{
			super.setNotNull(sectionIndex);
			return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(sectionIndex));
		}
	
		/**
		 * The position of each entry in this array is the index used by the getters, setters,
		 * getField0 and setField0.
		 */
		static 
		{
			DataObjectMetaInfoImpl metaInfo = getMetaInfoForClass();
			FieldMetaInfo[] fields = { 
				new FieldMetaInfoImpl("Account Number", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("Order Type", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("Symbol", DesignerTypes.STRING_TYPE, false),
				new FieldMetaInfoImpl("Price", DesignerTypes.DOUBLE_TYPE, false),
				new FieldMetaInfoImpl("Quantity", DesignerTypes.INT_TYPE, false),
				new FieldMetaInfoImpl("Trade Date", DesignerTypes.DATE_ONLY_TYPE, false),
			};
			metaInfo.initFields(fields);
			
		}

		public static DataObjectMetaInfoImpl getMetaInfoForClass() 
		{
			if (metaInfo == null)
				metaInfo = new DataObjectMetaInfoImpl("Records");
			return metaInfo;
		}  
			
		private static final long serialVersionUID = -1840592086259661858L;

	}
	
	/**
	 * Index 0 goes through getRecords, so a null section is recreated rather than returned.
	 */
	protected Object getField0(int index) throws FieldNotFoundException 
	{
		switch(index)
		{
			case 0:	return getRecords();
			default: return super.getField0(index);
		}
	}
		
	protected void setField0(int index, Object value) throws FieldNotFoundException 
	{
		switch(index)
		{
			case 0:
					// Stores the section as given, with no change to the null flag; a null stored
					// here is replaced on the next getRecords call.
					_Records = (DataObjectSection) value;
					break;
			default: super.setField0(index, value);
					break;
		}
	}
		
	public DataObject createSectionElement(int sectionIndex, DataObjectSection parentSection) throws FieldNotFoundException
	{
		switch(sectionIndex) {
			// Section 0 is Records, so elements created for that section are Records bound to it.
			case 0: return new Records(parentSection);
			default: return super.createSectionElement(sectionIndex, parentSection);
		}
	}
	
	public DataObjectMetaInfo getMetaInfo()
	{
		return metaInfo;
	}
	
	/**
	 * Marks the section index as not null before building the section from its registered
	 * metadata.
	 */
	public DataObjectSectionImpl createSectionImpl(int sectionIndex)
	{
		super.setNotNull(sectionIndex);
		return new DataObjectSectionImpl(this, getMetaInfoForClass().getSectionMetaInfo(sectionIndex));
	}

	/**
	 * With a null namespace, the XML qualified name of this type has only the local part Order.
	 */
	public static final String TARGET_NAMESPACE = null;
	public static final String THIS_TYPE = "Order";	
	
	static 
	{
		// Calling Records.getMetaInfoForClass initializes the Records class first, so its six
		// fields are registered before the Records section metadata wraps them.
		DataObjectMetaInfoImpl metaInfo = getMetaInfoForClass();
		FieldMetaInfo[] fields = { 
			new SectionMetaInfoImpl(Records.getMetaInfoForClass(), "Records"),
		};
		metaInfo.initFields(fields);
		
	}

	public static DataObjectMetaInfoImpl getMetaInfoForClass() 
	{
		if (metaInfo == null)
			metaInfo = new DataObjectMetaInfoImpl("Order")
				.setXMLQName(new QName(TARGET_NAMESPACE, "Order"));

		return metaInfo;
	}

	/**
	 * Matches only the exact string Order; a null node throws NullPointerException.
	 */
	public boolean instanceOf(String node) 
	{
		if (node.equals("Order"))
			return true;
		return false;
	}

	private static final long serialVersionUID = 8623278069414147672L;

}
