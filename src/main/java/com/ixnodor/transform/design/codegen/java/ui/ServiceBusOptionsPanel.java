/*
 * Edits the ServiceBusOptions used to package a project. The user can merge the jars into one uber
 * jar at a chosen path, copy the generated jars to a directory, or do both, and can decide whether
 * dependent jars are included. The constructor loads the stored values and fills in defaults from
 * the entity's directory and name when a path is empty. save writes all five values back.
 * checkValid rejects a checked option whose path is empty. Clicking either check box runs
 * enableDisable.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.ComposerCoreUtils;
import com.ixnodor.transform.design.TopLevelEntity;
import com.ixnodor.transform.design.codegen.java.ServiceBusOptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.text.JBrowseFileTextField;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class ServiceBusOptionsPanel extends BannerDialogPanel {
	JCheckBox generateApplicationJar = new JCheckBox("Generate Uber Jar");
	/**
	 * A browsed path is passed through replacePropertiesInPath before it is shown, so it takes the
	 * same property form as the generated defaults.
	 */
	JBrowseFileTextField uberJarName = new JBrowseFileTextField(50) {
		@Override
		protected void setCurrentFileOnBrowse(String currentValue) {
			setText(replacePropertiesInPath(currentValue));
		}
	};

	/**
	 * Depends on entity, which is the first field the constructor assigns, before any default path
	 * is built.
	 */
	private String replacePropertiesInPath(String currentValue) {
		return ComposerCoreUtils.replacePropertiesInPath(currentValue, entity);
	}
	
	JCheckBox copyJarsCheck = new JCheckBox("Copy jars to directory");
	JBrowseFileTextField destinationDir = new JBrowseFileTextField(50) {
		@Override
		protected void setCurrentFileOnBrowse(String currentValue) {
			setText(replacePropertiesInPath(currentValue));
		}
	};
	JCheckBox includeDependencies = new JCheckBox("Include Dependencies");
	ServiceBusOptions serviceBusOptions;
	private TopLevelEntity entity;
	
	public ServiceBusOptionsPanel(ServiceBusOptions serviceBusOptions, TopLevelEntity entity) {
		this.entity = entity;
		setBanner(null, "Generic Application",
				"Options here lets you create a merged uber-jar which includes all the jars or you can copy the generated jars to a target folder. Optionally you can include all dependent jars as well");
		this.serviceBusOptions = serviceBusOptions;
		generateApplicationJar.setSelected(serviceBusOptions.isGenerateApplicationJar());
		String jarName=serviceBusOptions.getApplicationJarFile();
		// With no stored jar file, the default is built from the entity. For example, an entity
		// named "orders" in directory D gives the absolute path of D/java/orders-uber.jar, with
		// the relative part passed through IOUtil.fixPath. The property replacement is then
		// applied to that path.
		if (StringUtils.isEmpty(jarName)) {
			String name = entity.getName() + "-uber.jar";
			jarName=new File(entity.getDirectory(), IOUtil.fixPath("java/" + name)).getAbsolutePath();
			jarName=replacePropertiesInPath(jarName);
		}
		uberJarName.setText(jarName);
		uberJarName.setDirectory(false);
		uberJarName.setInitialDirectory(entity.getDirectory());
		copyJarsCheck.setSelected(serviceBusOptions.isCopyJarsToDir());
		String destinationDirName=serviceBusOptions.getDestinationDir();
		// With no stored destination, the default is the "target" folder under the entity's
		// directory, also with property replacement applied.
		if (StringUtils.isEmpty(destinationDirName)) {
			destinationDirName=new File(entity.getDirectory(), "target").getAbsolutePath();
			destinationDirName=replacePropertiesInPath(destinationDirName);
		}
		destinationDir.setText(destinationDirName);
		destinationDir.setInitialDirectory(entity.getDirectory());
		includeDependencies.setSelected(serviceBusOptions.isIncludeDependencies());
		setLayout(new MigLayout());
		//Controls
		addSeparator(this, "Uber/Merged Jar");
		// "span" gives the check box the whole row, and "gap para" indents it under the separator
		// heading.
		add(generateApplicationJar, "wrap, gap para, span");
		add(new JLabel("Jar Name"), "gap para");
		add(uberJarName, "wrap, growx");
		addSeparator(this, "Copy Jars");
		add(copyJarsCheck, "wrap, gap para, span");
		add(new JLabel("Destination Directory"), "gap para");
		add(destinationDir, "wrap, growx");
		addSeparator(this, "Dependencies");
		add(includeDependencies, "gap para, span");
		
		setHelpId("Service Bus Options");
		// The destination field is set to pick directories, unlike the jar name field, which is
		// set with setDirectory(false).
		destinationDir.setDirectory(true);
		destinationDir.setInitialDirectory(entity.getDirectory());
		// enableDisable runs only on clicks, so the field states are not synchronised with the
		// stored flags when the panel opens.
		generateApplicationJar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableDisable();
			}
		});
		copyJarsCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				enableDisable();
			}
		});
	}

	
	void enableDisable() {
		uberJarName.setEnabled(generateApplicationJar.isSelected());
		destinationDir.setEnabled(copyJarsCheck.isSelected());
		// The dependency option matters only when jars are produced in some way, so it is enabled
		// while either option is checked.
		includeDependencies.setEnabled(generateApplicationJar.isSelected() || copyJarsCheck.isSelected());
	}
	
	@Override
	public boolean save() {
		serviceBusOptions.setGenerateApplicationJar(generateApplicationJar.isSelected());
		// Both paths are saved even when their option is unchecked, so a path is kept if the
		// option is turned back on later.
		serviceBusOptions.setApplicationJarFile(uberJarName.getText());
		serviceBusOptions.setCopyJarsToDir(copyJarsCheck.isSelected());
		serviceBusOptions.setDestinationDir(destinationDir.getText());
		serviceBusOptions.setIncludeDependencies(includeDependencies.isSelected());
		
		return true;
	}

	@Override
	public boolean checkValid() throws IllegalStateException {
		// Returns false when a checked option has an empty path; for example, "Copy jars" checked
		// with an empty destination field gives false.
		if (generateApplicationJar.isSelected() && StringUtils.isEmpty(uberJarName.getText())) {
			return false;
		} else if (copyJarsCheck.isSelected() && StringUtils.isEmpty(destinationDir.getText())) {
			return false;
		}
		return true;
	}
	
	
}
