/*
 * Builds a dialog panel holding one editable, auto-completing combo of charset names, preselected
 * with a given encoding. The static setup method can prepare any such combo. It installs the known
 * names for completion, plus a renderer that shows each name's display form. Once the dialog is
 * accepted, getEncoding reads the typed or chosen item and turns it into a canonical name. save
 * asks the user to confirm before keeping a name the runtime does not support.
 */
package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.io.CharsetManager;
import com.ixnodor.transform.swing.AutoCompleteCombo;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

public class EncodingListPanel extends DialogPanel {
	JComboBoxExt encodingCombo = new JComboBoxExt();
	public EncodingListPanel(String currentEncoding) {
		this.setLayout(new BorderLayout());
		this.setBorder(new EmptyBorder(5, 5, 5, 5));
		initEncodingCombo(encodingCombo);
		// Selecting after setup lets the given name appear even when it is not among the listed
		// names, because an editable combo accepts any item as its selection.
		encodingCombo.setSelectedItem(currentEncoding);
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
		optionsPanel.add(new JLabel("Encoding"));
		optionsPanel.add(encodingCombo);
		optionsPanel.setBorder(new EmptyBorder(0, 30, 0, 10));
		add(optionsPanel, BorderLayout.WEST);
		
		new AutoCompleteCombo(encodingCombo, false);
		
	}
	public static void initEncodingCombo(JComboBoxExt encodingCombo) {
		encodingCombo.setEditable(true);
		final CharsetManager charsetManager = new CharsetManager();
		encodingCombo.installAutoComplete(charsetManager.getAllNames());

		encodingCombo.setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				Component cellRendererComponent = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// The list keeps the raw names; only the shown text is replaced by the manager's
				// display name.
				setText(charsetManager.getViewName((String)value));
				return cellRendererComponent;
			}
		});
	}
	
	public String getEncoding() {
		String encoding = (String) encodingCombo.getSelectedItem();
		encoding = StringUtils.fixEmpty(encoding);
		encoding = EncodingManager.getCanonicalEncoding(encoding);
		return encoding;
	}
	public boolean save() {
		if (!EncodingManager.encodingExists(getEncoding())) {
			// With the default option set, OK_OPTION equals YES_OPTION, so only Yes keeps the
			// name; No, Cancel or closing the dialog return false.
			if(JOptionPane.showConfirmDialog(this, "The selected encoding does not exist in this environment. Do you still want to use it?") == JOptionPane.OK_OPTION) {
				return true;
			}
			return false;
		}
		return true;
	}
	public boolean checkValid() throws IllegalStateException {
		return true;
	}

}
