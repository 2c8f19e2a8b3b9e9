/*
 * Final page of the license registration dialog, reporting the outcome in a banner and an HTML
 * label. The constructor sets a default banner and layout; init(success) then replaces the banner
 * and text according to two flags, giving four cases. keyFileName is used only in the pending case
 * when fullMode is off, where it is split into file name and folder for the message. save and
 * checkValid always return true, so this page never blocks the dialog.
 */
package com.ixnodor.transform.design.ui.lic;

import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.JHTMLTextLabel;

import java.io.File;

import net.miginfocom.swing.MigLayout;

public class LicenseFinishPanel extends BannerDialogPanel {
	
	JHTMLTextLabel textLabel = new JHTMLTextLabel();
	private String keyFileName;
	private boolean fullMode;

	public LicenseFinishPanel(String keyFileName, boolean fullMode) {
		this.setHelpId("License Registration Completed");
		this.keyFileName = keyFileName;
		this.fullMode = fullMode;
		this.setBanner(null, "License Registration Completed", null);
        this.setLayout(new MigLayout());
        this.add(textLabel);
	}
	
	/**
	 * Must be called after construction; until then the label is empty and the banner shows only
	 * the default title.
	 */
	void init(boolean success) {
		if(success) {
			if(fullMode) {
				this.setBanner(null, "License Registration Completed", "Copy the generated perm file to the same folder as designer.key to use the product");
				textLabel.setText(
						new StringBuffer().append("<html>Registration of ").append(DesignerConstants.APPLICATION_NAME).append(" completed successfully. You can start using the product now.")
						.append("<br><br>Copy the generated perm file to the same folder as designer.key to use the product.<html>").toString());
			} else {
				this.setBanner(null, "License Registration Completed", "The product is ready to use");
				textLabel.setText(
						new StringBuffer().append("<html>Registration of ").append(DesignerConstants.APPLICATION_NAME).append(" completed successfully. You can start using the product now.")
						.append("<br><br>To view, your product key use Help->About ").append(DesignerConstants.APPLICATION_SHORT_NAME)
						.append(". Include your product key and email id in all communication with Example Vendor regarding licensing.<html>").toString());
			}
		} else {
			if(fullMode) {
				this.setBanner(null, "License Registration Pending", "You need product key to complete registration.");
				textLabel.setText("<html>You need designer.key file, product key and your email to complete registration.<html>");
			} else {
				this.setBanner(null, "License Registration Pending", "You need to complete the registration to use the product.");
				// new File throws NullPointerException if keyFileName is null. For a path such as
				// a/b.key, name is b.key and parent is a.
				String name = new File(keyFileName).getName();
				String parent = new File(keyFileName).getParent();
				textLabel.setText(
						new StringBuffer().append("<html>This software is not registered yet.<br><br>Send the file '").append(name)
						.append("' (in folder ").append(parent).append(") to Example Vendor through mail as an attachment. ")
						.append("<br><br>On successful processing, you would receive designer.perm file through mail. Copy this file to the same folder to complete your registration.<html>").toString());
			}
		}
	}
	
	public boolean save() {
		return true;
	}
	
	public boolean checkValid() throws IllegalStateException  {
		return true;
	}

}
