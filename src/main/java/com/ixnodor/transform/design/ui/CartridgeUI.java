/*
 * Property panel for editing a cartridge's name, version and description. setDesignElement stores
 * the cartridge and copies its values into the fields. updateDesignElement writes the fields back
 * into that same cartridge, so it must come after setDesignElement. jbInit places a name and
 * version box at the top, the description filling the middle, and a Version Info button at the
 * bottom right that opens a VersionInfoPanel for the held cartridge. Edits in the three fields are
 * reported through the inherited modification listeners, and change detection is switched on.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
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

public class CartridgeUI extends DesignElementUI {

    /**
     * Holds the cartridge name, bound to the "CartridgeName" property in jbInit.
     */
    JTextField jInputTypeTextField = new JTextFieldExt(35);

    DescriptionUI jDescriptionTextArea = new DescriptionUI();

    JTextField jVersionTextField = new JTextFieldExt(12);

    JButton jVersionButton = new JButton("Version Info ...");

    Cartridge cartridge;
    
    public static final String FORMAT_SEARCH_XML = "FormatSearch.xml";

    /**
     * A layout failure is logged at debug level and swallowed, which can leave the panel only
     * partly built.
     */
    public CartridgeUI() {
        super();
        try {
            SwingUtils.setViewPanelProperties(this);
            jbInit();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    private void jbInit() throws Exception {
        // Columns are a 12 margin, the label area, a 10 gap, a stretching column, a 10 gap, the
        // button column and a 12 margin. Rows put the details box at row 1, the description in the
        // stretching row 5 and the button at row 7; row 3 gets nothing in this method.
        double[][] tableLayoutInfoPanel = 
            {
                { 12, TableLayout.PREFERRED, 10, TableLayout.FILL, 10, TableLayout.PREFERRED, 12 }, 
                { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 10, TableLayout.PREFERRED, 12 } 
            };
                
        TableLayout tableLayoutPanel = new TableLayout(tableLayoutInfoPanel); 

        setLayout(tableLayoutPanel);

        jVersionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                jVersionButton_actionPerformed(e);
            }
        });

        JPanel namePanel = createNameDetailsPanel();
        namePanel.setOpaque(false);
        // The constraint "1,1, 5, 1" spans columns 1 to 5 of row 1, so the details box runs the
        // full width.
        add(namePanel, "1,1, 5, 1");
        add(jDescriptionTextArea, "1,5,5,5");
        add(jVersionButton, "5,7");

        jDescriptionTextArea.setMargin(new Insets(2, 2, 2, 2));
        jDescriptionTextArea.setLineWrap(true);
        jDescriptionTextArea.setWrapStyleWord(true);
        bindNameProperty(jInputTypeTextField, "CartridgeName");
        // The version field only gets change tracking, while the name field is also bound through
        // bindNameProperty.
        addModificationListener(jVersionTextField);
        addModificationListener(jInputTypeTextField);
        addModificationListener(jDescriptionTextArea);
    }

    public void focusComponent() {
        jInputTypeTextField.requestFocus();
    }

    private JPanel createNameDetailsPanel() {
        JPanel nameDetailsPanel = new JPanel();
        
        int VG = 15;

        // Column 0 has zero width, and the VG gap of 15 separates the name row from the version
        // row.
        double[][] tableLayoutInfo =
        {
               { 0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12 }, 
               { 5, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 5 }
        };

        nameDetailsPanel.setLayout(new TableLayout(tableLayoutInfo));
        
        nameDetailsPanel.add(new JLabel("Cartridge Name"), "1,1");
        nameDetailsPanel.add(jInputTypeTextField, "3,1");
        nameDetailsPanel.add(new JLabel("Version"), "1,3");
        nameDetailsPanel.add(jVersionTextField, "3,3");

        nameDetailsPanel.setBorder(new CompoundBorder(new TitledBorder("Cartridge Details"), new EmptyBorder(5, 5, 5,
                5)));

        return nameDetailsPanel;
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    protected void setDesignElement(IDesignElement designElement) {
        // Any element that is not a Cartridge makes this cast throw ClassCastException.
        cartridge = (Cartridge) designElement;
        jInputTypeTextField.setText(cartridge.getCartridgeName());
        jDescriptionTextArea.setText(cartridge.getDescription());
        jVersionTextField.setText(cartridge.getVersion().toString());
        // Applies the inherited read-only state to the freshly filled fields.
        setReadOnly(isReadOnly());
    }

    /**
     * Always reports success; the version text is passed straight to the Version constructor.
     */
    public boolean updateDesignElement() {
        cartridge.setDescription(jDescriptionTextArea.getText());
        cartridge.setVersion(new Version(jVersionTextField.getText()));
        cartridge.setCartridgeName(jInputTypeTextField.getText());

        return true;
    }

    /**
     * Needs a cartridge set by setDesignElement and a context of type CartridgeDesignUIContext for
     * its casts.
     */
    void jVersionButton_actionPerformed(ActionEvent e) {
        VersionInfoPanel versionInfoPanel = new VersionInfoPanel(cartridge, ((CartridgeDesignUIContext) getContext())
                .getCartridgeDesigner());
        versionInfoPanel.showDialog(getFrame(), "Current Cartridge Version");
    }
    
    public InputStream getFindXML() {
        // The XML is resolved relative to this class's package and is null when the resource is
        // absent.
        return  CartridgeUI.class.getResourceAsStream(FORMAT_SEARCH_XML);
    }
    
    public boolean find(FindProperties propertiesMap) {

        // Returns whatever SearchHelper.find reports for this panel.
        if (SearchHelper.find(this, propertiesMap)) {
            return true;            
        } else {
            return false;
        }
    }

    private void setReadOnly(boolean readOnly) {
        SwingUtils.setEditable(this, readOnly);
        // The Version Info button is enabled again after the panel-wide change, whatever the flag.
        jVersionButton.setEnabled(true);
    }
}
