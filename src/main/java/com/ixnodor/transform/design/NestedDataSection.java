/*
 * Makes a section that stands for another data format, either a whole message or a section inside
 * one. setOriginalFormat records that format, wraps it in a new ReferenceDataFormat, copies its
 * fields in through MessageUpdater and marks the section as a type reference that repeats when the
 * collection flag is set. The qualified name "message.section path" is built from the root of the
 * referenced format and is used for display, diff and for splitting into message and section
 * names. The synchronizeMessageFields methods either re-copy fields from the same referenced
 * format or point the section at the format of a newly supplied message.
 */
package com.ixnodor.transform.design;

/**
 * 
 * NestedDataSection extends DataFieldSection to support
 * "nested" (hierarchical) resolution of messages
 * 
 */
public class NestedDataSection extends DataFieldSection implements NestedField {
    
    /**
     * The referenced format, or null when the single-argument constructor was used.
     * getOrginalFieldType hands it out as this field's type, and updateOriginalFormat only sets it
     * while it is still null.
     */
    DataFormat originalFormat;
    

	
	/**
	 * Read by NestedDataFormat.isGeneric, which treats a format as generic when any of its
	 * sections allows any content.
	 */
	private boolean allowAny;
	private boolean allowUntyped;
        /**
         * Input and output are exclusive, because isInput is just the negation of this flag.
         */
        boolean output;
	
	/**
	 * Creates new NestedDataSection with an empty reference format and forms
	 * a reference section.
	 * 
	 * @param name
	 */
	public NestedDataSection(String name) {
		// The reference format starts empty and originalFormat stays null, so the qualified name
		// is null and getDisplayType falls back to the superclass.
		super(name, new ReferenceDataFormat(name));

		setRepeating(false);
		setTypeReference(true);
	}
	
	public NestedDataSection(String name, DataFormat originalMessage) {
		this(name, originalMessage, false);

	}
	
	
	/**
	 * Creates new NestedDataSection.
	 * 
	 * @param name
	 * @param originalMessage
	 * @param collection - Indicates, if true, that the section is repeating
	 */
	public NestedDataSection(String name, DataFormat originalMessage, boolean collection) {
		// The plain section format set here is then replaced by setOriginalFormat, which needs a
		// non-null originalMessage because it calls getName on it.
		super(name);
	
		setOriginalFormat(originalMessage, collection);

	}

	public NestedDataSection(NestedDataSection copyFrom) {
		super(copyFrom.getName());
		copyFrom(copyFrom);
	}

	public void copyFrom(NestedDataSection copyFrom) {
		// The reference format is rebuilt only when the target or the repeating flag differs,
		// because setOriginalFormat makes a new ReferenceDataFormat and copies all fields again.
		if(copyFrom.originalFormat != originalFormat
				|| copyFrom.isRepeating() != isRepeating()) {
			setOriginalFormat(copyFrom.originalFormat, copyFrom.isRepeating());
		}
		allowAny = copyFrom.allowAny;
		allowUntyped = copyFrom.allowUntyped;
		setDescription(copyFrom.getDescription());
	}

	/**
	 * For reference sections this is the actual reference of the DataFormat.
	 * For non-reference sections, this is the original DataFormat that it
	 * is instantiated from.
	 * 
	 * @return
	 */
	public DataFormat getOriginalFormat() {

		return originalFormat;



	}

	/**
	 * True only when a referenced format exists and is not nested in a parent section; with no
	 * reference it returns false.
	 */
	public boolean isTopLevelMessage() {
            if(originalFormat != null) {
                if(originalFormat.getParentSection() == null) {
                    return true;
                }
            }
            return false;
	}

	/**
	 * For a MessageNormalizedFormat root named message "Order" with a parent section whose
	 * qualified name is "Header", the result is "Order.Header". Sections under the
	 * undefined-message section add nothing. For a root owned by a FieldsFormat the root's name is
	 * inserted, for example "Order.Root.Header", or "Order.Root" when the reference is the root
	 * itself. Any other root gives null.
	 */
	public String getOrginalQualifiedMessageName() {
		if(originalFormat != null) {
                    DataFormat rootFormat = originalFormat.getRootFormat();
                    if(rootFormat instanceof MessageNormalizedFormat) {
                        MessageNormalizedFormat messageNormalizedFormat = (MessageNormalizedFormat)rootFormat;
                        String messageName = messageNormalizedFormat.getMessageName();
                        DataFieldSection parentSection = originalFormat.getParentSection();
                        if(parentSection != null && parentSection != UndefinedMessage.getUndefinedMessageSection()) {
                            messageName = messageName + "." + parentSection.getQualifiedName(true);
                        }
                        return messageName;
                    } else if(rootFormat.getParent() instanceof FieldsFormat) {
                        FieldsFormat fieldsFormat = (FieldsFormat)rootFormat.getParent();
                        String messageName = fieldsFormat.getMessageName();
                        DataFieldSection parentSection = originalFormat.getParentSection();
                        if(parentSection != null) {
                            messageName = messageName + "." + rootFormat.getName() + "." + parentSection.getQualifiedName(true);
                        } else if(originalFormat == rootFormat) {
                            messageName = messageName + "." + rootFormat.getName();
                        }
                        return messageName;
                    }
                }
                return null;
		
	}
	
	/**
	 * Keeps the text before the first dot, so "Order.Header.Address" gives "Order", and a name
	 * with no dot is returned whole.
	 */
	public String getOriginalMessageName() {
		String messageSectionName = getOrginalQualifiedMessageName();
                if(messageSectionName != null) {
                    int dotIndex = messageSectionName.indexOf('.');
                    String messageName = messageSectionName;
                    if(dotIndex != -1) {
                        messageName = messageSectionName.substring(0, dotIndex);
                        String sectionName = messageSectionName.substring(dotIndex + 1);
                    }
                    return messageName;
                }
                return null;
	}
	
	/**
	 * Keeps the text after the first dot, so "Order.Header.Address" gives "Header.Address". With
	 * no dot it returns null, which means the whole message is referenced.
	 */
	public String getOriginalMessageSectionName() {
		String messageSectionName = getOrginalQualifiedMessageName();
                if(messageSectionName != null) {
                    int dotIndex = messageSectionName.indexOf('.');
                    String sectionName = null;
                    if(dotIndex != -1) {
                        String messageName = messageSectionName.substring(0, dotIndex);
                        sectionName = messageSectionName.substring(dotIndex + 1);
                    }
                    return sectionName;
                }
                return null;
	}
	
	/**
	 * Follows the same two root cases as the qualified name and asks that format for its message.
	 * In every other case it returns null.
	 */
	public IMessage getOriginalMessage() {
            if(originalFormat != null) {
                    DataFormat rootFormat = originalFormat.getRootFormat();
                    if(rootFormat instanceof MessageNormalizedFormat) {
                        MessageNormalizedFormat messageNormalizedFormat = (MessageNormalizedFormat)rootFormat;
                        return messageNormalizedFormat.getMessage();
                    } else if(rootFormat.getParent() instanceof FieldsFormat) {
                        FieldsFormat fieldsFormat = (FieldsFormat)rootFormat.getParent();
                        return fieldsFormat.getMessage();
                    } else {
                        IDesignElement element = rootFormat.getParent();
                    }
                }
                return null;
	}
	
	/**
	 * 
	 * Sets the original format from the given message, but only if this
	 * section does not have an original format yet.
	 * 
	 * @param message - The format to reference
	 * @param collection - Whether the section is repeating
	 */
	public void updateOriginalFormat(NormalizedFormat message, boolean collection) {
		
            // An existing reference is left as it is, so only the first call has any effect.
            if(originalFormat == null) {

                setOriginalFormat(message, collection);         

                return;
            } 	
	}

	
	public Object clone() {
		NestedDataSection clonedObject = (NestedDataSection) super.clone();
		// The clone points at the same referenced format object as the source section.
		clonedObject.originalFormat = originalFormat;
		clonedObject.allowAny = allowAny;
		clonedObject.allowUntyped = allowUntyped;
		return clonedObject;
	}

	public String getDisplayType() {
		String originalMessageName = getOrginalQualifiedMessageName();
		if(originalMessageName != null) {
			return originalMessageName;
		}
		return super.getDisplayType();
	}

	/**
	 * Resolves a dotted section path within the message and returns null when the path does not
	 * name a section.
	 */
	DataFormat getMessageSectionFormat(MessageNormalizedFormat normalizedFormat, String sectionName) {
		DataField field = normalizedFormat.getQualifiedField(sectionName, true);
                if(field instanceof DataFieldSection) {
                    DataFieldSection dataFieldSection = (DataFieldSection)field;
                    return dataFieldSection.getSectionFormat();
                }
                return null;
	}
	
	public void setOriginalFormat(MessageNormalizedFormat rootMessageFormat, String sectionName, boolean collection) {
            // A null section name points at the whole root message. A section name that does not
            // resolve leaves the current reference unchanged.
            if(sectionName != null) {

                DataFormat messageSectionFormat = getMessageSectionFormat(rootMessageFormat, sectionName);
                if(messageSectionFormat != null) {
                    setOriginalFormat(messageSectionFormat, collection);
                }
            }
            else {
                setOriginalFormat(rootMessageFormat, collection);
            }
	}
	
	public void setOriginalFormat(DataFormat message, boolean collection) {
            // The field is assigned before the ReferenceDataFormat is built around it, and fields
            // are copied into the new format before it replaces the section format. Repeating and
            // non-repeating are always set as opposites of each other.
            originalFormat = message;
            ReferenceDataFormat format = new ReferenceDataFormat(message.getName(), originalFormat);
            cloneAsNormalizedFormat(format, message);
            setSectionFormat(format);
                
            this.setNonRepeatingMessage(!collection);
            setRepeating(collection);
            setTypeReference(true);
	}
	
	public void synchronizeMessageFields(MessageNormalizedFormat rootmessage) {
    	DataFormat srcSectionFormat = rootmessage;
    	// Reuses the section path of the current reference, so the new message is searched for the
    	// same section.
    	String sectionName = getOriginalMessageSectionName();
    	if(sectionName != null) {
            DataFormat messageSectionFormat = getMessageSectionFormat(rootmessage, sectionName);
            if(srcSectionFormat != null) {
                	srcSectionFormat = messageSectionFormat;
            }
    	}

    	// This is an identity check. If the same format object is still referenced, only the
    	// fields are copied again; otherwise the section is pointed at the matching format in the
    	// new message and keeps its repeating setting.
    	if(originalFormat == srcSectionFormat) {
        	cloneAsNormalizedFormat(getSectionFormat(), originalFormat);
    	} else {

        	setOriginalFormat(rootmessage, sectionName, isRepeating());
    	}
	}
	
	public void synchronizeMessageFields() {
		// Does nothing when no format is referenced, because cloneAsNormalizedFormat skips a null
		// source.
		cloneAsNormalizedFormat(getSectionFormat(), originalFormat);		
	}
	
    public void validate(ValidationMessageListener listener) {
    	// Only the field name is checked; the reference itself is not validated here.
    	validateFieldName(listener);
    }
	
	public boolean isAllowAny() {
		return allowAny;
	}
	public void setAllowAny(boolean allowAny) {
		this.allowAny = allowAny;
	}
	public boolean isAllowUntyped() {
		return allowUntyped;
	}
	public void setAllowUntyped(boolean allowUntyped) {
		this.allowUntyped = allowUntyped;
	}
    
    

    
    
    /**
     * Copies nested sections as DataFieldSections over a ReferenceDataFormat of the source
     * section's format, keeping the non-repeating and type-reference flags. copiedFrom counts an
     * existing destination section as a copy when its reference format's original is that source
     * format.
     */
    static class MessageUpdater extends DataFormatUpdater {
        protected DataFieldSection createDestinationSection(DataFormat destination, DataFieldSection sec) {
            ReferenceDataFormat sectionFormat = new ReferenceDataFormat(sec.getName(), sec.getSectionFormat());
            DataFieldSection clonedSection = new DataFieldSection(sec.getName(), sectionFormat);
            clonedSection.setNonRepeatingMessage(sec.isNonRepeatingMessage());
            clonedSection.setTypeReference(sec.isTypeReference());
            updateDestinationSection(clonedSection, sec);
            return clonedSection;
        }



        protected boolean copiedFrom(DataFieldSection destSection, DataFieldSection sec) {
                DataFormat sectionFormat = destSection.getSectionFormat();
                if(sectionFormat instanceof ReferenceDataFormat) {
                    if(sectionFormat.getOriginalFormat() == sec.getSectionFormat()) {
                        return true;
                    }
                }
                return false;
        }
    }
    
    /**
     * Imports the fields of src into dest through MessageUpdater, and does nothing when src is
     * null.
     */
    void cloneAsNormalizedFormat(DataFormat dest, DataFormat src) {
        if(src != null) {

            MessageUpdater formatUpdater = new MessageUpdater();
            formatUpdater.importFrom(dest, src);
        }
    }

        public boolean isOutput() {
            return output;
        }

        public void setOutput(boolean output) {
            this.output = output;
        }

        public boolean isInput() {
            return !isOutput();
        }

        /**
         * The detailed type is the qualified message name, which is null when nothing is
         * referenced.
         */
        @Override
        public String getDetailedFieldType() {
            return getOrginalQualifiedMessageName();
        }

        public DesignerType getOrginalFieldType() {
            return originalFormat;
        }

        public String getGenericName() {
            return "Message Variable";
        }

        /**
         * Adds a "Message Reference" entry for differing qualified names. The cast requires that
         * the other field is also a NestedDataSection.
         */
        @Override
        public void diff(DataField that, DiffMessageListener listener) {
            super.diff(that, listener);
            NestedDataSection other = ((NestedDataSection)that);
            DiffHelper.diffString(this.getOrginalQualifiedMessageName(), other.getOrginalQualifiedMessageName(), this, other, "Message Reference", listener, false);
        }

        
}
