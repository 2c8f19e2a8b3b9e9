/*
 * Runs the validator's quick validation when the selected location in the element panel changes,
 * but no more often than THRESHOLD allows.
 */
package com.ixnodor.transform.design.ui;

class AutoValidatorLocationListener implements ElementLocationSelectionListener {

	final DesignerPanelAutoValidator validator;

	AutoValidatorLocationListener(DesignerPanelAutoValidator validator) {
		this.validator = validator;
	}

	public void locationChanged(Object location) {
		long elapsed = System.currentTimeMillis() - validator.lastCheck;
		// The comparison is strictly greater. With THRESHOLD 4000 and lastCheck at t, a change at
		// t+3000 is skipped and one at t+4500 validates. lastCheck starts at 0, so a change before
		// any validation passes.
		if (elapsed > DesignerPanelAutoValidator.THRESHOLD) {
			validator.onBuildValidateElementQuick();
		}
	}

	public void locationChanged(Object location, String propName) {
		// The property name is ignored, so property-level changes follow the same rate limit.
		locationChanged(location);
	}
	
}
