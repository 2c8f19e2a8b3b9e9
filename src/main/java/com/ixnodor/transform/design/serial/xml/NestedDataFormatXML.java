package com.ixnodor.transform.design.serial.xml;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.MessageStructure;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.StandAloneElementHelper;
import com.ixnodor.transform.design.serial.CartridgeSerializationContext;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

import org.w3c.dom.Element;

/**
 * Class for serializing NestedDataFormats.
 */
public class NestedDataFormatXML extends NormalizedFormatXML {
	
	/**
	 * The tag for the source/destination message name.
	 */
	public static final String REFERENCED_MESSAGE = "message";
	
	/**
	 * Creates a serializer for nested data formats.
	 */
	public NestedDataFormatXML () {
		
	}
	
	protected String getSectionXSDType () {
		return null;
	}
	
	protected String getFieldXSDType () {
		return null;
	}
	
	/**
	 * Writes the information relevant to the XML data format object without the root tag
	 * @param nf the nested data format object to be persisted
	 * @param toRet the result buffer
	 */
	public void writeDataFormat (DataFormat nf, StringBuffer toRet, SerializationContext cxt) {
		toRet.append(startTag(FIELDS_TAG));
		int fieldsCount = nf.getFieldCount();
		for (int i=0; i< fieldsCount; i++) {
			DataField fld = nf.getField(i);
			if (fld.isInherited())
				continue;
			// A section that is not a NestedDataSection produces no output here.
			if (fld instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection) fld;
				if (sec instanceof NestedDataSection) {
					NestedDataSection flowSection = (NestedDataSection) sec;
					// A section that already points to an original format writes only its header
					// and message reference. On read, its fields come from the referenced message
					// through prepareSectionReference.
					boolean shouldWriteFields = flowSection.getOriginalFormat() == null;
					writeDataFieldSection (sec, toRet, shouldWriteFields, cxt);
				}
			}
			else {
				writeField(fld, toRet, cxt);
			}				
		}
		toRet.append(endTag(FIELDS_TAG));
	}
	
	protected void writeRequired (DataField fld, StringBuffer toRet, SerializationContext cxt) {
		// nothing by default
	}
	
	/**
	 * Writes the additional field info to XML for Internal Message.
	 */
	protected void writeAdditionalFieldInfo (DataField fld, StringBuffer toRet, SerializationContext cxt) {
		writeRequired (fld, toRet, cxt);
	}

	/**
	* Writes the additional section info to XML for Internal Message.
	 */
	protected void writeAdditionalSectionInfo (DataFieldSection sec, StringBuffer toRet, SerializationContext cxt) {
		// Both the message name and an empty fields pair are written because readDataFormat throws
		// SerialException when a section element has no fields child. The empty pair keeps a
		// reference-only section readable.
		NestedDataSection flowSection = (NestedDataSection) sec;
		String messageName = flowSection.getOrginalQualifiedMessageName();
		toRet.append(tagValue (REFERENCED_MESSAGE, messageName));
		toRet.append(startTag(FIELDS_TAG));
		toRet.append(endTag(FIELDS_TAG));		
	}
	
	/**
	 * Reads the additional field info from XML for Internal Message.
	 */
	protected void readAdditionalFieldInfo (DataField fld, Element fieldElm, SerializationContext cxt) {
		// Unlike the parent reader, a missing notnull tag here forces the field nullable. Any
		// value other than "true" in any case also yields nullable.
		String notnullStr = getNormalizedSingleChildElementValue(fieldElm, "notnull");
		if (notnullStr != null) {
			Boolean notNull = Boolean.valueOf(notnullStr);
			fld.setNullable(!notNull.booleanValue());
		}
		else {
			fld.setNullable(true);
		}
	}

	/**
	 * Reads the additional section info from XML for Internal Message.
	 */
	protected void readAdditionalSectionInfo (DataFieldSection sec, Element fieldElm, SerializationContext cxt) throws SerialException {
		NestedDataSection flowSection = (NestedDataSection) sec;
		// Without a message child, the section is read as a plain inline section and is not marked
		// as a type reference.
		String messageSectionName = getSingleChildElementValue (fieldElm, REFERENCED_MESSAGE);
		if (messageSectionName != null) {
			prepareSectionReference(messageSectionName, flowSection, cxt);
			flowSection.setTypeReference(true);
		}
	}
	
	/**
	 * This function sets the message reference of the nested data section 
	 * @param messageSectionName the qualified pair message.section
	 * @param flowSection the flow section that will contain the referenced section
	 * @param cxt the cartridge context used for getting the refereced messsage
	 */
	public static void prepareSectionReference (String messageSectionName, NestedDataSection flowSection, SerializationContext cxt) throws SerialException {
		DataFormat rootFormat = flowSection.getRootFormat();
		boolean isCallerExcluded = false;
		if (rootFormat != null) {
			IDesignElement parentNode = rootFormat.getParent();
			isCallerExcluded = StandAloneElementHelper.isExcluded(parentNode);
		}
		// Only the first dot splits the name. "Order.Items" gives message "Order" and section
		// "Items", "A.B.C" gives "A" and "B.C", and a name without a dot is all message with a
		// null section.
		int dotIndex = messageSectionName.indexOf('.');
		String messageName = messageSectionName;
		String sectionName = null;
		if (dotIndex != -1) {
			messageName = messageSectionName.substring(0, dotIndex);
			sectionName = messageSectionName.substring(dotIndex+1);
		}
		IMessage message = null;
		// The cast comes before the null check, so a context of another type throws
		// ClassCastException. A null context skips the lookup and falls through to the
		// placeholder.
		CartridgeSerializationContext ccxt = (CartridgeSerializationContext) cxt;
		if (ccxt != null) {
			Cartridge cart = ccxt.getCartridge();
			if (cart == null) {
				ccxt.onError("Missing cartridge definition in serialization context");
			}
			if (cart != null) {
				// A caller whose root format's parent is excluded may reference messages that are
				// themselves excluded.
				if (isCallerExcluded) {
					message = cart.getMessage(messageName, ProjectScope.INCLUDE_EXCLUDED_FILTER);
				}
				else {
					message = cart.getMessage(messageName);
				}
			}					
		}
		// When the lookup fails, a placeholder format carrying only the message name keeps the
		// reference. The section part is not passed on in this branch, and the error is reported
		// only when a context exists.
		if (message == null) {
			flowSection.setOriginalFormat(new MessageNormalizedFormat(messageName), flowSection.isRepeating());
			if (cxt != null) {
				cxt.onError("Missing message definition for '"+ messageName +"'. This message is referenced in a mapping or message flow and its definition should be available in the cartridge to load the mapping/message flow.");
			}
		}
		else {
			MessageStructure messageStructure = message.getMessageStructure();
			MessageNormalizedFormat normalizedFormat = messageStructure.getNormalizedFormat();
			flowSection.setOriginalFormat(normalizedFormat, sectionName, flowSection.isRepeating());
		}
		// This is set whether or not the message was found.
		flowSection.setTypeReference(true);
	}
}
