/*
 * Writes a fields format as an XML Schema element declaration. The element is named from the root
 * section's XML info and holds a complex type with a sequence of three child elements: header,
 * record and trailer, in that order. Each child element is filled by writeDataFormat. When the
 * format has a target namespace, the schema start tag uses it as both the default namespace and
 * the targetNamespace, with qualified element form. Otherwise the parent's schema start is used.
 * Import is reported as unsupported.
 */
package com.ixnodor.transform.design.serial.xsd;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.platform.XMLPlatformSpecificFieldInfo;
import com.ixnodor.transform.design.serial.SerializationContext;
import com.ixnodor.transform.util.StringUtils;

public class FieldsFormatXSD extends DataFormatXSD {

	public boolean isImportSupported() {
		return false;
	}

	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt) {
		return writeNode(elm, cxt, true);
	}

	public StringBuffer writeNode(IDesignElement elm, SerializationContext cxt, boolean includeDetails) {
		try {

			StringBuffer toRet = new StringBuffer();

            FieldsFormat nf = (FieldsFormat)elm;
			setIndent(getIndent());
            DataFieldSection dataFieldSection = nf.getRootSection();
            XMLPlatformSpecificFieldInfo platformSpecificInfo = getOrCreatePlatformSpecificInfo(dataFieldSection);

			// The outer element, complex type and sequence tags are opened here and closed in
			// reverse order below. writeDataFormats must run between them so the three parts land
			// inside the sequence.
			toRet.append(startElementTagWithNameAttr(platformSpecificInfo.getXMLName()));
			toRet.append(startComplexTypeTag());
			toRet.append(startSequenceTag());

            writeDataFormats(nf, toRet, cxt);

			toRet.append(endSequenceTag());
			toRet.append(endComplexTypeTag());
			toRet.append(endElementTag());

			return toRet;
		} catch (RuntimeException e) {
			throw e;
		}
	}

	protected String startSchema(IDesignElement elm) {
        FieldsFormat nf = (FieldsFormat)elm;
		String targetNamespace = nf.getXMLTargetNamespace();
		// A null or empty namespace falls back to the parent's schema start, so no xmlns or
		// targetNamespace attributes are emitted.
		if (StringUtils.isNotEmpty(targetNamespace)) {
			return startTagWithAttr("xs:schema", new String[]{"xmlns", targetNamespace,
															"targetNamespace", targetNamespace,
															"xmlns:xs", "http://www.w3.org/2001/XMLSchema",
															"elementFormDefault", "qualified"});
		} else {
			return super.startSchema(elm);
		}
	}

	protected void writeDataFormats(IDesignElement elm, StringBuffer toRet, SerializationContext cxt)
	{
         FieldsFormat fieldsFormat = (FieldsFormat)elm;
		 // The header, record and trailer formats must all be non-null, since getRootSection is
		 // called on each without a check.
		 DataFormat header = fieldsFormat.getHeaderFormat();
         XMLPlatformSpecificFieldInfo headerXMLInfo = getOrCreatePlatformSpecificInfo(header.getRootSection());

		// Each of the three parts is opened with the same 1, 1 arguments. The header, record,
		// trailer order here fixes the element order in the sequence.
		toRet.append(startElementTagWithNameAttr(headerXMLInfo.getXMLName(), 1, 1));
          writeDataFormat(header, toRet, false, cxt);
         toRet.append(endElementTag());

		 DataFormat record = fieldsFormat.getDataFormat();
         XMLPlatformSpecificFieldInfo dataXMLInfo = getOrCreatePlatformSpecificInfo(record.getRootSection());

		 toRet.append(startElementTagWithNameAttr(dataXMLInfo.getXMLName(), 1, 1));
           writeDataFormat(record, toRet, false, cxt);
         toRet.append(endElementTag());

		 DataFormat trailer = fieldsFormat.getTrailerFormat();
          XMLPlatformSpecificFieldInfo trailerXMLInfo = getOrCreatePlatformSpecificInfo(trailer.getRootSection());

		 toRet.append(startElementTagWithNameAttr(trailerXMLInfo.getXMLName(), 1, 1));
           writeDataFormat(trailer, toRet, false, cxt);
         toRet.append(endElementTag());
	}


}
