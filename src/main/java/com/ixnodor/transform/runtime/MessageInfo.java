/*
 * Holds a message description as seven string fields plus a repeating Attributes section of
 * name/value rows, on top of the AbstractNormalizedObject field framework. A static block
 * registers field metadata in the same order as the integer id constants, so index 0 is Name
 * through index 6 for DetailedName and index 7 for the Attributes section. getField0, setField0
 * and createSectionElement dispatch on those indices, so generic code can read, write and add rows
 * without the typed accessors. Typed setters record nullness with setNull before storing, and
 * getters call ensureNotNull before returning.
 */
package com.ixnodor.transform.runtime;

import com.ixnodor.transform.util.xml.QName;

public class MessageInfo extends AbstractNormalizedObject
	implements NormalizedObject {
	/**
	 * Shared by all instances and created lazily by getMetaInfoForClass, which the static block
	 * calls first, so it is set when the class initializes.
	 */
	protected static DataObjectMetaInfoImpl metaInfo;

	private String _Name;
	private String _Version;
	private String _FormatType;
	private String _Standard;
	private String _StandardName;
	private String _StandardVersion;
	private String _DetailedName;
	private DataObjectSection _Attributes;
	public static final String TARGET_NAMESPACE = null;
	public static final String THIS_TYPE="MessageInfo";

	static {
		// The array order must match the fieldId and sectionId constants below, because lookups
		// such as getSectionMetaInfo(7) go by position. Only Name, Version and FormatType pass the
		// extra false argument; the other four fields use the two-argument form.
		getMetaInfoForClass().initFields (
			new FieldMetaInfo[] { 
				new FieldMetaInfoImpl("Name",DesignerTypes.STRING_TYPE, false),		//$NON-NLS-1$ 
				new FieldMetaInfoImpl("Version",DesignerTypes.STRING_TYPE, false),		//$NON-NLS-1$ 
				new FieldMetaInfoImpl("FormatType",DesignerTypes.STRING_TYPE, false),		//$NON-NLS-1$ 
				new FieldMetaInfoImpl("Standard",DesignerTypes.STRING_TYPE),		//$NON-NLS-1$ 
				new FieldMetaInfoImpl("StandardName",DesignerTypes.STRING_TYPE),		//$NON-NLS-1$ 
				new FieldMetaInfoImpl("StandardVersion",DesignerTypes.STRING_TYPE),		//$NON-NLS-1$ 
				new FieldMetaInfoImpl("DetailedName",DesignerTypes.STRING_TYPE),		//$NON-NLS-1$ 
				new SectionMetaInfoImpl(Attributes.getMetaInfoForClass(), "Attributes"), //$NON-NLS-1$ 
			}	
		);
	}
	
	public MessageInfo() {
		super();
		// Calling reset here means a new object starts with an empty Attributes section rather
		// than a null one.
		reset();
	}

	public void reset() {
		super.reset();
		// The section is marked not-null and then replaced by a fresh object, so rows added before
		// a reset are no longer reachable through getAttributes.
		super.setNotNull(MessageInfo_sectionId_Attributes);

		_Attributes = new DataObjectSectionImpl(this,
			getMetaInfoForClass().getSectionMetaInfo(MessageInfo_sectionId_Attributes)
		);
	}

	 final static int MessageInfo_fieldId_Name = 0; 
	/**
	 * Checks this field's null flag through ensureNotNull with its index before returning the
	 * stored value.
	 */
	public final String getName() {
		super.ensureNotNull(MessageInfo_fieldId_Name);
		return _Name;
	}

	public final void setName(String value) {
		// The null flag is updated before the store, so setName(null) marks index 0 as null as
		// well as clearing the value.
		super.setNull(MessageInfo_fieldId_Name, value == null);
		_Name = (value);
	}
	 final static int MessageInfo_fieldId_Version = 1; 
	public final String getVersion() {
		super.ensureNotNull(MessageInfo_fieldId_Version);
		return _Version;
	}

	public final void setVersion(String value) {
		super.setNull(MessageInfo_fieldId_Version, value == null);
		_Version = (value);
	}
	 final static int MessageInfo_fieldId_FormatType = 2; 
	public final String getFormatType() {
		super.ensureNotNull(MessageInfo_fieldId_FormatType);
		return _FormatType;
	}

	public final void setFormatType(String value) {
		super.setNull(MessageInfo_fieldId_FormatType, value == null);
		_FormatType = (value);
	}
	 final static int MessageInfo_fieldId_Standard = 3; 
	public final String getStandard() {
		super.ensureNotNull(MessageInfo_fieldId_Standard);
		return _Standard;
	}

	public final void setStandard(String value) {
		super.setNull(MessageInfo_fieldId_Standard, value == null);
		_Standard = (value);
	}
	 final static int MessageInfo_fieldId_StandardName = 4; 
	public final String getStandardName() {
		super.ensureNotNull(MessageInfo_fieldId_StandardName);
		return _StandardName;
	}

	public final void setStandardName(String value) {
		super.setNull(MessageInfo_fieldId_StandardName, value == null);
		_StandardName = (value);
	}
	 final static int MessageInfo_fieldId_StandardVersion = 5; 
	public final String getStandardVersion() {
		super.ensureNotNull(MessageInfo_fieldId_StandardVersion);
		return _StandardVersion;
	}

	public final void setStandardVersion(String value) {
		super.setNull(MessageInfo_fieldId_StandardVersion, value == null);
		_StandardVersion = (value);
	}
	 final static int MessageInfo_fieldId_DetailedName = 6; 
	public final String getDetailedName() {
		super.ensureNotNull(MessageInfo_fieldId_DetailedName);
		return _DetailedName;
	}

	public final void setDetailedName(String value) {
		super.setNull(MessageInfo_fieldId_DetailedName, value == null);
		_DetailedName = (value);
	}
	 final static int MessageInfo_sectionId_Attributes = 7; 
	/**
	 * Returns the section built in reset, or whatever setField0 last stored at index 7.
	 */
	public final DataObjectSection getAttributes() {
		return _Attributes;
	}


	/**
	 * Returns the raw stored value without the ensureNotNull check the typed getters make; indices
	 * above 7 fall through to the superclass.
	 */
	protected Object getField0 (int fieldIndex) 
			throws FieldNotFoundException {
		switch (fieldIndex) {
			case MessageInfo_fieldId_Name : 
				return _Name;
			case MessageInfo_fieldId_Version : 
				return _Version;
			case MessageInfo_fieldId_FormatType : 
				return _FormatType;
			case MessageInfo_fieldId_Standard : 
				return _Standard;
			case MessageInfo_fieldId_StandardName : 
				return _StandardName;
			case MessageInfo_fieldId_StandardVersion : 
				return _StandardVersion;
			case MessageInfo_fieldId_DetailedName : 
				return _DetailedName;
			case MessageInfo_sectionId_Attributes : 
				return _Attributes;
			default:
				return super.getField0 (fieldIndex);
		}
	}

	/**
	 * Stores without updating null flags, unlike the typed setters, and the casts throw
	 * ClassCastException if value is of the wrong type.
	 */
	protected void setField0 (int fieldIndex, Object value) 
			throws FieldNotFoundException {
		switch (fieldIndex) {
			case MessageInfo_fieldId_Name : 
				_Name = (String) (value);
				break;
			case MessageInfo_fieldId_Version : 
				_Version = (String) (value);
				break;
			case MessageInfo_fieldId_FormatType : 
				_FormatType = (String) (value);
				break;
			case MessageInfo_fieldId_Standard : 
				_Standard = (String) (value);
				break;
			case MessageInfo_fieldId_StandardName : 
				_StandardName = (String) (value);
				break;
			case MessageInfo_fieldId_StandardVersion : 
				_StandardVersion = (String) (value);
				break;
			case MessageInfo_fieldId_DetailedName : 
				_DetailedName = (String) (value);
				break;
			case MessageInfo_sectionId_Attributes : 
				_Attributes = (DataObjectSection) (value);
				break;
			default:
				super.setField0 (fieldIndex, value);
		}
	}

	/**
	 * Only index 7 creates an element: a new Attributes row bound to the given parent section. Any
	 * other index is left to the superclass.
	 */
	public DataObject createSectionElement (int sectionFieldIndex,
			DataObjectSection parentSection) 
			throws FieldNotFoundException {

		switch (sectionFieldIndex) {
		case MessageInfo_sectionId_Attributes: 
			return new Attributes(parentSection);
		default:
			return super.createSectionElement(sectionFieldIndex, parentSection);
		}

	}


	public DataObjectMetaInfo getMetaInfo() {
		return metaInfo;
	}

	/**
	 * The QName uses a null namespace, matching TARGET_NAMESPACE, and the local name MessageInfo.
	 */
	public static DataObjectMetaInfoImpl getMetaInfoForClass() {
		if (metaInfo == null) {
			metaInfo = new DataObjectMetaInfoImpl("MessageInfo").setXMLQName(new QName(null,"MessageInfo")); //$NON-NLS-1$
		}
		return metaInfo;
	}

	/**
	 * Matches only the exact string MessageInfo without asking the superclass, and a null type
	 * throws NullPointerException.
	 */
	public boolean instanceOf(String type) {
		if (type.equals("MessageInfo"))
			return true;
		return false;
	}
	
	/**
	 * One row of the Attributes section, with a name at index 0 and a value at index 1, each using
	 * the same null-flag handling as the outer class.
	 */
	public static class Attributes extends AbstractNormalizedObject
		implements NormalizedObject {
		protected static DataObjectMetaInfoImpl metaInfo;

		private String _name;
		private String _value;

		static {
			getMetaInfoForClass().initFields (
				new FieldMetaInfo[] { 
					new FieldMetaInfoImpl("name",DesignerTypes.STRING_TYPE, false),		//$NON-NLS-1$ 
					new FieldMetaInfoImpl("value",DesignerTypes.STRING_TYPE, false),		//$NON-NLS-1$ 
				}	
			);
		}
		
		/**
		 * The parent is the section that createSectionElement passes in.
		 */
		public Attributes(DataObjectSection parent) {
			super(parent);
			reset();
		}

		/**
		 * Has no sections of its own, so reset only delegates to the superclass.
		 */
		public void reset() {
			super.reset();
		}

		 final static int MessageInfo_Attributes_fieldId_name = 0; 
		public final String getName() {
			super.ensureNotNull(MessageInfo_Attributes_fieldId_name);
			return _name;
		}

		public final void setName(String value) {
			super.setNull(MessageInfo_Attributes_fieldId_name, value == null);
			_name = (value);
		}
		 final static int MessageInfo_Attributes_fieldId_value = 1; 
		public final String getValue() {
			super.ensureNotNull(MessageInfo_Attributes_fieldId_value);
			return _value;
		}

		public final void setValue(String value) {
			super.setNull(MessageInfo_Attributes_fieldId_value, value == null);
			_value = (value);
		}
		

		protected Object getField0 (int fieldIndex) 
				throws FieldNotFoundException {
			switch (fieldIndex) {
				case MessageInfo_Attributes_fieldId_name : 
					return _name;
				case MessageInfo_Attributes_fieldId_value : 
					return _value;
				default:
					return super.getField0 (fieldIndex);
			}
		}

		protected void setField0 (int fieldIndex, Object value) 
				throws FieldNotFoundException {
			switch (fieldIndex) {
				case MessageInfo_Attributes_fieldId_name : 
					_name = (String) (value);
					break;
				case MessageInfo_Attributes_fieldId_value : 
					_value = (String) (value);
					break;
				default:
					super.setField0 (fieldIndex, value);
			}
		}

		public DataObject createSectionElement (int sectionFieldIndex,
				DataObjectSection parentSection) 
				throws FieldNotFoundException {

			// There are no section indices here, so every request goes to the superclass.
			switch (sectionFieldIndex) {
			default:
				return super.createSectionElement(sectionFieldIndex, parentSection);
			}

		}


		public DataObjectMetaInfo getMetaInfo() {
			return metaInfo;
		}

		public static DataObjectMetaInfoImpl getMetaInfoForClass() {
			if (metaInfo == null) {
				// Unlike the outer class, no XML QName is set on this metadata.
				metaInfo = new DataObjectMetaInfoImpl("Attributes");
			}
			return metaInfo;
		}

	}

}
