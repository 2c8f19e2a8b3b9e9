/*
 * Options dialog for creating a SWIFT message. It covers the header/trailer type, whether
 * validations are included, BigDecimal for amount fields, read-only or editable mode, and the
 * message type. The checkbox, radio and message type getters read the controls directly. The
 * header/trailer choice is copied into headerAndTrailerType only by save, so
 * getHeaderAndTrailerType reflects the user's pick only after save. setFormatSelected switches
 * between the case with an existing format and the case without one.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.PropertyListCellRenderer;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

class SwiftMessageOptionsPanel extends DialogPanel
{
    JComboBox swiftHeaderTrailerTypeCombo = new JComboBox();
    /**
     * Returned by getHeaderAndTrailerType until save first runs. It need not match the combo's
     * preselected SWIFT_INPUT_OUTPUT_HEADER.
     */
    SwiftHeaderTrailerType headerAndTrailerType = SwiftHeaderTrailerType.SWIFT_INPUT_HEADER;
    private JRadioButton readOnlyRadio;
    private JRadioButton allEditRadio;
    private JRadioButton includeValidationsRadio;
    private JRadioButton excludeValidationsRadio;
    JCheckBox useBigDecimalCheck;
    private JComboBox messageTypeComboBox;
    JPanel messageTypePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    public SwiftMessageOptionsPanel()
    {
        // One column between 12-pixel margins. The five option groups sit in rows 1, 3, 5, 7 and
        // 9, with 10-pixel gaps and 12-pixel top and bottom margins.
        double[][] tableLayoutInfo =
        {
            { 12, TableLayout.FILL, 12 },
            { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,12 }
        };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);

        JPanel headerTrailerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        headerTrailerPanel.add(new JLabel("Header/Trailer"));
        headerTrailerPanel.add(swiftHeaderTrailerTypeCombo);
        swiftHeaderTrailerTypeCombo.setRenderer(new PropertyListCellRenderer("displayName"));
        headerTrailerPanel.setBorder(new CompoundBorder(new TitledBorder("Header Trailer Options"), new EmptyBorder(4,4,4,4)));

        JPanel validationsPanel = new JPanel();
        validationsPanel.setLayout(new BoxLayout(validationsPanel, BoxLayout.Y_AXIS));
        validationsPanel.setBorder(new CompoundBorder(new TitledBorder("Validation Options"), new EmptyBorder(4,4,4,4)));
        validationsPanel.add(includeValidationsRadio = new JRadioButton("Include all validations (NVR, CV etc)"));
        validationsPanel.add(excludeValidationsRadio = new JRadioButton("Do not include validations"));
        // The button group keeps the two validation choices exclusive, and including validations
        // is the default.
        ButtonGroup bgValid = new ButtonGroup();
        bgValid.add(includeValidationsRadio);
        bgValid.add(excludeValidationsRadio);
        includeValidationsRadio.setSelected(true);

        JPanel typePanel = new JPanel();
        typePanel.setLayout(new BoxLayout(typePanel, BoxLayout.Y_AXIS));
        typePanel.setBorder(new CompoundBorder(new TitledBorder("Type Options"), new EmptyBorder(4,4,4,4)));
        typePanel.add(useBigDecimalCheck = new JCheckBox("Use Big Decimal type for amount fields"));

        JPanel readOnlyPanel = new JPanel();
        readOnlyPanel.setLayout(new BoxLayout(readOnlyPanel, BoxLayout.Y_AXIS));
        readOnlyPanel.setBorder(new CompoundBorder(new TitledBorder("Edit Options"), new EmptyBorder(4,4,4,4)));
        readOnlyPanel.add(readOnlyRadio = new JRadioButton("Read only mode (message cannot be modified)"));
        readOnlyPanel.add(allEditRadio = new JRadioButton("Allow changes (fields and validations can be modified)"));
        ButtonGroup bgRead = new ButtonGroup();
        bgRead.add(readOnlyRadio);
        bgRead.add(allEditRadio);
        // Read-only mode is the default edit choice.
        readOnlyRadio.setSelected(true);

        add(headerTrailerPanel, "1,1");
        add(validationsPanel, "1,3");
        add(typePanel, "1,5");
        add(readOnlyPanel, "1,7");

        // Lists every message type. JComboBox selects the first value by default.
        messageTypeComboBox = new JComboBox(SwiftMessageType.values());
        messageTypePanel.add(new JLabel("Message Type"));
        messageTypePanel.add(messageTypeComboBox);
        messageTypePanel.setBorder(new CompoundBorder(new TitledBorder("Message type Options"), new EmptyBorder(4, 4, 4, 4)));
        add(messageTypePanel,"1,9");
        // Until setHeaderTrailerOption narrows it, the combo offers every type with the
        // input/output header preselected.
        swiftHeaderTrailerTypeCombo.setModel(new DefaultComboBoxModel(SwiftHeaderTrailerType.values()));
        swiftHeaderTrailerTypeCombo.setSelectedItem(SwiftHeaderTrailerType.SWIFT_INPUT_OUTPUT_HEADER);
    }

    /**
     * Replaces the choices, for example with those allowed for a standard, and selects the given
     * type. The stored headerAndTrailerType changes only on save.
     */
    public void setHeaderTrailerOption(SwiftHeaderTrailerType [] allowed, SwiftHeaderTrailerType selected) {
        swiftHeaderTrailerTypeCombo.setModel(new DefaultComboBoxModel(allowed));
        swiftHeaderTrailerTypeCombo.setSelectedItem(selected);
    }
    public boolean save()
    {
        headerAndTrailerType = (SwiftHeaderTrailerType) swiftHeaderTrailerTypeCombo.getSelectedItem();
        return true;
    }

    public boolean checkValid() throws IllegalStateException
    {
        return true;
    }

    public boolean isReadOnly()
    {
        return readOnlyRadio.isSelected();
    }

    public boolean isValidationsIncluded()
    {
        return includeValidationsRadio.isSelected();
    }

    public boolean isUseBigDecimal()
    {
        return useBigDecimalCheck.isSelected();
    }

    public SwiftHeaderTrailerType getHeaderAndTrailerType()
    {
        return headerAndTrailerType;
    }

    /**
     * With a format, the edit and validation radios are enabled and the message type row is
     * hidden. Without one, the radios are disabled and the row is shown. The BigDecimal box and
     * the header/trailer combo are left as they are.
     */
    public void setFormatSelected(boolean hasFormat)
    {
        readOnlyRadio.setEnabled(hasFormat);
        allEditRadio.setEnabled(hasFormat);
        includeValidationsRadio.setEnabled(hasFormat);
        excludeValidationsRadio.setEnabled(hasFormat);
        messageTypePanel.setVisible(!hasFormat);
    }

    public SwiftMessageType getSwiftMessageType()
    {
        return (SwiftMessageType) messageTypeComboBox.getSelectedItem();
    }
}
