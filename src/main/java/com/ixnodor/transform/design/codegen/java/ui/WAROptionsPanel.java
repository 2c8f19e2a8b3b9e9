/*
 * Edits the WAROptions for a project: a custom web app folder chosen with a browse field, and a
 * free-text list of additional jars. The constructor copies both values from the options into the
 * fields, and save copies the field text back unchanged. checkValid accepts any input, so save is
 * never blocked.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.java.WAROptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.text.JBrowseFileTextField;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class WAROptionsPanel extends BannerDialogPanel {
	JBrowseFileTextField customWebPath = new JBrowseFileTextField(60);
	JTextField additionalJars = new JTextField(60);
	WAROptions warOptions;
	
	public WAROptionsPanel(WAROptions warOptions, TopLevelEntity topLevelEntity) {
		setBanner(null, "WAR Options", "Specify custom folder and additional jars to include");
		this.warOptions=warOptions;
		
		// The project directory is used both as the browse starting point and as the base path
		// given to setRelativeToPath.
		String pwd=topLevelEntity.getDirectory();
		customWebPath.setInitialDirectory(pwd);
		customWebPath.setDirectory(true);
		customWebPath.setRelativeToPath(pwd);
		customWebPath.setText(warOptions.getCustomWARFolder());
		additionalJars.setText(warOptions.getAdditionalJars());

		setPreferredSize(new Dimension(325,200));
		setLayout(new MigLayout());
		
		add(new JLabel("Custom Web App"));
		add(customWebPath, "wrap");
		add(new JLabel("Additional Jars"));
		add(additionalJars);
		
		setHelpId("WAR Options");
	}

	@Override
	public boolean save() {
		// The jar list is stored exactly as typed, with no splitting or checking.
		warOptions.setAdditionalJars(additionalJars.getText());
		warOptions.setCustomWARFolder(customWebPath.getText());
		return true;
	}

	@Override
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
}
