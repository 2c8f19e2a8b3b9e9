/*
 * Shows a non-editable summary of a DTDOptions as an HTML table inside a titled "XML Options"
 * border. The constructor builds the six display values, fills the dtdOptionsText template with
 * MessageFormat, stores the result in the label and then lays it out with init. The schema shows
 * as "Synthesized" when no schema file is used; otherwise the file name goes through
 * IOUtil.getCompressedFileName with 55. save and checkValid accept unconditionally because nothing
 * here can be edited.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.JHTMLTextLabel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.IOUtil;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.MessageFormat;

import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class DTDInfoPanel extends BannerDialogPanel {

    JHTMLTextLabel dtdInfoTextField = new JHTMLTextLabel();
    DTDOptions dtdOptions;

    public DTDInfoPanel(DTDOptions dtdOptions) {
        this.dtdOptions = dtdOptions;

        String schemaName = !dtdOptions.isUseSchema() ? "Synthesized" :
                IOUtil.getCompressedFileName(dtdOptions.getSchemaFileName(), 55);

        // Array positions map to placeholders {0} to {5}. A missing header or trailer shows
        // "None", while root and record are formatted as objects, so a null there prints as
        // "null". MessageFormat treats each pair of single quotes in the template as a literal
        // region and drops the quotes, so the HTML attributes come out unquoted; an unpaired quote
        // would stop later placeholders from being replaced.
        String toSet = MessageFormat.format(dtdOptionsText,
                new Object[]{
                        schemaName,
                        dtdOptions.isBatchMode() ? "Batch" : "Message",
                        dtdOptions.getRootElement(),
                        dtdOptions.getHeaderElement() == null ? "None" :
                                NameInfo.getName(dtdOptions.getHeaderElement()),
                        dtdOptions.getRecordElement(),
                        dtdOptions.getTrailerElement() == null ? "None" :
                                NameInfo.getName(dtdOptions.getTrailerElement())
                });

        dtdInfoTextField.setText(toSet);

        init();
    }

    public String getDisplayName() {
        return "General";
    }

    /**
     * Widens to at least 500 pixels and keeps the computed height; a 420 by 300 preferred size
     * becomes 500 by 300.
     */
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (d.getWidth() < 500) {
            return new Dimension(500, (int) d.getHeight());
        } else {
            return d;
        }
    }

    protected void init() {
        double[][] tableLayoutInfo = {
                {12, TableLayout.FILL, 12},
                {6, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 6}
        };

        setLayout(new TableLayout(tableLayoutInfo));

        // A 1 by 1 GridLayout makes the HTML label fill the bordered panel, and the EmptyBorder
        // adds padding inside the title border.
        JPanel borderPanel = new JPanel(new GridLayout(1, 1));
        borderPanel.setBorder(new CompoundBorder(new TitledBorder("XML Options"), new EmptyBorder(3, 6, 3, 10)));
        borderPanel.add(dtdInfoTextField);
        add(borderPanel, "1,1");
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    /**
     * The label is set non-editable after the generic call, so it stays non-editable whichever
     * value is passed.
     */
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        SwingUtils.setReadOnly(this, readOnly);
        dtdInfoTextField.setEditable(false);
    }

    static String dtdOptionsText =
            "<table border='0' cellpadding='2' cellspacing='0'>" +
                    "  <tr>" +
                    "     <td><font face='Verdana' size='-1'><b>General Info</b></font></td>" +
                    "    <td></td>" +
                    "  </tr>" +
                    "  <tr>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Schema Name</font></td> " +
                    "    <td><font face='Verdana' size='-1'>&nbsp; {0}</font></td>" +
                    "  </tr>" +
                    "  <tr>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; Mode of " +
                    "     Operation</font></td>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp; {1}</font></td>" +
                    "  </tr>" +
                    "  <tr>" +
                    "    <td><font face='Verdana' size='-1'><b>Tags</b></font></td>" +
                    "    <td></td>" +
                    "  </tr>" +
                    "  <tr>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp;&nbsp;&nbsp;&nbsp; Root Element Tag</font></td>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp; {2}</font></td>" +
                    "  </tr>" +
                    "  <tr>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp;&nbsp;&nbsp;&nbsp; Header Tag</font></td>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp; {3}</font></td>" +
                    "  </tr>" +
                    "  <tr>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp;&nbsp;&nbsp;&nbsp; Record Tag</font></td>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp; {4}</font></td>" +
                    "  </tr>" +
                    "  <tr>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp;&nbsp;&nbsp;&nbsp; Trailer Tag</font></td>" +
                    "    <td><font face='Verdana' size='-1'>&nbsp; {5}</font></td>" +
                    "  </tr>" +
                    "</table>";

}
