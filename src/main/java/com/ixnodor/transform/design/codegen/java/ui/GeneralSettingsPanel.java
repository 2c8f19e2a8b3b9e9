/*
 * Edits the Java compile settings. Compiler, options, target version, global classpath and the
 * local-folder flag go to JavaCodeGenerationSettings. The additional classpath and the debug flag
 * go to the per-entity options that JavaCGHelper returns. The caller must call
 * setCodeGenerationSettings and setCartridge before save. setCartridge also decides the lower
 * section: a Cartridge shows the additional-classpath row, while any other TopLevelEntity hides
 * it, renames the section and changes the help id. Browse buttons fill the text fields from file
 * choosers, passing each path through ComposerCoreUtils.replacePropertiesInPath with the current
 * entity.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.java.GeneralSettingsOptions;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.JavaCodeGenerationSettings;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.JTextFieldCombo;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class GeneralSettingsPanel extends BannerDialogPanel {

    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java.ui");

    /**
     * These three combo fields get their preset items in the constructor, after jbInit.
     */
    JTextFieldCombo jCompilerTextField        = new JTextFieldCombo();
    JTextFieldCombo compilerOptionsTextField  = new JTextFieldCombo();
    JTextFieldCombo jGlobalAdditionalClasspathTextField  = new JTextFieldCombo();
    JButton jGlobalAdditionalClasspathBrowseButton = new JButton("...");
    JTextField jAdditionalClasspathTextField  = new JTextField();
    JButton jAdditionalClasspathBrowseButton = new JButton("...");
    JButton jCompilerBrowseButton             = new JButton("...");

    /**
     * Kept as a field so that setCartridge can hide it along with its text field and button.
     */
    JLabel cartridgeClasspath = new JLabel("Additional Class Path (Cartridge)");

    JavaCodeGenerationSettings settings;
    /**
     * Set by setCartridge. It chooses between the Cartridge and non-Cartridge branches, and the
     * browse helpers read it.
     */
    TopLevelEntity cart;

    private JCheckBox debugCheckBox = new JCheckBox("Debug Info");
    /**
     * Not editable, so setSelectedItem with a version missing from this list changes nothing. The
     * previous choice stays, which is "1.4" on a new panel, and save would then write that value.
     */
    private JComboBox versionCombo 
        = new JComboBox(new Object[]{"1.4", "1.5", "1.6", "1.7", "1.8"});
    private JCheckBox useLocalFolder = new JCheckBox("Use local folder for compilation");

    /**
     * Assigned in jbInit; setCartridge renames it, so jbInit must have finished first.
     */
    private JLabel settingsSeparator;
    
    /**
     * Builds the layout first, then adds the preset choices, the banner and the help id; any
     * exception is only logged.
     */
    public GeneralSettingsPanel() 
    {
        try 
        {
            jbInit();

            jCompilerTextField.addItems(
                new String[] { "Default", "javac", "${java.home}/../bin/javac" });
            compilerOptionsTextField.addItems(new String[] {"-J-Xmx256m"});
            jGlobalAdditionalClasspathTextField.addItems(
                new String[] { "${java.home}/lib/rt.jar" });
            
            setBanner(null, "General Compilation Settings", 
                      "These settings are used to compile and build the generated Java files. " +
                      "Most of these settings are not specific to the Cartridge/Project but "+
                      "to this instance of Designer. Select 'Default' to use internal Java compiler (recommended). "
                );
           
            this.setHelpId("General Tab (Java/EJB)");
        }
        catch (Exception ex) 
        {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    /**
     * Copies only the global settings into the widgets; the entity's fields are filled by
     * setCartridge.
     */
    void setCodeGenerationSettings(JavaCodeGenerationSettings settings) 
    {
        this.settings = settings;
        jCompilerTextField.setText(settings.getCompiler());
        compilerOptionsTextField.setText(settings.getCompilerOptions());
        versionCombo.setSelectedItem(settings.getVersion());
        jGlobalAdditionalClasspathTextField.setText(settings.getGlobalAdditionalClasspath());
        useLocalFolder.setSelected(settings.isUseLocalFolder());
    }
    
    private void jbInit() throws Exception 
    {
        jGlobalAdditionalClasspathBrowseButton.addActionListener(new ActionListener() 
                {
                    public void actionPerformed(ActionEvent e) 
                        {
                            jGlobalAdditionalClasspathBrowseButton_actionPerformed();
                        }
                });

        jAdditionalClasspathBrowseButton.addActionListener(new ActionListener() 
                {
                    public void actionPerformed(ActionEvent e) 
                        {
                            jAdditionalClasspathBrowseButton_actionPerformed();
                        }
                });
        
        jCompilerBrowseButton.addActionListener(new ActionListener() 
                {
                    public void actionPerformed(ActionEvent e) 
                        {
                            jCompilerBrowseButton_actionPerformed(e);
                        }
                });

        // The three columns are label (fixed at its preferred size), field (filling the width) and
        // browse button. Rows with no button wrap right after the field and leave the third column
        // empty. hidemode controls how the components hidden by setCartridge take up space.
        setLayout(new MigLayout("fillx, ins 12, gapy 8, hidemode 2", "[pref!][fill][pref!]"));
        addSeparator(this, "Global Settings");

        // row
        add(new JLabel("Java Compiler"), "gap para");
        add(jCompilerTextField, "growx");
        add(jCompilerBrowseButton, "wrap");

        // row
        add(new JLabel("Target Version"), "gap para");
        add(versionCombo, "wrap, growx");
        
        // row
        add(new JLabel("Compiler Options"), "gap para");
        add(compilerOptionsTextField, "wrap, growx");

        // row
        add(new JLabel("Additional Class Path (Global)"), "gap para");
        add(jGlobalAdditionalClasspathTextField, "growx");
        add(jGlobalAdditionalClasspathBrowseButton, "wrap");

        // span makes the checkbox take the whole row, and "wrap para" leaves a paragraph gap
        // before the next section.
        add(useLocalFolder, "wrap para, gap para, span"); 

        settingsSeparator = addSeparatorLabel(this, "Cartridge Settings");

        // row
        add(cartridgeClasspath, "gap para");
        add(jAdditionalClasspathTextField, "growx");
        add(jAdditionalClasspathBrowseButton, "wrap");

        add(debugCheckBox, "wrap para, gap para, span");
    }



    /** Like addSeparator, giving back the title label so that it can be renamed later. */
    private static JLabel addSeparatorLabel(JComponent panel, String title)
    {
        JLabel label = new JLabel(title);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        // span with split 2 puts the label and the separator into one full-width cell, so the
        // separator grows to fill whatever the label leaves. The separator's wrap then ends the
        // row.
        panel.add(label, "gapbottom 1, span, split 2, aligny center");
        panel.add(new JSeparator(), "gapleft rel, growx, wrap");
        return label;
    }

    /**
     * Another TableLayout arrangement of the same components. Components sit on odd rows from 3 to
     * 27, each label is 2 px above its field, and groups are 10 px apart. Column 1 fills the width
     * for fields and column 3 holds the browse buttons.
     */
    private void jbInito() throws Exception 
    {
        int space = 10;
        double cols[][] = {
            { 12, TableLayout.FILL, 5, TableLayout.PREFERRED, 12},
            { 12,
              TableLayout.PREFERRED, space, 
              TableLayout.PREFERRED, 2,
              TableLayout.PREFERRED, space, 
              TableLayout.PREFERRED, 2, 
              TableLayout.PREFERRED, space,
              TableLayout.PREFERRED, 2, 
              TableLayout.PREFERRED, space, 
              TableLayout.PREFERRED, 2,
              TableLayout.PREFERRED, space, 
              TableLayout.PREFERRED, space,
              TableLayout.PREFERRED, space,
              TableLayout.PREFERRED, 2, 
              TableLayout.PREFERRED, space,
              TableLayout.PREFERRED,
              12
            }
        };

        this.setLayout(new TableLayout(cols));
        jGlobalAdditionalClasspathBrowseButton.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    jGlobalAdditionalClasspathBrowseButton_actionPerformed();
                }
        });

        jAdditionalClasspathBrowseButton.addActionListener(new java.awt.event.ActionListener() 
            {
                public void actionPerformed(ActionEvent e) 
                {
                    jAdditionalClasspathBrowseButton_actionPerformed();
                }
            });

        jCompilerBrowseButton.addActionListener(new java.awt.event.ActionListener() 
                {
                    public void actionPerformed(ActionEvent e) 
                        {
                            jCompilerBrowseButton_actionPerformed(e);
                        }
                });

        this.add(new JLabel("Java Compiler"), "1,3");
        this.add(jCompilerTextField, "1, 5, f, c");
        this.add(jCompilerBrowseButton, "3,5");
        this.add(new JLabel("Target Version"), "1,7");
        this.add(versionCombo, "1,9, f, c");

        this.add(new JLabel("Compiler Options"), "1,11");
        this.add(compilerOptionsTextField, "1,13, f, c");

        this.add(new JLabel("Additional Class Path (Global)"), "1,15");
        this.add(jGlobalAdditionalClasspathTextField, "1,17, f, c");
        this.add(jGlobalAdditionalClasspathBrowseButton, "3,17");

        this.add(this.useLocalFolder, "1,19");

        // Spans columns 0 to 3 of row 21, so it runs across the field and button columns.
        this.add(DialogPanel.createSeparator("Cartridge Settings"), "0, 21, 3, 21");

        this.add(cartridgeClasspath, "1,23");
        this.add(jAdditionalClasspathTextField, "1,25, f, c");
        this.add(jAdditionalClasspathBrowseButton, "3,25");

        this.add(debugCheckBox, "1,27");
    }

    void jCompilerBrowseButton_actionPerformed(ActionEvent e) 
    {
        // A cancelled dialog returns null, which leaves the current text as it was.
        String compilerName = getFilePath("Select Compiler");
        if (compilerName != null) 
        {
            jCompilerTextField.setText(compilerName);
        }
    }

    /**
     * Appends each chosen path using the platform path separator (";" on Windows, ":" elsewhere).
     * For example, "a.jar" plus chosen b.jar and c.jar on Unix gives "a.jar:b.jar:c.jar".
     */
    void jGlobalAdditionalClasspathBrowseButton_actionPerformed() 
    {
        String fileOrDirectoryNames[] = getFileOrDirectoryPaths("Global Classpath");
        if (fileOrDirectoryNames != null) 
        {
            for (int i = 0; i < fileOrDirectoryNames.length; i++) 
            {
                String fileOrDirectoryName = fileOrDirectoryNames[i];
                // The text is read again on each pass so that earlier appends are kept. Trimming
                // means a field holding only spaces is replaced rather than appended to, and the
                // rewritten text is the trimmed form.
                String currentClasspath = jGlobalAdditionalClasspathTextField.getText().trim();
                if (currentClasspath.equals("")) 
                {
                    jGlobalAdditionalClasspathTextField.setText(fileOrDirectoryName);
                } 
                else 
                {
                    String pathSeparator = System.getProperty("path.separator");
                    jGlobalAdditionalClasspathTextField.setText(currentClasspath+pathSeparator+
                                                                fileOrDirectoryName);
                }
            }
        }
    }

    /**
     * Same append logic as the global classpath, but for the per-entity field that only a
     * Cartridge shows.
     */
    void jAdditionalClasspathBrowseButton_actionPerformed() 
    {
        String[] fileOrDirectoryNames = 
            getFileOrDirectoryPaths("Additional Classpath");
        if (fileOrDirectoryNames != null) 
        {
            for (int i = 0; i < fileOrDirectoryNames.length; i++) 
            {
                String fileOrDirectoryName = fileOrDirectoryNames[i];
                String currentClasspath = jAdditionalClasspathTextField.getText().trim();
                if (currentClasspath.equals("")) 
                {
                    jAdditionalClasspathTextField.setText(fileOrDirectoryName);
                } 
                else 
                {
                    String pathSeparator = System.getProperty("path.separator");
                    jAdditionalClasspathTextField.setText(currentClasspath
                                                          + pathSeparator
                                                          + fileOrDirectoryName);
                }
            }
        }
    }

    String getFilePath(String title) 
    {
        // Starts in the process working directory and uses this panel's current help id.
        FileSelector chooser = FileSelector.getFileSelector(System.getProperty("user.dir"));
        chooser.setDialogTitle(title);
        chooser.setHelpId(this.getHelpID());
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            // Replace all ${properties} in path by their values.
            pathName = ComposerCoreUtils.replacePropertiesInPath(pathName, cart);
            return pathName;
        }
        return null;
    }

    String[] getFileOrDirectoryPaths(String title) 
    {
        // cart is dereferenced here, so setCartridge must be called before either classpath browse
        // button is used.
        String carFolder = cart.getDirectory();

        FileSelector chooser = FileSelector.getFileSelector();
        chooser.setCurrentDirectory(carFolder);
        chooser.setDialogTitle(title);
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        chooser.setMultiSelectionEnabled(true);
        // The filter lists only .jar and .zip files, but the selection mode still allows
        // directories to be picked.
        ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.addExtension("jar");
        filter.addExtension("zip");
        filter.setDescription("Jar & Zip Files");
        chooser.setFileFilter(filter);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) 
        {
            File[] selectedFiles = chooser.getSelectedFiles();
            String[] paths = new String[selectedFiles.length];
            for (int i = 0; i < selectedFiles.length; i++) 
            {
                File selectedFile = selectedFiles[i];
                paths[i] = selectedFile.getAbsolutePath();
                // Replace all ${properties} in path by their values.
                paths[i] = ComposerCoreUtils.replacePropertiesInPath(paths[i], cart);
            }
            return paths;
        }
        return null;
    }

    public String getDisplayName() 
    {
        return "General";
    }

    /**
     * Writes the global fields into settings, then the entity's options. Both branches save the
     * debug flag, but only a Cartridge saves the additional classpath, matching the row that
     * setCartridge hides.
     */
    public boolean save() 
    {
        settings.setCompiler(jCompilerTextField.getText());
        settings.setVersion((String) versionCombo.getSelectedItem());
        settings.setCompilerOptions(compilerOptionsTextField.getText());
        settings.setGlobalAdditionalClasspath(
                    jGlobalAdditionalClasspathTextField.getText());
        settings.setUseLocalFolder(useLocalFolder.isSelected());

        if (cart instanceof Cartridge) 
        {
            GeneralSettingsOptions cartSettings = 
                JavaCGHelper.getJavaCodeGeneratorGeneralSettings(cart);
            cartSettings.setAdditionalClasspath(jAdditionalClasspathTextField.getText());
            cartSettings.setGenerateDebugInfo(debugCheckBox.isSelected());
        } else {
            GeneralSettingsOptions cartSettings = 
                JavaCGHelper.getJavaCodeGeneratorGeneralSettings(cart);
            cartSettings.setGenerateDebugInfo(debugCheckBox.isSelected());
        }

        return true;
    }
    
    /**
     * No validation: every value is accepted.
     */
    public boolean checkValid() throws IllegalStateException 
    {
        return true;
    }

    /**
     * Loads the entity's options into the lower section. For a non-Cartridge entity it also
     * reconfigures the panel for project settings, and those changes are not reversed if this is
     * later called with a Cartridge.
     */
    public void setCartridge(TopLevelEntity cart)
    {
        this.cart = cart;

        if ( cart instanceof Cartridge)
        {
            GeneralSettingsOptions cartSettings = 
                JavaCGHelper.getJavaCodeGeneratorGeneralSettings(cart);
            jAdditionalClasspathTextField.setText(cartSettings.getAdditionalClasspath());
            debugCheckBox.setSelected(cartSettings.isGenerateDebugInfo());
        }
        else
        {
            GeneralSettingsOptions cartSettings = 
                JavaCGHelper.getJavaCodeGeneratorGeneralSettings(cart);
            debugCheckBox.setSelected(cartSettings.isGenerateDebugInfo());
            this.setHelpId("Project General Tab (Java/EJB)");
            settingsSeparator.setText("Project Settings");
            jAdditionalClasspathTextField.setVisible(false);
            jAdditionalClasspathBrowseButton.setVisible(false);
            cartridgeClasspath.setVisible(false);
        }
    }
}
