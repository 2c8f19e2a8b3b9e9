/*
 * Edits one ProxySettings object in three exclusive modes: no proxy, auto-detect with an optional
 * PAC script URL, or a manually configured HTTP proxy with host, port, bypass list and optional
 * credentials. init copies the settings into the widgets, enableDisable greys out the fields that
 * do not apply to the selected mode, and save writes every widget back into the same instance.
 * showProxy ties this to the user configuration: it loads the settings, shows the dialog and, only
 * on confirmation, persists, applies and flushes them. checkConnection tests the unsaved form
 * against a clone so the held settings are not changed by the test.
 */
package com.ixnodor.transform.swing.net;

import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.config.ConfigurationPanel;
import com.ixnodor.transform.swing.config.InfoProvider;
import com.ixnodor.transform.util.Configuration;
import com.ixnodor.transform.util.ConfigurationManager;
import com.ixnodor.transform.util.ConfigurationUtil;
import com.ixnodor.transform.util.IConfiguration;
import com.ixnodor.transform.util.net.ProxyManager;
import com.ixnodor.transform.util.net.ProxySettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ProxyPanel extends BannerDialogPanel implements ConfigurationPanel, InfoProvider {
	/**
	 * Also serves as the label prefix that updateClearButtonName extends with a count, for example
	 * "Clear Passwords (3)".
	 */
	public static final String CLEAR_PASSWORDS = "Clear Passwords";
	private final JButton clearPasswordsButton = new JButton(CLEAR_PASSWORDS);
    private final JTextArea ignoreProxyList = new JTextArea(4, 40);
	JRadioButton noProxyRadio = new JRadioButton("No Proxy");
	JRadioButton autoDetectProxyRadio = new JRadioButton("Auto-detect Proxy Settings");
	JCheckBox usePAC = new JCheckBox("Use Automatic Proxy Script");
	JTextField pacURL = new JTextField(40);
	JLabel pacURLLabel = new JLabel("URL");
	
	JRadioButton useConfiguredProxyRadio = new JRadioButton("Use HTTP Proxy");
	JLabel proxyHostLabel = new JLabel("Proxy Host");
	JLabel proxyPortLabel = new JLabel("Proxy Port");
	JLabel proxyUserNameLabel = new JLabel("User Name");
	JLabel proxyPasswordLabel = new JLabel("Password");
	JLabel ignoreProxyLabel = new JLabel("No Proxy For");
	
	JTextField host = new JTextField(20);
	JTextField port = new JTextField(20);
	JTextField userName = new JTextField(20);
	JTextField password = new JPasswordField(20);
	private ProxySettings proxySettings;
	
	JButton checkConnection = new JButton("Check Connection");

	public ProxyPanel() {
		setBanner(null, "Proxy Settings", "Use this option if you don't have a direct internet connection and need to go through a proxy server");
		setLayout(new MigLayout("ins 12, gap 8 8"));
		
		setHelpId("Proxy Settings");
		add(noProxyRadio, "span, wrap");
		add(autoDetectProxyRadio, "span, split 2");
		add(clearPasswordsButton, "wrap");
		
		add(usePAC, "gap para, wrap, span");
		add(pacURLLabel, "gap 30");
		add(pacURL, "wrap");
		
		add(useConfiguredProxyRadio, "wrap, span");
		add(proxyHostLabel, "gap para");
		add(host, "wrap, grow");
		add(proxyPortLabel, "gap para");
		add(port, "wrap, grow");
		add(ignoreProxyLabel, "gap para");
		add(new JScrollPane(ignoreProxyList), "wrap, grow");
		
		addSeparator(this, "    Proxy Authentication (optional)");
		add(proxyUserNameLabel, "gap para");
		add(userName, "wrap, grow");
		add(proxyPasswordLabel, "gap para");
		add(password, "wrap, grow");

		addSeparator(this, "");
		add(checkConnection, "wrap, span, right");
		
		// One listener serves all four mode controls because any of them can change which fields
		// apply; usePAC only has an effect while auto-detect is selected.
		ActionListener enableListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				enableDisable();
			}
		};
		useConfiguredProxyRadio.addActionListener(enableListener);
		autoDetectProxyRadio.addActionListener(enableListener);
		noProxyRadio.addActionListener(enableListener);
		usePAC.addActionListener(enableListener);
		
		// Only the three radios are grouped, so exactly one mode can be selected; usePAC stays an
		// independent check box.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(noProxyRadio);
		buttonGroup.add(autoDetectProxyRadio);
		buttonGroup.add(useConfiguredProxyRadio);
		
		// proxySettings is set only by init, so this handler relies on init having run before the
		// button is pressed.
		clearPasswordsButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				proxySettings.clearPACProxies();
				updateClearButtonName();
			}
		});
		ignoreProxyList.setWrapStyleWord(true);
		ignoreProxyList.setLineWrap(true);
		// No radio is selected yet, so every mode-specific field and the clear button start
		// disabled until init picks a mode.
		enableDisable();
		
		checkConnection.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				checkConnection();
			}
		});
		// proxySettings is still null here, so the label keeps its plain text until init refreshes
		// it.
		updateClearButtonName();
	}
	
	/**
	 * The label counts the stored authentication settings; the null check covers the call made
	 * from the constructor before init.
	 */
	private void updateClearButtonName() {
		if (proxySettings != null) {
			int size = proxySettings.getAuthenticationSettings().size();
			clearPasswordsButton.setText(CLEAR_PASSWORDS + " (" + size + ")");
		}
	}

	/**
	 * Swaps in a clone so that save writes the form into the copy, which ProxyManager then applies
	 * for the test request. The finally block restores and re-applies the original settings, so
	 * the unsaved form never stays active. Only the chosen test site is written to the original,
	 * so it is remembered for next time.
	 */
	private void checkConnection() {
		ProxySettings oldProxySettings = proxySettings;
		ProxySettings newProxySettings = (ProxySettings) proxySettings.clone();
		proxySettings = newProxySettings;
		try {
			save();
			ProxyManager.initProxy(newProxySettings);
			String testSite = oldProxySettings.getTestSite();
			// With no stored test site, the input dialog is prefilled with a fixed default
			// address.
			if (testSite == null) {
				testSite = "http://www.google.com/";
			}
			String site = JOptionPane.showInputDialog(this, "Web Site", testSite);
			// A null result means the input dialog was cancelled, so no connection is attempted.
			if (site != null) {
				oldProxySettings.setTestSite(site);
				try {
					URL url = new URL(site);
					URLConnection urlConnection = url.openConnection();
					urlConnection.connect();
					// Reading the input stream makes the request actually go through the proxy;
					// for HTTP connections an error status then surfaces as an IOException and is
					// reported as a failure.
					urlConnection.getInputStream();
					JOptionPane.showMessageDialog(this, "Connection succeeded");
				} catch (IOException e) {
					DetailMessagePane.showDetailErrorMessage(this, "Connection failed", e);
				}
			}
		} finally {
			proxySettings = oldProxySettings;
			ProxyManager.initProxy(proxySettings);
		}
		updateClearButtonName();
	}

	/**
	 * Example: with auto-detect selected and usePAC unchecked, usePAC and the clear button are
	 * enabled, the PAC URL field and label are disabled, and all manual proxy fields are disabled.
	 */
	private void enableDisable() {
		boolean configuredProxy = useConfiguredProxyRadio.isSelected();
		host.setEnabled(configuredProxy);
		port.setEnabled(configuredProxy);
		userName.setEnabled(configuredProxy);
		password.setEnabled(configuredProxy);
		ignoreProxyList.setEnabled(configuredProxy);
		
		proxyHostLabel.setEnabled(configuredProxy);
		proxyPortLabel.setEnabled(configuredProxy);
		proxyUserNameLabel.setEnabled(configuredProxy);
		proxyPasswordLabel.setEnabled(configuredProxy);
		ignoreProxyLabel.setEnabled(configuredProxy);
		
		boolean autoProxy = autoDetectProxyRadio.isSelected();
		usePAC.setEnabled(autoProxy);
		
		boolean pac = usePAC.isSelected();
		pacURLLabel.setEnabled(pac  && autoProxy);
		pacURL.setEnabled(pac && autoProxy);
		clearPasswordsButton.setEnabled(autoProxy);
	}

	@Override
	public void init(Configuration config) {
		// The configuration must be a ProxySettings; any other type fails with a
		// ClassCastException.
		init((ProxySettings) config);
	}

	@Override
	public void stopEditing() {
	}
	
	public void init(ProxySettings proxySettings) {
		this.proxySettings = proxySettings;
		pacURL.setText(proxySettings.getPacURL());
		usePAC.setSelected(proxySettings.isUsePAC());
		// Auto-detect takes precedence when both flags are set, and when neither flag is set the
		// No Proxy radio is selected.
		if (proxySettings.isAutoDetectProxySettings()) {
			autoDetectProxyRadio.setSelected(true);
		} else if (proxySettings.isUseProxySettings()) {
			useConfiguredProxyRadio.setSelected(true);
		} else {
			noProxyRadio.setSelected(true);
		}
		host.setText(proxySettings.getHost());
		port.setText(proxySettings.getPort());
		userName.setText(proxySettings.getProxyUser());
		password.setText(proxySettings.getProxyPassword());
		ignoreProxyList.setText(proxySettings.getIgnoreProxyList());
		enableDisable();
		updateClearButtonName();
	}

	/**
	 * Writes every field regardless of the selected mode, so values typed in disabled fields are
	 * kept for later.
	 */
	private void saveSettings() {
		proxySettings.setAutoDetectProxySettings(autoDetectProxyRadio.isSelected());
		proxySettings.setUsePAC(usePAC.isSelected());
		proxySettings.setPacURL(pacURL.getText());
		proxySettings.setUseProxySettings(useConfiguredProxyRadio.isSelected());
		proxySettings.setHost(host.getText());
		proxySettings.setPort(port.getText());
		proxySettings.setProxyUser(userName.getText());
		proxySettings.setProxyPassword(password.getText());
		proxySettings.setIgnoreProxyList(ignoreProxyList.getText());
	}
	
	/**
	 * Returns the current field text, which may not have been saved yet.
	 */
	public String getUserName() {
		return userName.getText();
	}
	
	public String getPassword() {
		return password.getText();
	}
	
	@Override
	public boolean save() {
		saveSettings();
		return true;
	}

	@Override
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
	/**
	 * Reloads the shared settings from the user configuration on each call. Only when showDialog
	 * returns true are they written back, applied through ProxyManager and flushed.
	 */
	public static void showProxy(JComponent parent) {
		ProxySettings proxySettings = (ProxySettings) ConfigurationManager.getInstance().getConfig("Proxy Settings");
		IConfiguration userConfig = ConfigurationUtil.getUserConfig();
		proxySettings.load(userConfig);
		
		ProxyPanel proxyPanel = new ProxyPanel();
		proxyPanel.init(proxySettings);
		
		if (proxyPanel.showDialog(parent, "Proxy Setting")) {
			proxySettings.save(userConfig);
			ProxyManager.initProxy(proxySettings);
			userConfig.flush();
		}
	}

	@Override
	public Icon getIcon() {
		return ImageUtils.getImage("/images/proxy-server.png", this);
	}
}
