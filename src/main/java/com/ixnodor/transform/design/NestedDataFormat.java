package com.ixnodor.transform.design;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * NestedDataFormat extends the format of a message to support variables
 * that refer to other messages
 *
 */
public class NestedDataFormat extends MessageNormalizedFormat implements MessageStructure {

	//This is used as storage of default types
	static DesignerType[] messageFlowdataTypes;

        boolean opaque;

	/**
	 * A NestedDataFormat is always dynamic, and it offers the shared message-flow type set rather
	 * than a per-instance set.
	 */
	public NestedDataFormat(String name) {
		super(name);

	}


	/**
	 * Returns a NestedDataField instance instead of a normal field.
	 */
	public DataField createField(String name, DesignerType type) {
		DataField nf =  new NestedDataField(name, type);
		return nf;
	}


        /**
         * Creates NestedDataSection.
         */
        public DataFieldSection createSection(String name) {
                NestedDataSection sec =  new NestedDataSection(name);
                return sec;
        }

	public boolean isDynamicFormat() {
		return true;
	}

	/**
	 * Returns the set of available types for this format
	 *
	 * @return Allowable types
	 */
	public DesignerType[] getTypes() {

		return getDataTypes();
	}


	/**
	 * Returns the set of available types for this format
	 *
	 * @return Allowable types
	 */
	public  static DesignerType[] getDataTypes() {
		return getMessageFlowDataTypes();
	}



	/**
	 * Returns the default set of types for a message
	 *
	 * @return Default message flow datatypes
	 */
	private static DesignerType[] getMessageFlowDataTypes() {

		// Built on first request and then shared by every instance of this class.
		if (messageFlowdataTypes == null) {
			synchronized(NestedDataFormat.class) {
				messageFlowdataTypes = DataTypeConstants.getFieldTypes(true, true);
			}
		}

		return messageFlowdataTypes;
	}

	public void validate(ValidationMessageListener listener) {
		super.validate(listener);
		IDesignElement elm = getParent();
		checkMessageReferenceExists(elm, listener);
	}

	private void checkMessageReferenceExists(IDesignElement elm, ValidationMessageListener listener) {
		for (int i = 0; i < getFieldCount(); i++) {
			NestedField messageFlowField = (NestedField)getField(i);

			if(messageFlowField instanceof NestedDataSection) {
				NestedDataSection messageFlowDataSection = (NestedDataSection)messageFlowField;
				messageFlowDataSection.getOriginalFormat();
				IDesignElement serviceElement = (IDesignElement)messageFlowDataSection.getOriginalMessage();
			}
				
		}
		
	}

	/**
	 * Walks up through the enclosing sections until it reaches a format that has no parent
	 * section. A field whose format is already top-level is returned unchanged. The field's parent
	 * format must be non-null.
	 */
	public static DataField getRootField(DataField fld) {
            DataFormat parentFormat = fld.getParentFormat();
            while(parentFormat.getParentSection() != null) {
                fld = parentFormat.getParentSection();
                parentFormat = fld.getParentFormat();
            }
            return fld;
	}

	public String[] getRawDataVariableNames() {
		return getVariableNamesOfType(DataTypeConstants.DESIGNER_BINARY_TYPE);
	}

	/**
	 * Every field must be a NestedField, or the cast fails. Names keep field order. The result is
	 * an empty array when no original type accepts the given type.
	 */
	public String[] getVariableNamesOfType(DesignerType type) {
		List names = new ArrayList();
		for (int i = 0; i < getFieldCount(); i++) {
			NestedField fld = (NestedField)getField(i);
			DesignerType messageFlowType = fld.getOrginalFieldType();
			if(messageFlowType != null && messageFlowType.isAssignableFrom(type)) {
				names.add(fld.getName());
			}
		}
		return (String[])names.toArray(new String[names.size()]);
	}

	/**
	 * Iterates through all variables of messageflow and updates the
	 * message reference actual fields for each of in/out
	 * variables.
	 */
	public void synchronizeMessageFields() {
		// Sections with no resolvable message name are skipped. If the message is not found in the
		// project scope, the section refreshes from the format it already references.
		for (int i = 0; i < getFieldCount(); i++) {
			DataField fld = getField(i);
			if(fld instanceof NestedDataSection) {
				NestedDataSection sec = (NestedDataSection)fld;
				String messageName = sec.getOriginalMessageName();
				if(messageName != null) {
					IMessage message = getProjectScope().getMessage(messageName);
					if(message != null) {
						sec.synchronizeMessageFields(message.getMessageStructure().getNormalizedFormat());
					} else{
						sec.synchronizeMessageFields();
					}
				}
			}

		}
	}

    private ProjectScope getProjectScope() {
        return (ProjectScope)getAncestorElement(ProjectScope.class);
    }

    public IMessage getMessage() {
	    return null;
    }

    /**
     * The cast assumes every section in this format is a NestedDataSection. One section that
     * allows any message makes the whole format generic.
     */
    public boolean isGeneric() {
        for (int i = 0; i < getFieldCount(); i++) {
            DataField field = getField(i);
            if(field instanceof DataFieldSection) {
                NestedDataSection section = (NestedDataSection) field;
                if(section.isAllowAny()) {
                    return true;
                }
            }
        }
        
        return false;
    }




    public boolean isOpaque() {
        return opaque;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    

}
