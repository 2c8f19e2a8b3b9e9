/*
 * A settings panel for how a batch file's XML is laid out: either a separate body element that
 * holds the records, or records placed straight under the root, plus optional header and trailer
 * elements. setReachableElements fills the combo boxes from the candidate element names and then
 * calls setDefaultValues to preselect entries from a DTDOptions. Item listeners keep each input
 * enabled only while its radio button or check box is selected. A caller validates with checkValid
 * and then reads the choices back through the getters, since save keeps nothing.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SimpleLine;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

public class UserDTDBatchModePanel extends DialogPanel {
    /**
     * The two radio buttons are both added to batchModeButtonGroup, so selecting one clears the
     * other. Each mode has its own record-name combo: recordElementNameTextField belongs to the
     * separate-body mode and bodyRecordNameTextField to the root mode.
     */
    JRadioButton separateBodyElementRadioButton = new JRadioButton("Separate Body element that consists of records");
    ButtonGroup batchModeButtonGroup = new ButtonGroup();
    JLabel bodyLabel = new JLabel("Body Element Name");
    JComboBox separateBodyElementComboBox = new JComboBoxExt();
    JLabel bodyRecordLabel = new JLabel("Record Element Name");
    JComboBoxExt bodyRecordNameTextField = new JComboBoxExt();
    JRadioButton rootConsistsofRecordsRadioButton = new JRadioButton("Root element consists of records");
    JLabel rootRecordLabel = new JLabel("Record Element Name");
    JComboBoxExt recordElementNameTextField = new JComboBoxExt();

    JCheckBox headerCheckBox = new JCheckBox("Header");
    JLabel headerElementNameLabel = new JLabel("Header Element Name");
    JComboBox headerElementNameComboBox = new JComboBoxExt();
    JCheckBox trailerCheckBox = new JCheckBox("Trailer");
    JLabel trailerElementNameLabel = new JLabel("Trailer Element Name");
    JComboBox trailerElementNameComboBox = new JComboBoxExt();

    public UserDTDBatchModePanel() {
        init();
    }

    void init() {
        // The first array holds column widths and the second holds row heights. Columns 1 and 2
        // are two 10-pixel gutters, so a label placed in column 3 sits 20 pixels to the right of a
        // radio button that starts in column 1. Odd rows 1 to 23 take preferred height and even
        // rows are spacers, but rows 1 and 3 get no components, so the content begins at row 5.
        double tableLayoutInfo[][] = {

                {12, 10, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},

                {12, TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 10,
                        TableLayout.PREFERRED, 12
                }
        };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);

        // A constraint of the form "1,5,7,5" spans columns 1 to 7 of row 5, so the control
        // stretches into the FILL column.
        add(separateBodyElementRadioButton, "1,5,7,5");
        add(bodyLabel, "3,7");
        add(separateBodyElementComboBox, "5,7,7,7");
        // These literal selections are only initial values; setDefaultValues later replaces them
        // with the DTDOptions entries.
        separateBodyElementComboBox.setSelectedItem("FileBody");

        add(bodyRecordLabel, "3,9");
        recordElementNameTextField.setSelectedItem("FileRecord");
        recordElementNameTextField.setEditable(true);
        add(recordElementNameTextField, "5,9,7,9");

        add(rootConsistsofRecordsRadioButton, "1,11,7,11");
        add(rootRecordLabel, "3,13");
        // The root-mode record combo starts disabled because the separate-body mode is selected by
        // default. The listeners are not attached yet, so this state has to be set by hand.
        bodyRecordNameTextField.setEnabled(false);
        bodyRecordNameTextField.setEditable(true);
        bodyRecordNameTextField.setSelectedItem("FileBody");
        add(bodyRecordNameTextField, "5,13");
        batchModeButtonGroup.add(separateBodyElementRadioButton);
        batchModeButtonGroup.add(rootConsistsofRecordsRadioButton);
        add(new SimpleLine(javax.swing.UIManager.getColor("Line.color")), "1,15,7,15");
        add(headerCheckBox, "1,17,7,17");
        add(headerElementNameLabel, "3,19,7,19");
        add(headerElementNameComboBox, "5,19,7,19");
        add(trailerCheckBox, "1,21,7,21");
        add(trailerElementNameLabel, "3,23,7,23");
        add(trailerElementNameComboBox, "5,23,7,23");
        // The header and trailer boxes start unchecked, so their combos start disabled to match.
        // updateHeaderTrailerState keeps them in step once the hooks exist.
        headerElementNameComboBox.setEnabled(false);
        trailerElementNameComboBox.setEnabled(false);
        // This runs before initHooks, so no listener fires for it. The separate-body inputs are
        // simply left enabled.
        separateBodyElementRadioButton.setSelected(true);
        initHooks();
        headerElementNameComboBox.setSelectedItem("FileHeader"); // NOI18N
        trailerElementNameComboBox.setSelectedItem("FileTrailer"); // NOI18N

    }

    /**
     * Sets each name combo's enabled state from its own check box. Both check-box listeners call
     * it, so a change to either box re-evaluates both combos.
     */
    void updateHeaderTrailerState() {
        if (headerCheckBox.isSelected()) {
            headerElementNameComboBox.setEnabled(true);
        } else {
            headerElementNameComboBox.setEnabled(false);
        }

        if (trailerCheckBox.isSelected()) {
            trailerElementNameComboBox.setEnabled(true);
        } else {
            trailerElementNameComboBox.setEnabled(false);
        }
    }

    void initHooks() {

        headerCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateHeaderTrailerState();
            }
        });

        trailerCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateHeaderTrailerState();
            }
        });

        // When one radio button is chosen, the group deselects the other, so both listeners
        // receive an ItemEvent. Each one enables or disables only its own mode's inputs.
        separateBodyElementRadioButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (separateBodyElementRadioButton.isSelected()) {
                    separateBodyElementComboBox.setEnabled(true);
                    recordElementNameTextField.setEnabled(true);
                } else {
                    separateBodyElementComboBox.setEnabled(false);
                    recordElementNameTextField.setEnabled(false);
                }
            }
        });

        rootConsistsofRecordsRadioButton.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (rootConsistsofRecordsRadioButton.isSelected()) {
                    bodyRecordNameTextField.setEnabled(true);
                } else {
                    bodyRecordNameTextField.setEnabled(false);
                }
            }
        });
    }

    /**
     * Reports a problem by throwing IllegalStateException with a message rather than by returning
     * false, so it can only ever return true. Only the inputs of the selected mode and the checked
     * boxes are checked. For example, in root mode an empty separate-body combo does not matter.
     */
    @Override
    public boolean checkValid() {
        if (separateBodyElementRadioButton.isSelected()) {
            if (separateBodyElementComboBox.getSelectedItem() == null) {
                throw new IllegalStateException("Body element not specified");
            }
            // The record names are checked through the combos' getSelectedText text, not through
            // getSelectedItem. getRecordElementName reads the same text.
            if (StringUtils.isEmpty(recordElementNameTextField.getSelectedText()))
            {
                throw new IllegalStateException("Record element not specified");
            }
        }
        if (rootConsistsofRecordsRadioButton.isSelected()) {
            if (StringUtils.isEmpty(bodyRecordNameTextField.getSelectedText()))
            {
                throw new IllegalStateException("Record element not specified");
            }
        }
        if (headerCheckBox.isSelected()) {
            if (headerElementNameComboBox.getSelectedItem() == null) {
                throw new IllegalStateException("Header element not specified");
            }
        }
        if (trailerCheckBox.isSelected()) {
            if (trailerElementNameComboBox.getSelectedItem() == null) {
                throw new IllegalStateException("Trailer element not specified");
            }
        }
        return true;
    }

    /**
     * Nothing is copied here; callers read the current control values through the getters below.
     */
    @Override
    public boolean save() {
        return true;
    }

    public boolean isHeaderSelected() {
        return headerCheckBox.isSelected();
    }

    public boolean isTrailerSelected() {
        return trailerCheckBox.isSelected();
    }

    /**
     * The cast holds only while the header model contains NameInfo items, as it does when the
     * collections given to setReachableElements hold NameInfo values. Returns null when nothing is
     * selected.
     */
    public NameInfo getHeaderElementName() {
        return (NameInfo) headerElementNameComboBox.getSelectedItem();
    }

    public NameInfo getTrailerElementName() {
        return (NameInfo) trailerElementNameComboBox.getSelectedItem();
    }

    public boolean isSeparateBodyElement() {
        return separateBodyElementRadioButton.isSelected();
    }

    /**
     * Returns null in root mode, even if the body combo still holds a selection.
     */
    public NameInfo getSeparateBodyElementName() {
        if (isSeparateBodyElement()) {
            return (NameInfo) separateBodyElementComboBox.getSelectedItem();
        } else {
            return null;
        }
    }

    /**
     * Builds the name from the trimmed text of the record combo for the current mode. For example,
     * " Rec " in the separate-body mode gives NameInfo.valueOf("Rec"). It assumes checkValid has
     * passed, so that text is present.
     */
    public NameInfo getRecordElementName() {
        if (isSeparateBodyElement()) {
            return NameInfo.valueOf(recordElementNameTextField.getSelectedText().trim());
        }
        return NameInfo.valueOf(bodyRecordNameTextField.getSelectedText().trim());
    }

    public String getDisplayName() {
        return "Batch Mode";
    }

    /**
     * Both record combos receive the same record element as a string from NameInfo.toString, while
     * the header, trailer and body combos receive NameInfo objects directly.
     */
    public void setDefaultValues(DTDOptions dtdOptions) {
        {
            recordElementNameTextField.setSelectedItem(NameInfo.toString(dtdOptions.getRecordElement()));
            trailerElementNameComboBox.setSelectedItem(dtdOptions.getTrailerElement());
            headerElementNameComboBox.setSelectedItem(dtdOptions.getHeaderElement());
            bodyRecordNameTextField.setSelectedItem(NameInfo.toString(dtdOptions.getRecordElement()));
            separateBodyElementComboBox.setSelectedItem(dtdOptions.getBodyElement());
            // Setting the check boxes fires their listeners whenever the state changes, so the
            // header and trailer combos become enabled or disabled to match. A box is checked
            // exactly when its element is non-null in the options.
            trailerCheckBox.setSelected(dtdOptions.getTrailerElement() != null);
            headerCheckBox.setSelected(dtdOptions.getHeaderElement() != null);
            // A non-null body element chooses the separate-body mode; otherwise the root mode is
            // selected. The radio listeners then enable the matching record combo.
            NameInfo bodyElement = dtdOptions.getBodyElement();
            if (bodyElement != null) {
                separateBodyElementRadioButton.setSelected(true);
            } else {
                rootConsistsofRecordsRadioButton.setSelected(true);
            }
        }
    }

    /**
     * Non-repeating elements become the choices for header, trailer and body, and repeating
     * elements become the choices for both record combos.
     */
    public void setReachableElements(Collection nonRepeatingElements, Collection repeatingElements,
                                     DTDOptions options) {
        // Each combo gets its own model built from a fresh array, because a DefaultComboBoxModel
        // also holds the selected item. A shared model would make choosing a header also change
        // the trailer.
        DefaultComboBoxModel headerElementsComboBoxModel =
                new DefaultComboBoxModel(nonRepeatingElements.toArray());
        headerElementNameComboBox.setModel(headerElementsComboBoxModel);

        DefaultComboBoxModel trailerElementsComboBoxModel =
                new DefaultComboBoxModel(nonRepeatingElements.toArray());
        trailerElementNameComboBox.setModel(trailerElementsComboBoxModel);

        DefaultComboBoxModel bodyElementsComboBoxModel =
                new DefaultComboBoxModel(nonRepeatingElements.toArray());
        separateBodyElementComboBox.setModel(bodyElementsComboBoxModel);

        DefaultComboBoxModel bodyRecordElementsComboBoxModel =
                new DefaultComboBoxModel(repeatingElements.toArray());
        bodyRecordNameTextField.setModel(bodyRecordElementsComboBoxModel);

        DefaultComboBoxModel recordElementsComboBoxModel = new DefaultComboBoxModel(repeatingElements.toArray());
        recordElementNameTextField.setModel(recordElementsComboBoxModel);

        // Defaults are applied after the models are in place, so the preselected values can match
        // the new entries.
        setDefaultValues(options);
    }
}
