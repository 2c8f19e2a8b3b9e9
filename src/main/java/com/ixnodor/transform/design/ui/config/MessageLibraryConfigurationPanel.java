/*
 * Edits the shared message library settings: a folder path, typed or picked through a directory
 * chooser, and an administrator flag. init must be given a MessageLibraryConfiguration before save
 * or checkValid is called, because save writes straight into that object. Both save and checkValid
 * run verify first, so a path naming nothing that exists is refused with an error dialog and save
 * leaves the configuration unchanged.
 */
package com.ixnodor.transform.design.ui.config;

import com.ixnodor.transform.design.config.MessageLibraryConfiguration;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.config.ConfigurationPanel;
import com.ixnodor.transform.swing.config.InfoProvider;
import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class MessageLibraryConfigurationPanel extends BannerDialogPanel implements ConfigurationPanel, InfoProvider {

	/**
	 * Set only by init; save writes into this object, so calling save before init fails.
	 */
	MessageLibraryConfiguration messageLibraryConfiguration;
	JTextField messageConfigTextField = new JTextField(30);
	JButton designBrowse = new JButton("...");
	JCheckBox administrator = new JCheckBox("Administrator");

	public MessageLibraryConfigurationPanel() {
		setBanner(null, "Message Library Configuration",
				"Specify the location in which shared message libraries are available. Select the administrator check box, if you want to manage the message packs in the shared location");

		setLayout(new MigLayout());
		setHelpId("Message Library Configuration");

		add(new JLabel("Shared Location"));
		add(messageConfigTextField);
		add(designBrowse, "wrap");
		add(administrator);

		// The field changes only when the chooser is approved, because getFilePath returns null on
		// cancel.
		designBrowse.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				String filePath = getFilePath(messageConfigTextField.getText());
				if (filePath != null) {
					messageConfigTextField.setText(filePath);
				}
			}
		});
	}

	public void init(Configuration configuration) {
		// The cast requires the caller to pass a MessageLibraryConfiguration; any other
		// Configuration type throws ClassCastException here.
		messageLibraryConfiguration = (MessageLibraryConfiguration) configuration;
		messageConfigTextField.setText(StringUtils.fixEmpty(messageLibraryConfiguration.getSharedConfig()));
		administrator.setSelected(messageLibraryConfiguration.isAdministrator());
	}

	public void stopEditing() {
	}

	public boolean save() {
		// Validation runs before any setter, so a rejected path leaves both stored values as they
		// were.
		if (!verify()) {
			return false;
		}
		String text = messageConfigTextField.getText();
		messageLibraryConfiguration.setSharedConfig(text);
		messageLibraryConfiguration.setAdministrator(administrator.isSelected());
		return true;
	}

	private boolean verify() {
		String text = messageConfigTextField.getText();
		// An empty field is accepted as no shared location. A non-empty one only has to exist, so
		// File.exists also accepts a path that names a plain file.
		if (StringUtils.isNotEmpty(text) && !(new File(text).exists())) {
			JOptionPane.showMessageDialog(this, "Shared Location folder does not exist", "Invalid Location",
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		if (!verify()) {
			return false;
		}
		return true;
	}

	String getFilePath(String path) {
		String title = "Select Shared Config";
		FileSelector chooser = FileSelector.getFileSelector(FileSelector.OPEN_DIALOG, title, new String[] {}, "");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// The chooser opens in the folder already typed, if there is one.
		if (StringUtils.isNotEmpty(path)) {
			chooser.setCurrentDirectory(new File(path));
		}
		chooser.setMultiSelectionEnabled(false);
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// The absolute path is returned so the stored value does not depend on the working
			// directory.
			return chooser.getSelectedFile().getAbsolutePath();
		}
		return null;
	}

	public Icon getIcon() {
		return ImageUtils.getImage("/images/message-pack16.png", this);
	}
}
