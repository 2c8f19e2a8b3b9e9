/*
 * Holds one default option object per binary kind, created with each settings instance: the number
 * default is big-endian and signed, the raw default has no settings, and the designer binary type
 * selects the raw one.
 */
package com.ixnodor.transform.design.universal.encoding.binary;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingSettings;

@SuppressWarnings("serial")
public class BinaryEncodingSettings extends EncodingSettings {
	
    public BinaryEncodingSettings() {
	}

	public void initializeSettings () {
	}

	/**
	 * Returns the shared field, not a copy, so changing the result changes the default seen by
	 * later calls.
	 */
	public EncodingOption getDefaultEncodingOption(DesignerType type) {
		if (type.equals(DataTypeConstants.DESIGNER_BINARY_TYPE)) {
			return defaultBinaryRawEncodingOption;
		} else {
			return defaultBinaryNumberEncodingOption;
		}
	}
	
	public void diff (EncodingSettings with, DiffMessageListener listener) {
	}
	
	public void validate (ValidationMessageListener listener)	{
	}
	
	// Private data
	private BinaryNumberEncodingOption defaultBinaryNumberEncodingOption= new BinaryNumberEncodingOption(BinaryNumberEncodingOption.BIG_ENDIAN);

	private BinaryRawEncodingOption defaultBinaryRawEncodingOption = new BinaryRawEncodingOption();
}
