/*
 * Dialog content for choosing two cartridges to compare; for each, the user picks either the
 * active cartridge or a cartridge file whose path is typed or chosen with a ".car" file chooser.
 * init builds two identical sub-panels through prepareCartridgePanel, and afterwards the caller
 * reads the choices back with isCurrentCartridge1/2 and getCartridgeFile1/2. By default "Active
 * Cartridge" is selected in the first group; setCurrentCartridgeAvailable(false) disables both
 * active options and switches both groups to the file option.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.BannerPanel;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class DiffDialogPanel extends DialogPanel {
    static Log log = LogFactory.getLog("com.ixnodor.transform.design.codegen.java.ui");

    JRadioButton activeCartridge1 = new JRadioButton("Active Cartridge");

    JRadioButton selectedCartridge1 = new JRadioButton("Selected Cartridge:");

    JTextField firstTextField = new JTextField(35);

    JRadioButton activeCartridge2 = new JRadioButton("Active Cartridge");

    JRadioButton selectedCartridge2 = new JRadioButton("Selected Cartridge:");

    JTextField secondTextField = new JTextField(35);

    JCheckBox openGeneratedDocumentCheckBox = new JCheckBox("Open generated documentation in browser");

    public DiffDialogPanel() {
        try {
            init();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    void onOK() {

    }

    private void init() throws Exception {
        JPanel panel = new JPanel();

        JPanel firstPanel = prepareCartridgePanel(activeCartridge1, selectedCartridge1, firstTextField);
        JPanel secondPanel = prepareCartridgePanel(activeCartridge2, selectedCartridge2, secondTextField);

        double tableLayoutInfo[][] = {{12.0, TableLayout.PREFERRED, 12.0}, {12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, 12.0}};
        panel.setLayout(new TableLayout(tableLayoutInfo));

        firstPanel.setBorder(new TitledBorder("First cartridge"));
        secondPanel.setBorder(new TitledBorder("Second cartridge"));

        panel.add(firstPanel, "1,1");
        panel.add(secondPanel, "1,3");

        // The radio button is enabled unless setCurrentCartridgeAvailable(false) ran earlier, so
        // this overrides the "Selected Cartridge" default that prepareCartridgePanel set for the
        // first group.
        if (activeCartridge1.isEnabled()) {
            activeCartridge1.setSelected(true);
        }

        this.setLayout(new BorderLayout());
        this.add(new BannerPanel(null, "Compare Cartridges", "Select the cartridges to be compared"), BorderLayout.NORTH);
        this.add(panel, BorderLayout.CENTER);
    }

    /**
     * The ButtonGroup makes the two radio buttons exclusive; the item listener is registered
     * before setSelected(true), so the text field and browse button follow the file option from
     * the start and are disabled whenever the active option takes over.
     */
    private JPanel prepareCartridgePanel(JRadioButton activeCartridgeButton, final JRadioButton selectedCartridgeButton, final JTextField fileTextField) throws Exception {
        final JButton browseButton = new JButton("...");
        JPanel cartridgePanel = new JPanel();
        ButtonGroup group = new ButtonGroup();

        group.add(activeCartridgeButton);
        group.add(selectedCartridgeButton);
        selectedCartridgeButton.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                enableDisableFileField(fileTextField, selectedCartridgeButton, browseButton);
            }

        });
        selectedCartridgeButton.setSelected(true);

        // The text field is placed in the FILL column so it stretches with the dialog, while the
        // browse button keeps its 40x20 preferred size in the last column.
        double tableLayoutInfo[][] = {{12.0, TableLayout.PREFERRED, 5.0, TableLayout.FILL, 5.0, TableLayout.PREFERRED, 12.0}, {6.0, TableLayout.PREFERRED, 2.0, TableLayout.PREFERRED, 6.0}};
        cartridgePanel.setLayout(new TableLayout(tableLayoutInfo));
        browseButton.setPreferredSize(new Dimension(40, 20));
        browseButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                browseButton_actionPerformed(fileTextField);
            }

        });

        cartridgePanel.add(activeCartridgeButton, "1,1");
        cartridgePanel.add(selectedCartridgeButton, "1,3");
        cartridgePanel.add(fileTextField, "3,3");
        cartridgePanel.add(browseButton, "5,3");
        return cartridgePanel;
    }

    private void enableDisableFileField(JTextField fileTextField, JRadioButton selectedCartridgeButton, JButton browseButton) {
        fileTextField.setEnabled(selectedCartridgeButton.isSelected());
        browseButton.setEnabled(selectedCartridgeButton.isSelected());
    }

    public boolean isCurrentCartridge1() {
        return activeCartridge1.isSelected();
    }

    public String getCartridgeFile1() {
        return firstTextField.getText();
    }

    public boolean isCurrentCartridge2() {
        return activeCartridge2.isSelected();
    }

    public String getCartridgeFile2() {
        return secondTextField.getText();
    }

    public void setPreferredPath(String absolutePath) {
        firstTextField.setText(absolutePath);
        secondTextField.setText(absolutePath);
    }

    public void setCurrentCartridgeAvailable(boolean available) {
        activeCartridge1.setEnabled(available);
        activeCartridge2.setEnabled(available);
        if (!available) {
            selectedCartridge1.setSelected(true);
            selectedCartridge2.setSelected(true);
        }
    }

    /**
     * A null path means the chooser was cancelled, and the field keeps its text.
     */
    void browseButton_actionPerformed(JTextField textField) {
        String dir = getCartridgeFilePath(textField);
        if (dir != null) {
            textField.setText(dir);
        }
    }


    /**
     * Builds a single-selection open dialog filtered to the given extension, starting in the
     * process working directory ("user.dir") with an empty selected file.
     */
    public FileSelector getFileChooser(String title, String extension) {
        FileSelector chooser = FileSelector.getFileSelector(FileSelector.OPEN_DIALOG, title, new String[]{extension}, extension);
        chooser.setMultiSelectionEnabled(false);
        chooser.setSelectedFile(new File(""));
        chooser.setCurrentDirectory(new File(System.getProperty("user.dir")));

        ExtensionFileFilter filter = new ExtensionFileFilter(extension);
        chooser.addChoosableFileFilter(filter);

        return chooser;
    }

    /**
     * Returns true only when the field holds text, in which case that text becomes the chooser's
     * starting directory.
     */
    boolean setDir(FileSelector chooser, JTextField textField) {
        if (textField.getText() != null && textField.getText().length() != 0) {
            chooser.setCurrentDirectory(new File(textField.getText()));
            return true;
        }
        return false;
    }

    private String getCartridgeFilePath(JTextField textField) {
        FileSelector chooser = getFileChooser("Select Cartridge", "car");

        // Select the directory.
        if (!setDir(chooser, textField)) {
            // Falls back to the other fields' paths; when both are non-empty, the second call runs
            // last, so its path wins.
            setDir(chooser, firstTextField);
            setDir(chooser, secondTextField);
        }

        // On any other result the field keeps its previous text.
        if (chooser.showOpenDialog(textField) == FileSelector.APPROVE_OPTION) {
            // The absolute path of the chosen file is returned and becomes the field text in
            // browseButton_actionPerformed.
            String pathName = chooser.getSelectedFile().getAbsolutePath();
            return pathName;
        }

        return null;
    }

    /**
     * Nothing is stored here; callers read the selections through the getters instead.
     */
    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    /**
     * Fills both file fields with the same name, as setPreferredPath does.
     */
    public void setCartridgeFileName(String fileName) {
        firstTextField.setText(fileName);
        secondTextField.setText(fileName);
    }

}
