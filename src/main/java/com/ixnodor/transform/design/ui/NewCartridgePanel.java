package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.io.FileUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * A panel to let the user enter information about a new cartridge.
 */
public class NewCartridgePanel extends DialogPanel {

    /* CONTROLS */
    JTextField nameTextField = new JTextField(40);
    JTextField locationTextField = new JTextField(40);
    JButton browseButton = new JButton("...");
    private boolean allowChanges; // the location cannot be changed if this is false
    /**
     * Holds the base directory that updateLocation appends the name to. Any edit of the location
     * field clears it, and the code that sets the field restores it afterwards.
     */
    private boolean syncLocationWithName = true;
    
    /**
     * Holds the location specified by the user.
     */
    private String specifiedLocation;

    /**
     * Default constructor.
     */
    public NewCartridgePanel() {
        initPanel();
        setHelpId("Create a new Cartridge");
        nameTextField.setText("Untitled");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                FileSelector chooser = FileSelector.getFileSelector(FileSelector.OPEN_DIALOG, "Cartridge Location", new String[] {}, null);
                chooser.setDialogTitle("Cartridge Location");
                chooser.setMultiSelectionEnabled(false);
                String fileName = locationTextField.getText();
                if (StringUtils.isNotEmpty(fileName)) {
                	File file = new File(fileName);
                	chooser.setSelectedFile(file);
                }
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                // setText fires the location listener, which clears specifiedLocation. It is
                // therefore assigned after setText, so later name edits build on the chosen
                // directory.
                if (chooser.showSaveDialog(NewCartridgePanel.this) == JFileChooser.APPROVE_OPTION) {
                	String absolutePath = chooser.getSelectedFile().getAbsolutePath();
                    locationTextField.setText(absolutePath);
                    specifiedLocation = absolutePath;
                }
            }
        });
    }

    /**
     * Initializes the UI.
     */
    private void initPanel() {
        setLayout(new MigLayout("fill, ins 12"));

        addSeparator(this, "Cartridge");

        add(new JLabel("Name"), "gap para");
        add(nameTextField, "wrap para, span, growx");

        add(new JLabel("Location"), "gap para");
        add(locationTextField, "growx");
        add(browseButton, "wrap para");

        nameTextField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                nameTextFieldChanged();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                nameTextFieldChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                nameTextFieldChanged();
            }
        });
        
        // Every change to the location text clears the base, programmatic setText included. After
        // the user types a location by hand, name edits no longer rewrite it.
        locationTextField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                specifiedLocation = null;
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
            	specifiedLocation = null;
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
            	specifiedLocation = null;
            }
        });
        
    }

    /**
     * Updates the location when the name field is changed.
     */
    private void nameTextFieldChanged() {
        if (this.syncLocationWithName) {
            updateLocation();
        }
    }
    
    /**
     * Updates the location field from the specified location and the name field.
     * Does nothing if changes to the location field are not allowed.
     */
    private void updateLocation() {
        if (!this.allowChanges) { // update location only when changes are allowed
            return;
        }
        String name = nameTextField.getText();
        // With no base directory the location field is left as it is.
        if (StringUtils.isEmpty(this.specifiedLocation)) {
            return;
        }
        // Example: base "/work" and name "Untitled" give "/work/Untitled". The base is saved and
        // restored around setText because the location listener clears it. Without the restore,
        // the next name edit would do nothing.
        File file = new File(this.specifiedLocation, name); 
        String lastLocation = this.specifiedLocation;
        locationTextField.setText(file.getAbsolutePath());
        this.specifiedLocation = lastLocation;
    }

    /**
     * Returns the text in the name text box.
     */
    public String getCartridgeName() {
        return nameTextField.getText();
    }

    /**
     * Returns the text in the location text box.
     */
    public String getCartridgeLocation() {
        return locationTextField.getText();
    }

    /**
     * Validates the entries and creates the location directory if needed.
     */
    public boolean save() {
        // Checks the name first, then the location. If the location is missing, it offers to
        // create it. It returns false when the user declines or the directories cannot be made.
        String text = locationTextField.getText();
        if (StringUtils.isEmpty(nameTextField.getText())) {
            JOptionPane.showMessageDialog(this, "Cartridge name not specified", "Missing name", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (StringUtils.isEmpty(text)) {
            JOptionPane.showMessageDialog(this, "Location not specified", "Missing location", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        File file = new File(text);
        if (!file.exists()) {
            if (JOptionPane.showConfirmDialog(this, 
                    "The specified location does not exist. Would you like to create it?",
                    "Location does not exist", JOptionPane.YES_NO_OPTION)
                    != JOptionPane.YES_OPTION) {
                return false;
            }
            if (!FileUtil.mkdirs(file)) {
                JOptionPane.showMessageDialog(this, "Unable to create directory",
                        "Location error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if this panel has valid user entered values.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }
    
    /**
     * Sets the location in the location text box.
     * @param fileName
     * @param allowChanges Whether changes to the location is allowed or not.
     */
    public void setCartridgeLocation(String fileName, boolean allowChanges) {
        // Order matters: setText clears specifiedLocation through the listener, so it is stored
        // again before updateLocation. With allowChanges, "/work" and name "Untitled" end as
        // "/work/Untitled". Without it, the field shows "/work" unchanged and is disabled.
        this.specifiedLocation = fileName;
    	String location = this.specifiedLocation;
        this.allowChanges = allowChanges;
        locationTextField.setText(location);
        locationTextField.setEnabled(allowChanges);
        browseButton.setEnabled(allowChanges);
        this.specifiedLocation = fileName;
        updateLocation();
    }

    /**
     * Sets the default cartridge name.
     * @param name
     */
    public void setCartridgeName(String name) {
        // setText already triggers updateLocation through the name listener. The second call gives
        // the same text because the base is restored each time.
        this.nameTextField.setText(name);
        updateLocation();
    }
}
