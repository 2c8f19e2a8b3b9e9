/*
 * Shows a user name, password and save-password check box prefilled from one
 * ProxySettings.AuthenticationSetting, and on save writes the three values back into that same
 * object, so the caller sees the edits through the instance it passed in. The banner names the
 * prompt plus the setting's host and requesting port.
 */
package com.ixnodor.transform.swing.net;

import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.util.net.ProxySettings;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ProxyAuthenticationPanel extends BannerDialogPanel {
	JTextField user = new JTextField(30);
	JTextField password = new JPasswordField(40);
	JCheckBox savePassword = new JCheckBox("Save Password");
	
	private ProxySettings.AuthenticationSetting authenticationSetting;
	
	public ProxyAuthenticationPanel(ProxySettings.AuthenticationSetting authenticationSetting, String prompt) {
		String desc1 = "Proxy authentication for " + prompt + " (" + authenticationSetting.getHost() + ":" + authenticationSetting.getRequestingPort() + ")";
		setBanner(null, "Proxy Authentication", desc1);
		this.authenticationSetting = authenticationSetting;
		setLayout(new MigLayout());
		add(new JLabel("User"));
		add(user, "wrap");
		add(new JLabel("Password"));
		add(password, "wrap");
		add(savePassword, "span, wrap");
		
		user.setText(authenticationSetting.getUserName());
		password.setText(authenticationSetting.getPassword());
		savePassword.setSelected(authenticationSetting.isSavePassword());
	}
	
	/**
	 * Copies the field text into the setting without checks, so a cleared field is stored as an
	 * empty string rather than keeping the old value.
	 */
	void update() {
		authenticationSetting.setUserName(user.getText());
		authenticationSetting.setPassword(password.getText());
		authenticationSetting.setSavePassword(savePassword.isSelected());
	}
	
	@Override
	public boolean save() {
		update();
		return true;
	}

	@Override
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
}
