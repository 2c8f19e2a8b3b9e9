/*
 * Builds the Swing editor panel for an InternalMessage design element and copies values between
 * its fields and that model. The constructor lays out a details group (name, version), a standard
 * group (standard name, standard version, detailed name) and a description area below them.
 * setDesignElement fills the fields from the model. updateDesignElement writes them back, so the
 * model changes only when it is called. Both methods use the internalMessage field, so
 * setDesignElement must run first.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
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

public class InternalMessageUI extends DesignElementUI {
    final JLabel internalMessageLabel = new JLabel("Name");
    JTextField internalMessageTextField = new JTextFieldExt(25);

    private JLabel descriptionLabel = new JLabel("Description");
    DescriptionUI jDescriptionTextArea = new DescriptionUI();

    private JLabel versionLabel = new JLabel("Version");
    JTextField versionTextField = new JTextFieldExt(12);

    protected JLabel standardNameLabel = new JLabel("Name");
    protected JTextField standardNameTextField = new JTextFieldExt(15);
    protected JLabel standardVersionLabel = new JLabel("Version");
    protected JTextField standardVersionTextField = new JTextFieldExt(25);
    protected JLabel standardDetailedNameLabel = new JLabel("Detailed Name");
    protected JTextField standardDetailedNameTextField = new JTextFieldExt(25);

    /**
     * Model being edited; it stays null until setDesignElement assigns it.
     */
    InternalMessage internalMessage;public InternalMessageUI()
    {
        try
        {
            initUI();
            SwingUtils.setViewPanelProperties(this);
        } catch(Exception ex)
        {
            // A failure while building the layout is only logged at debug level, so construction
            // still completes with a partly built panel.
            log.debug("Stack Trace : "+ex.getMessage(), ex);
        }
    }
    public void focusComponent()
    {
        internalMessageTextField.requestFocus();
    }
    /**
     * Columns are a zero-width margin, the label, a 10-pixel gap, the field, a fill column and a
     * zero margin. Rows are margin, name, gap, version and margin, so "3, 3" puts the version
     * field in the field column of the second content row.
     */
    JPanel createFormatPane()
    {
        JPanel propertiesPane = new JPanel();
        propertiesPane.setOpaque(false);
        int VG     = 10;
        double[][] tableLayoutInfo = {
                { 0,TableLayout.PREFERRED, VG, TableLayout.PREFERRED, TableLayout.FILL ,0},//x axis
                { 0,TableLayout.PREFERRED, VG, TableLayout.PREFERRED,0}//y axis
        };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        propertiesPane.setLayout(tableLayout);
        propertiesPane.add(internalMessageLabel, "1, 1");
        propertiesPane.add(internalMessageTextField, "3, 1");
        propertiesPane.add(versionLabel, "1, 3");
        propertiesPane.add(versionTextField, "3, 3, l, c");
        propertiesPane.setBorder(new CompoundBorder(new TitledBorder("Internal Message Details"), new EmptyBorder(5, 5, 5, 5)));
        return propertiesPane;
    }

    /**
     * Uses the same column scheme as createFormatPane with three content rows (1, 3, 5) split by
     * 10-pixel gaps. Its titled border is set later by initUI rather than here.
     */
    protected JPanel createStandardPane()
    {
        JPanel standardPane = new JPanel();
        standardPane.setOpaque(false);
        int VG     = 10;
        double[][] tableLayoutInfo = {
                { 0,TableLayout.PREFERRED, VG, TableLayout.PREFERRED, TableLayout.FILL ,0},//x axis
                { 0,TableLayout.PREFERRED, VG, TableLayout.PREFERRED,VG, TableLayout.PREFERRED,VG, TableLayout.PREFERRED,0}//y axis
        };

        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        standardPane.setLayout(tableLayout);
        standardPane.add(standardNameLabel, "1, 1");
        standardPane.add(standardNameTextField, "3, 1");
        standardPane.add(standardVersionLabel, "1, 3");
        standardPane.add(standardVersionTextField, "3, 3");
        standardPane.add(standardDetailedNameLabel, "1, 5");
        standardPane.add(standardDetailedNameTextField, "3, 5, l, c");
        return standardPane;
    }

    private void initUI() throws Exception
    {

       SwingUtils.associateWithLabel(internalMessageLabel, internalMessageTextField, "Name");
       SwingUtils.associateWithLabel(versionLabel, versionTextField, "Version");
       SwingUtils.associateWithLabel(descriptionLabel, jDescriptionTextArea, "Description");
       SwingUtils.associateWithLabel(standardNameLabel, standardNameTextField, "Standard Name");
       SwingUtils.associateWithLabel(standardVersionLabel, standardVersionTextField, "Standard Version");
       SwingUtils.associateWithLabel(standardDetailedNameLabel, standardDetailedNameTextField, "Standard Detailed Name");

       JPanel formatPanel = createFormatPane();
       JPanel standardPanel = createStandardPane();
       // The outer grid has 12-pixel margins around one fill column. Rows 1 and 3 hold the two
       // groups, and row 7 is the only fill row, so the description takes all remaining height.
       double[][] tableLayoutInfo = {
               { 12, TableLayout.FILL, 12,},//x axis
               { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10,TableLayout.PREFERRED, 2,TableLayout.FILL, 12}//y axis
       };
       TableLayout tableLayout = new TableLayout(tableLayoutInfo);
       this.setLayout(tableLayout);
       standardPanel.setBorder(new CompoundBorder(new TitledBorder("Standard Details"), new EmptyBorder(5, 5, 5, 5)));

       add(formatPanel, "1, 1");
       add(standardPanel, "1, 3");
       // Long descriptions wrap inside the area instead of growing it sideways.
       jDescriptionTextArea.setMargin(new Insets(2, 2, 2, 2));
       jDescriptionTextArea.setLineWrap(true);
       jDescriptionTextArea.setWrapStyleWord(true);
       add(jDescriptionTextArea, "1, 7, 1, 7");

       bindNameProperty(internalMessageTextField, "Name");
       // All six editable fields get a modification listener; this file also returns true from
       // supportsChangeDetection.
       addModificationListener(internalMessageTextField);
       addModificationListener(versionTextField);
       addModificationListener(standardNameTextField);
       addModificationListener(standardVersionTextField);
       addModificationListener(standardDetailedNameTextField);
       addModificationListener(jDescriptionTextArea);
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    /**
     * Anything other than an InternalMessage fails the cast with ClassCastException. The name is
     * trimmed on load, the version is shown through its toString, and the other strings are shown
     * as stored.
     */
    protected void setDesignElement(IDesignElement designElement) {
        this.internalMessage = (InternalMessage) designElement;
        internalMessageTextField.setText(internalMessage.getInternalMessageName().trim());
        versionTextField.setText(internalMessage.getVersion().toString());
        standardNameTextField.setText(internalMessage.getStandardName());
        standardVersionTextField.setText(internalMessage.getStandardVersion());
        standardDetailedNameTextField.setText(internalMessage.getStandardDetailedName());
        jDescriptionTextArea.setText(internalMessage.getDescription());
        // Moves the caret to the start so the description is shown from its first line.
        jDescriptionTextArea.select(0, 0);
        updateUIWithTasks();
       // Editability is applied last, after every field has been filled.
       SwingUtils.setEditable(this, isReadOnly());
    }

    protected boolean isEditing()
    {
        return false;
    }

    /**
     * Always returns true. The name is trimmed again, so "  Order " is stored as "Order", while
     * the standard fields and description are stored untrimmed. The version text goes through the
     * Version constructor.
     */
    public boolean updateDesignElement()
    {
       internalMessage.setInternalMessageName(internalMessageTextField.getText().trim());
       internalMessage.setVersion(new Version(versionTextField.getText()));
       internalMessage.setStandardName(standardNameTextField.getText());
       internalMessage.setStandardVersion(standardVersionTextField.getText());
       internalMessage.setStandardDetailedName(standardDetailedNameTextField.getText());
       internalMessage.setDescription(jDescriptionTextArea.getText());
       return true;
    }
    public static final String FORMAT_SEARCH_XML= "FormatSearch.xml";
    public InputStream getFindXML()
    {
       // Resolved relative to ExternalMessageUI's package; Class.getResourceAsStream returns null
       // when the file is absent.
       return ExternalMessageUI.class.getResourceAsStream(FORMAT_SEARCH_XML); 
    }
    public boolean find(FindProperties propertiesMap)
    {
        if (SearchHelper.find(this, propertiesMap)) {
                return true;
        }
        return false;
    }

    /**
     * With a null location only selectPropertyUI is called; the result is false in every case.
     */
    public boolean selectLocation(Object location, String property) 	 
    {	 
        if (location == null) {	 
            selectPropertyUI(property);	 
        }
        return false;
    }

}
