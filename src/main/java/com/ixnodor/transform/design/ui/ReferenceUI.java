/*
 * Edits a cartridge reference: its name, version string and description, shown in text fields laid
 * out on a TableLayout grid. setDesignElement copies the Reference's values into the fields, and
 * updateDesignElement writes the field texts back, parsing the version text into a Version. Edits
 * to all three fields are reported through the base class's modification listeners. The version
 * button opens a dialog built from the referenced cartridge's version info and the designer taken
 * from the UI context.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.Version;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * Displays the version information of a reference cartridge and provides
 * the option to change versions.
 */

public class ReferenceUI extends DesignElementUI {
    JTextField jInputTypeTextField = new JTextFieldExt(25);
    DescriptionUI jDescriptionTextArea = new DescriptionUI();
    JTextField jVersionTextField = new JTextFieldExt(12);
    JButton jVersionButton = new JButton("Version Info ...");

    Reference reference;

    public ReferenceUI() {
        try {
            SwingUtils.setViewPanelProperties(this);
            jbInit();
        } catch(Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }


    /**
     * Row 5 holds the description and takes the spare height.
     */
    private void jbInit() throws Exception {
        // Columns and rows alternate between fixed-pixel gaps and content slots; the odd indices
        // 1, 3, 5 and 7 are the cells components are placed in.
        double[][] tableLayoutInfoPanel = {
                {12, TableLayout.PREFERRED, 10, TableLayout.FILL, 10, TableLayout.PREFERRED, 12}, // cols
                {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 10, TableLayout.PREFERRED, 12} // rows
        };
        TableLayout tableLayoutPanel = new TableLayout(tableLayoutInfoPanel);
        this.setLayout(tableLayoutPanel);

        jVersionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jVersionButton_actionPerformed(e);
            }
        });

        JPanel namePanel = createNameDetailsPanel();
        // The details panel spans columns 1 to 5 of row 1; row 3 has no component.
        this.add(namePanel, "1,1, 5, 1");
        this.add(jDescriptionTextArea, "1,5,5,5");
        // Column 5 and row 7 are PREFERRED, so the button sits at its natural size in the
        // bottom-right corner.
        this.add(jVersionButton, "5,7");

        jDescriptionTextArea.setMargin(new Insets(2, 2, 2, 2));
        jDescriptionTextArea.setLineWrap(true);
        jDescriptionTextArea.setWrapStyleWord(true);

         // The cartridge name field is bound to the property "CartridgeName" through the base
         // class.
         bindNameProperty(jInputTypeTextField, "CartridgeName");

         addModificationListener(jVersionTextField);
         addModificationListener(jInputTypeTextField);
         addModificationListener(jDescriptionTextArea);
    }

    private JPanel createNameDetailsPanel() {
        JPanel nameDetailsPanel = new JPanel();
        nameDetailsPanel.setOpaque(false);
        int VG = 15; // vgap
        // Two label/field rows separated by a VG-pixel gap, with labels in column 1 and fields in
        // column 3.
        double[][] tableLayoutInfo = {
                {0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12}, // cols
                {5, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 5} // rows
        };
        nameDetailsPanel.setLayout(new TableLayout(tableLayoutInfo));
        nameDetailsPanel.add(new JLabel("Cartridge Name"), "1,1");
        nameDetailsPanel.add(jInputTypeTextField, "3,1");
        nameDetailsPanel.add(new JLabel("Version"), "1,3");
        nameDetailsPanel.add(jVersionTextField, "3,3");
        nameDetailsPanel.setBorder(new CompoundBorder(new TitledBorder("Cartridge Details"), new EmptyBorder(5,5,5,5)));
        return nameDetailsPanel;
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    /**
     * Expects a Reference; any other element type fails the cast. The version is shown through
     * Version.toString, and the read-only state is applied again after the fields are filled.
     */
    protected void setDesignElement(IDesignElement designElement) {
        this.reference = (Reference)designElement;
        jInputTypeTextField.setText(reference.getCartridgeName());
        jDescriptionTextArea.setText(reference.getDescription());
        jVersionTextField.setText(reference.getVersion().toString());
        this.setReadOnly(this.isReadOnly());
    }

    public boolean updateDesignElement() {
        //Update the state
        reference.setDescription(jDescriptionTextArea.getText());
        // The version text is turned back into a Version through its String constructor.
        reference.setVersion(new Version(jVersionTextField.getText()));
        reference.setCartridgeName(jInputTypeTextField.getText());
        return true;
    }

    void jVersionButton_actionPerformed(ActionEvent e) {
        // Casts the context to CartridgeDesignUIContext, so the button works only under that
        // context type.
        VersionInfoPanel versionInfoPanel = new VersionInfoPanel(
            reference, reference.getCartridgeHolder().getCartridge().getVersionInfo(),
            ((CartridgeDesignUIContext)getContext()).getCartridgeDesigner());
        versionInfoPanel.showDialog(this.getFrame(), "Current Cartridge Version");

    }

    public static final String FORMAT_SEARCH_XML = "FormatSearch.xml";

    public InputStream getFindXML() {
         // The resource is looked up relative to CartridgeUI's package; getResourceAsStream gives
         // null if it is absent.
         return CartridgeUI.class.getResourceAsStream(FORMAT_SEARCH_XML);
     }

     public boolean find(FindProperties propertiesMap) {
         if (SearchHelper.find(this, propertiesMap))
             return true;
         return false;
     }


    /**
     * Passes the flag to SwingUtils.setEditable for every component in the panel, then enables the
     * version button again.
     */
    private void setReadOnly(boolean readOnly)
    {
        SwingUtils.setEditable(this, readOnly);
        // the version button stays enabled even in read-only mode.
        jVersionButton.setEnabled(true);
    }
}
