/*
 * Dialog panel for form-wide web-form options, split into Form, Page and Default Styles tabs that
 * all edit the same WebFormOptions object. checkValid, save and getUpdatedWebDesignerOptions each
 * forward to the three tab panels in that order. Read-only state is applied to the whole dialog.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JTabbedPane;

public class WebFormOptionsPanel extends DialogPanel {
    JTabbedPane jTabbedPane = new JTabbedPane();
    WebFormOptions webFormOptions;
    FormPropertiesPanel formPropertiesPanel;
    PagePropertiesPanel pagePropertiesPanel;
    StylePropertiesPanel stylePropertiesPanel;

    public WebFormOptionsPanel(WebFormOptions webFormOptions) {
        // init adds the still empty tabbed pane to the layout; the tabs are added below, once
        // their panels are built.
        init();
        this.webFormOptions = webFormOptions;
        formPropertiesPanel = new FormPropertiesPanel(webFormOptions);
        formPropertiesPanel.setHelpId("Applying Default Form Options");
        pagePropertiesPanel = new PagePropertiesPanel(webFormOptions);
        pagePropertiesPanel.setHelpId("Applying Default Form Options");
        stylePropertiesPanel = new StylePropertiesPanel(webFormOptions);
        stylePropertiesPanel.setHelpId("Applying Default Styles");
        jTabbedPane.add("Form", formPropertiesPanel);
        jTabbedPane.add("Page", pagePropertiesPanel);
        jTabbedPane.add("Default Styles", stylePropertiesPanel);
    }

    void init() {
        double[][] tableLayoutInfo = {
            {12,
                TableLayout.FILL,
                12},
            {12,
                TableLayout.FILL,
                12},
        };
        this.setLayout(new TableLayout(tableLayoutInfo));
        this.add(jTabbedPane, "1,1");
    }

    /**
     * Calls each tab's checkValid in order and returns true.
     */
    public boolean checkValid() {
        formPropertiesPanel.checkValid();
        pagePropertiesPanel.checkValid();
        stylePropertiesPanel.checkValid();
        return true;
    }

    /**
     * Calls save on each tab in the same order and returns true.
     */
    public boolean save() {
        formPropertiesPanel.save();
        pagePropertiesPanel.save();
        stylePropertiesPanel.save();
        return true;
    }

    /**
     * Calls getValues on each tab, then returns the same options object that was given to the
     * constructor.
     */
    public WebFormOptions getUpdatedWebDesignerOptions() {
        formPropertiesPanel.getValues();
        pagePropertiesPanel.getValues();
        stylePropertiesPanel.getValues();
        return webFormOptions;
    }

	@Override
	public void setReadOnly(boolean readOnly) {
		// After the base class handles read-only, SwingUtils applies it to the dialog's
		// components.
		super.setReadOnly(readOnly);
		SwingUtils.setReadOnly(this, readOnly);
	}
}
