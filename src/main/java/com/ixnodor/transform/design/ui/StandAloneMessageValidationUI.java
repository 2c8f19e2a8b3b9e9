/*
 * Edits a StandAloneMessageValidation. setDesignElement copies the message name, name, version and
 * description into the form and locks the message name field. updateDesignElement writes the name,
 * version and description back. The constructor builds the layout, and find searches the panel
 * with SearchHelper using the FormatSearch.xml definition.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.StandAloneMessageValidation;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.Version;

import java.awt.Insets;
import java.io.InputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class StandAloneMessageValidationUI extends DesignElementUI {

    final JLabel messageNameLabel = new JLabel("Message Name");
    JTextField messageTextField = new JTextFieldExt(25);

    final JLabel nameLabel = new JLabel("Name");
    JTextField validationTextField = new JTextFieldExt(25);

    private JLabel descriptionLabel = new JLabel("Description");
    DescriptionUI jDescriptionTextArea = new DescriptionUI();

    private JLabel versionLabel = new JLabel("Version");
    JTextField versionTextField = new JTextFieldExt(12);

    StandAloneMessageValidation standAloneMessageValidation;

    /**
     * Read as a relative resource, so it is resolved in the package of ExternalMessageUI.
     */
    public static final String FORMAT_SEARCH_XML = "FormatSearch.xml";

    public StandAloneMessageValidationUI() {
        super();
        // Layout failures are only logged at debug level, so construction always completes,
        // possibly with a partly built panel.
        try {
            initUI();
            SwingUtils.setViewPanelProperties(this);
        } catch (Exception ex) {
            log.debug( new StringBuilder("Stack Trace : ").append(ex.getMessage()).toString(), ex);
        }
    }
    public void focusComponent() {
        validationTextField.requestFocus();
    }

    JPanel createFormatPane() {
        // Message name, validation name and version rows
        JPanel propertiesPane = new JPanel();
        propertiesPane.setOpaque(false);
        // Vertical gap between the three rows of the details pane.
        int VG = 10;
        double[][] tableLayoutInfo = {
                { 0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, TableLayout.FILL, 0 }, // Columns
                { 0, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 0 }, // Rows
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        propertiesPane.setLayout(tableLayout);
        propertiesPane.add(messageNameLabel, "1, 1");
        propertiesPane.add(messageTextField, "3, 1");
        propertiesPane.add(nameLabel, "1, 3");
        propertiesPane.add(validationTextField, "3, 3");
        propertiesPane.add(versionLabel, "1, 5");
        // "l, c" keeps the narrower version field left-aligned and vertically centred rather than
        // stretched.
        propertiesPane.add(versionTextField, "3, 5, l, c");

        propertiesPane.setBorder(new CompoundBorder(new TitledBorder("Validation Group Details"),
                new EmptyBorder(5, 5, 5, 5)));
        return propertiesPane;
    }

    private void initUI() throws Exception {
        SwingUtils.associateWithLabel(nameLabel, validationTextField, "Name");
        SwingUtils.associateWithLabel(versionLabel, versionTextField, "Version");
        SwingUtils.associateWithLabel(descriptionLabel, jDescriptionTextArea, "Description");
        JPanel formatPane = createFormatPane();
        // The details pane sits in row 1 and the description area in row 7, the only FILL row, so
        // the description grows with the panel.
        double[][] tableLayoutInfo =
            {
                { 12, TableLayout.FILL, 12 },// Columns
                { 12, TableLayout.PREFERRED, 10, // Details Pane
                TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 12 }, // Description
        };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);
        add(formatPane, "1, 1");
        jDescriptionTextArea.setMargin(new Insets(2, 2, 2, 2));
        jDescriptionTextArea.setLineWrap(true);
        jDescriptionTextArea.setWrapStyleWord(true);
        add(jDescriptionTextArea, "1, 7, 1, 7");
        bindNameProperty(validationTextField, "Name");
        // Listens to the three editable fields; the message name field has no listener and is
        // never editable.
        addModificationListener(validationTextField);
        addModificationListener(versionTextField);
        addModificationListener(jDescriptionTextArea);
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    /**
     * The element must be a StandAloneMessageValidation, and its name and version must be non-null
     * for trim and toString. select(0, 0) puts the caret at the start of the description. The
     * message field is made non-editable after the panel-wide setEditable call, so it stays
     * read-only in every mode.
     */
    protected void setDesignElement(IDesignElement designElement) {
        standAloneMessageValidation = (StandAloneMessageValidation) designElement;
        messageTextField.setText(standAloneMessageValidation.getMessageName());
        validationTextField.setText(standAloneMessageValidation.getName().trim());
        versionTextField.setText(standAloneMessageValidation.getVersion().toString());
        jDescriptionTextArea.setText(standAloneMessageValidation.getDescription());
        jDescriptionTextArea.select(0, 0);
        updateUIWithTasks();
        SwingUtils.setEditable(this, isReadOnly());
        messageTextField.setEditable(false);
    }

    protected boolean isEditing() {
        return false;
    }

    /**
     * Trims the name and builds a Version from the raw text, so how malformed text is handled
     * depends on Version. Always reports success.
     */
    public boolean updateDesignElement() {
        standAloneMessageValidation.setName(validationTextField.getText().trim());
        standAloneMessageValidation.setVersion(new Version(versionTextField.getText()));
        standAloneMessageValidation.setDescription(jDescriptionTextArea.getText());
        return true;
    }

    public InputStream getFindXML() {
        return ExternalMessageUI.class.getResourceAsStream(FORMAT_SEARCH_XML);
    }

    public boolean find(FindProperties propertiesMap) {
        if (SearchHelper.find(this, propertiesMap)) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on a null location, selecting the UI for the property, and returns false in every
     * case.
     */
    public boolean selectLocation(Object location, String property) { 
        if (location == null) {
            selectPropertyUI(property);
        }
        return false;
    }
}
