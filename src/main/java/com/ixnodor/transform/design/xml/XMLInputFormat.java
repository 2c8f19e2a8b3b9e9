/*
 * Acts as the input side of an XML message. It extends the external XML message with mapping rules
 * that tie its fields to the normalized format of the internal message. It hands the internal
 * message lookup, display name and tree children to the shared input/output support helper.
 */
package com.ixnodor.transform.design.xml;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InputFormat;
import com.ixnodor.transform.design.InputMappingRules;
import com.ixnodor.transform.design.InputOutputFormatSupport;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MappingRules;

public class XMLInputFormat extends XMLExternalMessage implements InputFormat {

	private MappingRules	mappingRules;

	private static final long	serialVersionUID	= -8087809532704668724L;

	/**
	 * Lazily creates the rules mapping the fields of this input format to the
	 * normalized format of the internal message.
	 */
	public MappingRules getMappingRules() {
		// The rules are built on first call and cached, so getInternalMessage must already resolve
		// by then, because its normalized format is read at this point.
		if (mappingRules == null) {
			mappingRules = new InputMappingRules("Mapping Rules",
					getFieldsFormat(), getInternalMessage()
							.getNormalizedFormat());
		}
		return mappingRules;
	}

	public InternalMessage getInternalMessage() {
		return InputOutputFormatSupport.getInternalMessage(this);
	}

	public String getDisplayName() {
		return InputOutputFormatSupport.getDisplayName(this);
	}

	public int getChildCount() {
		// The child count is fixed, and getChild passes every index below it on to the support
		// helper.
		return 3;
	}

	public IDesignElement getChild(int index) {
		return InputOutputFormatSupport.getChild(this, index);
	}
}
