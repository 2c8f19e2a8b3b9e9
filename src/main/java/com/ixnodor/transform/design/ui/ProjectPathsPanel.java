/*
 * Lists the directories from every directory root of a project in a Type/Path table whose toolbar
 * has no add, up or down actions. setProject appends every root's directories to
 * projectDirectories and gives the model a separate copy of the list. save then removes from
 * projectDirectories every entry still in the model, so it ends up holding only the directories
 * taken out of the table.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.VolanteProject;
import com.ixnodor.transform.design.VolanteProjectDirectoryRoot;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

public class ProjectPathsPanel extends DialogPanel {
	ModifiableListPanel modifiableListPanel;

	/**
	 * Appended to by setProject without being cleared first.
	 */
	List projectDirectories = new ArrayList();

	/**
	 * Created during field initialization, before the constructor builds the list panel around it.
	 */
	private final ListTableModel model = createNamespaceModel();

	private VolanteProject project;
	private boolean pathsModified;

	public String getDisplayName() {
		return "Excluded Paths";
	}

	public ProjectPathsPanel() {
		modifiableListPanel = new ModifiableListPanel(model);
		setLayout(new BorderLayout());
		add(modifiableListPanel);
		ActionToolBar toolbar = modifiableListPanel.getToolbar();
		// Only actions other than add, up and down remain on the toolbar.
		toolbar.removeToolBarAction(modifiableListPanel.getAddAction());
		toolbar.removeToolBarAction(modifiableListPanel.getUpAction());
		toolbar.removeToolBarAction(modifiableListPanel.getDownAction());
	}

	void setProject(VolanteProject project) {
		this.project = project;
		List directoryElements = project.getDirectoryElements();
		for (int i = 0; i < directoryElements.size(); i++) {
			VolanteProjectDirectoryRoot volanteProjectDirectoryRoot =
				(VolanteProjectDirectoryRoot) directoryElements.get(i);
			List directories = volanteProjectDirectoryRoot.getProjectDirectories();
			projectDirectories.addAll(directories);
		}
		// The model gets its own ArrayList, so removing rows leaves projectDirectories unchanged
		// until save.
		model.setList(new ArrayList(projectDirectories));
	}

	ListTableModel createNamespaceModel() {
		ListTableModel listModel = new ListTableModel() {
			protected Object createNewItem() {
				return "";
			}
		};

		AbstractListTableColumn prefixColumn = new AbstractListTableColumn ("Type") {
			public Object getValue(Object fld) {
				return (( VolanteProjectDirectoryRoot.ProjectDirectory) fld).getType() ;
			}
			// Type edits are written straight to the ProjectDirectory object through setType.
			public void setValue(Object fld, Object value) {
				VolanteProjectDirectoryRoot.ProjectDirectory projectDirectory = (VolanteProjectDirectoryRoot.ProjectDirectory) fld;
				projectDirectory.setType((String)value);
			}
		};
		listModel.addColumn(prefixColumn);
		AbstractListTableColumn uriColumn = new AbstractListTableColumn("Path") {
			public Object getValue(Object fld) {
				return (( VolanteProjectDirectoryRoot.ProjectDirectory) fld).getDirectory();
			}
			// Path changes are discarded, so that column is effectively not editable.
			public void setValue(Object fld, Object value) {
			}
		};
		listModel.addColumn(uriColumn);

		return listModel;
	}

	public boolean save() {
		List list = model.getList();
		// Example: projectDirectories holds A, B and C and the table still shows A and C, so after
		// save it holds only B.
		projectDirectories.removeAll(list);
		return true;
	}


	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	public boolean isPathsModified() {
		return pathsModified;
	}
}
