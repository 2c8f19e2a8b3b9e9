/*
 * Edits an ASCIIFixedFieldsFormat across three tabs: message options (batch mode and record
 * grouping), default options for each data type, and header, data and trailer delimiters. The
 * constructor fills the type-to-panel map, builds the components, attaches listeners and then
 * loads the format's current values, and the later steps rely on that order. Picking a type in the
 * list swaps that type's panel into the type tab. OK pushes every panel's values back and closes
 * the dialog, while Cancel or Escape closes it with isOK false.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.asciifixed.ASCIIFixedFieldsFormat;
import com.ixnodor.transform.design.asciifixed.BigDecimalFieldOption;
import com.ixnodor.transform.design.asciifixed.BigIntFieldOption;
import com.ixnodor.transform.design.asciifixed.BooleanFieldOption;
import com.ixnodor.transform.design.asciifixed.DateFieldOption;
import com.ixnodor.transform.design.asciifixed.DoubleFieldOption;
import com.ixnodor.transform.design.asciifixed.FloatFieldOption;
import com.ixnodor.transform.design.asciifixed.IntegerFieldOption;
import com.ixnodor.transform.design.asciifixed.LongFieldOption;
import com.ixnodor.transform.design.asciifixed.StringFieldOption;
import com.ixnodor.transform.swing.EqualsLayout;
import com.ixnodor.transform.swing.JDialogBase;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.list.JListExt;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ASCIIFixedFormatOptionsDialog
    extends JDialogBase {
    JButton okButton = new JButton("OK");
    JButton cancelButton = new JButton("Cancel");
    JPanel basePanel = new JPanel();
    StringFieldOptionsPanel stringFieldOptionsPanel = new StringFieldOptionsPanel(FieldOptionHelper.trimOptions,
            FieldOptionHelper.justificationOptions, null);
    FloatFieldOptionsPanel floatFieldOptionsPanel = new FloatFieldOptionsPanel(FieldOptionHelper.justificationOptions,
            FieldOptionHelper.decimalPointOptions, false, null);
    DoubleFieldOptionsPanel doubleFieldOptionsPanel = new DoubleFieldOptionsPanel(FieldOptionHelper.justificationOptions,
            FieldOptionHelper.decimalPointOptions, false, null);
    BigDecimalFieldOptionsPanel bigDecimalFieldOptionsPanel = new BigDecimalFieldOptionsPanel(FieldOptionHelper.justificationOptions,
            FieldOptionHelper.decimalPointOptions, false, null);
    /**
     * Passing null means this panel registers no modification listeners on its two text fields.
     */
    BooleanFieldOptionsPanel booleanFieldOptionsPanel = new BooleanFieldOptionsPanel(null);
    IntegerFieldOptionsPanel integerFieldOptionsPanel = new IntegerFieldOptionsPanel(FieldOptionHelper.justificationOptions, null);
    BigIntegerFieldOptionsPanel bigIntFieldOptionsPanel = new BigIntegerFieldOptionsPanel(FieldOptionHelper.justificationOptions, null);
    LongFieldOptionsPanel longFieldOptionsPanel = new LongFieldOptionsPanel(FieldOptionHelper.justificationOptions, null);
    DateFieldOptionsPanel dateFieldOptionsPanel = new DateFieldOptionsPanel(FieldOptionHelper.justificationOptions, null);
    MessageOptionsPanel messageOptionsPanel = new MessageOptionsPanel();

    ASCIIFixedFieldsFormat asciiFixedFieldsFormat;
    JTabbedPane jTabbedPane = new JTabbedPane();
    /**
     * Maps each designer type constant to the panel holding its default options. Lookups use the
     * DesignerType objects from the type list, so a panel is found only when those objects equal
     * the constants. The map is filled before init, which needs it for the first lookup.
     */
    Map fieldOptionsPanelMap = new HashMap();

    JList dataTypesList = new JListExt();
    DefaultListModel dataTypesListModel = new DefaultListModel();
    JPanel typesDisplayPanel = new JPanel();
    /**
     * Shown in the type tab's option slot for types with no panel; the same instance is reused and
     * its border title is rewritten for each type.
     */
    JPanel emptyPanel = new JPanel();
    JPanel currentPanelContainer = new JPanel();

    DelimiterPanel headerDelimiterPanel;
    DelimiterPanel bodyDelimiterPanel;
    DelimiterPanel trailerDelimiterPanel;
    JPanel delimitersPanel = new JPanel();
    /**
     * Starts false and only the OK handler sets it true, so callers check isOK before relying on
     * the format.
     */
    boolean ok;
    /**
     * Kept so that panels swapped in later get the same read-only state as the rest of the dialog.
     */
    boolean readOnly;

    /**
     * Order matters: init looks up the first selected type in the map, and setValues writes into
     * delimiter panels that init creates, so calling setValues earlier would reach panels that are
     * still null.
     */
    public ASCIIFixedFormatOptionsDialog(Frame frame, String title, ASCIIFixedFieldsFormat asciiFixedFieldsFormat) {
        super(frame, title, true);
        this.asciiFixedFieldsFormat = asciiFixedFieldsFormat;
        populateFieldOptionsMap();
        init();
        initHooks();
        setValues();
    }

    /**
     * When read-only is switched on, OK and Cancel are enabled again after the dialog-wide call so
     * that the dialog can still be closed. When it is switched off, the message panel re-derives
     * which of its batch-mode controls are enabled.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        SwingUtils.setReadOnly(this, readOnly);
        if (readOnly) {
            enableButtons();
        } else {
            messageOptionsPanel.enableDisableBatchModeOptions();
        }
    }

    /**
     * Content pane uses 12-pixel side and 10-pixel top and bottom margins around the base panel.
     * In the base panel the tabbed pane spans the first row and the OK/Cancel strip sits below it.
     */
    void init() {
        double[][] tableLayoutInfo = {
            {12, TableLayout.FILL, 12},
            {10, TableLayout.FILL, 10} //rows
        };
        getContentPane().setLayout(new TableLayout(tableLayoutInfo));
        double[][] panelTableLayoutInfo = {
            {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 0}, //cols
            {0, TableLayout.FILL, 10, TableLayout.PREFERRED, 0} //rows
        };
        basePanel.setLayout(new TableLayout(panelTableLayoutInfo));

        JPanel buttonPanel = new JPanel(new EqualsLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        // List order follows the format's type array, and each entry is a DesignerType that later
        // serves as the map key.
        DesignerType[] designerTypes = asciiFixedFieldsFormat.getDataFormat().getTypes();
        for (int i = 0; i < designerTypes.length; i++){
            dataTypesListModel.addElement(designerTypes[i]);
        }

        dataTypesList.setModel(dataTypesListModel);
        double[][] typeDisplayPanelTableLayoutInfo = {
            {12, TableLayout.FILL, 10, TableLayout.PREFERRED, 12},
            {12, TableLayout.FILL, 12}
        };
        typesDisplayPanel.setLayout(new TableLayout(typeDisplayPanelTableLayoutInfo));

        dataTypesList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane jsp = new JScrollPane(dataTypesList);
        headerDelimiterPanel = new DelimiterPanel(ASCIIFixedFieldsFormat.delimiterOptions);
        bodyDelimiterPanel = new DelimiterPanel(ASCIIFixedFieldsFormat.delimiterOptions);
        trailerDelimiterPanel = new DelimiterPanel(ASCIIFixedFieldsFormat.delimiterOptions);
        headerDelimiterPanel.setBorder(new TitledBorder("Header Delimiter"));
        bodyDelimiterPanel.setBorder(new TitledBorder("Data Delimiter"));
        trailerDelimiterPanel.setBorder(new TitledBorder("Trailer Delimiter"));
        double[][] delimitersPanelTableLayoutInfo = {
            {12, TableLayout.PREFERRED, 12},
            {12, TableLayout.PREFERRED, 8, TableLayout.PREFERRED, 8, TableLayout.FILL, 12}
        };
        delimitersPanel.setLayout(new TableLayout(delimitersPanelTableLayoutInfo));
        delimitersPanel.add(headerDelimiterPanel, "1,1");
        delimitersPanel.add(bodyDelimiterPanel, "1,3");
        delimitersPanel.add(trailerDelimiterPanel, "1,5");
        typesDisplayPanel.add(jsp, "1,1");
        // Placeholder at child index 1, so setCurrentFieldOptionPanel can always remove child 1
        // while the list's scroll pane stays at index 0.
        typesDisplayPanel.add(emptyPanel, "3,1");
        // The selection listener is not attached yet, so the first panel is shown by the direct
        // call below.
        dataTypesList.setSelectedIndex(0);
        setCurrentFieldOptionPanel();
        jTabbedPane.add("Message", messageOptionsPanel);
        jTabbedPane.add("Type", typesDisplayPanel);

        jTabbedPane.add("Delimiter", delimitersPanel);
        // Tabs span columns 1 to 5 of row 1; the buttons take column 5 of row 3, which is the FILL
        // column, so they end up on the right.
        basePanel.add(jTabbedPane, "1,1, 5,1");
        basePanel.add(buttonPanel, "5,3");


        getContentPane().add(basePanel, "1,1");

    }

    /**
     * Returns the instance given to the constructor, not a copy; the OK handler's message-option
     * updates are applied to it.
     */
    public ASCIIFixedFieldsFormat getUpdatedASCIIFixedFieldsFormat() {
        return asciiFixedFieldsFormat;
    }

    public boolean isOK() {
        return ok;
    }

    private void enableButtons() {
        okButton.setEnabled(true);
        cancelButton.setEnabled(true);
    }

    /**
     * Record grouping is kept only in batch mode. For example, with batch mode off and
     * isRecordGroup true, enableRecordGroup(false) is still called. Batch mode itself is stored
     * last.
     */
    private void updateMessageOptions() {
        if (messageOptionsPanel.isBatchMode()) {
            asciiFixedFieldsFormat.enableRecordGroup(messageOptionsPanel.isRecordGroup());
        } else {
            asciiFixedFieldsFormat.enableRecordGroup(false) ;
        }
        asciiFixedFieldsFormat.setMultiRecordMode(messageOptionsPanel.isBatchMode());
    }

    void initHooks() {
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOKButtonClicked();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelButtonClicked();
            }
        });
        // Escape pressed while any component inside the base panel has focus acts like Cancel.
        basePanel.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelButtonClicked();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Every selection change swaps the option panel shown in the type tab.
        ListSelectionListener listener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent le) {
                setCurrentFieldOptionPanel();
            }
        };
        dataTypesList.addListSelectionListener(listener);

    }

    /**
     * Replaces child 1 of the type tab with the mapped panel, or with the shared empty panel
     * titled for the selected type. Read-only state is applied again so that the newly shown panel
     * follows the flag. revalidate and repaint are needed because Swing does not lay out a visible
     * container again after remove and add.
     */
    private void setCurrentFieldOptionPanel() {
        DesignerType selectedType = (DesignerType) dataTypesList.getSelectedValue();
        typesDisplayPanel.remove(1);
        FieldOptionPanel currentPanel = (FieldOptionPanel) fieldOptionsPanelMap.get(
            selectedType);
        if (currentPanel != null) {
            typesDisplayPanel.add(currentPanel, "3,1");
            currentPanel.setBorder(new TitledBorder(selectedType + " Options"));
        } else {
            typesDisplayPanel.add(emptyPanel, "3,1");
            emptyPanel.setBorder(new TitledBorder("No Options for " + selectedType));
        }
        SwingUtils.setReadOnly(typesDisplayPanel, readOnly);
        typesDisplayPanel.revalidate();
        typesDisplayPanel.repaint();
    }

    /**
     * Copies the format's current values into the UI. Each default option is fetched by its type
     * constant and cast to its concrete class, so an option of another class throws
     * ClassCastException here. The true argument marks the options as format-level for the panels.
     */
    void setValues(){
        boolean recordGroup = asciiFixedFieldsFormat.isRecordGroupEnabled();
        messageOptionsPanel.setRecordGroup(recordGroup);
        messageOptionsPanel.setBatchMode(asciiFixedFieldsFormat.isMultiRecordMode());
        StringFieldOption stringFieldOption = (StringFieldOption)asciiFixedFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_STRING_TYPE);
        IntegerFieldOption integerFieldOption = (IntegerFieldOption)asciiFixedFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_INT_TYPE);
        DoubleFieldOption doubleFieldOption = (DoubleFieldOption)asciiFixedFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_DOUBLE_TYPE);
        BigDecimalFieldOption bigDecimalFieldOption = (BigDecimalFieldOption)asciiFixedFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE);
        BigIntFieldOption bigIntFieldOption = (BigIntFieldOption)asciiFixedFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BIG_INT_TYPE);
        FloatFieldOption floatFieldOption = (FloatFieldOption)asciiFixedFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_FLOAT_TYPE);
        LongFieldOption longFieldOption = (LongFieldOption)asciiFixedFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_LONG_TYPE);
        DateFieldOption dateFieldOption = (DateFieldOption)asciiFixedFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_DATE_TIME_TYPE);
        BooleanFieldOption booleanFieldOption = (BooleanFieldOption)asciiFixedFieldsFormat.getDefaultFieldOption(DataTypeConstants.DESIGNER_BOOLEAN_TYPE);
        stringFieldOptionsPanel.setValues(stringFieldOption, true);
        integerFieldOptionsPanel.setValues(integerFieldOption, true);
        longFieldOptionsPanel.setValues(longFieldOption, true);
        doubleFieldOptionsPanel.setValues(doubleFieldOption, true);
        bigIntFieldOptionsPanel.setValues(bigIntFieldOption, true);
        bigDecimalFieldOptionsPanel.setValues(bigDecimalFieldOption, true);
        floatFieldOptionsPanel.setValues(floatFieldOption, true);
        dateFieldOptionsPanel.setValues(dateFieldOption, true);
        booleanFieldOptionsPanel.setValues(booleanFieldOption, true);
        // Each delimiter panel reads its own part of the format: header, body or trailer.
        headerDelimiterPanel.setHeaderDelimiter(asciiFixedFieldsFormat);
        bodyDelimiterPanel.setBodyDelimiter(asciiFixedFieldsFormat);
        trailerDelimiterPanel.setTrailerDelimiter(asciiFixedFieldsFormat);
    }

    /**
     * ok is set before writing back. All nine type panels are updated whether or not their types
     * appear in the list, then the three delimiter panels, and only then is the dialog disposed.
     */
    void onOKButtonClicked() {
        ok = true;
        updateMessageOptions();
        stringFieldOptionsPanel.update();
        integerFieldOptionsPanel.update();
        longFieldOptionsPanel.update();
        floatFieldOptionsPanel.update();
        doubleFieldOptionsPanel.update();
        bigDecimalFieldOptionsPanel.update();
        bigIntFieldOptionsPanel.update();
        booleanFieldOptionsPanel.update();
        dateFieldOptionsPanel.update();
        headerDelimiterPanel.updateHeaderDelimiter();
        bodyDelimiterPanel.updateBodyDelimiter();
        trailerDelimiterPanel.updateTrailerDelimiter();
        dispose();
    }

    /**
     * No panel update is called, so values typed into the panels are not written back through this
     * path.
     */
    void onCancelButtonClicked() {
        ok = false;
        dispose();
    }

    /**
     * Nine type constants get panels; any other type in the list shows the empty panel when it is
     * selected.
     */
    private void populateFieldOptionsMap() {
        fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_STRING_TYPE, stringFieldOptionsPanel);
        fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_INT_TYPE, integerFieldOptionsPanel);
        fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BIG_INT_TYPE, bigIntFieldOptionsPanel);
        fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_LONG_TYPE, longFieldOptionsPanel);
        fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DOUBLE_TYPE, doubleFieldOptionsPanel);
        fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BIG_DECIMAL_TYPE, bigDecimalFieldOptionsPanel);
        fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_FLOAT_TYPE, floatFieldOptionsPanel);
        fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_DATE_TIME_TYPE, dateFieldOptionsPanel);
        fieldOptionsPanelMap.put(DataTypeConstants.DESIGNER_BOOLEAN_TYPE, booleanFieldOptionsPanel);
    }
    /**
     * With OK hidden, closing through Cancel or Escape leaves isOK false.
     */
    public void setOKButtonVisible (boolean b) {
        okButton.setVisible(b);
    }

}
