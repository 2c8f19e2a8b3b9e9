package com.ixnodor.transform.design.serial.database;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVWizardDialog;
import com.ixnodor.transform.util.sql.ui.DTDTablesPanel;
import com.ixnodor.transform.util.sql.ui.JDBCTablesPanel;
import com.ixnodor.transform.util.sql.ui.SchemaTablesPanel;
import com.ixnodor.transform.util.sql.ui.XSDTablesPanel;

import java.awt.Frame;
import java.util.List;

/**
 * InsertTableWizard displays panels that help the user to import
 * a field structure from a database, an XML file, a DTD or an XSD.
 */
public class InsertTableWizard extends JVWizardDialog {
    /**
     * importTablePanel must be added first. canMoveNext and canMoveBack treat list index 0 as the
     * choice step and every later index as a final step.
     */
    ImportTablePanel importTablePanel = new ImportTablePanel();
    JDBCTablesPanel jdbcTablesPanel = new JDBCTablesPanel (true);
    SchemaTablesPanel schemaTablesPanel = new SchemaTablesPanel (true);
    DTDTablesPanel dtdTablesPanel = new DTDTablesPanel();
    XSDTablesPanel xsdTablesPanel = new XSDTablesPanel();
    String descriptiveHTMLText = "<FONT FACE=\"Arial\" Size=\"-1\">Specify the DTD file from which the field structure is to be imported.<br>" +
            "<br>Press the Finish button to import field structure or press the Back button to select another import option.</FONT>";

    /**
     * Constructor.
     * Adds ImportTablePanel followed by panels that display connectivity
     * options, list of tables etc. 
     * @param parent The parent Frame of the dialog
     * @param title The name of the dialog
     * @param defaultFolder The default folder for the DTD and XSD file choosers
     */    
    public InsertTableWizard (Frame parent, String title, String defaultFolder) {        
        super (parent, title, true);        
        addPanel (importTablePanel);
        addPanel (jdbcTablesPanel);
        addPanel (schemaTablesPanel);        
        // This text speaks only of DTD files, so only the DTD panel gets it.
        dtdTablesPanel.setDescriptiveText(descriptiveHTMLText);
        addPanel (dtdTablesPanel);        
        addPanel (xsdTablesPanel);
        // Only the DTD and XSD panels take the default folder. The JDBC and schema panels are not
        // given one.
        dtdTablesPanel.setDefaultFolder(defaultFolder);
        xsdTablesPanel.setDefaultFolder(defaultFolder);
    }
        
    /**
     * Gets and returns the next panel to be displayed
     * depending upon the selection in the previous panel
     * @param currentPanel The currently displayed panel
     * @param allPanels List of all panels in the wizard
     * @return The next panel to be displayed
     */ 
    public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels) {
        // Routes on the chosen source. From any other panel, or when getSelectedImportSource
        // returns -1, the current panel is returned and the wizard does not move.
        if (currentPanel == importTablePanel) {
            int index = importTablePanel.getSelectedImportSource();
            switch(index) {
                case ImportTablePanel.IMPORT_FROM_DATABASE:
                    return jdbcTablesPanel;
                case ImportTablePanel.IMPORT_FROM_XML:
                    return schemaTablesPanel;
                case ImportTablePanel.IMPORT_FROM_DTD:
                    return dtdTablesPanel;
                case ImportTablePanel.IMPORT_FROM_XSD:
                    return xsdTablesPanel;
            }
        }
        return currentPanel;
    }

    /**
     * Gets and returns the panel to be displayed
     * if 'Back' button is pressed 
     * @param currentPanel The currently displayed panel
     * @param allPanels List of all panels in the wizard
     * @return The panel to be displayed
     */ 
    public DialogPanel getPreviousPanel(DialogPanel currentPanel, List allPanels) {
        // Every source panel is one step from the choice panel, so Back always leads straight to
        // it.
        if (canMoveBack (currentPanel, allPanels))
            return importTablePanel;
        else
            return currentPanel;
    }

    /**
     * Checks whether 'Next' button should be enabled 
     * @param currentPanel The currently displayed panel
     * @param allPanels List of all panels in the wizard
     * @return 'true' if 'Next' button should be enabled
     */ 
    public boolean canMoveNext(DialogPanel currentPanel, List allPanels) {
        // Next is enabled only on the choice panel, because each source panel is a final step.
        // indexOf gives -1 for a panel not in the list, which also yields false.
        if (allPanels.indexOf(currentPanel) == 0)
            return true;
        else
            return false;
    }

    /**
     * Checks whether 'Back' button should be enabled 
     * @param currentPanel The currently displayed panel
     * @param allPanels List of all panels in the wizard
     * @return 'true' if 'Back' button should be enabled
     */ 
    public boolean canMoveBack(DialogPanel currentPanel, List allPanels) {
        // Back is enabled on any panel after the first. A panel not in the list (index -1) gets
        // false.
        if (allPanels.indexOf(currentPanel) > 0)
            return true;
        else
            return false;
    }
    
    public ImportTablePanel getImportTablePanel() {
        return importTablePanel;
    }
    
    public JDBCTablesPanel getJDBCTablesPanel() {
        return jdbcTablesPanel;
    }
    
    public SchemaTablesPanel getSchemaTablesPanel() {
        return schemaTablesPanel;
    }
    
    public DTDTablesPanel getDTDTablesPanel() {
        return dtdTablesPanel;
    }
    
    public XSDTablesPanel getXSDTablesPanel() {
        return xsdTablesPanel;
    }
    
    /**
     * Read after the dialog closes. The result is one of the ImportTablePanel constants, or -1.
     */
    public int getSelectedImportSource() {
        return importTablePanel.getSelectedImportSource();
    }
    
    public boolean shouldInsertFields() {
        return importTablePanel.shouldInsertFields();
    }
    
}
