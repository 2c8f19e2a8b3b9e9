/*
 * Shows a field's pattern facets in an editable two-column table of pattern and description,
 * inside a dialog panel. The constructor copies each Pattern facet from the given Facets into the
 * table model, so edits change only the copies, and getPatterns later returns them. Adding a row
 * creates an empty pattern facet through the same Facets factory and opens it for editing. Column
 * 1 gets an editable combo box filled with the pattern fragments from Facet.Pattern.patterns. save
 * passes to the list panel.
 */
package com.ixnodor.transform.design.ui.validation;

import com.ixnodor.transform.design.validation.Facet;
import com.ixnodor.transform.design.validation.Facets;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;

public class PatternPanel extends DialogPanel {

	/**
	 * List panel that wraps the model; the constructor's add handler and setReadOnly both work
	 * through it.
	 */
	ModifiableListPanel patternListPanel;
	/**
	 * Built during field initialisation, so it already exists when the constructor body fills it
	 * and when the anonymous list panel refers back to it.
	 */
	final ListTableModel model = createModel();		
	private boolean hasValidations;

	public PatternPanel(Facets facets) {
		setHelpId("Field Properties pane");		
		List allFacets = facets.getFacets();
		List patternFacets = new ArrayList();
		for (int i = 0; i < allFacets.size(); i++) {
			Facet facet = (Facet) allFacets.get(i);
			if (facet instanceof Facet.Pattern) {
				// The copy made by createFacet keeps name, value and description but not the
				// detailed name, and later edits never reach the original Facets.
				patternFacets.add(facets.createFacet(facet));
				// Set only here, so it records whether the input had at least one pattern; rows
				// added later do not change it.
				hasValidations = true;
			}

		}
		model.setList(new ArrayList(patternFacets));
		patternListPanel = new ModifiableListPanel(model) {
			protected void onAdd() {
				// Commits any cell edit in progress before a new row is inserted, so a half-typed
				// value is not lost.
				super.stopEditing();
				// The new facet starts with an empty pattern, which the user then fills in through
				// the editor opened below.
				Facet.Pattern facet = (Facet.Pattern)facets.createFacet("pattern","");
				int row = PatternPanel.this.model.addNewItem(facet);
				table.setRowSelectionInterval(row, row);				
				// Opens the editor in column 1 of the new row, the same column that receives the
				// suggestion combo box.
				table.startEditing(row, 1);
			}
		};			
		
		// add pattern dropdown at column 1
		JComboBox whiteSpaceOptionsComboBox = new javax.swing.JComboBox(Facet.Pattern.patterns); 
		// Editable, so the user can type any pattern or change a suggestion instead of choosing
		// only from the list.
		whiteSpaceOptionsComboBox.setEditable(true);
		((BaseTable)patternListPanel.getTable()).getModelColumn(1).setCellEditor(new DefaultCellEditor(whiteSpaceOptionsComboBox));

		// Zero-width outer rows and columns around a FILL centre make the list panel take up the
		// whole panel; "1,1" below is that centre cell.
		double layout[][] = { { 0, TableLayout.FILL, 0 }, { 0, TableLayout.FILL, 0 } };
		this.setLayout(new TableLayout(layout));

		add(patternListPanel, "1,1");
	}

	/**
	 * createNewItem returns null because rows are added through addNewItem in onAdd and never by
	 * the model itself. Both columns cast each row to Facet.Pattern, so the list must hold only
	 * pattern facets.
	 */
	ListTableModel createModel() {
		ListTableModel model = new ListTableModel() {
			protected Object createNewItem() {
				return null;
			}
		};

		model.addColumn(new AbstractListTableColumn("Pattern") {
			public Object getValue(Object fld) {
				return ((Facet.Pattern) fld).getValue();
			}

			public void setValue(Object fld, Object value) {
				((Facet.Pattern) fld).setValue((String) value);
			}
		});
		model.addColumn(new AbstractListTableColumn("Description") {
			public Object getValue(Object fld) {
				return ((Facet.Pattern) fld).getDescription();
			}

			public void setValue(Object fld, Object value) {
				((Facet.Pattern) fld).setDescription((String) value);
			}
		});

		return model;
	}

	/**
	 * Returns the model's own list, holding the edited copies and any added rows, not the facets
	 * passed to the constructor.
	 */
	public List getPatterns() {
		return model.getList();
	}

	public boolean save() {
		patternListPanel.save();		
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
	
		return true;
	}

	
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		patternListPanel.setReadOnly(readOnly);
		SwingUtils.setReadOnly(this, readOnly);
	}


	public String getDisplayName() {
		return "Pattern";
	}

	public static void main(String[] args) {		 		
	} 
	
	/**
	 * True only when the Facets given to the constructor held at least one pattern facet.
	 */
	public boolean hasValidations() {
		return hasValidations;
	}

}
