/*
 * Wizard page that confirms or lets the user pick the root element of the chosen schema. The
 * constructor builds the layout. setDefaultValues stores a preferred root, and addLabelOrList
 * applies it, so setDefaultValues must come first for the preference to take effect. With a single
 * candidate the root is shown as bold HTML text and the combo panel is hidden; with any other
 * count the combo panel is shown. getSelectedRootElement reads the combo.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.HTMLTextPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JHTMLTextLabel;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class DTDRootElementsPanel extends BannerDialogPanel {
	String descriptiveHTMLText = "Root element for the specified schema is";
	HTMLTextPanel htmlTextPanel = new HTMLTextPanel();
	/**
	 * Replaced by a new sorted model on each addLabelOrList call.
	 */
	DefaultComboBoxModel rootElementsComboBoxModel = null;
	JComboBox rootElementsComboBox = new JComboBox();
	JLabel rootElementsLabel = new JLabel("Global Elements");
	NameInfo selectedRootElement = null;
	JPanel rootElementsPanel = new JPanel();
	private NameInfo defaultRoot = null;
	public DTDRootElementsPanel() {
		init();
	}
	
	public void init() {
		double[][] tableLayoutInfo =
			{{12.0,TableLayout.PREFERRED,10.0,TableLayout.FILL,12.0},
			{12.0,TableLayout.PREFERRED,10.0,25.0,10.0,TableLayout.PREFERRED,12.0}};
		TableLayout tableLayout = new TableLayout(tableLayoutInfo);
		this.setLayout(tableLayout);
		add(htmlTextPanel,"1,1,3,1");
		double[][] tableLayoutInfo2 = 
			{{12.0,TableLayout.PREFERRED,12.0},
			{12.0,TableLayout.PREFERRED,2.0,TableLayout.PREFERRED,12.0}};
		TableLayout tableLayout2 = new TableLayout(tableLayoutInfo2);
		rootElementsPanel.setLayout(tableLayout2);
		rootElementsPanel.add(rootElementsLabel,"1,1");
		rootElementsPanel.add(rootElementsComboBox,"1,3");
		TitledBorder border = new TitledBorder("Root Element");
		rootElementsPanel.setBorder(border);
		add(rootElementsPanel, "1,5,3,5");
		
		rootElementsComboBox.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				selectedRootElement = (NameInfo)rootElementsComboBox.getSelectedItem();
				}
			}
		);
		setBanner(ImageUtils.getImage("/images/xml.gif", this),
			"Root Element",
			"Select a root element or confirm the root element displayed.");
	}
	
	/**
	 * Candidates must be mutually Comparable NameInfo objects, because the TreeSet sorts them and
	 * collapses any that compare equal. The combo is filled in both branches, so with one root the
	 * combo's first item is that root and getSelectedRootElement still returns it. An empty
	 * collection takes the else branch and leaves an empty combo, and getSelectedRootElement then
	 * returns null.
	 */
	public void addLabelOrList(Collection roots) {
		if (roots.size() == 1) {
			selectedRootElement = (NameInfo)roots.iterator().next();
			htmlTextPanel.setLabelText(
				JHTMLTextLabel.applyFont(descriptiveHTMLText + " <B>" + selectedRootElement + "</B>" ));
			htmlTextPanel.setVisible(true);
			rootElementsPanel.setVisible(false);
		} else {
			rootElementsPanel.setVisible(true);
		}
		
		TreeSet sortedRoots = new TreeSet(roots);
		rootElementsComboBoxModel = new DefaultComboBoxModel(sortedRoots.toArray());
		rootElementsComboBox.setModel(rootElementsComboBoxModel);
		if (defaultRoot != null) {
			// The combo is not editable, so a default that equals no item leaves the first sorted
			// item selected.
			rootElementsComboBox.setSelectedItem(defaultRoot);
		}
	}
	
	public NameInfo getSelectedRootElement() {
		// Reads the combo itself rather than the cached field, so the result matches what is
		// displayed.
		selectedRootElement =  (NameInfo) rootElementsComboBox.getSelectedItem();
		return selectedRootElement;		
	}
	
	public boolean checkValid() {
		return true;
	}
	
	public boolean save() {
		return true;
	}
	
	public String getDisplayName() {
		return "Root Element";
	}

	public void setDefaultValues(DTDOptions dtdOptions) {
		defaultRoot = dtdOptions.getRootElement();
		
	}
}
