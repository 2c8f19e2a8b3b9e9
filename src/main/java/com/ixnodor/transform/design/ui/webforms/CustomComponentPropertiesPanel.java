/*
 * Edits one custom component's name, script file list, init script and finish script, working on
 * its own CustomComponent rather than the one passed in. The constructor copies the name into that
 * copy. When modifying, it also copies the script file entries and both scripts, then fills the
 * fields from the passed component. Script files change only through the browse dialog, which
 * replaces the contents of the copy's list. getUpdatedCustomComponent writes the trimmed field
 * texts into the copy and returns it.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.webforms.CustomComponent;
import com.ixnodor.transform.design.webforms.WebFormOptions;
import com.ixnodor.transform.design.webforms.WebFormUIDesignElement;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.ListUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * This dialog is opened to edit the properties of a custom component
 * used in the webform.
 */
public class CustomComponentPropertiesPanel extends DialogPanel {

    JLabel customComponentNameLabel = new JLabel("Component Name");
    JTextField customComponentNameTextField = new JTextField(10);
    JPanel lookUpOptionsPanel = new JPanel();
    JLabel scriptFileLabel = new JLabel("Script File(s)");
    JTextField scriptFile = new JTextField(10);
    JLabel linkLabel = new JLabel("OnInit");
    JTextField initScriptTextField = new JTextField(25);
    JTextField finishTextField = new JTextField(25);
    /**
     * Working copy that receives every edit. Callers get it back only through
     * getUpdatedCustomComponent.
     */
    CustomComponent customComponent = new CustomComponent("New Custom Component");
    JButton browseScriptButton = new JButton("...");
    private WebFormUIDesignElement webFormUIDesignElement;

    public CustomComponentPropertiesPanel(CustomComponent customComponent, boolean isModify, WebFormOptions webFormOptions, WebFormUIDesignElement webFormUIDesignElement) {
        this.webFormUIDesignElement = webFormUIDesignElement;
        init();
        // The name is always copied. Scripts are copied only when modifying, so a new component
        // keeps the values of a freshly built CustomComponent.
        this.customComponent.setCustomComponentName(customComponent.getCustomComponentName());
        if (isModify) {
            List scriptFiles = customComponent.getScriptFiles();
            this.customComponent.getScriptFiles().addAll(scriptFiles);
            this.customComponent.setInitScript(customComponent.getInitScript());
            this.customComponent.setFinishScript(customComponent.getFinishScript());
        }
        setDefaultValues(customComponent, isModify);
        this.setHelpId("Defining a Custom Component");
    }

    public String getDisplayName() {
        return "Custom Component";
    }

    void init() {
        double[][] tableLayoutInfo = {
            {12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
            {12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12}
        };
        this.setLayout(new TableLayout(tableLayoutInfo));
        this.add(customComponentNameLabel, "1,1");
        this.add(customComponentNameTextField, "3,1");
        this.add(lookUpOptionsPanel, "1,3,3,3");

        double[][] customTextPanelTableLayoutInfo = {
            {12, TableLayout.PREFERRED, 10, TableLayout.FILL, 5, TableLayout.PREFERRED, 12},
            {8, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 10,
                TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 8},};
        lookUpOptionsPanel.setLayout(new TableLayout(customTextPanelTableLayoutInfo));
        lookUpOptionsPanel.add(scriptFileLabel, "1,3");
        lookUpOptionsPanel.add(scriptFile, "3,3");
        lookUpOptionsPanel.add(browseScriptButton, "5,3");
        // Display-only comma-separated list of the script files. It changes only through the
        // browse button.
        scriptFile.setEnabled(false);

        lookUpOptionsPanel.add(linkLabel, "1,7");
        lookUpOptionsPanel.add(initScriptTextField, "3,7");

        lookUpOptionsPanel.add(new JLabel("OnComplete"), "1,9");
        lookUpOptionsPanel.add(finishTextField, "3,9");


        TitledBorder border = new TitledBorder("Options");
        lookUpOptionsPanel.setBorder(border);

        // Opens the sources dialog preloaded with the working copy's script files and the
        // cartridge directory. On OK, it replaces the list contents and refreshes the display
        // text; on cancel, nothing changes.
        browseScriptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CustomComponentSourcesPanel customComponentSourcesPanel = new CustomComponentSourcesPanel();
                List scriptFiles = customComponent.getScriptFiles();
                customComponentSourcesPanel.setExternalScripts(scriptFiles, getCartridgeDirectory());
                boolean ok = customComponentSourcesPanel.showDialog(CustomComponentPropertiesPanel.this,
                    "External Scripts");
                if (ok){
                    List fileDefList = customComponentSourcesPanel.getFileDefList();
                    scriptFiles.clear();
                    scriptFiles.addAll(fileDefList);
                    scriptFile.setText(toScriptFileText(customComponent));
                }
            }

        });
    }

    /**
     * Walks up from the design element to its enclosing Cartridge. It returns null when there is
     * none, and that null is passed to the sources panel as is.
     */
    private String getCartridgeDirectory() {
        Cartridge car = (Cartridge) webFormUIDesignElement.getAncestorElement(Cartridge.class);
        if (car != null) {
            return car.getCartridgeDirectory();
        }
        return null;
    }

    void setDefaultValues(CustomComponent customComponent, boolean isModify) {
        customComponentNameTextField.setText(customComponent.getCustomComponentName());
        if (isModify) {
            // When modifying, the name field is locked, so getUpdatedCustomComponent writes back
            // the unchanged name.
            customComponentNameTextField.setEnabled(false);
        }
        scriptFile.setText(toScriptFileText(customComponent));
        // Moves the caret to 0 so that the start of a long value is what shows.
        scriptFile.setCaretPosition(0);
        
        initScriptTextField.setText(customComponent.getInitScript());
        initScriptTextField.setCaretPosition(0);

        finishTextField.setText(customComponent.getFinishScript());
    }

    private String toScriptFileText(CustomComponent customComponent) {
        List scriptFiles = customComponent.getScriptFiles();
        // Joins the script file entries with ListUtil.toCSV for display.
        return ListUtil.toCSV(scriptFiles);

    }

    /**
     * Always accepts; the panel applies no checks to its fields.
     */
    public boolean checkValid() {
        return true;

    }

    public boolean save() {
        return true;
    }

    /**
     * Reads the fields at the time of the call and trims them, so it should run after the dialog
     * is confirmed, as the manager panel does. Script files already hold whatever the browse
     * dialog last set.
     */
    public CustomComponent getUpdatedCustomComponent() {
        customComponent.setCustomComponentName(customComponentNameTextField.getText().trim());

        customComponent.setInitScript(initScriptTextField.getText().trim());

        customComponent.setFinishScript(finishTextField.getText().trim());

        return customComponent;
    }
}
