/*
 * Shows the fields of a data format in a table with a find box, a Find button and an Insert
 * button. A field picked with Insert or by double click is passed, together with whether Ctrl was
 * held, to the registered VariableSelectionListener, which does the actual insertion. The
 * constructor builds the layout and listeners, loads the table and adds the mouse hook. Array
 * entries may be IDataFormatTableView or DataFormat objects: only the first one is shown in the
 * table, but getQualifiedField searches them all.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.table.DefaultDataFormatTable;
import com.ixnodor.transform.design.ui.table.DefaultDataFormatTableModel;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.NotificationLabel;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * This panel is used to show the list of variables available in a context and
 * let the user pick a variable and insert it in the formula text.
 */
public class VariableListPanel extends JPanel {
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.ui");
	final JTextFieldExt findTextField = new JTextFieldExt(25);
	JButton findButton = new JButton("Find");
	JButton insertButton = new JButton("Insert");
	DefaultDataFormatTable dataFormatTable = new DefaultDataFormatTable();
	VariableSelectionListener variableSelectionListener;
	Object[] dataFormatArray;
	/**
	 * When true, the Insert button is disabled and double clicks are ignored.
	 */
	boolean readOnly = false;
	/**
	 * Returned by getInsets, so the layout uses these margins (zero by default) in place of the
	 * border's.
	 */
	Insets insets = new Insets(0, 0, 0, 0);

	public VariableListPanel(Object dataFormat) {
		// Wraps a single data format or view in a one-element array.
		this(new Object[] { dataFormat });
	}

	public VariableListPanel(Object[] dataFormatArray) {
		JScrollPane scrollPane = dataFormatTable.getScrollPane();
		scrollPane.setSize(450, 300);
		this.dataFormatArray = dataFormatArray;

		try {
			init();
			constructTree();
			initHooks();
			// hide some of the table columns from the user
			dataFormatTable.hideColumn(4);
			dataFormatTable.hideColumn(1);
			dataFormatTable.removeColumn(3);

			scrollPane.setBorder(new SimpleLineBorder(SimpleLineBorder.LEFT | SimpleLineBorder.BOTTOM | SimpleLineBorder.RIGHT,
					SwingUtils.getBorderLineColor()));

		} catch (Exception ex) {
			// Any failure during construction is only logged at debug level, and the panel is left
			// as far as it got.
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		insertButton.setEnabled(!readOnly);
	}

	/**
	 * Swing layout managers ask getInsets for the margins, so this override controls the panel's
	 * padding.
	 */
	public Insets getInsets() {
		return insets;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	public void showInsertButton(boolean show) {
		insertButton.setVisible(show);
	}

	void init() throws Exception {
		setLayout(new BorderLayout(0, 0));
		JPanel insertButtonPanel = new JPanel();
		// The "[][]push[]" column constraints keep the find field and Find button on the left and
		// push Insert to the right edge.
		insertButtonPanel.setLayout(new MigLayout("",
				"[][]push[]"));
		insertButtonPanel.add(findTextField, "align left");
		insertButtonPanel.add(findButton, "align left");
		insertButtonPanel.add(insertButton, "");
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String text = findTextField.getText();
				findText(text);
			}
		};
		// Pressing Enter in the find field and clicking Find share the same listener.
		findTextField.addActionListener(l);
		findTextField.setEditable(true);
		findButton.addActionListener(l);

		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(insertButtonPanel, "Center");

		add(dataFormatTable.getScrollPane(), "Center");
		add(bottomPanel, "South");
		insertButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				DataField selectedField = getSelectedField();
				if (selectedField != null){
					// Holding Ctrl while activating Insert asks the listener for the alternate
					// insertion.
					selectionChanged(getSelectedField(),
							(ae.getModifiers() & ActionEvent.CTRL_MASK) != 0);
				}
			}
		});
	}

	/**
	 * The search starts from the currently selected field, with the text passed under the
	 * "Search.Text" property. A match is selected in the table; otherwise a "No matches"
	 * notification appears at the top of the panel.
	 */
	private void findText(String text) {
		DataField selectedField = dataFormatTable.getSelectedField();
		FindProperties props = new FindProperties();
		props.setProperty("Search.Text", text);
		DataField dataField = dataFormatTable.getDataFormatTableView().find(
				selectedField, props);
		if (dataField != null) {
			dataFormatTable.selectField(dataField);
		} else {
			NotificationLabel.showNotification(this, "No matches",
					SwingConstants.TOP);
		}

	}

	void initHooks() {
		MouseAdapter mouseAdapter = new MouseAdapter() {
			public void mouseClicked(MouseEvent me) {
				// Only double clicks pick a field, and in read-only mode they are ignored.
				if (me.getClickCount() == 2) {
					if (readOnly) {
						return;
					}
					DataField selectedField = getSelectedField();
					if (selectedField != null){
						selectionChanged(getSelectedField(),
								(me.getModifiers() & ActionEvent.CTRL_MASK) != 0);
					}
				}
			}
		};
		dataFormatTable.addMouseListener(mouseAdapter);
	}

	/**
	 * Only index 0 is loaded, and an empty array leaves the table unset. A plain DataFormat is
	 * wrapped in a new view so the model gets a view name and a UI state manager either way. The
	 * previous selection is restored after the model is set.
	 */
	void constructTree() {
		int i = 0;

		if (i < dataFormatArray.length) {
			IDataFormatTableView dataFormatTableView;
			DataFormat dataFormat;
			if (dataFormatArray[i] instanceof IDataFormatTableView) {
				dataFormatTableView = ((IDataFormatTableView) dataFormatArray[i]);
				dataFormat = dataFormatTableView.getDataFormat();
			} else {
				dataFormat = ((DataFormat) dataFormatArray[i]);
				dataFormatTableView = new IDataFormatTableView(dataFormat,
						false, false, null,
						UIStateManager.getUIStateManager());
			}

			DefaultDataFormatTableModel model = (DefaultDataFormatTableModel) dataFormatTable
					.getModel();
			model
					.setDataFormat(dataFormat, dataFormatTableView
							.getViewName(), dataFormatTableView
							.getUIStateManager());
			dataFormatTable.restoreSelection();
		}
	}

	/**
	 * Unwraps the first entry in the same way as constructTree, or returns null for an empty
	 * array.
	 */
	public DataFormat getDataFormat() {
		int i = 0;
		if (i < dataFormatArray.length) {
			if (dataFormatArray[i] instanceof IDataFormatTableView) {
				IDataFormatTableView dataFormatTableView = ((IDataFormatTableView) dataFormatArray[i]);
				return dataFormatTableView.getDataFormat();
			} else {
				return ((DataFormat) dataFormatArray[i]);
			}

		}
		return null;
	}

	public DataField getSelectedField() {
		return dataFormatTable.getSelectedField();
	}

	public void setVariableSelectionListener(
			VariableSelectionListener variableSelectionListener) {
		this.variableSelectionListener = variableSelectionListener;
	}

	void selectionChanged(DataField selectedField, boolean ctrlPressed) {
		if (variableSelectionListener != null) {
			variableSelectionListener.variableSelectionChanged(selectedField,
					ctrlPressed);
		}
	}

	static ImageIcon getImage(String name) {
		// Loads the image relative to this class.
		return ImageUtils.getImage(name, VariableListPanel.class);
	}

	public boolean select(DataField searchField) {
		// Returns whatever selectField reports for the given field.
		return dataFormatTable.selectField(searchField);
	}

	/**
	 * Searches every entry in array order and returns the first non-null match, so an earlier
	 * format wins when two contain the same qualified name; returns null if none matches.
	 */
	public DataField getQualifiedField(String qualifiedName, boolean alias) {

		for (int i = 0; i < dataFormatArray.length; i++) {
			DataFormat df;
			if (dataFormatArray[i] instanceof IDataFormatTableView) {
				IDataFormatTableView dataFormatTableView = ((IDataFormatTableView) dataFormatArray[i]);
				df = dataFormatTableView.getDataFormat();
			} else {
				df = ((DataFormat) dataFormatArray[i]);
			}
			DataField qualifiedField = df.getQualifiedField(qualifiedName,
					alias);
			if (qualifiedField != null) {
				return qualifiedField;
			}
		}
		return null;
	}

}
