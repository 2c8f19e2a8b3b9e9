package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.xml.NamespaceInfo;
import com.ixnodor.transform.design.xml.NamespaceManager;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

/**
 * The UI for setting the prefix mapping. The panel lists the namespaces in
 * column 1 and the corresponding prefix in column 2. The panel has an Add
 * button to add an namespace/prefix to the list and a remove button to remove
 * the currently selected prefix.
 */
public class PrefixesPanel extends DialogPanel {
	ModifiableListPanel namespacesListPanel;
	/**
	 * Built in a field initializer, so the model already exists when the constructor body hands it
	 * the namespace list.
	 */
	ListTableModel model = createNamespaceModel();

	/**
	 * Create a prefixes panel with the specified prefixes set.
	 */
	PrefixesPanel(List namespaces) {
		model.setList(namespaces);
		namespacesListPanel = new ModifiableListPanel(model);
		namespacesListPanel.setPreferredSize(new Dimension(500, 300));

		setLayout(new BorderLayout());
		add(namespacesListPanel);
	}

	/**
	 * Return the collection of namespaces and prefixes.
	 * 
	 * @return a collection of NamespaceInfo objects.
	 */
	List getNamespaces() {
		return model.getList();
	}

	ListTableModel createNamespaceModel() {
		ListTableModel listModel = new ListTableModel() {
			protected Object createNewItem() {
				// Rows added with the Add button start with a placeholder namespace and an empty
				// prefix for the user to edit.
				return new NamespaceInfo("New Namespace", "");
			}
		};
		// Columns appear in the order they are added: namespace first, prefix second. Both setters
		// cast the edited value to String.
		listModel.addColumn(new AbstractListTableColumn("Namespace") {
			@Override
			public Object getValue(Object fld) {
				return ((NamespaceInfo) fld).getNamespace();
			}

			@Override
			public void setValue(Object fld, Object value) {
				((NamespaceInfo) fld).setNamespace((String) value);
			}
		});
		listModel.addColumn(new AbstractListTableColumn("Prefix") {
			@Override
			public Object getValue(Object fld) {
				return ((NamespaceInfo) fld).getPrefix();
			}

			@Override
			public void setValue(Object fld, Object value) {
				((NamespaceInfo) fld).setPrefix((String) value);
			}
		});
		return listModel;
	}

	/**
	 * @see com.ixnodor.transform.swing.DialogPanel#save()
	 * @return true if the save was successful.
	 */
	public boolean save() {
		// Nothing is validated here: empty or duplicate prefixes are accepted as entered.
		return true;
	}

	/**
	 * @see com.ixnodor.transform.swing.DialogPanel#checkValid()
	 * @return true if all the required fields are entered.
	 * @throws IllegalStateException
	 *             if the initial state is corrupted.
	 */
	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	/**
	 * This launches the prefix setting panel and allows the user to set a
	 * prefix mapping.
	 * 
	 * @param namespaceManager
	 *            the namespace manager used for setting the prefixes that
	 *            should be used for the namespaces.
	 * @param cmp
	 *            the component over which the dialog should be displayed.
	 * @param readOny
	 *            if true, the prefix panel is shown in read only mode and the
	 *            user will not be able to modify the prefixes.
	 * @return true if the OK button was pressed.
	 */
	public static boolean onNamespacePrefix(NamespaceManager namespaceManager,
			Component cmp, boolean readOny) {
		PrefixesPanel prefixesPanel = new PrefixesPanel(namespaceManager
				.getNamespaces());
		prefixesPanel.setReadOnly(readOny);
		prefixesPanel.setHelpId("Namespace Prefixes");
		// setNamespaces is only called when the dialog returns true (OK). Otherwise the method
		// returns false without touching the manager.
		if (prefixesPanel.showDialog(cmp, "Prefix Mapping")) {
			List namespaces = prefixesPanel.getNamespaces();
			namespaceManager.setNamespaces(namespaces);
			return true;
		} else {
			return false;
		}
	}

}
