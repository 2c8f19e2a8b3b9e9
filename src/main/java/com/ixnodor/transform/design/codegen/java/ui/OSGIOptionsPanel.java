/*
 * Lets the user choose how the project is packaged for OSGi and whether dependencies are included,
 * stored in an OSGIOptions object. The constructor copies the stored jar type and dependency flag
 * into a combo box and a check box, and save copies them back. An empty stored type is shown as
 * the "None" entry, and save turns "None" back into null, so the options object never receives the
 * display word. checkValid accepts every state.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.codegen.java.OSGIOptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.StringUtils;

import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class OSGIOptionsPanel extends BannerDialogPanel {
	/**
	 * Display entry meaning no OSGi jar; it is translated to and from an empty or null stored
	 * type.
	 */
	public static final String NONE = "None";
	JComboBox osgiJar = new JComboBoxExt();
	JCheckBox includeDependencies = new JCheckBox("Include Dependencies");
	/**
	 * Options object read in the constructor and written only in save, so cancelling the panel
	 * leaves it untouched.
	 */
	OSGIOptions serviceBusOptions;
	
	public OSGIOptionsPanel(OSGIOptions serviceBusOptions) {
		setBanner(null, "Generate OSGi Jar", "Select option to generate OSGi bundle or OSGi subsystem for the project");
		this.serviceBusOptions=serviceBusOptions;
		
		osgiJar.setModel(new DefaultComboBoxModel<String>(new String[] {NONE, "OSGi Bundle", "OSGi Subsystem"}));
		String osgiJarType=serviceBusOptions.getOsgiJarType();
		// An empty or null stored type would match no combo entry, so it is shown as NONE; for
		// example "" selects "None".
		if (StringUtils.isEmpty(osgiJarType)) {
			osgiJarType=NONE;
		}
		osgiJar.setSelectedItem(osgiJarType);
		includeDependencies.setSelected(serviceBusOptions.isIncludeDependencies());

		setPreferredSize(new Dimension(325,200));
		setLayout(new MigLayout("ins 12"));
		
		add(new JLabel("OSGi Jar"));
		add(osgiJar, "wrap");
		add(includeDependencies);
		
		setHelpId("OSGI Options");
	}

	@Override
	public boolean save() {
		String selectedItem=(String) osgiJar.getSelectedItem();
		// Maps the display entry back to null, so a later load sees an empty type and again
		// selects "None".
		if (NONE.equals(selectedItem)) {
			selectedItem=null;
		}
		serviceBusOptions.setOsgiJarType(selectedItem);
		serviceBusOptions.setIncludeDependencies(includeDependencies.isSelected());
		return true;
	}

	@Override
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	
}
