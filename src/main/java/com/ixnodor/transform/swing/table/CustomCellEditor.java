/*
 * Adapts one Swing component to both JTable and JTree cell editing. The table or tree calls the
 * editor, and each call is forwarded to its EditorDelegate, which loads the cell value into the
 * component, reads it back and fires stopped or cancelled through the editor it points back to.
 * The text, check box and combo box constructors build a fitting delegate and register it as the
 * component's action listener, so an action from the component ends the edit.
 */
package com.ixnodor.transform.swing.table;

import com.ixnodor.transform.swing.ActionTextArea;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeCellEditor;

/**
 * A table and tree cell editor around any component: an {@link EditorDelegate} moves the value
 * between the cell and the component. Text components, check boxes and combo boxes have
 * delegates of their own; other components get theirs through the constructor or
 * {@link #setDelegate(EditorDelegate)}.
 */
public class CustomCellEditor extends AbstractCellEditor implements TableCellEditor, TreeCellEditor {

	protected JComponent editorComponent;
	protected EditorDelegate delegate;
	/**
	 * Read by EditorDelegate.isCellEditable; 1 lets a single click start editing, and the text
	 * constructor sets 2.
	 */
	protected int clickCountToStart = 1;

	public CustomCellEditor(final JTextComponent textField) {
		editorComponent = textField;
		clickCountToStart = 2;
		// The delegate is set before the listener is added below, since addActionListener reads
		// the delegate field.
		setDelegate(new EditorDelegate() {
			public void setValue(Object value) {
				textField.setText(value != null ? value.toString() : "");
			}

			public Object getCellEditorValue() {
				return textField.getText();
			}
		});
		// Other text components get no listener, so only an explicit stopCellEditing ends their
		// edit.
		if (textField instanceof JTextField) {
			((JTextField) textField).addActionListener(delegate);
		} else if (textField instanceof ActionTextArea) {
			((ActionTextArea) textField).addActionListener(delegate);
		}
	}

	public CustomCellEditor(final JCheckBox checkBox) {
		editorComponent = checkBox;
		setDelegate(new EditorDelegate() {
			public void setValue(Object value) {
				boolean selected = false;
				if (value instanceof Boolean) {
					selected = ((Boolean) value).booleanValue();
				} else if (value instanceof String) {
					// Only the exact string "true" ticks the box; any other string, null or
					// another type leaves it clear.
					selected = value.equals("true");
				}
				checkBox.setSelected(selected);
			}

			public Object getCellEditorValue() {
				return Boolean.valueOf(checkBox.isSelected());
			}
		});
		checkBox.addActionListener(delegate);
		// Keeps the check box from taking the focus when it is clicked.
		checkBox.setRequestFocusEnabled(false);
	}

	public CustomCellEditor(final JComboBox comboBox) {
		editorComponent = comboBox;
		// The client property that JTable's own combo box editor sets and that the basic combo box
		// UI reads.
		comboBox.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);
		setDelegate(new EditorDelegate() {
			public void setValue(Object value) {
				comboBox.setSelectedItem(value);
			}

			public Object getCellEditorValue() {
				return comboBox.getSelectedItem();
			}

			public boolean shouldSelectCell(EventObject anEvent) {
				if (anEvent instanceof MouseEvent) {
					MouseEvent e = (MouseEvent) anEvent;
					// Drag events don't select the cell; every other event does.
					return e.getID() != MouseEvent.MOUSE_DRAGGED;
				}
				return true;
			}

			public boolean stopCellEditing() {
				if (comboBox.isEditable()) {
					// commits the typed text
					comboBox.actionPerformed(new ActionEvent(CustomCellEditor.this, 0, ""));
				}
				// After the commit, fires editing stopped through the default delegate code.
				return super.stopCellEditing();
			}
		});
		comboBox.addActionListener(delegate);
	}

	/** An editor whose delegate is set later, or keeps the value unchanged. */
	public CustomCellEditor(JComponent component) {
		editorComponent = component;
		setDelegate(new EditorDelegate());
	}

	public CustomCellEditor(JComponent component, EditorDelegate delegate) {
		editorComponent = component;
		setDelegate(delegate);
	}

	/**
	 * Links the delegate back to this editor; isCellEditable and the stop, cancel and listener
	 * methods of the delegate dereference that link, so a delegate must pass through here, or the
	 * constructor taking the editor, before it is used.
	 */
	public void setDelegate(EditorDelegate delegate) {
		this.delegate = delegate;
		delegate.editor = this;
	}

	public Component getComponent() {
		return editorComponent;
	}

	public void setClickCountToStart(int count) {
		clickCountToStart = count;
	}

	public int getClickCountToStart() {
		return clickCountToStart;
	}

	public Object getCellEditorValue() {
		return delegate.getCellEditorValue();
	}

	public boolean isCellEditable(EventObject anEvent) {
		return delegate.isCellEditable(anEvent);
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		return delegate.shouldSelectCell(anEvent);
	}

	public boolean stopCellEditing() {
		return delegate.stopCellEditing();
	}

	public void cancelCellEditing() {
		delegate.cancelCellEditing();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row,
			int column) {
		// Every edit starts by loading the cell value into the component; the selection state, row
		// and column are not used.
		delegate.setValue(value);
		return editorComponent;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		// The tree's display text is loaded instead of the node object, so the component shows
		// what the tree shows.
		String text = tree.convertValueToText(value, isSelected, expanded, leaf, row, false);
		delegate.setValue(text);
		return editorComponent;
	}

	/**
	 * Moves the value between the cell and the editor's component, and ends the editing when
	 * the component fires an action.
	 */
	public static class EditorDelegate implements ActionListener, ItemListener, java.io.Serializable {

		/**
		 * Value the default delegate hands back unchanged; the component delegates above override
		 * both accessors and never use it.
		 */
		protected Object value;
		CustomCellEditor editor;

		public EditorDelegate() {
		}

		public EditorDelegate(CustomCellEditor editor) {
			this.editor = editor;
		}

		/** The editor this delegate works for. */
		public CustomCellEditor getDefaultCellEditor() {
			return editor;
		}

		public Object getCellEditorValue() {
			return value;
		}

		public void setValue(Object value) {
			this.value = value;
		}

		public boolean isCellEditable(EventObject anEvent) {
			if (anEvent instanceof MouseEvent) {
				// A double click has count 2, so with clickCountToStart 2 a single click does not
				// start editing; keyboard and other events always do.
				return ((MouseEvent) anEvent).getClickCount() >= editor.clickCountToStart;
			}
			return true;
		}

		public boolean shouldSelectCell(EventObject anEvent) {
			return true;
		}

		public boolean startCellEditing(EventObject anEvent) {
			return true;
		}

		public boolean stopCellEditing() {
			// Notifies the editor's CellEditorListeners, normally the table or tree, which then
			// take the value.
			editor.fireEditingStopped();
			return true;
		}

		public void cancelCellEditing() {
			editor.fireEditingCanceled();
		}

		public void actionPerformed(ActionEvent e) {
			// Goes through the editor so an overridden stopCellEditing, such as the combo box
			// commit, runs.
			editor.stopCellEditing();
		}

		public void itemStateChanged(ItemEvent e) {
			editor.stopCellEditing();
		}
	}
}
