/*
 * Lets the user choose whether XML type substitution is supported and, for each substitutable
 * schema type, which of its candidate substitutes stay allowed. The left list shows the keys of a
 * map of default substitutions; picking one fills the right check list with that key's candidates,
 * checked unless TypeSubstitutions marks them blocked or not allowed. Switching the selection
 * first writes the previous type's unchecked items back as its blocked list, using
 * currentSelection to remember which type was on screen. save flushes the list that is still
 * displayed.
 */
package com.ixnodor.transform.design.xml.ui;

import com.sun.xml.xsom.XSType;
import com.ixnodor.transform.design.input.xml.NameInfo;
import com.ixnodor.transform.design.xml.DTDOptions;
import com.ixnodor.transform.design.xml.TypeSubstitutionOption;
import com.ixnodor.transform.design.xml.TypeSubstitutions;
import com.ixnodor.transform.design.xml.serial.xsd.XMLSchemaDataFormatConverter;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JCheckList;
import com.ixnodor.transform.swing.SimpleListModel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.list.JListExt;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TypeSubstitutionPanel extends BannerDialogPanel {

	private TypeSubstitutions typeSubstitutions;

	JRadioButton typeSubstNever = new JRadioButton("Never");
	JRadioButton typeSubstAlways = new JRadioButton("If applicable");

	JList substitutableTypeList = new JListExt();

	JCheckList allowedSubstitutionsList = new JCheckList();

	/**
	 * Maps each substitutable XSType to a list of candidate XSTypes; its key set becomes the left
	 * list.
	 */
	private Map defaultTypeSubstitutions;

	public TypeSubstitutionPanel() {
		init();
	}

	private void init() {
		double rowSize[][] = { { 12, TableLayout.PREFERRED, 10,
				TableLayout.FILL, 12 },
				{ 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2,
						TableLayout.FILL, 12 } };

		TableLayout tableLayout = new TableLayout(rowSize);
		JPanel typeSubstPanel = createTypeSubstOptionsPanel();
		setLayout(tableLayout);

		add(typeSubstPanel, "1,1, 3,1");
		
		add(new JLabel("Subtitutable Types"), "1,3");

		add(new JScrollPane(substitutableTypeList), "1,5");

		add(new JLabel("Allowed Subtitutions"), "3,3");
		add(new JScrollPane(allowedSubstitutionsList), "3,5");

		substitutableTypeList.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events while the selection is still changing, so the blocked
				// list is stored once per settled selection.
				if (e.getValueIsAdjusting())
					return;
				updateAllowedList();
			}

		});
		
		setBanner(ImageUtils.getImage("/images/xml.gif", this),
				"Type Substitutions",
				"Block type substitutions");

		substitutableTypeList.setCellRenderer(new TypeCellRenderer());

		allowedSubstitutionsList.setCellRenderer(new TypeCellRenderer());

	}
	
	JPanel createTypeSubstOptionsPanel(){
		JPanel typeSubstPanel = new JPanel();
		double rowSize1[][] = { { 0, TableLayout.PREFERRED, 0 }, { 12,
				TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 2,
				TableLayout.PREFERRED, 12 } };
		ButtonGroup group = new ButtonGroup();
		group.add(typeSubstNever);
		group.add(typeSubstAlways);
		TableLayout panelTableLayout = new TableLayout(rowSize1);
		typeSubstPanel.setLayout(panelTableLayout);
		typeSubstPanel.add(typeSubstNever, "1,1");
		typeSubstPanel.add(typeSubstAlways, "1,5");
		TitledBorder border = new TitledBorder("Support type substitution");
		typeSubstPanel.setBorder(border);
		return typeSubstPanel;
	}

	private void updateAllowedList() {

		//Part 1. Update info from old state
		ListSelectionModel checkModel = allowedSubstitutionsList
				.getCheckSeclectionModel();

		// currentSelection still names the type whose candidates are on screen, since it is only
		// updated at the end of this method.
		XSType oldType = currentSelection;
		if( oldType != null){

			ListModel oldModel = allowedSubstitutionsList.getModel();
			int count = oldModel.getSize();
	
			List blockedTypes = new ArrayList();
			// Blocked means unchecked: for candidates B, C and D with only C unchecked, the stored
			// blocked list for the old type is [C].
			for (int i = 0; i < count; i++) {
				if (checkModel.isSelectedIndex(i))
					continue;
				//do not add selected items to blocked list.
	
				XSType type = (XSType) oldModel.getElementAt(i);
				blockedTypes.add(new NameInfo(type.getName(), type.getTargetNamespace()));
			}
			NameInfo oldNameInfo = new NameInfo(oldType.getName(), oldType.getTargetNamespace());
			typeSubstitutions.setBlockedTypes(oldNameInfo, blockedTypes);
		}

		// Clears the checks after they were read and before the new model is installed, so no
		// marks from the old type carry over.
		checkModel.clearSelection();

		//Part 2. Update GUI to give the new state.
		XSType newType = (XSType) substitutableTypeList.getSelectedValue();
		if( newType != null){
			List allowed = (List) defaultTypeSubstitutions.get(newType);
			// Sorts the map's candidate list in place by local name, matching the order used for
			// the left list.
			Collections.sort(allowed, typeComparator);
			allowedSubstitutionsList.setModel(new SimpleListModel(allowed));

			// Starts with every candidate checked; the two passes below then uncheck blocked and
			// disallowed ones.
			checkModel.addSelectionInterval(0, allowedSubstitutionsList
					.getModel().getSize());
			NameInfo newNameInfo = new NameInfo(newType.getName(), newType.getTargetNamespace());
			List newBlockedTypes = typeSubstitutions.getBlockedTypes(newNameInfo);
			// Each stored blocked name is compared with every candidate's name and target
			// namespace; a name that matches no candidate unchecks nothing.
			if (newBlockedTypes != null && newBlockedTypes.size() > 0) {

				for (int i = 0; i < newBlockedTypes.size(); i++) {
					NameInfo nameInfo = (NameInfo) newBlockedTypes.get(i);
					for (int j = 0; j < allowed.size(); j++) {
						XSType xsType = (XSType) allowed.get(j);
						if (nameInfo.equals(xsType.getName(), xsType.getTargetNamespace()))
							checkModel.removeSelectionInterval(j, j);
					}
				}
			}

			List allowedTypes = typeSubstitutions.getAllowedTypes(newNameInfo);
	
			// A missing or empty allowed list leaves the checks as they are; otherwise every
			// candidate that isAllowed rejects is unchecked as well.
			if (allowedTypes != null && allowedTypes.size() > 0) {
				for (int j = 0; j < allowed.size(); j++) {
					XSType xsType = (XSType) allowed.get(j);
					if (!XMLSchemaDataFormatConverter.isAllowed(allowedTypes, xsType))
						checkModel.removeSelectionInterval(j, j);
				}
			}
		}
		// Set last so that the next call's first part writes back to this type.
		currentSelection = newType;
	}

	public void setDefaultValues(DTDOptions dtdOptions) {
		setTypeSubstitutions(dtdOptions.getTypeSubstitutions());
	}

	XSType currentSelection;

	Comparator typeComparator = new Comparator() {

		public int compare(Object o1, Object o2) {
			XSType t1 = (XSType) o1;
			XSType t2 = (XSType) o2;
			// Orders by local name only, so types with the same name in different namespaces
			// compare as equal.
			return t1.getName().compareTo(t2.getName());
		}

	};

	public void setDefaultTypeSubstitutions(Map defaultTypeSubstitutions) {
		this.defaultTypeSubstitutions = defaultTypeSubstitutions;
		ArrayList substitutables = new ArrayList(
				defaultTypeSubstitutions.keySet());
		Collections.sort(substitutables, typeComparator);
		substitutableTypeList.setModel(new SimpleListModel(substitutables));
		// Selecting index 0 fires the listener and runs updateAllowedList, which reads
		// typeSubstitutions, so setDefaultValues has to run before this method.
		if (substitutableTypeList.getModel().getSize() > 0)
			substitutableTypeList.setSelectedIndex(0);
	}

	private void setTypeSubstitutions(TypeSubstitutions typeSubstitutions) {
		
		this.typeSubstitutions = typeSubstitutions;
		
		// ABSTRACT_TYPES_ONLY and ALWAYS both select the 'If applicable' button; only NEVER
		// selects 'Never'.
		if( typeSubstitutions.getTypeSubstitutionOption() == TypeSubstitutionOption.NEVER)
			typeSubstNever.setSelected(true);
		if( typeSubstitutions.getTypeSubstitutionOption() == TypeSubstitutionOption.ABSTRACT_TYPES_ONLY){
			typeSubstAlways.setSelected(true);
		}
		if( typeSubstitutions.getTypeSubstitutionOption() == TypeSubstitutionOption.ALWAYS){
			typeSubstAlways.setSelected(true);
		}
	}

	public void saveValues(DTDOptions dtdOptions) {
		
		if( typeSubstNever.isSelected())
			typeSubstitutions.setTypeSubstitutionOption(TypeSubstitutionOption.NEVER);
		// The 'If applicable' button is written as ALWAYS, and when neither button is selected the
		// stored option stays unchanged.
		if(typeSubstAlways.isSelected())
			typeSubstitutions.setTypeSubstitutionOption(TypeSubstitutionOption.ALWAYS);
		
	}

	class TypeCellRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list,
				Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			super.getListCellRendererComponent(list, value, index, isSelected,
					cellHasFocus);
			// Values that are not XSType keep the text set by the superclass.
			if (value instanceof XSType) {
				XSType type = (XSType) value;
				setText(type.getName());
			}
			return this;
		}

	}

	public boolean save() {
		// Running updateAllowedList with the selection unchanged stores the on-screen checks for
		// the current type as its blocked list, then redraws the same type.
		updateAllowedList();
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}
}
