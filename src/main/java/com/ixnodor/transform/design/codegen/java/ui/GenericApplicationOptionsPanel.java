/*
 * Edits the options for preparing an application: a destination directory and whether dependencies
 * are included. The constructor loads both from GenericApplicationOptions, and save writes them
 * back. An empty stored directory defaults to "target" under the project directory; for example, a
 * project in /work/proj shows /work/proj/target.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.codegen.java.GenericApplicationOptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.text.JBrowseFileTextField;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class GenericApplicationOptionsPanel extends BannerDialogPanel {
    JBrowseFileTextField destinationDir = new JBrowseFileTextField(50);
    JCheckBox includeDependencies = new JCheckBox("Include Dependencies");
    
    GenericApplicationOptions genericApplicationOptions;
    
    public GenericApplicationOptionsPanel(GenericApplicationOptions genericApplicationOptions,
                                          VolanteProject entity) {
        
        setBanner(null, 
                  "Prepare Application", 
                  "Select option to copy Jars to a target directory");
        
        this.genericApplicationOptions = genericApplicationOptions;
        
        String destinationDirName = genericApplicationOptions.getDestinationDir();
        // The default is only shown in the field, but save persists it unless the user changes it.
        if (StringUtils.isEmpty(destinationDirName)) {
            destinationDirName = new File(entity.getDirectory(),
                                          "target").getAbsolutePath(); 
        }
        
        destinationDir.setText(destinationDirName);
        
        includeDependencies.setSelected(genericApplicationOptions.isIncludeDependencies());

        setPreferredSize(new Dimension(425, 200));        
        setLayout(new MigLayout("ins 12", "[][grow]"));

        // row
        add(new JLabel("Destination Directory"));
        add(destinationDir, "wrap, growx");

        // row
        add(includeDependencies);

        setHelpId("Generic Application Options");

        // Limits browsing to directories, starting in the project folder.
        destinationDir.setDirectory(true);
        destinationDir.setInitialDirectory(entity.getDirectory());
    }
    
    /**
     * Copies the text exactly as typed, with no check that the directory exists.
     */
    public boolean save() {
        genericApplicationOptions.setDestinationDir(destinationDir.getText());
        genericApplicationOptions.setIncludeDependencies(includeDependencies.isSelected());
        return true;
    }
    
    /**
     * No validation: any destination is accepted, including an empty one.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }
    
}
