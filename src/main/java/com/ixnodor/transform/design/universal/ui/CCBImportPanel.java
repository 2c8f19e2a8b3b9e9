/*
 * Dialog panel for COBOL copybook import settings: the copybook file path, the start and end
 * margin columns, redefines handling, and name/value replacement pairs. The constructor lays out
 * the widgets and then copies the given CCBSettings into them. save writes every widget back into
 * that same settings object. The file row appears, and checkValid requires a file name, only when
 * the panel is built with getFile set. Replacements travel as PropertyDef entries in the
 * properties list given to the PropertyListPanel, and save rebuilds the settings' map from that
 * list.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.PropertyDef;
import com.ixnodor.transform.design.universal.CCBSettings;
import com.ixnodor.transform.design.universal.encoding.text.Redefines;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.JIntegerTextField;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CCBImportPanel extends DialogPanel {
    
    JTextField fileNameField = new JTextField(50);

    
    /**
     * These starting values are overwritten by fillValues during construction.
     */
    JIntegerTextField startMargin = new JIntegerTextField(0, 200, 6);    
    JIntegerTextField endMargin = new JIntegerTextField(0, 200, 72);    

    JComboBox redefinesCombo = new JComboBox();
    JButton browseButton = new JButton("...");
    
    PropertyListPanel propertyListPanel = new PropertyListPanel();
    
    /**
     * Holds one PropertyDef entry per replacement pair; save reads the replacements back from this
     * list.
     */
    ArrayList properties = new ArrayList();
    private IDesignElement selElm;
    private CCBSettings ccbSettings;

    /**
     * Controls both whether the file row is shown and whether an empty file name fails checkValid.
     */
    private boolean getFile;
    
    CCBImportPanel(IDesignElement selElm, CCBSettings ccbSettings, boolean getFile) {
        this.selElm = selElm;
        this.ccbSettings = ccbSettings;
        this.getFile = getFile;
        
        // init must run first because it installs the Redefines model. setSelectedItem in
        // fillValues, on a combo that is not editable, only selects an item its model already
        // contains.
        init();
        setHelpId("COBOL Copybook Import Settings");
        fillValues(ccbSettings);
        
    }

    private void fillValues(CCBSettings ccbSettings) {
        // The path is filled in even when the file row is hidden, and save writes it back
        // unchanged.
        fileNameField.setText(ccbSettings.getCcbFileName());
        startMargin.setIntegerValue(ccbSettings.getMarginStart());
        endMargin.setIntegerValue(ccbSettings.getMarginEnd());
        redefinesCombo.setSelectedItem(ccbSettings.getRedefines());
        
        Map replacements = ccbSettings.getReplacements();
        // Each settings entry is appended to properties as a PropertyDef; its key and value are
        // cast to String.
        for (Iterator iterator = replacements.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            properties.add(new PropertyDef(key, value));
        }
        propertyListPanel.setProperties(properties);
    }

    private void init() {

        startMargin.setColumns(20);
        
        // The combo holds Redefines constants, which is what lets getRedefines cast the selection.
        redefinesCombo.setModel(new DefaultComboBoxModel(Redefines.values()));

        JLabel jLabel = new JLabel("Column Start");
        
        JTextLabel descLabel = new JTextLabel(
                "COBOL files typically contain junk characters and comment indicators in the 'margins'. " +
                		"Contents outside of the specified margin will be ignored.");
        descLabel.setColumns(33);
        descLabel.setRows(3);
        
        // Takes a plain label's font and colour so the description looks like the other labels.
        descLabel.setFont(jLabel.getFont());
        descLabel.setForeground(jLabel.getForeground());

        setLayout(new MigLayout("ins 12, gapx 12, fill"));
        
        // The copybook file row is added only when the panel is asked to pick a file.
        if (getFile) {
	        addSeparator(this, "Copy Book");
	        add(new JLabel("Copy Book File"), "gap para");
	        add(fileNameField, "growx");
	        add(browseButton, "wrap");
        }
        

        addSeparator(this, "Margin");
        add(jLabel, "gap para");
        add(startMargin, "growx, wrap");
        add(new JLabel("Column End"), "gap para");
        add(endMargin, "growx, wrap");

        add(descLabel, "gap para, span, growx");
        
        addSeparator(this, "Redefines");
        add(new JLabel("Redefines"), "gap para");
        add(redefinesCombo, "growx, wrap");

        addSeparator(this, "Replacement");
        add(propertyListPanel, "gap para, span");
        
        setPreferredSize(new Dimension(500, 500));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSelectPath();
            }
        });
    }

    String getFilePath() {
        return fileNameField.getText();
    }
    
    boolean onSelectPath() {
        FileSelector fileChooser = FileSelector.getFileSelector(JFileChooser.FILES_ONLY,
        		"Select COBOL Copy Book File",
                new String[]{"ccb", "cbl", "cpy"}, "cbl");
        
        // The dialog opens in the enclosing cartridge's directory when it has one; otherwise the
        // selector's own starting folder is used.
        Cartridge car = (Cartridge)selElm.getAncestorElement(Cartridge.class);
        if (car.getCartridgeDirectory() != null)
            fileChooser.setCurrentDirectory(new File(car.getCartridgeDirectory()));
        
        fileChooser.setHelpId("Import  File");
        fileChooser.setDialogTitle("Import from COBOL Copy Book File");
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Only an approved choice replaces the field text, using the absolute path. Cancelling
        // leaves the text as it was and returns false.
        if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            String absolutePath = fileChooser.getSelectedFile().getAbsolutePath();
            fileNameField.setText(absolutePath);
            return true;
        }
        return false;
    }

    public boolean save() {
        ccbSettings.setCcbFileName(getFilePath());
        ccbSettings.setMarginStart(this.getColumnStart());
        ccbSettings.setMarginEnd(this.getColumnEnd());
        ccbSettings.setRedefines(this.getRedefines());
        
        // The settings' own map is cleared and refilled, so rows removed in the panel are dropped.
        // When two rows share a name, Map.put keeps the later value, so (A,1) then (A,2) leaves
        // A=2.
        Map replacements = ccbSettings.getReplacements();
        replacements.clear();
        getReplacementPropertiesAsMap(replacements);
        
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        
        // When there is no file row, nothing is checked, so the panel is always valid.
        if (getFile && StringUtils.isEmpty(fileNameField.getText()))
            return false;

        return true;
    }

    public int getColumnStart() {
        return startMargin.getIntegerValue();
    }

    public int getColumnEnd() {
        return endMargin.getIntegerValue();
    }

    public Redefines getRedefines() {
        return (Redefines) redefinesCombo.getSelectedItem();    
    }

    public List getReplacementProperties() {
        return properties;
    }
    
    /**
     * Copies the replacement rows into a fresh HashMap and leaves the settings untouched.
     */
    public Map getReplacementPropertiesAsMap() {
        Map replacements = new HashMap();
        getReplacementPropertiesAsMap(replacements);
        return replacements;
    }

    private void getReplacementPropertiesAsMap(Map replacements) {
        List replacementProperties = getReplacementProperties();
        if (replacementProperties.size() > 0) {
            for (int i = 0; i < replacementProperties.size(); i++) {
                PropertyDef propertyDef = (PropertyDef) replacementProperties.get(i);
                replacements.put(propertyDef.getName(), propertyDef.getValue());
            }
        }
    }
}
