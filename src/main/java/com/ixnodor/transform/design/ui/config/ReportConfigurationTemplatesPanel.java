/*
 * Lets the user choose among named report templates, each a ReportConfigurations, and edit the
 * chosen one in an embedded ReportConfigurationPanel. The combo is rebuilt from the caller's list
 * in list order, so combo index i always refers to element i. Every switch of template first saves
 * the panel's check marks into the current template and then loads the new one. Copy, rename and
 * delete change the caller's list in place and rebuild the combo.
 */
package com.ixnodor.transform.design.ui.config;

import com.ixnodor.transform.design.config.ReportConfigurations;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ReportConfigurationTemplatesPanel extends DialogPanel {
	JComboBoxExt reportNamesCombo = new JComboBoxExt();
	JButton renameButton = new JButton(new ExtendedAction("Rename", null, '\0') {

		public void actionPerformed(ActionEvent e) {
			onRename();
		}
	});
	JButton copyButton = new JButton(new ExtendedAction("Copy", null, '\0') {

		public void actionPerformed(ActionEvent e) {
			onCopy();
		}
	});
	JButton deleteButton = new JButton(new ExtendedAction("Delete", null, '\0') {

		public void actionPerformed(ActionEvent e) {
			onDelete();
		}
	});
	ReportConfigurations currentConfiguration;

	private final List /* ReportConfigurations */reports;

	ReportConfigurationPanel reportConfigurationPanel = new ReportConfigurationPanel();

	public ReportConfigurationTemplatesPanel(List reports) {
		setHelpId("Cartridge Publisher Settings");
		initUI();
		// The list must be assigned before populateCombo, which reads it to build the combo.
		this.reports = reports;
		populateCombo();
		reportNamesCombo.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				updateCurrentConfig();
			}
		});
		// Loads the template that the new combo model already selects, which is the first one when
		// the list is not empty.
		updateCurrentConfig();
	}

	private void initUI() {
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 10, 10));

		topPanel.add(new JLabel("Templates"));
		topPanel.add(reportNamesCombo);

		topPanel.add(renameButton);
		topPanel.add(copyButton);
		topPanel.add(deleteButton);

		reportNamesCombo.setMinimumWidth(200);

		setLayout(new BorderLayout(10, 10));
		add(topPanel, BorderLayout.NORTH);
		add(reportConfigurationPanel, BorderLayout.CENTER);
	}

	private String[] getNames(List reports) {
		String[] names = new String[reports.size()];
		for (int i = 0; i < reports.size(); i++) {
			ReportConfigurations reportConfiguration = (ReportConfigurations) reports.get(i);
			String name = reportConfiguration.getName();
			names[i] = name;
		}
		return names;
	}

	private void updateCurrentConfig() {
		// Pending check marks go into the template being left, before currentConfiguration is
		// replaced.
		saveCurrentConfig();
		int index = reportNamesCombo.getSelectedIndex();
		if (index != -1) {
			ReportConfigurations reportConfiguration = (ReportConfigurations) reports.get(index);
			currentConfiguration = reportConfiguration;
			reportConfigurationPanel.setConfig(currentConfiguration.getReportConfigurations());
		}
	}

	private void saveCurrentConfig() {
		if (currentConfiguration != null) {
			reportConfigurationPanel.save();
		}
	}

	private void updateName() {
		if (currentConfiguration != null) {
			String name = reportNamesCombo.getSelectedText();
			currentConfiguration.setName(name);
		}
	}

	private void onCopy() {
		if (currentConfiguration != null) {
			String name = JOptionPane.showInputDialog(this, "Enter Name", "Copy Template", JOptionPane.QUESTION_MESSAGE);
			// A cancelled dialog returns null and is ignored, like an empty name. A name is
			// refused only on an exact, case-sensitive match with an existing name.
			if (!StringUtils.isEmpty(name)) {
				String[] names = getNames(reports);
				if (Arrays.asList(names).contains(name)) {
					DetailMessagePane.showMessageDialog(this, "Template by the specified name already exists", "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
				// Saving first makes the copy include check marks not yet written back.
				saveCurrentConfig();
				ReportConfigurations newConfiguration = (ReportConfigurations) currentConfiguration.clone();
				newConfiguration.setName(name);
				reports.add(newConfiguration);
				populateCombo();
				// The copy was appended, so it is last. Selecting it fires the combo listener,
				// which loads the copy into the panel.
				reportNamesCombo.setSelectedIndex(reports.size() - 1);
			}
		}
	}

	private void onRename() {
		if (currentConfiguration != null) {
			String name = JOptionPane.showInputDialog(this, "Enter Name", currentConfiguration.getName());
			if (StringUtils.isNotEmpty(name)) {
				currentConfiguration.setName(name);
				populateCombo();
				reportNamesCombo.setSelectedItem(name);
			}
		}
	}

	private void populateCombo() {
		String[] names = getNames(reports);
		reportNamesCombo.setModel(new DefaultComboBoxModel(names));
	}

	private void onDelete() {
		int index = reportNamesCombo.getSelectedIndex();
		if (index >= reports.size() || index < 0) {
			// cannot find the selected index
		} else {
			ReportConfigurations reportConfiguration = (ReportConfigurations) reports.get(index);
			// A template whose name is exactly Default cannot be deleted.
			if (reportConfiguration.getName().equals("Default")) {
				DetailMessagePane.showMessageDialog(this, "The default settings cannot be deleted",
						"Deletion Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			if (JOptionPane.showConfirmDialog(this, "Are you sure you want to delete the selected report template?",
					"Delete?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				reports.remove(index);
				// The rebuilt model selects the first remaining template, and updateCurrentConfig
				// then loads it.
				populateCombo();
				updateCurrentConfig();
			}
		}
	}

	public boolean save() {
		saveCurrentConfig();
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}

}
