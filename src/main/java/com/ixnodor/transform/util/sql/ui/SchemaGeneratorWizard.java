/*
 * A two-step modal wizard for schema generation. The first step is a JDBC tables panel with
 * multiple selection, and the second is a file selection panel for the dialect and output file.
 * Navigation is fixed to these two panels: forward is possible only from the first and back only
 * from the second. Callers read the results through the two panel getters after the dialog closes.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVWizardDialog;

import java.awt.Frame;
import java.util.List;

public class SchemaGeneratorWizard extends JVWizardDialog {
    JDBCTablesPanel jdbcTablesPanel = new JDBCTablesPanel(true);
    SchemaFileSelectionPanel fileSelectionPanel = new SchemaFileSelectionPanel(true);
    String descriptiveHTMLText = 
    "<HTML><FONT FACE=\"Arial\" Size=\"+0\">" +
    "Specify the Schema type in the Dialect combo box. <br><br> " +
    "Specify the location of the output file to be generated in the output file text box. <br><br>" +
    "Press the Finish button to generate the output file or the Back button to reenter connection " +
    "  information or to select another table(s).</FONT></HTML>";    
    
    public SchemaGeneratorWizard(Frame parent, String title, boolean modal) {
        super(parent, title, modal);
        addPanel(jdbcTablesPanel);
        fileSelectionPanel.setDescriptiveText(descriptiveHTMLText);
        addPanel(fileSelectionPanel);
        setHelpId("Schema Generator");
    }

    public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels) {
        // Any other panel stays where it is, since there is no step after the file selection
        // panel.
        if (currentPanel == jdbcTablesPanel) {
            return fileSelectionPanel;
        }
        return currentPanel;
    }

    public DialogPanel getPreviousPanel(DialogPanel currentPanel, List allPanels) {
        // With only two panels, every panel past index 0 goes back to the tables panel, and the
        // first panel stays put.
        if (canMoveBack(currentPanel, allPanels)) {
            return jdbcTablesPanel;
        }
        return currentPanel;
    }

    public boolean canMoveNext(DialogPanel currentPanel, List allPanels) {
        // Next is allowed only on the first panel. On the file panel (index 1) this returns false.
        if (allPanels.indexOf(currentPanel) == 0) {
            return true;
        }
        return false;
    }

    public boolean canMoveBack(DialogPanel currentPanel, List allPanels) {
        if (allPanels.indexOf(currentPanel) > 0) {
            return true;
        }
        return false;
    }
    
    public JDBCTablesPanel getJDBCTablesPanel() {
        return jdbcTablesPanel;
    }
    
    public SchemaFileSelectionPanel getFileSelectionPanel() {
        return fileSelectionPanel;
    }
}
