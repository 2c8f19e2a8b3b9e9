/*
 * Collects the element names that define a batch-mode XML layout: a root, an optional header and
 * trailer, and records that sit either inside a separate body element or directly under the root.
 * init lays out the widgets with defaults and sets the first enabled states by hand, then
 * initHooks adds listeners that keep each name field enabled only while its checkbox or radio
 * option is selected. setDefaultValues later reloads fields and selections from a DTDOptions.
 * checkValid rejects blank required names by throwing, and the getters read the live widgets, trim
 * the text and wrap it in NameInfo.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class BatchModePanel extends BannerDialogPanel {

    JLabel rootElementNameLabel = new JLabel("Root Element Name");
    JTextField rootElementNameTextField = new JTextField(20);

    JCheckBox headerCheckBox = new JCheckBox("Header");
    JLabel headerElementNameLabel = new JLabel("Header Element Name");
    JTextField headerElementNameTextField = new JTextField(20);

    JCheckBox trailerCheckBox = new JCheckBox("Trailer");
    JLabel trailerElementNameLabel = new JLabel("Trailer Element Name");
    JTextField trailerElementNameTextField = new JTextField(20);

    /**
     * The two options are made mutually exclusive by batchModeButtonGroup in init; exactly one is
     * selected once init has run.
     */
    JRadioButton separateBodyElementRadioButton = new JRadioButton("Separate Body element that consists of records");
    JRadioButton bodyElementRepresentsRecordRadioButton = new JRadioButton("Root element consists of records");

    ButtonGroup batchModeButtonGroup = new ButtonGroup();

    JLabel bodyLabel = new JLabel("Body Element Name");
    JLabel bodyRecordLabel = new JLabel("Record Element Name");
    JLabel rootRecordLabel = new JLabel("Record Element Name");

    /**
     * The first two fields belong to the separate-body option and the third to the root-records
     * option, so getRecordElementName picks between recordElementNameTextField and
     * bodyRecordNameTextField by the selected radio.
     */
    JTextField separateBodyElementNameTextField = new JTextField(20);
    JTextField bodyRecordNameTextField = new JTextField(20);
    JTextField recordElementNameTextField = new JTextField(20);

    public BatchModePanel() {
        init();
    }

    void init() {

        // Columns are margin 12, two 10-pixel indents, then label, field and extra columns at
        // preferred width with 10-pixel gaps; labels at column 3 sit indented under checkboxes and
        // radios that start at column 1. Rows 1 to 23 with odd indexes hold content, separated by
        // 10-pixel gaps, with 12-pixel margins at index 0 and 24.
        double[][] tableLayoutInfo = {
                {12, 10, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}
        };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);

        add(rootElementNameLabel, "1,1,3,1");
        add(rootElementNameTextField, "5,1");
        rootElementNameTextField.setText("Batch");

        add(new SimpleLine(UIManager.getColor("Line.color")), "1,3,7,3");

        add(separateBodyElementRadioButton, "1,5,7,5");
        add(bodyLabel, "3,7");
        add(separateBodyElementNameTextField, "5,7,7,7");
        separateBodyElementNameTextField.setText("FileBody");

        add(bodyRecordLabel, "3,9");
        recordElementNameTextField.setText("FileRecord");
        add(recordElementNameTextField, "5,9,7,9");

        add(bodyElementRepresentsRecordRadioButton, "1,11,7,11");
        add(rootRecordLabel, "3,13");  // Use Root radio option
        bodyRecordNameTextField.setEnabled(false);
        bodyRecordNameTextField.setText("FileBody");
        add(bodyRecordNameTextField, "5,13");

        batchModeButtonGroup.add(separateBodyElementRadioButton);
        batchModeButtonGroup.add(bodyElementRepresentsRecordRadioButton);

        add(new SimpleLine(UIManager.getColor("Line.color")), "1,15,7,15");

        add(headerCheckBox, "1,17,7,17");
        add(headerElementNameLabel, "3,19,7,19");
        add(headerElementNameTextField, "5,19,7,19");

        add(trailerCheckBox, "1,21,7,21");
        add(trailerElementNameLabel, "3,23,7,23");
        add(trailerElementNameTextField, "5,23,7,23");

        // Header and trailer start unchecked, so their fields start disabled to match what the
        // checkbox listeners would set.
        headerElementNameTextField.setEnabled(false);
        trailerElementNameTextField.setEnabled(false);

        // The selection is made before initHooks registers listeners, so no ItemEvent reaches them
        // here and the enabled states set above stand.
        separateBodyElementRadioButton.setSelected(true);

        initHooks();

        headerElementNameTextField.setText("FileHeader");
        trailerElementNameTextField.setText("FileTrailer");

        setBanner(ImageUtils.getImage("/images/xml.gif", this), "Batch mode elements", "Select the elements of a batch");

    }

    void initHooks() {

        // ItemListener fires on both selection and deselection, so the field's enabled state
        // always mirrors the checkbox.
        headerCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ae) {
                if (headerCheckBox.isSelected()) {
                    headerElementNameTextField.setEnabled(true);
                } else {
                    headerElementNameTextField.setEnabled(false);
                }
            }
        });

        trailerCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ae) {
                if (trailerCheckBox.isSelected()) {
                    trailerElementNameTextField.setEnabled(true);
                } else {
                    trailerElementNameTextField.setEnabled(false);
                }
            }
        });

        // Choosing the other radio deselects this one through the ButtonGroup and fires a
        // deselection event here, so each listener only needs to follow its own button's state.
        separateBodyElementRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ae) {
                separateBodyElementNameTextField.setEnabled(separateBodyElementRadioButton.isSelected());
                recordElementNameTextField.setEnabled(separateBodyElementRadioButton.isSelected());
            }
        });

        bodyElementRepresentsRecordRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent ae) {
                bodyRecordNameTextField.setEnabled(bodyElementRepresentsRecordRadioButton.isSelected());
            }
        });
    }

    /**
     * Never returns false; the first missing name found, in the order root, body option, header,
     * trailer, is reported through the IllegalStateException message. Fields for the unselected
     * radio option and for unchecked header or trailer are not checked.
     */
    public boolean checkValid() {
        if (rootElementNameTextField.getText().equals("")) {
            throw new IllegalStateException("Root element not specified");
        }

        if (separateBodyElementRadioButton.isSelected()) {
            if (separateBodyElementNameTextField.getText().equals("")) {
                throw new IllegalStateException("Body element not specified");
            }

            if (recordElementNameTextField.getText().equals("")) {
                throw new IllegalStateException("Record element not specified");
            }
        }
        if (bodyElementRepresentsRecordRadioButton.isSelected()) {
            if (bodyRecordNameTextField.getText().equals("")) {
                throw new IllegalStateException("Record element not specified");
            }
        }
        if (headerCheckBox.isSelected()) {
            if (headerElementNameTextField.getText().equals("")) {
                throw new IllegalStateException("Header element not specified");
            }
        }
        if (trailerCheckBox.isSelected()) {
            if (trailerElementNameTextField.getText().equals("")) {
                throw new IllegalStateException("Trailer element not specified");
            }
        }

        return true;
    }

    /**
     * Nothing to store because every getter reads the widgets directly.
     */
    public boolean save() {
        return true;
    }

    public NameInfo getRootElementName() {
        return NameInfo.valueOf(rootElementNameTextField.getText().trim());
    }

    public boolean isHeaderSelected() {
        return headerCheckBox.isSelected();
    }

    public boolean isTrailerSelected() {
        return trailerCheckBox.isSelected();
    }

    /**
     * Returns the field's name even when the header checkbox is off, so callers pair it with
     * isHeaderSelected.
     */
    public NameInfo getHeaderElementName() {
        return NameInfo.valueOf(headerElementNameTextField.getText().trim());
    }

    public NameInfo getTrailerElementName() {
        return NameInfo.valueOf(trailerElementNameTextField.getText().trim());
    }

    public boolean isSeparateBodyElement() {
        return separateBodyElementRadioButton.isSelected();
    }

    /**
     * Returns null when records sit directly under the root, since no body element exists then.
     */
    public NameInfo getSeparateBodyElementName() {
        if (isSeparateBodyElement()) {
            return NameInfo.valueOf(separateBodyElementNameTextField.getText().trim());
        }
        return null;
    }

    public NameInfo getRecordElementName() {
        if (isSeparateBodyElement()) {
            return NameInfo.valueOf(recordElementNameTextField.getText().trim());
        } else {
            return NameInfo.valueOf(bodyRecordNameTextField.getText().trim());
        }
    }

    public String getDisplayName() {
        return "Batch Mode Tags";
    }

    /**
     * The record name goes into both record fields so it shows whichever option ends up selected.
     * The setSelected calls below run after initHooks, so their listeners update the enabled
     * states. For example, a null body element selects the root-records option, which disables the
     * body and record fields and enables bodyRecordNameTextField.
     */
    public void setDefaultValues(DTDOptions dtdOptions) {
        rootElementNameTextField.setText(NameInfo.toString(dtdOptions.getRootElement()));
        recordElementNameTextField.setText(NameInfo.toString(dtdOptions.getRecordElement()));
        trailerElementNameTextField.setText(NameInfo.toString(dtdOptions.getTrailerElement()));
        headerElementNameTextField.setText(NameInfo.toString(dtdOptions.getHeaderElement()));
        bodyRecordNameTextField.setText(NameInfo.toString(dtdOptions.getRecordElement()));

        NameInfo bodyElement = dtdOptions.getBodyElement();
        separateBodyElementNameTextField.setText(NameInfo.toString(bodyElement));

        trailerCheckBox.setSelected(dtdOptions.getTrailerElement() != null);
        headerCheckBox.setSelected(dtdOptions.getHeaderElement() != null);

        if (bodyElement != null) {
            separateBodyElementRadioButton.setSelected(true);
        } else {
            bodyElementRepresentsRecordRadioButton.setSelected(true);
        }
    }
}
