/*
 * Builds the options panel for generating documentation: a template combo filled with the name
 * property of each given config, an output format combo holding only html, a destination directory
 * field with a browse button, a Settings button and a checkbox for opening the result, ticked by
 * default. The caller reads the choices back through the getters once checkValid passes; save
 * always returns true and onOK does nothing, so the panel stores nothing itself. Any exception
 * while building is only logged at debug level, which can leave the panel partly built.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.BannerPanel;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.ListUtil;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DocPublisherPanel extends DialogPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java.ui");

    JLabel dirLabel = new JLabel("Destination Directory");
    JTextField dirTextField = new JTextField(45);
    JButton dirBrowseButton = new JButton("...");
    JButton settingsButton = new JButton("Settings");
    JCheckBox openGeneratedDocumentCheckBox = new JCheckBox("Open generated documentation");

    JComboBoxExt templatesCombo = new JComboBoxExt();
    private JComboBoxExt outputFormatCombo = new JComboBoxExt();
    private ReportManagerUI reportManagerUI;

    /**
     * The checkbox is ticked only after jbInit succeeds; if an earlier step throws, the remaining
     * steps are skipped.
     */
    public DocPublisherPanel(List allConfigs, ReportManagerUI reportManagerUI) {
        this.reportManagerUI = reportManagerUI;
        try{
            List templateNames =  ListUtil.getPropertyList(allConfigs,"name");
            templatesCombo.setModel(new DefaultComboBoxModel(templateNames.toArray()));
            outputFormatCombo.setModel(new DefaultComboBoxModel(new String[]{"html"}));
            jbInit();
            openGeneratedDocumentCheckBox.setSelected(true);
        }
        catch(Exception ex){
            log.debug("Stack Trace : "+ex.getMessage(), ex);
        }
    }

    void onOK() {
    }

    private void jbInit() throws Exception {
        // Columns: 12 margin, preferred column for labels and fields, 10 gap, fill column, 5 gap,
        // preferred column for the side buttons, 12 margin. Rows repeat a preferred label row, a 2
        // gap, a preferred field row and a 10 gap, between 12 margins.
        double[][] tableLayoutInfo = new double[][] {
                                                    {12,           // Left margin.
                                                     TableLayout.PREFERRED,
                                                     10,           // Gap between left component and right component
                                                     TableLayout.FILL,
                                                     5,            // Gap between left component and right component
                                                     TableLayout.PREFERRED,
                                                     12},          // Right margin.

                                                    {12,           // Top margin.
                                                     TableLayout.PREFERRED,
                                                     2,           // Gap between above component and below component
                                                     TableLayout.PREFERRED,
                                                     10,           // Gap between above component and below component
                                                     TableLayout.PREFERRED,
                                                     2,           // Gap between above component and below component
                                                     TableLayout.PREFERRED,
                                                     10,           // Gap between above component and below component
                                                     TableLayout.PREFERRED,
                                                     2,           // Gap between above component and below component
                                                     TableLayout.PREFERRED,
                                                     10,           // Gap between above component and below component
                                                     TableLayout.PREFERRED,
                                                     12           // Bottom margin.
                                                    }
                                                };
        JPanel panel = new JPanel();
        TableLayout l;
        l = new TableLayout(tableLayoutInfo);
        panel.setLayout(l);

        dirTextField.setText("");
        dirBrowseButton.setPreferredSize(new Dimension(40, 20));
        dirBrowseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dirBrowseButton_actionPerformed(e);
            }
        });

        // Settings goes to the report manager UI passed to the constructor; the panel keeps no
        // settings of its own.
        settingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                reportManagerUI.onSettings();
            }
        });


        // Cells are given as column,row, and four numbers span from the first cell to the second,
        // so "1,3,3,3" stretches the combo over columns 1 to 3 of row 3 and leaves column 5 for
        // the Settings button.
        panel.add(new JLabel("Template"),            "1,1");
        panel.add(templatesCombo,                        "1,3,3,3");
        panel.add(settingsButton,                   "5,3");
        panel.add(new JLabel("Output format"),       "1,5");
        panel.add(outputFormatCombo,                     "1,7,3,7");
        panel.add(dirLabel,                         "1,9");
        panel.add(dirTextField,                    "1,11, 3,11");
        panel.add(dirBrowseButton,                  "5,11");
        panel.add(openGeneratedDocumentCheckBox,    "1,13");
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        add(new BannerPanel(null, "Generate HTML Docs", "Select the output directory"), BorderLayout.NORTH);

    }

    public String getDestinationDirectory() {
        return dirTextField.getText();
    }

    public void setDestinationDirectory(String absolutePath) {
        dirTextField.setText(absolutePath);
    }

    public boolean isOpenGeneratedDocumentation() {
        return openGeneratedDocumentCheckBox.isSelected();
    }

    /**
     * When the chooser returns null, the typed directory is left as it was.
     */
    void dirBrowseButton_actionPerformed(ActionEvent e) {
        String dir = getDestDirectoryPath();
        if ( dir != null ) {
            dirTextField.setText(dir);
        }
    }

    /**
     * The chooser starts at the directory currently typed and accepts only directories; it returns
     * the absolute path on approval and null otherwise.
     */
    private String getDestDirectoryPath() {
        FileSelector chooser = FileSelector.getFileSelector(FileSelector.OPEN_DIALOG, "Destination Directory");
        chooser.setSelectedFile(new File(getDestinationDirectory()));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        ExtensionFileFilter filter = new ExtensionFileFilter();
        filter.setDescription("Destination Directory");
        int r = chooser.showOpenDialog(this);
        if (r != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        else {
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            return pathName;
        }
    }

    public boolean save() {
        return true;
    }
    
    /**
     * Requires only a non-empty destination, with no check on disk, so "docs" passes and an empty
     * field fails.
     */
    public boolean checkValid() throws IllegalStateException {
        String dir = getDestinationDirectory();
        if ( dir != null && dir.length() > 0 ) {
            return true;
        }
        else {
            return false;
        }
    }
        
    public String getOutputFormat(){
        return outputFormatCombo.getSelectedText();
    }

    public String getSelectedTemplate(){
        return templatesCombo.getSelectedText();
    }
}
