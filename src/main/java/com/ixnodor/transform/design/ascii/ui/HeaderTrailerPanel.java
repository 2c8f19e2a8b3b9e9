/*
 * A package-private panel with two independent check boxes that record whether a header and a
 * trailer are present. The constructor sets both boxes before building the layout, and callers
 * read them back through isHeader and isTrailer.
 */
package com.ixnodor.transform.design.ascii.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.JCheckBox;

class HeaderTrailerPanel extends DialogPanel {
    JCheckBox headerCheck = new JCheckBox("Header");
    JCheckBox trailerCheck = new JCheckBox("Trailer");

    public HeaderTrailerPanel(boolean isHeader, boolean isTrailer ) {
        headerCheck.setSelected(isHeader);
        trailerCheck.setSelected(isTrailer);
        init();
    }

    void init() {
        double gap = 12;
        // Both boxes share one column, with a 2-pixel spacer between the header row and the
        // trailer row and a 12-pixel margin around them.
        double[][] ds = { { gap, TableLayout.PREFERRED, gap }, { gap, TableLayout.PREFERRED,  2, TableLayout.PREFERRED, gap } };
        setLayout(new TableLayout(ds));
        add(headerCheck, "1,1");
        add(trailerCheck, "1,3");
    }

    boolean isHeader() {
        return headerCheck.isSelected();
    }

    boolean isTrailer() {
        return trailerCheck.isSelected();
    }

    /**
     * It always returns true, and checkValid likewise always returns true; the state is read from
     * the check boxes directly when needed.
     */
    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    @Override
    public void setReadOnly(boolean flag) {
        super.setReadOnly(flag);
        SwingUtils.setReadOnly(this, flag);
    }

    public String getDisplayName() {
        return "Header Trailer";
    }

}
