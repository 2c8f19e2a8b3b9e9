/*
 * Keeps one default zoned decimal encoding option, with its charset set to ASCII at construction,
 * and returns it for any designer type; initialization, diff and validation do nothing.
 */
package com.ixnodor.transform.design.universal.encoding.zoneddecimal;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DiffMessageListener;
import com.ixnodor.transform.design.ValidationMessageListener;
import com.ixnodor.transform.design.universal.encoding.EncodingOption;
import com.ixnodor.transform.design.universal.encoding.EncodingSettings;

/**
 * Settings for zoned decimal encoding
 */
public class ZonedDecimalEncodingSettings extends EncodingSettings {

	public ZonedDecimalEncodingSettings() {
		// A new option starts with a null charset, and merge copies the charset from its argument
		// only when its own is null.
		defaultZonedDecimalEncodingOption.setZonedDecimalCharset(ZonedDecimalCharset.ASCII);
	}
	
	@Override
	public void initializeSettings() {
	}

	@Override
	public EncodingOption getDefaultEncodingOption(DesignerType type) {
		// The type is ignored and the same instance is returned each time, so a caller that
		// changes it changes the default for later callers.
		return defaultZonedDecimalEncodingOption;
	}

	@Override
	public void diff(EncodingSettings other, DiffMessageListener listener) {
	}

	@Override
	public void validate(ValidationMessageListener listener) {
	}

	private ZonedDecimalEncodingOption defaultZonedDecimalEncodingOption = new ZonedDecimalEncodingOption();
}
