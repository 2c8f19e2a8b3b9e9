/*
 * Universal fields format with one added CCBSettings object; both constructors only pass their
 * arguments through to the parent.
 */
package com.ixnodor.transform.design.ccb;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.universal.CCBSettings;
import com.ixnodor.transform.design.universal.UniversalFieldsFormat;

public class CCBFieldsFormat extends UniversalFieldsFormat {

	public CCBFieldsFormat(String name) {
		super(name);
	}

	public CCBFieldsFormat(String name, DataFormat headerFormat,
			DataFormat dataFormat, DataFormat trailerFormat) {
		super(name, headerFormat, dataFormat, trailerFormat);
	}

	public CCBSettings getCCbSettings() {
		return ccbSettings;
	}

	/**
	 * Each instance gets its own settings object and never replaces it, so the getter returns the
	 * same object that the XML reader and the import dialog change in place.
	 */
	CCBSettings ccbSettings = new CCBSettings();


}
