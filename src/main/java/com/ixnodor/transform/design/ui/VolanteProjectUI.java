/*
 * Edits a VolanteProject's name, version and description. setDesignElement copies the project's
 * values into the fields and then applies the read-only state. updateDesignElement writes the
 * field text back into the same project, parsing the version text into a Version. Modification
 * listeners on all three editors support change detection. Find support loads an XML resource and
 * delegates matching to SearchHelper.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.VolanteProject;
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

public class VolanteProjectUI extends DesignElementUI {

    JTextField jInputTypeTextField = new JTextFieldExt(25);
    DescriptionUI jDescriptionTextArea = new DescriptionUI();
    JTextField jVersionTextField = new JTextFieldExt(12);

    VolanteProject volanteProject;
    /**
     * Resolved relative to CartridgeUI's package, which is this same package, so the lookup
     * targets com/ixnodor/transform/design/ui/FormatSearch.xml on the classpath.
     */
    public static final String FORMAT_SEARCH_XML = "FormatSearch.xml";

    /**
     * Construct the panel
     */
    public VolanteProjectUI() {
        // Any exception while building the layout is logged at debug level, and the panel keeps
        // whatever components were added before the failure.
        try {
            SwingUtils.setViewPanelProperties(this);
            jbInit();
        } catch (Exception ex) {
            log.debug("Stack Trace : "+ex.getMessage(),ex);
        }
    }

    private void jbInit() throws Exception {

        // The description sits in row 5, the only FILL row, so it takes all remaining height; rows
        // 3 and 7 are laid out but hold nothing.
        double [][] tableLayoutInfoPanel =
        {{12, TableLayout.PREFERRED, 10, TableLayout.FILL, 10, TableLayout.PREFERRED, 12},
        {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, TableLayout.FILL, 10, TableLayout.PREFERRED, 12}};

        TableLayout tableLayoutPanel = new TableLayout(tableLayoutInfoPanel);
        this.setLayout(tableLayoutPanel);

        JPanel namePanel =createNameDetailsPanel();
        namePanel.setOpaque(false);
        this.add(namePanel, "1,1, 5, 1");

        this.add(jDescriptionTextArea, "1,5,5,5");
        jDescriptionTextArea.setMargin(new Insets(2, 2, 2, 2));
        jDescriptionTextArea.setLineWrap(true);
        jDescriptionTextArea.setWrapStyleWord(true);

        bindNameProperty(jInputTypeTextField, "Name");
        // All three editors get modification listeners, matching supportsChangeDetection returning
        // true.
        addModificationListener(jVersionTextField);
        addModificationListener(jInputTypeTextField);
        addModificationListener(jDescriptionTextArea);
    }

    private JPanel createNameDetailsPanel() {
        JPanel nameDetailsPanel = new JPanel();

        int VG = 15;
        double[][] tableLayoutInfo =
        {{0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 12},
        {5, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 5}};
        nameDetailsPanel.setLayout(new TableLayout(tableLayoutInfo));
        nameDetailsPanel.add(new JLabel("Name"), "1, 1");
        nameDetailsPanel.add(jInputTypeTextField, "3, 1");

        nameDetailsPanel.add(new JLabel("Version"), "1, 3");
        nameDetailsPanel.add(jVersionTextField, "3, 3");

        nameDetailsPanel.setBorder(new CompoundBorder(new TitledBorder("Project Details"), new EmptyBorder(5, 5, 5, 5)));
        return nameDetailsPanel;
    }

    protected boolean supportsChangeDetection() {
        return true;
    }

    protected void setDesignElement(IDesignElement designElement) {
        // The element must be a VolanteProject, and its version must be non-null for toString.
        volanteProject = (VolanteProject) designElement;
        jInputTypeTextField.setText(volanteProject.getName());
        jDescriptionTextArea.setText(volanteProject.getDescription());
        jVersionTextField.setText(volanteProject.getVersion().toString());
        // Applied after the fields are filled so that the base class's read-only state covers
        // every component on the panel.
        setReadOnly(isReadOnly());
    }

    /**
     * @see com.ixnodor.transform.design.ui.DesignElementUI#updateDesignElement()
     */
    public boolean updateDesignElement() {
        // Field text is written back in the order description, name, version. The version text is
        // parsed by the Version constructor, so "1.2" becomes new Version("1.2"). The method
        // reports success unconditionally.
        volanteProject.setDescription(jDescriptionTextArea.getText());
        volanteProject.setName(jInputTypeTextField.getText());
        volanteProject.setVersion(new Version(jVersionTextField.getText()));
        return true;
    }
    public InputStream getFindXML(){
        // Class.getResourceAsStream returns null when FormatSearch.xml is not found.
        return CartridgeUI.class.getResourceAsStream(FORMAT_SEARCH_XML);
    }

   public boolean find(FindProperties propertiesMap) {

       // Matching is delegated entirely to SearchHelper, which receives this panel along with the
       // search properties.
       return SearchHelper.find(this, propertiesMap);
   }
   
   private void setReadOnly(boolean readOnly) {
        SwingUtils.setEditable(this, readOnly);
   }
}
