/*
 * Standard XML message format. Its fields live in an XMLFieldsFormat, and its descriptive info is
 * an XMLFormatInfo built fresh from the format on each request. It always reports itself as a root
 * element. Initialization from a serialization context looks up the XMLFeature class reflectively
 * once and caches it statically for later instances.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.AbstractMessageFormatImpl;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.MessageFormatInfo;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.design.serial.SerializationContext;

public class XMLMessageFormatImpl extends AbstractMessageFormatImpl implements XMLMessageFormat {

	static Class	xmlFeatureClass;

	public XMLMessageFormatImpl() {
		super(XMLFormatInfo.STANDARD);
	}

	public XMLMessageFormatImpl(XMLFormatInfo formatInfo) {
		super(formatInfo);
	}

	protected FieldsFormat createFieldsFormat() {
		return new XMLFieldsFormat("Fields");
	}

	public void updateXMLFormatInfo(XMLFormatInfo formatInfo) {
		// Data flows from this format into the given info object, and the info object does the
		// copying.
		formatInfo.updateMessageFormatInfo(this);
	}

	public XMLFormatInfo getXMLFormatInfo() {
		// Each call returns a new info object, so changes to it do not reach the format unless
		// passed back through updateXMLFormatInfo.
		return new XMLFormatInfo(this);
	}

	public MessageFormatInfo getMessageFormatInfo() {
		return getXMLFormatInfo();
	}

	public void onInitialize(SerializationContext cxt) throws SerialException {
		Class clazz = xmlFeatureClass;
		if (clazz == null) {
			try {
				clazz = Class.forName("com.ixnodor.transform.design.xml.XMLFeature");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			xmlFeatureClass = clazz;
		}
		onInitialize(cxt, clazz);
	}

	public boolean isRoot() {
		return true;
	}
}
