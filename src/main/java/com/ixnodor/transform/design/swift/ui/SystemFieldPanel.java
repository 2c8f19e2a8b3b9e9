/*
 * Dialog panel for choosing one system field definition from the field manager's list and showing
 * its details. The constructor loads every definition. It fills a name combo with the definition
 * objects and an editable tag combo with their tag strings, then calls init to lay out the panel
 * and attach the listeners before showing the first definition. Choosing a name, or picking or
 * typing a tag that matches a definition, runs setValues. That method keeps both combos, the
 * display-only format, specification and description fields, and the default occurrence counts in
 * step. Callers read the choice back through the getters.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.swift.SwiftSystemFieldManager;
import com.ixnodor.transform.design.swift.SystemFieldDef;
import com.ixnodor.transform.design.ui.NormalizedSectionRulesPanel;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.PropertyListCellRenderer;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.PropertyComparator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SystemFieldPanel extends DialogPanel {
	JComboBox nameCombo = new JComboBox();
	JComboBox tagCombo = new JComboBox();
	SwiftSystemFieldManager manager;
	private JTextArea descTextArea = new JTextAreaExt( 6, 30 );
	private JTextField formatTextField = new JTextField(35);
	private JTextField specTextField = new JTextField(35);
	JComboBox minOccursTextField = new JComboBox(new String[] {"0", "1"});
	JComboBox maxOccursTextField = new JComboBox(new String[] {"1", "Unbounded"});
	Collection allFieldsList;
	
	public SystemFieldPanel() {
		super();
		setHelpId("Adding a System Field");
		try {
			// Any exception while getting the shared manager falls back to a manager built with
			// null, and construction carries on with that manager's list.
			manager = SwiftSystemFieldManager.getSwiftFieldManager();
		} catch (Exception e) {
			manager = new SwiftSystemFieldManager(null);
		}
		allFieldsList = manager.getFieldDefList();
		
		// names holds the definition objects themselves, so the name combo's selection can be cast
		// back to SystemFieldDef; tags holds only their tag strings.
		Vector names = new Vector();
		Vector tags = new Vector();
		Iterator iterator = allFieldsList.iterator();
		while (iterator.hasNext()) {
			SystemFieldDef item = (SystemFieldDef) iterator.next();
			names.add( item );
			tags.add( item.getTag() );
		}
		// Names are ordered by their name property ignoring case, and tags by plain String order,
		// so an entry's position in one combo need not match its position in the other.
		Collections.sort( names, new PropertyComparator( "name", String.CASE_INSENSITIVE_ORDER ));
		Collections.sort( tags );
		
		nameCombo.setModel(new DefaultComboBoxModel(names));
		tagCombo.setModel(new DefaultComboBoxModel(tags));
		// The model keeps whole definitions while each entry is drawn from its nameTag property.
		nameCombo.setRenderer( new PropertyListCellRenderer("nameTag"));
		minOccursTextField.setEditable(true);
		maxOccursTextField.setEditable(true);
		init();
		// A DefaultComboBoxModel built from a non-empty list selects its first entry, so the first
		// definition in name order is shown when the panel opens.
		SystemFieldDef selected = (SystemFieldDef) nameCombo.getSelectedItem();
		setValues( selected );
	}

	void init() {
		double pluginSecCols[] =
			{ 12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 12.0 };
		// Row 7 is the only FILL row, so extra height goes to the description area, and the
		// 2-pixel row keeps the Description label close to it.
		double pluginSecRows[] =
			{ 12.0,
			  TableLayout.PREFERRED,
			  10.0,
			  TableLayout.PREFERRED,
			  10.0,
			  TableLayout.PREFERRED,
			  2.0,
			  TableLayout.FILL,
			  10.0,
			  TableLayout.PREFERRED,
			  10.0,
			  12.0 };
		double[][] size = { pluginSecCols, pluginSecRows };
		setLayout( new TableLayout( size ));

		add(createNameTagPanel(), "1,1");
		add(createSpecPanel(), "1,3");
		add(new JLabel("Description"), "1,5");
		add(new JScrollPane(descTextArea), "1,7");
		add(createOccurencePanel(), "1,9");
		
		nameCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Changing the selection also delivers a DESELECTED event for the old item, and
				// only the SELECTED event is acted on.
				if ( e.getStateChange() == ItemEvent.SELECTED) {
					SystemFieldDef selected = (SystemFieldDef) nameCombo.getSelectedItem();
					setValues( selected );
				}
			}
		});
		
		// An action listener is used because the combo is editable: typed text arrives as a
		// String, and text that matches no tag leaves the shown values as they are.
		tagCombo.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object item = tagCombo.getSelectedItem();
				if ( item instanceof String ) {
					String tag = (String) item;
					SystemFieldDef selected = getSystemFieldDef( tag );
					if ( selected != null ) {
						setValues( selected );
					}
				}
			}
		});
		
		tagCombo.setEditable( true );
		descTextArea.setWrapStyleWord(true);
		descTextArea.setLineWrap(true);
		// Format, specification and description are display-only and change only through
		// setValues.
		formatTextField.setEditable(false);
		specTextField.setEditable(false);
		descTextArea.setEditable(false);
	}

	/**
	 * Linear search over the unsorted full list that returns the first definition whose tag equals
	 * the given text exactly, case-sensitively, or null when none does.
	 */
	SystemFieldDef getSystemFieldDef( String tag ) {
		Iterator iterator = allFieldsList.iterator();
		while (iterator.hasNext()) {
			SystemFieldDef item = (SystemFieldDef) iterator.next();
			if ( tag.equals( item.getTag() )){
				return item;
			}
		}
		return null;
	}
	
	JPanel createNameTagPanel() {
		JPanel nameTagPanel= new JPanel();
		// Labels sit in column 1 and the controls in the FILL column 3, so the combos stretch with
		// the panel.
		double pluginSecCols[] =
			{ 4.0, 
			  TableLayout.PREFERRED,
			  10.0,  
			  TableLayout.FILL,
			  4.0 };
		double pluginSecRows[] =
			{ 4.0,
			  TableLayout.PREFERRED,
			  10.0, 
			  TableLayout.PREFERRED,
			  10.0,
			  0.0 };
		double[][] size = { pluginSecCols, pluginSecRows };
		nameTagPanel.setLayout( new TableLayout( size ));

		nameTagPanel.add(new JLabel("Name"), "1,1");
		nameTagPanel.add(nameCombo, "3,1");
		nameTagPanel.add(new JLabel("Tag"), "1,3");
		nameTagPanel.add(tagCombo, "3,3");
		nameTagPanel.setBorder(new TitledBorder("Name & Tag"));
		return nameTagPanel;
	}

	JPanel createSpecPanel() {
		JPanel specPanel = new JPanel();
		double pluginSecCols[] =
			{ 4.0, 
			  TableLayout.PREFERRED,
			  10.0,  
			  TableLayout.FILL,
			  4.0 };
		double pluginSecRows[] =
			{ 4.0,
			  TableLayout.PREFERRED,
			  10.0, 
			  TableLayout.PREFERRED,
			  10.0,
			  0.0 };
		double[][] size = { pluginSecCols, pluginSecRows };
		specPanel.setLayout( new TableLayout( size ));
		
		specPanel.add(new JLabel("Format"), "1,1");
		specPanel.add(formatTextField, "3,1");
		specPanel.add(new JLabel("Specification"), "1,3");
		specPanel.add(specTextField, "3,3");
		specPanel.setBorder(new TitledBorder("Format"));
		return specPanel;
	}

	JPanel createOccurencePanel() {
		JPanel specPanel = new JPanel();
		// Unlike the other two inner panels, column 3 here is PREFERRED, so the occurrence combos
		// keep their own width.
		double pluginSecCols[] =
			{ 4.0, 
			  TableLayout.PREFERRED,
			  10.0,  
			  TableLayout.PREFERRED,
			  4.0 };
		double pluginSecRows[] =
			{ 4.0,
			  TableLayout.PREFERRED,
			  10.0, 
			  TableLayout.PREFERRED,
			  10.0,
			  0.0 };
		double[][] size = { pluginSecCols, pluginSecRows };
		specPanel.setLayout( new TableLayout( size ));
		
		specPanel.add(new JLabel("Min Occurs"), "1,1");
		specPanel.add(minOccursTextField, "3,1, f,c");
		specPanel.add(new JLabel("Max Occurs"), "1,3");
		specPanel.add(maxOccursTextField, "3,3,l,c");
		specPanel.setBorder(new TitledBorder("Occurence"));
		return specPanel;
	}

	/**
	 * Pushes one definition into every control. Occurrence defaults follow hasSubFields: a
	 * definition with sub-fields gets min 0 and max Unbounded, and one without gets 1 and 1. Each
	 * select(0, 0) moves the caret to the start and leaves no text selected.
	 */
	private void setValues( SystemFieldDef selected ) {
		nameCombo.setSelectedItem( selected );
		tagCombo.setSelectedItem( selected.getTag() );
		formatTextField.setText(selected.getFormat());
		formatTextField.select(0, 0);
		specTextField.setText(selected.getSpecification());
		specTextField.select(0, 0);
		descTextArea.setText(selected.getDescription());
		descTextArea.select(0, 0);
		if (selected.hasSubFields()) {
			minOccursTextField.setSelectedItem("0");
			maxOccursTextField.setSelectedItem("Unbounded");
		} else {
			minOccursTextField.setSelectedItem("1");
			maxOccursTextField.setSelectedItem("1");
		}
	}
	
	public SystemFieldDef getSelectedSystemFieldDef() {
		// The name combo is the source of the selection, because a typed tag changes it only when
		// the tag matches a definition.
		SystemFieldDef selected = (SystemFieldDef) nameCombo.getSelectedItem();
		return selected;
	}
	
	
	@Override
	public String getName() {
		// Overrides the component's getName to return the selected definition's name instead of a
		// component name.
		SystemFieldDef selected = (SystemFieldDef) nameCombo.getSelectedItem();
		return selected.getName();
	}

	public String getTag() {
		SystemFieldDef selected = (SystemFieldDef) nameCombo.getSelectedItem();
		return selected.getTag();
	}

	public String getFormat() {
		// Holds the format of the definition last passed to setValues.
		return formatTextField.getText();
	}

	public String getSpecification() {
		return specTextField.getText();
	}

	public String getDescription() {
		return descTextArea.getText();
	}

	/**
	 * The panel edits nothing in the definitions, so there is nothing to store and the getters
	 * supply the result.
	 */
	public boolean save() {
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	/**
	 * The combos are editable, so this text may be typed rather than one of the listed items. Min
	 * occurs passes 0 and max occurs passes UNBOUNDED as the second argument.
	 */
	public int getMinOccurs() {
		return DataFieldSection.getOccursInt( NormalizedSectionRulesPanel.getComboText(minOccursTextField), 0 );
	}

	public int getMaxOccurs() {
		return DataFieldSection.getOccursInt( NormalizedSectionRulesPanel.getComboText(maxOccursTextField), DataFieldSection.UNBOUNDED );
	}

}
