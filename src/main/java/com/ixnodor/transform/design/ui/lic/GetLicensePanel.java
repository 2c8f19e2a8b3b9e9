/*
 * Collects the email address and product key needed to request a license, and in full mode also
 * the key file to send and the license file to write. The constructor builds the fields, adds the
 * key-file and output rows only in full mode, and wires the browse and proxy buttons; picking a
 * key file fills in a suggested output path. save checks the input in a fixed order, showing a
 * message and returning false at the first problem, and the getters hand the values to
 * RegisterDialog, which performs the request.
 */
package com.ixnodor.transform.design.ui.lic;

import com.ixnodor.license.UniqueKeyGen;
import com.ixnodor.transform.security.EmailValidator;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.net.ProxyPanel;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.MaskFormatter;

import net.miginfocom.swing.MigLayout;

public class GetLicensePanel extends BannerDialogPanel {
    /**
     * Output license extension with its leading dot; the dot is dropped where a bare extension is
     * needed and kept where it is appended to a path.
     */
    private static final String PERM_EXT = ".perm";
    /**
     * MaskFormatter pattern: four digits and a dash, then four groups of four letters or digits
     * separated by dashes; save relies on the first five characters being the digit prefix and its
     * dash.
     */
    public static final String PRODUCT_KEY_MASK = "####-AAAA-AAAA-AAAA-AAAA";
    JTextField email = new JTextField(35);
    /**
     * Replaced in the constructor by a masked JFormattedTextField; this plain field stays only if
     * the mask cannot be parsed.
     */
    JTextField productKey = new JTextField(35);
    JTextField keyFile = new JTextField(35);
    JTextField permFileTextField = new JTextField(35);
    JLabel permFileLabel = new JLabel("License File (output)");
    /**
     * True when the panel also asks for the key file and output license path; RegisterDialog sets
     * it when it was given no key file.
     */
    private boolean fullMode;
    public GetLicensePanel() {
        this(false);
    }
    public GetLicensePanel(boolean fullMode) {
        setHelpId("Registration Details");
        this.fullMode = fullMode;
        try {
            // The mask limits typing to the key pattern, and the look and feel's code font is
            // applied to the key text.
            productKey = new JFormattedTextField(new MaskFormatter(PRODUCT_KEY_MASK));
            productKey.setColumns(35);
            Font font = UIManager.getFont("code.font");
            productKey.setFont(font);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        setBanner(null,
                "Registration Details",
                "Provide registration information like the product key and your email below. This information will be sent " +
                 "to Example Software Ltd to validate your license. You need to be connected to the internet to complete this process.");
        setLayout(new MigLayout("ins 12, gap 10 10"));
        // In full mode the email and product key labels get the same paragraph indent as the rows
        // under the section separators; otherwise they get no extra gap.
        String labelGap = "";
        if (fullMode) {
            addSeparator(this, "License Details");
            add(new JLabel("Key File"),"gap para");
            add(keyFile,"");
            JButton browseKeyButton = new JButton("...");
            add(browseKeyButton, "wrap");
            labelGap = "gap para";
            browseKeyButton.addActionListener(new ActionListener() {
                /* (non-Javadoc)
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent e) {
                    selectKeyFile();
                }
            });
        } 
        
        add(new JLabel("Email Id"), labelGap);   

        add(email,"wrap");
        
        
        add(new JLabel("Product Key"), labelGap);
        add(productKey,"wrap");

        if (fullMode) {
            addSeparator(this, "Output");
            add(permFileLabel,"gap para");
            add(permFileTextField);
            JButton browsePermButton = new JButton("...");
            add(browsePermButton, "wrap");
            browsePermButton.addActionListener(new ActionListener() {
                /* (non-Javadoc)
                 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
                 */
                public void actionPerformed(ActionEvent e) {
                    selectPermFile();
                }
            });
        } 

        
        JButton proxy = new JButton("Proxy Settings ...");
        // The proxy button spans the row, sits at the right and is pushed 40 pixels below the
        // fields; it opens the proxy panel with this panel as its owner.
        add(proxy, "gapy 40, wrap, span, right");
        proxy.addActionListener(new ActionListener() {
            /* (non-Javadoc)
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed(ActionEvent e) {
                ProxyPanel.showProxy(GetLicensePanel.this);
            }
        });
    }
    /**
     * @return Returns the fullMode.
     */
    public boolean isFullMode() {
        return fullMode;
    }


    public String getEmail() {
        return email.getText();
    }
   
    public String getKeyFile() {
        return keyFile.getText();
    }

    public String getPermFile() {
        return permFileTextField.getText();
    }

    public String getProductKey() {
        // Upper-cased because the mask's letter positions accept either case; save and the license
        // request both read the key through this method.
        return productKey.getText().toUpperCase();
    }
    
    public void setProductKey(String productKey) {
        this.productKey.setText(productKey);

    }
    
    public void setEmail(String clientId) {
        this.email.setText(clientId);
    }
    
    
    /**
     * Only a successful pick changes anything: the key file path is set and the output path is
     * overwritten with one derived from it, so a hand-typed output path is replaced whenever a new
     * key file is chosen.
     */
    void selectKeyFile() {
        String pathName = onSelectKeyFile();
        if (pathName!=null) {
            keyFile.setText(pathName);
            updatePermFile();
        }
    }

    /**
     * Opens a single-selection open dialog in the working directory, filtered to key and perm
     * files, and returns the absolute path; it returns null if the dialog is cancelled or the
     * selection is not an existing regular file.
     */
    static String onSelectKeyFile() {
        FileSelector fileChooser = FileSelector.getFileSelector();
        fileChooser.setMultiSelectionEnabled(false);
        // An empty file name clears any preselected file before the dialog opens.
        fileChooser.setSelectedFile(new File(""));
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        fileChooser.setDialogTitle("Select SiteCode File");
        ExtensionFileFilter filter= new ExtensionFileFilter(new String[]{"key","perm"});
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        if (fileChooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            if (file.isFile()) {
                String pathName = file.getAbsolutePath();
                return pathName;
            }
        }
        return null;
    }


    private void updatePermFile() {
        String keyFileName = keyFile.getText();
        // The extension is passed without its dot, taken from PERM_EXT by dropping its first
        // character.
        String permFileName = IOUtil.replaceExtension(keyFileName, PERM_EXT.substring(1));
        permFileTextField.setText(permFileName);
    }

    /**
     * Cancelling the dialog leaves the current output path unchanged.
     */
    void selectPermFile() {
        String pathName = onSelectPermFile();
        if (pathName!=null) {
            permFileTextField.setText(pathName);
        }
    }

    
    /**
     * Opens a save dialog in the working directory, filtered to perm files, and returns the
     * absolute path, or null on cancel; unlike the key chooser it accepts a file that does not
     * exist yet.
     */
    static String onSelectPermFile() {
        FileSelector fileChooser = FileSelector.getFileSelector();
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setSelectedFile(new File(""));
        fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
        fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
        fileChooser.setDialogTitle("Save License File As");
        ExtensionFileFilter filter= new ExtensionFileFilter("perm");
        fileChooser.addChoosableFileFilter(filter);
        fileChooser.setFileFilter(filter);
        if (fileChooser.showSaveDialog(null) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            String pathName = file.getAbsolutePath();
            // Adds the extension only when it is missing, so "out" becomes "out.perm" while
            // "out.perm" is kept; the check is case-sensitive, so "OUT.PERM" becomes
            // "OUT.PERM.perm".
            if (!pathName.endsWith(PERM_EXT))
                pathName = pathName + PERM_EXT;
            return pathName;
        }
        return null;
    }


    public boolean save() {
        // Checks run in this order: both fields present, email syntax, a non-generic email, the
        // product key, and in full mode the output file; the first failure shows a message and
        // returns false.
        String productKey = getProductKey();
        String email = getEmail();
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(productKey)) {
            return showErrorMessage("Please enter email address and product key");
        }
        
        EmailValidator emailValidator = new EmailValidator();
        if (! emailValidator.validate(email))
            return showErrorMessage("Not a valid email address");

        if (emailValidator.isGenericEmail(email))
            return showErrorMessage("Please provide your business email address.");

        UniqueKeyGen uniqueKeyGen = new UniqueKeyGen();
        // Drops the four-digit prefix and its dash before verifying, so for a key like
        // 1234-ABCD-EFGH-JKLM-NPQR only ABCD-EFGH-JKLM-NPQR is checked.
        String mainPartKey = productKey.substring(5);
        if (! uniqueKeyGen.verify(mainPartKey))
            return showErrorMessage("The specified product key is not valid. Check whether you have typed the key correctly");
        // In full mode a blank output path is refused and focus moves to its field, and an
        // existing file must be confirmed before it is overwritten; declining keeps the user on
        // this panel.
        if (fullMode) {
            String keyFileName = keyFile.getText();
            String permFileName = permFileTextField.getText();
            if (permFileName.trim().length() == 0) {
                JOptionPane.showMessageDialog(this, "Please enter license file name.", "License Generator", JOptionPane.ERROR_MESSAGE);
                permFileTextField.requestFocus();
                return false;
            } else if (new File(permFileName).exists()) {
                if (JOptionPane.showConfirmDialog(null, "The specified license file already exists. Are you sure you want to overwrite it?", "License Generator", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    permFileTextField.requestFocus();
                    return false;
                }
            } 
            
        }
        return true;
    }
    /**
     * Returns false so a caller can show the message and fail in a single return statement.
     */
    private boolean showErrorMessage(String s) {
        JOptionPane.showMessageDialog(this, s);
        return false;

    }
   
    public boolean checkValid() throws IllegalStateException {
        // Always true, since all checks happen in save.
        return true;
    }
    
}
