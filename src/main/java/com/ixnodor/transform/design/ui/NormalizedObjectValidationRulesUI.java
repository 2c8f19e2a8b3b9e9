/*
 * Hosts a ValidationRulesUI in a one-cell grid so that it fills this panel, and forwards design
 * element loading, read-only state and updates to it. The constructor also enables
 * go-to-definition on the delegate's data format table.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ui.validation.ValidationRulesUI;

import java.awt.GridLayout;
import java.awt.Insets;

public class NormalizedObjectValidationRulesUI extends DesignElementUI {

    ValidationRules validationRules = null;
    ValidationRulesUI dataPane = new ValidationRulesUI(this, true);


    /**
     * Constructor
     */
    public NormalizedObjectValidationRulesUI() {
        try {
            jbInit();
            GoToHelper.enableGoToDefinition(this, dataPane.getDataFormatTable());
        }
        catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    /**
     * Used to add some padding outside the ValidationRulesUI components.
     * @return
     */
    public Insets getInsets() {
        // GridLayout lays out inside the container's insets, so this gives a 10-pixel border on
        // every side of the delegate.
        return new Insets(10, 10, 10, 10);
    }

    void jbInit() throws Exception {
        setLayout(new GridLayout(1, 1));
        add(dataPane);
    }

    /**
     * Call back method for setting the Design Element
     * @param designElement
     */
    protected void setDesignElement(IDesignElement designElement) {
        this.validationRules = (ValidationRules)designElement;
        this.dataPane.setDesignElement(validationRules, getContext());
        this.dataPane.setReadOnly(isReadOnly());
    }

    /**
     * @return true
     */
    public boolean updateDesignElement() {
        // Returns true whatever the delegate's update does.
        this.dataPane.updateDesignElement();
        return true;
    }

}
