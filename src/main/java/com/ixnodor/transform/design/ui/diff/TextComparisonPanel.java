/*
 * Edits a DiffOptions object in a banner dialog panel. setDiffOptions copies its values into three
 * combos, an encoding combo, a checkbox and a table of cloned mask expressions; update, called by
 * save, writes the widget values back into that same object, so setDiffOptions must run first.
 * prepareTextPanel lays out the widgets and links the Edit action to table selection. Rows are
 * added or edited through MaskExpressionPanel dialogs.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;
import com.ixnodor.transform.swing.text.EncodingListPanel;
import com.ixnodor.transform.util.diff.DiffOptions;
import com.ixnodor.transform.util.diff.MaskExpression;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class TextComparisonPanel extends BannerDialogPanel {

	/**
	 * Index 0 is a null entry meaning no choice. The selected label string itself is stored in
	 * DiffOptions, and setDiffOptions selects by matching that string.
	 */
	JComboBox whitespace = new JComboBox(new String[] { null,
			"Do not Ignore", "Ignore all", "Ignore at start of lines",
			"Ignore at end of lines", "Ignore at stand and end of lines" });

	/**
	 * Index 0 (null) means unset. Indexes 1 and 2 become TRUE and FALSE through getComboValue and
	 * setComboValue, so the label order must stay the same.
	 */
	JComboBox characterCase = new JComboBox(new String[] { null,
			"Ignore", "Do not ignore" });

	JComboBox lineFeed = new JComboBox(new String[] { null, "Ignore",
			"Do not ignore" });

	JComboBoxExt encodingCombo = new JComboBoxExt();

	JCheckBox autoDetect = new JCheckBox("Auto detect");

	ModifiableListPanel modifiableListPanel;

	/**
	 * Kept from setDiffOptions so that update can write the edited values back into it.
	 */
	private DiffOptions diffOptions;

	ExtendedAction editAction = new ExtendedAction("Edit",
			"/images/edit_pen.gif") {
		public void actionPerformed(ActionEvent e) {
			onEdit();
		}
	};

	public TextComparisonPanel() {
		super();

		// The table model is built here, but the list panel is only added to the layout in
		// prepareTextPanel.
		modifiableListPanel = new ModifiableListPanel(createExpressionsModel());

		setHelpId("Comparison Options Pane");
		setBanner(
						null,
						"Comparison Options",
						"Specify how the output and expected output should be compared. The regular expressions below will be applied to mask parts of the output and expected outputs before they are compared");
	}

	/**
	 * The constructor adds no widgets, so this must be called before the panel is shown.
	 */
	public void prepareTextPanel() {
		setLayout(new MigLayout());

		addSeparator(this, "Text Comparison Options");

		// -- Prepare text panel

		this.add(new JLabel("Whitespace"), "gap para");
		this.add(whitespace, "wrap");

		this.add(new JLabel("Character Case"), "gap para");
		this.add(characterCase, "wrap");

		this.add(new JLabel("Line Feed Differences"), "gap para");
		this.add(lineFeed, "wrap");

		addSeparator(this, "Encoding");

		this.add(new JLabel("File Encoding"), "gap para");
		this.add(encodingCombo, "wrap");
		this.add(autoDetect, "gap para, wrap");

		addSeparator(this, "Expressions");

		// -- Ignore Regular Expressions
		modifiableListPanel.setPreferredSize(new Dimension(550, 200));
		this.add(modifiableListPanel, "span, growx, growy, wrap");
		modifiableListPanel.getToolbar().addToolBarAction(editAction);

		// Each selection change rechecks whether Edit may be used.
		modifiableListPanel.getTable().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						enableDisable();
					}
				});

		EncodingListPanel.initEncodingCombo(encodingCombo);
		// Editable so a name not in the list can be typed; update reads the typed text through
		// getSelectedText.
		encodingCombo.setEditable(true);

		setDisplayName("Comparison");
	}

	private void enableDisable() {
		JTable table = modifiableListPanel.getTable();
		// A selected row of -1 means nothing is selected, which disables Edit.
		editAction.setEnabled(table.getSelectedRow() != -1);
	}

	/**
	 * Edit the selected item in the table.
	 */
	public void onEdit() {
		// Commits any cell edit in progress, so the dialog sees the current values.
		modifiableListPanel.stopEditing();
		// Edit the selected item.
		MaskExpression maskExpression = (MaskExpression) modifiableListPanel
				.getSelectedItem();
		if (maskExpression != null) {
			MaskExpressionPanel maskExpressionPanel = new MaskExpressionPanel(
					maskExpression);
			// The dialog edits the selected object in place; on OK the table is refreshed to show
			// the changed values.
			if (maskExpressionPanel.showDialog(this, "Edit Expression")) {
				modifiableListPanel.getListModel().fireTableDataChanged();
			}
		}
	}

	public void setDiffOptions(DiffOptions diffOptions) {
		this.diffOptions = diffOptions;

		List data = diffOptions.getMaskExpressionList();
		// The table works on copies, so edits reach DiffOptions only when update stores the
		// panel's list.
		data = clone(data);
		modifiableListPanel.setList(data);
		whitespace.setSelectedItem(diffOptions.getIgnoreWhiteSpace());

		setComboValue(characterCase, diffOptions.getIgnoreCharacterCase());
		setComboValue(lineFeed, diffOptions.getIgnoreLineEnding());
		encodingCombo.setSelectedItem(diffOptions.getDefaultEncoding());
		Boolean autoDetectEncoding = diffOptions.getAutoDetectEncoding();
		// A null value counts as false here.
		if (autoDetectEncoding != null && autoDetectEncoding.booleanValue()) {
			autoDetect.setSelected(true);
		}

		// Sets the Edit action's state for the newly loaded list.
		enableDisable();
	}

	/**
	 * Every element is cast to MaskExpression, so any other type fails with a ClassCastException.
	 */
	private List clone(List data) {
		List toRet = new ArrayList();
		for (int i = 0; i < data.size(); i++) {
			MaskExpression maskExpression = (MaskExpression) data.get(i);
			toRet.add(maskExpression.clone());
		}
		return toRet;
	}

	public void update() {
		diffOptions.setIgnoreWhiteSpace((String) whitespace.getSelectedItem());
		diffOptions.setIgnoreCharacterCase(getComboValue(characterCase));
		diffOptions.setIgnoreLineEnding(getComboValue(lineFeed));
		diffOptions.setMaskExpressionList(modifiableListPanel.getList());

		diffOptions.setDefaultEncoding(encodingCombo.getSelectedText());
		// An unticked box is stored as null, not FALSE; setDiffOptions treats both the same.
		diffOptions.setAutoDetectEncoding(autoDetect.isSelected() ? Boolean.TRUE
				: null);
	}

	/**
	 * For example, index 1 ("Ignore") gives TRUE, index 2 gives FALSE, and index 0 or -1 (no
	 * selection) gives null.
	 */
	private Boolean getComboValue(JComboBox whitespace) {
		int selectedIndex = whitespace.getSelectedIndex();
		if (selectedIndex == 1) {
			return Boolean.TRUE;
		} else if (selectedIndex == 2) {
			return Boolean.FALSE;
		}
		return null;
	}

	/**
	 * The reverse of getComboValue: null selects the blank entry 0, TRUE selects 1 and FALSE
	 * selects 2.
	 */
	private void setComboValue(JComboBox combo, Boolean ignoreCharacterCase) {
		int selIndex = 0;
		if (ignoreCharacterCase != null) {
			selIndex = ignoreCharacterCase.booleanValue() ? 1 : 2;
		}
		combo.setSelectedIndex(selIndex);
	}

	/*
	 * @see com.ixnodor.transform.swing.BannerDialogPanel#save()
	 */
	public boolean save() {
		// Always returns true, because checkValid rejects nothing.
		update();
		return true;
	}

	/*
	 * @see com.ixnodor.transform.swing.BannerDialogPanel#checkValid()
	 */
	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	// A new item is only created if the dialog is OK'd
	ListTableModel createExpressionsModel() {

		ListTableModel listModel = new ListTableModel() {

			protected Object createNewItem() {
				// Starts from an empty, disabled expression. A cancelled dialog returns null
				// instead of it.
				MaskExpression maskExpression = new MaskExpression("", false);
				MaskExpressionPanel maskExpressionPanel = new MaskExpressionPanel(
						maskExpression);
				if (maskExpressionPanel.showDialog(
						TextComparisonPanel.this,
						"Edit Expression")) {
					return maskExpression;
				}
				return null;
			}
		};

		listModel.addColumn(new AbstractListTableColumn("Enabled",
				Boolean.class) {

			{ // Initialize the column width.
				// Instance initializer of the anonymous column, which sets its width once.
				super.setMaximumWidth(70);
				super.setPreferredWidth(60);
			}

			public Object getValue(Object fld) {
				return ((MaskExpression) fld).isEnabled();
			}

			// The column is declared Boolean.class, so the value arrives as a Boolean and is
			// unboxed here.
			public void setValue(Object fld, Object value) {
				((MaskExpression) fld).setEnabled(((Boolean) value)
						.booleanValue());
			}
		});

		listModel.addColumn(new AbstractListTableColumn("Expression") {

			public Object getValue(Object fld) {
				return ((MaskExpression) fld).getRegex();
			}

			public void setValue(Object fld, Object value) {
				((MaskExpression) fld).setRegex((String) value);
			}
		});

		listModel.addColumn(new AbstractListTableColumn("Description") {

			public Object getValue(Object fld) {
				return ((MaskExpression) fld).getDescription();
			}

			public void setValue(Object fld, Object value) {
				((MaskExpression) fld).setDescription((String) value);
			}
		});

		return listModel;
	}
}
