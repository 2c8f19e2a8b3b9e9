/*
 * Shows, in a read-only HTML label, where a universal field sits and how long it is. setDataField
 * computes the field's start position in the whole message, in its root data format and, for
 * nested formats, in its section. It then renders each value, plus the length, as a table row
 * through toString. The field must be non-null, its parent must be a UniversalDataFormat and its
 * root a UniversalRootFormat, or the casts fail.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.universal.FieldLengthInfo;
import com.ixnodor.transform.design.universal.FieldPositionInfo;
import com.ixnodor.transform.design.universal.UniversalDataFormat;
import com.ixnodor.transform.design.universal.UniversalField;
import com.ixnodor.transform.design.universal.UniversalRootFormat;
import com.ixnodor.transform.swing.JHTMLTextLabel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class FieldPositionInfoPanel extends JPanel {
    JHTMLTextLabel positionInfoTextField = new JHTMLTextLabel();
    UniversalField field;

    private UniversalFieldsFormatUI universalFieldsFormatUI;

    public FieldPositionInfoPanel(UniversalFieldsFormatUI universalFieldsFormatUI) {
        setOpaque(false);
        this.universalFieldsFormatUI = universalFieldsFormatUI;
        init();
    }

    protected void init() {
        //column 0, 12 space
        //column 1, positionInfoLabel then
        //column space;
        //
        //Row 0, 6 space
        //Row 1, fixed positionInfoLabel
        //Row 2 10 space

        double tableLayoutInfo[][] = {{12, TableLayout.PREFERRED, 12}, {6, TableLayout.PREFERRED, 10}};
        setLayout(new TableLayout(tableLayoutInfo));

        JPanel borderPanel = new JPanel(new GridLayout(1,1));
        borderPanel.setOpaque(false);
        borderPanel.setBorder(new CompoundBorder(new TitledBorder("Field Position"), new EmptyBorder(3, 6, 3, 10)));
        borderPanel.add(positionInfoTextField);
        add(borderPanel, "1,1");

        SwingUtils.ignoreReadOnly(positionInfoTextField);

        positionInfoTextField.setEditable(false);
    }

    public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        return preferredSize;
    }

    public void setDataField(UniversalField field) {
        this.field = field;
        // The parent format supplies both the data-relative and the section-relative start
        // positions.
        UniversalDataFormat df = (UniversalDataFormat)field.getParentFormat();

        FieldLengthInfo lengthInfo = field.getLengthInfo();

        FieldPositionInfo positionFromDataInfo = df.getStartPositionInfo(field, true);
        UniversalRootFormat rf = (UniversalRootFormat)field.getRootFormat();

        String dataName = rf.getName();
        FieldPositionInfo formatPositionInfo = rf.getFormatPositionInfo();
        // The clone is offset by the root format's own position, so the "Position in Message" row
        // gets the absolute value while positionFromDataInfo stays unmodified for its own row.
        FieldPositionInfo positionInMessageInfo = (FieldPositionInfo)positionFromDataInfo.clone();
        positionInMessageInfo.add(formatPositionInfo, false);
        FieldPositionInfo positionInSectionInfo = df.getStartPositionInfo(field);

        String text = "";
        text += "<table CELLPADDING='0' CELLSPACING='0' border='0'>";
        text += toString(positionInMessageInfo, "Position in Message&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;", 1);
        text += toString(positionFromDataInfo, "Position in " + dataName, 1);
        // The section row appears only for fields in a nested format, because for a root-level
        // field it would repeat the data row.
        if (!field.getParentFormat().isRootFormat()) {
            text += toString(positionInSectionInfo, "Position in section", 1);
        }
        text += toString(lengthInfo, "Length          ", 0);
        text += "</table>";
        positionInfoTextField.setText(text);

        // The label is set non-editable again after every text update, in addition to the setting
        // in init.
        positionInfoTextField.setEditable(false);
     }

    /**
     * Accepts FieldPositionInfo values as well, so positions and lengths share one row format.
     * incrementby shifts both bounds for display: min 0 and max 4 with increment 1 render "1-5",
     * equal bounds render a single number, and delimited or unbounded info renders "min+" with no
     * upper bound.
     */
    String toString(FieldLengthInfo lengthInfo, String tag, int incrementby) {
        StringBuffer toWrite = new StringBuffer();
        String startRow = "<tr>";
        String endRow = "</tr>";

        toWrite.append(startRow);
        toWrite.append("<td>");
        toWrite.append(tag);
        toWrite.append("</td>");

        toWrite.append("<td>");
        toWrite.append(lengthInfo.getMinLength() + incrementby);
        if (lengthInfo.isDelimitedFields() || lengthInfo.isUnbounded()) {
            toWrite.append("+");
        }
        else {
            if (lengthInfo.getMinLength() != lengthInfo.getMaxLength()) {
                toWrite.append("-");
                toWrite.append(lengthInfo.getMaxLength() + incrementby);
            }
        }

        // Trailing non-breaking spaces keep a gap after the value column, because the table sets
        // no cell padding.
        toWrite.append("&nbsp;&nbsp;&nbsp;&nbsp;");
        toWrite.append("</td>");

        toWrite.append(endRow);

        return toWrite.toString();

    }

    public void update() {

    }
}
