package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.xml.DTDOptions;

/**
 * Interface to define a WizardPanel for config wizard.
 *
 */
public interface WizardPanel {

    /**
     * Fills the panel's fields from the options; saveValues writes them back.
     */
    public void setDefaultValues(DTDOptions dtdOpions);

    public void saveValues(DTDOptions dtdOptions);

}
