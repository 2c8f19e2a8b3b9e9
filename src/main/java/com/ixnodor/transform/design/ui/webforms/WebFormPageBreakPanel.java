/*
 * Edits a page break in a web form through a single Positioning tab. setDataField0 loads the break
 * into that tab. updateDataField0 writes the column count, column widths, page title and page name
 * back onto that same object.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.RulePanel;
import com.ixnodor.transform.design.webforms.UIPageBreak;
import com.ixnodor.transform.design.webforms.WebFormOptions;

import java.awt.GridLayout;

import javax.swing.JTabbedPane;

public class WebFormPageBreakPanel extends RulePanel {
    /**
     * Break last loaded; null until setDataField0 receives one.
     */
    protected UIPageBreak pageBreak;
    WebFormOptions webFormOptions;
    PageBreakPositioningPropertiesPanel pageBreakPositioningPropertiesPanel;
    JTabbedPane jTabbedPane = new JTabbedPane();

    WebFormPageBreakPanel(WebFormsTableFormatUI webFormsTableFormatUI) {
        // The design element UI is registered with the base panel before the tab panel is built.
        super.setDesignElementUI(webFormsTableFormatUI);
        pageBreakPositioningPropertiesPanel = new PageBreakPositioningPropertiesPanel(webFormsTableFormatUI);
        setOpaque(false);
        initUI();
    }

    public void setWebFormOptions(WebFormOptions webFormOptions) {
        this.webFormOptions = webFormOptions;
    }

    void initUI() {
        setLayout(new GridLayout(1, 1));
        jTabbedPane.add("Positioning", pageBreakPositioningPropertiesPanel);
        add(jTabbedPane,"1,1");
    }

    public void setDataField0(DataField dataField) {
        // The cast throws ClassCastException for a non-null field that is not a UIPageBreak.
        pageBreak = (UIPageBreak) dataField;
        if (pageBreak != null) {
            pageBreakPositioningPropertiesPanel.setValues(pageBreak);
        }
    }

    public DataField updateDataField0() {
        if (pageBreak != null) {
            pageBreak.setSpecifiedColumns(pageBreakPositioningPropertiesPanel.getNoOfColumns());
            // Widths go into the break's existing column info object rather than a new one.
            pageBreak.getColumnInfo().setColumnWidths(pageBreakPositioningPropertiesPanel.getColumnWidths());
            pageBreak.setSpecifiedPageTitle(pageBreakPositioningPropertiesPanel.getPageTitle());
            pageBreak.setPageName(pageBreakPositioningPropertiesPanel.getPageName());
        }
        // Null when no break was loaded.
        return pageBreak;
    }
}
