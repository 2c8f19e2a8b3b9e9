/*
 * Edits the entity reference list (DTD or XSD locations) of an XMLFieldsFormat. The constructor
 * copies the format's list into a ListTableModel shown by a ModifiableListPanel. Add opens a
 * multi-select chooser rooted at the enclosing Cartridge's directory and wraps each chosen path in
 * an EntityInfo. save writes the panel's list back to the format.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.xml.EntityInfo;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ExtensionFileFilter;
import com.ixnodor.transform.swing.FileSelector;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class EntityReferencesPanel extends BannerDialogPanel {

	JLabel entitiesLabel = new JLabel("Entity References");
	ModifiableListPanel enititesListPanel;
	XMLFieldsFormat fieldsFormat;
	
	public EntityReferencesPanel(XMLFieldsFormat fieldsFormat) {
		this.fieldsFormat = fieldsFormat;
		List entities = fieldsFormat.getEntityReferences();
		final ListTableModel model = createModel();
		// The list is copied, but the EntityInfo objects are shared, so a location edit in the
		// table changes the format's objects at once, while additions and removals reach the
		// format only through save.
		model.setList(new ArrayList(entities));
		enititesListPanel = new ModifiableListPanel(model) {
			protected void onAdd() {
				// Ends any cell edit in progress before new rows are appended. A cancelled dialog
				// returns null and adds nothing.
				super.stopEditing();
				String[] paths = getFilePaths();
				if(paths != null) {
					EntityInfo[] entities = new EntityInfo[paths.length];
					for(int i=0; i<paths.length; i++) {
						String path = paths[i];
						entities[i] = new EntityInfo(path);
					}
					model.addNewItems(entities);
				}
			}
		};

		double[][] tableLayoutInfo =
			{{0.0,TableLayout.FILL,0.0},
			{0.0,TableLayout.PREFERRED,2.0,TableLayout.FILL,0.0}};
		this.setLayout(new TableLayout(tableLayoutInfo));

		add(entitiesLabel, "1,1");
		add(enititesListPanel, "1,3");
		
		setBanner(
			ImageUtils.getImage("/images/xml.gif", this),
			"Entity reference Info",
			"Enter the list of entities (schemas)");
		
		setBorder(new EmptyBorder(20, 15, 20, 15));
		enititesListPanel.setPreferredSize(new Dimension(300, 200));
	}
	
	ListTableModel createModel() {
		ListTableModel listModel = new ListTableModel() {

			protected Object createNewItem() {
				// Row supplied by the model when it creates an item itself; its location starts as
				// fixed placeholder text.
				return new EntityInfo("New Entity Reference");
			}
			
		};
		
		// The single column reads and writes EntityInfo location, casting the edited value to
		// String.
		listModel.addColumn(new AbstractListTableColumn("Entity Reference") {
			public Object getValue(Object fld) {
				return ((EntityInfo)fld).getLocation();
			}
			public void setValue(Object fld, Object value) {
				((EntityInfo)fld).setLocation((String)value);
			}
		});
		
		return listModel;
	}
	
	public boolean save() {
		// Saving the list panel first commits pending edits, so getList includes them.
		enititesListPanel.save();
		fieldsFormat.setEntityReferences(enititesListPanel.getList());
		return true;
	}

	@Override
	public boolean checkValid() throws IllegalStateException {
		return true;
	}
	/**
	 * Sets read-only on the base panel, on every child through SwingUtils, and on the list panel
	 * itself.
	 */
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		SwingUtils.setReadOnly(this, readOnly);
		enititesListPanel.setReadOnly(readOnly);
	}

	public String getDisplayName() {
		return "Entity References";
	}

	/**
	 * Offers DTD and XSD filters and allows selecting several files. Returns their absolute paths
	 * in selection order, or null when the dialog is not approved.
	 */
	String[] getFilePaths()
	{
		String cartDir = getCartridgeDirectory();

	  	FileSelector chooser = FileSelector.getFileSelector(cartDir);
		chooser.addChoosableFileFilter( new ExtensionFileFilter("dtd", "Document Type Definition") );
		chooser.addChoosableFileFilter( new ExtensionFileFilter("xsd","XML Schema File") );
	  	chooser.setMultiSelectionEnabled(true);

		if (chooser.showOpenDialog(this) == FileSelector.APPROVE_OPTION) {
			File[] selectedFiles = chooser.getSelectedFiles();
			String[] filePaths = new String[selectedFiles.length];
			for(int i=0; i<selectedFiles.length; i++)
				filePaths[i] = selectedFiles[i].getAbsolutePath();
			return filePaths;
	  	}
	  	return null;
	}
	
	/**
	 * Class object cached lazily by the ternary below: it is assigned on first use and reused
	 * afterwards.
	 */
	static Class cartridgeClass;
	private String getCartridgeDirectory() {
		XMLFieldsFormat fieldsFormat = this.fieldsFormat;
		// Finds the Cartridge that contains this format so the file dialog opens in that
		// cartridge's directory.
		Cartridge cart =
				(Cartridge)fieldsFormat.getAncestorElement((cartridgeClass == null) ? (cartridgeClass = com.ixnodor.transform.design.Cartridge.class) : cartridgeClass);		
		return cart.getCartridgeDirectory();
	}
	
}
