/*
 * Selection-location listener that reads the validator's lastCheck timestamp. Each location change
 * runs a quick validation of the selected element unless a run happened within the last THRESHOLD
 * milliseconds.
 */
package com.ixnodor.transform.design.ui;

/**
 * Throttles validation on selection moves.
 */
class LocationChangeValidationListener implements ElementLocationSelectionListener {
    final SelectedElementAutoValidator autoValidator;


    LocationChangeValidationListener(SelectedElementAutoValidator autoValidator) {
        this.autoValidator = autoValidator;
    
    }
    public void locationChanged(Object loc) {
        // Validates only if more than THRESHOLD ms have passed since the last run. For example, a
        // change 3000 ms after the last run is skipped, while one 4001 ms after it validates.
        if(System.currentTimeMillis()-autoValidator.lastCheck > autoValidator.THRESHOLD){
            // The validation restamps lastCheck itself, so the window restarts from this run;
            // timer-driven runs restamp it too.
            autoValidator.onBuildValidateElementQuick();
        }
        
    }
    /**
     * The property name is ignored.
     */
    public void locationChanged(Object loc, String propName) {
        locationChanged(loc);
    }

}
