/*
 * Models a SWIFT message format as a FieldsFormat whose data part can nest SwiftSequence sections,
 * with header and trailer formats filled by a HeaderTrailerReader. The header/trailer type lives
 * as a name string in the data format's properties and is resolved on every read. The customizable
 * and nonmodifiable flags are held in fields and mirrored into the same properties. readObject
 * redoes that mirroring and the header/trailer initialization after deserialization. Validation,
 * flattening, normalisation, validation removal and dictionary refresh each walk the field tree
 * recursively.
 */
package com.ixnodor.transform.design.swift;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.design.swift.serial.xml.HeaderTrailerReader;
import com.ixnodor.transform.design.swift.serial.xml.SwiftHeaderTrailerXML;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class SwiftFieldsFormat extends FieldsFormat {

	public SwiftFieldsFormat(String name) {
		super(name);
		getDataFormat().setSectionSupported(true);
	}

	protected DataFormat createRecordDataFormat() {
		return new SwiftDataFormat("Data");
	}

	public void setName(String name) {
		super.setName(name);
	}

	public SwiftTypeOptions getSwiftTypeOptions() {
		return swiftTypeOptions;
	}
	
	public boolean isCustomizable() {
		return customizable;
	}

	public boolean isModifiable() {
		return !nonmodifiable;
	}

	public void setCustomizable(boolean customizable) {
		this.customizable = customizable;
		// Keeps the field and the ALLOW_SWIFT_FORMAT_CUSTOMIZATION property in step, with the
		// property holding a Boolean; readObject calls this again so the property matches the
		// deserialized field.
		this.getDataFormat().getProperties().put(ALLOW_SWIFT_FORMAT_CUSTOMIZATION, (customizable ? Boolean.TRUE: Boolean.FALSE));
	}
	
	public void setModifiable(boolean modifiable) {
		// Both the flag and the property are stored inverted: setModifiable(false) sets
		// nonmodifiable to true and puts Boolean.TRUE under
		// DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION.
		nonmodifiable = !modifiable;
		this.getDataFormat().getProperties().put(DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION, (nonmodifiable ? Boolean.TRUE: Boolean.FALSE));
	}
	
	public void setHeaderAndTrailerType(SwiftHeaderTrailerType headerAndTrailerType) {
		// Only the constant's name is stored, and getHeaderAndTrailerType rebuilds the constant
		// through valueOf; a null argument throws NullPointerException here.
		this.getDataFormat().getProperties().put(HEADER_AND_TRAILER_TYPE, headerAndTrailerType.getName());
	}
	
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setHeaderAndTrailerType(String headerAndTrailerType) {
		log.debug("Setting HeaderAndTrailerType to " + headerAndTrailerType);
		// The string is stored unchecked. An unknown name only reaches valueOf when
		// getHeaderAndTrailerType runs, while "SWIFT_HEADER" is accepted and read back as
		// SWIFT_OUTPUT_HEADER.
		this.getDataFormat().getProperties().put(HEADER_AND_TRAILER_TYPE, headerAndTrailerType);
	}  
	
	public SwiftMessageType getSwiftMessageType() {
		// The field can be null after deserialization if the stream held null, because
		// defaultReadObject overwrites the User value set in readObject; the getter then falls
		// back to User and keeps it.
		if (swiftMessageType == null) 
			swiftMessageType = SwiftMessageType.User;
		return swiftMessageType;
	}

	public void setSwiftMessageType(SwiftMessageType swiftMessageType) {
		logassert(swiftMessageType != null, "SwiftMessageType cannot be null");
		this.swiftMessageType = swiftMessageType;
	}

	public SwiftHeaderTrailerType getHeaderAndTrailerType() {
		// The property must be a String or absent, or the cast throws. An absent value and the
		// older "SWIFT_HEADER" value both resolve to SWIFT_OUTPUT_HEADER; a stored
		// "CHAPS_MT_INPUT_HEADER" resolves to CHAPS_MT_INPUT_HEADER.
		String type = (String) this.getDataFormat().getProperties().get(HEADER_AND_TRAILER_TYPE);
		SwiftHeaderTrailerType swiftHeaderTrailerType;
		if (type == null) {
			swiftHeaderTrailerType = SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER;
		} else if (type.equals(SwiftHeaderTrailerType.SWIFT_HEADER_OLD)) {
			swiftHeaderTrailerType = SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER;
		} else {
			swiftHeaderTrailerType = SwiftHeaderTrailerType.valueOf(type);
		}
		return swiftHeaderTrailerType;
	}
	
	public boolean isInputHeader() {
		// Only the generic SWIFT constants count, so a TARGET2 or CHAPS input type answers false
		// here and in isOutputHeader; with no type set, isOutputHeader answers true because of the
		// default.
		return getHeaderAndTrailerType().equals(SwiftHeaderTrailerType.SWIFT_INPUT_HEADER);
	}
	
	public boolean isOutputHeader() {
		return getHeaderAndTrailerType().equals(SwiftHeaderTrailerType.SWIFT_OUTPUT_HEADER);
	}

	public void validate(ValidationMessageListener listener) {
		super.validate(listener);

		DataFormat dataFormat = getDataFormat();
		int fieldCount = dataFormat.getFieldCount();
		// Top-level pass: each SwiftSequence is searched at every depth for SWT113, and a
		// top-level SwiftCopyOfFields is reported as SWT112 unless it is the last field. With
		// three fields, one at index 2 passes and one at index 1 fails.
		for (int i = 0; i < fieldCount; i++) {
			DataField dataField = dataFormat.getField(i);
			if (dataField instanceof SwiftSequence) {
				checkCopyOfFieldsOccurrence((SwiftSequence)dataField, listener);
			}
			if (dataField instanceof SwiftCopyOfFields) {
				if (i < fieldCount - 1)
					listener.validationErrorFormatted("SWT112", dataField.getName(), dataField, ""); //SwiftCopyOfFields can occur only as last field of a format '{0}'
			}
		} 
	}

	private void checkCopyOfFieldsOccurrence(SwiftSequence seq,
			ValidationMessageListener listener) {
		// Inside a sequence, any SwiftCopyOfFields is an error wherever it sits, last or not.
		// Nested sequences are searched the same way, giving one report per occurrence.
		DataFormat dataFormat = seq.getSectionFormat();
		DataField dataField;
		for (int i = 0; i < dataFormat.getFieldCount(); i++) {
			dataField = dataFormat.getField(i);
			if (dataField instanceof SwiftSequence) {
				checkCopyOfFieldsOccurrence((SwiftSequence)dataField, listener);
			}
			if (dataField instanceof SwiftCopyOfFields) {
				listener.validationErrorFormatted("SWT113", dataField.getName(), dataField, ""); //SwiftCopyOfFields can occur only at top level of a format '{0}'
			}
		}
	}

	private boolean validateTag(String tagName) {
		if (tagName.length() != 3)
			return false;
		else {
			boolean b = false;
			return b;
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		// Set before defaultReadObject so that a stream without a swiftMessageType field still
		// leaves User in place; a stream that has the field overwrites it.
		setSwiftMessageType(SwiftMessageType.User);
		in.defaultReadObject();
		// The properties are rewritten from the restored booleans so the data format's copies
		// agree with the fields.
		this.setCustomizable(this.customizable);
		this.setModifiable(!this.nonmodifiable);
		try {
			// This fills header and trailer only if both are empty. A SwiftException is rethrown
			// as an IOException that carries only its message, because readObject may throw only
			// IOException or ClassNotFoundException.
			initializeHeaderTrailer();
		} catch (SwiftException ex) {
			throw new IOException("Error reading swift header. " + ex.getMessage());
		}
	}

	public void initializeHeaderTrailer() throws SwiftException {
		initializeHeaderTrailer(false);
	}

	public void initializeHeaderTrailer(boolean force)	throws SwiftException {
		DataFormat header, trailer;
		DataFormat data;
		header = getHeaderFormat();
		trailer = getTrailerFormat();
		data = getDataFormat();
		// Parents are reassigned on every call, whether or not the header and trailer are
		// reloaded.
		header.setParent(this);
		trailer.setParent(this);
		data.setParent(this);
		SwiftHeaderTrailerType headerAndTrailerType = getHeaderAndTrailerType();
		SwiftMessageType swiftMessageType = getSwiftMessageType();
		SwiftHeaderTrailerXML swiftHeaderTrailerXML = new SwiftHeaderTrailerXML();
		SerializationContext cxt = null;

		// Reloads when forced or when both header and trailer are empty, so a header with two
		// fields and an empty trailer is left alone unless force is true. Both formats are cleared
		// first so the reader fills empty formats.
		if (force || (header.getFieldCount() == 0 && trailer.getFieldCount() == 0)) {
			header.removeAllFields();
			trailer.removeAllFields();
			readHeaderTrailer(header, trailer, headerAndTrailerType,swiftMessageType, swiftHeaderTrailerXML, cxt);
		}

	}

	private void readHeaderTrailer(DataFormat header, DataFormat trailer,
			SwiftHeaderTrailerType headerAndTrailerType,
			SwiftMessageType swiftMessageType,
			SwiftHeaderTrailerXML swiftHeaderTrailerXML,
			SerializationContext cxt) throws SwiftException {
		// The reader is chosen from the message type and the header/trailer type; it fills header
		// and trailer in place, here with a null serialization context.
		HeaderTrailerReader ht = SwiftHeaderTrailerXML.createReader(
				swiftMessageType, headerAndTrailerType);
		ht.readHeaderTrailer(header, trailer, cxt);
	}

	

	public void diff(IDesignElement with, DiffMessageListener listener) {
		super.diff(with, listener);
		// The other element must be a SwiftFieldsFormat, or the cast throws ClassCastException.
		// Types are compared after resolution, so a missing type and "SWIFT_HEADER" count as
		// equal.
		SwiftFieldsFormat other = (SwiftFieldsFormat)with;
		DiffHelper.diffObject(this.getHeaderAndTrailerType(), other.getHeaderAndTrailerType(), "Format Option", "Format Option", "HEADER_TRAILER_TYPE", listener, false);
	}

	public static List getFieldList(DataFormat root) {
		List list = new ArrayList();
		getFieldList(root, list);
		return list;
	}

	/**
	 * Flattens depth-first in field order into the given list. A block-delimited sequence is added
	 * before and after its contents as opening and closing entries, and a new-sequence-start one
	 * is added once before them; a sequence that is both appears twice before. Example:
	 * block-delimited S holding fields A and B gives S, A, B, S.
	 */
	public static void getFieldList(DataFormat df, List fields) {
		for (int i = 0; i < df.getFieldCount(); i++) {
			DataField fld = df.getField(i);
			if (fld instanceof SwiftField)
				fields.add(fld);
			if (fld instanceof SwiftSequence) {
				SwiftSequence seq = (SwiftSequence)fld;
				if (seq.getSwiftSequenceDef().isBlockDelimited()) 
					fields.add(seq);
				if (seq.getSwiftSequenceDef().isNewSequenceStart()) 
					fields.add(seq);
				getFieldList(seq.getSectionFormat(), fields);
				if (seq.getSwiftSequenceDef().isBlockDelimited()) 
					fields.add(seq);
			}
		}
	}

	public boolean isValidationEnabled() {
		// The flag is stored inverted, so the field's default of false means validation is
		// enabled.
		return !validationDisabled;
	}

	public void setValidationEnabled(boolean validationEnabled) {
		this.validationDisabled = !validationEnabled;
	}


	public void removeAllValidations() {
		removeAllValidations(this.getDataFormat());
	}
	
	/**
	 * Walks only the data format, not the header or trailer. It clears the validations on each
	 * SwiftField's field definition, descends into sequences and skips other field kinds.
	 */
	private void removeAllValidations(DataFormat df) {
		for (int i = 0; i < df.getFieldCount(); i++) {
			DataField fld = df.getField(i);
			if (fld instanceof SwiftField) {
				SwiftField swiftField = (SwiftField)fld;
				swiftField.getSwiftFieldInstance().getSwiftFieldDef().getValidations().removeAllValidations();
			} else if (fld instanceof SwiftSequence) {
				SwiftSequence swiftSequence = (SwiftSequence)fld;
				removeAllValidations(swiftSequence.getSectionFormat());
			}
		}	
	}
	
	public void normalize() {
		normalize(this.getDataFormat());
	}
	
	/**
	 * Same walk as removeAllValidations, calling normalize on each SwiftField at any sequence
	 * depth.
	 */
	private void normalize(DataFormat dataFormat) {
		for (int i = 0; i < dataFormat.getFieldCount(); i++) {
			DataField fld = dataFormat.getField(i);
			if (fld instanceof SwiftField) {
				SwiftField swiftField = (SwiftField)fld;
				swiftField.normalize();
			} else if (fld instanceof SwiftSequence) {
				SwiftSequence swiftSequence = (SwiftSequence)fld;
				normalize(swiftSequence.getSectionFormat());
			}
		}	
	}
	
	public void updateFromDictionary() throws Exception {
		// User message types are skipped entirely; System and Service ones have their system
		// fields refreshed.
		if (this.getSwiftMessageType() != SwiftMessageType.User)
			updateFromDictionary(this.getDataFormat());
	}

	/**
	 * Descends only into SwiftSystemGroup sections. Each SystemMessageField gets the dictionary
	 * definition for its tag; if the tag is missing, an error is logged and the field keeps its
	 * own definition. Name and description are saved and put back afterwards, so the field keeps
	 * them whatever setSystemFieldDef changes.
	 */
	void updateFromDictionary(DataFormat root) throws Exception {
		SwiftSystemFieldManager swiftSystemFieldManager = SwiftSystemFieldManager.getSwiftFieldManager(); 
		for (int i = 0; i < root.getFieldCount(); i++) {
			DataField dataField = root.getField(i);
			if (dataField instanceof SwiftSystemGroup) {
				SwiftSystemGroup swiftSystemGroup = (SwiftSystemGroup)dataField;
				updateFromDictionary(swiftSystemGroup.getSectionFormat());
			} else if (dataField instanceof SystemMessageField) {
				SystemMessageField systemMessageField = (SystemMessageField)dataField;
				String oldName = systemMessageField.getName();
				String oldDesc = systemMessageField.getDescription();
				SystemFieldDef systemFieldDef = systemMessageField.getSystemFieldDef();
				SystemFieldDef	dicFieldDef = swiftSystemFieldManager.getFieldDef(systemFieldDef.getTag());
				if (dicFieldDef == null) {
					dicFieldDef = systemFieldDef;
					log.error("Missing tag " + systemFieldDef.getTag() + " in dictionary");
				}
				
				systemMessageField.setSystemFieldDef(dicFieldDef);
				DataField fld = (DataField)systemMessageField;
				fld.setName(oldName);
				fld.setDescription(oldDesc);
			}
		}	

	}

	boolean customizable;
	
	boolean nonmodifiable; 

	private boolean validationDisabled; 

	/**
	 * This initializer does not run on deserialization, so readObject and getSwiftMessageType
	 * supply User instead.
	 */
	private SwiftMessageType swiftMessageType = SwiftMessageType.User;

	int maxLength;

	SwiftTypeOptions swiftTypeOptions = new SwiftTypeOptions();

	public static final String ALLOW_SWIFT_FORMAT_CUSTOMIZATION = "ALLOW_SWIFT_FORMAT_CUSTOMIZATION";
	public static final String DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION = "DO_NOT_ALLOW_SWIFT_FORMAT_MODIFICATION";
	public static final String HEADER_AND_TRAILER_TYPE = "HEADER_AND_TRAILER_TYPE";

	/**
	 * Changing this value makes forms serialized under the current value unreadable.
	 */
	private static final long serialVersionUID = 6196152049987351225L;

}
