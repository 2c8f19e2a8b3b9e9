/*
 * Edits a folder design element's name and description in a two-field panel. setDesignElement
 * copies the element's values into the fields, and updateDesignElement writes the field text back,
 * always reporting success. Edits in either field are reported through the modification listeners
 * registered in the constructor. The context menu extends the inherited actions with a name sort
 * that reorders the folder and refreshes its tree node.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.FolderDesignElement;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.icon.EmptyIcon;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.util.ArrayUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.InputStream;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class FolderDesignElementUI extends DesignElementUI {
	//Folder name
	JLabel forlderNameLabel = new JLabel("Folder Name");
	JTextField folderTextField = new JTextFieldExt(25);

	//Description
	JLabel descriptionLabel = new JLabel("Description");
	JTextArea descriptionTextArea = new JTextAreaExt();

	FolderDesignElement folderDesignElement;
	
	public static final String FOLDER_SEARCH_XML = "FolderSearch.xml";

	public FolderDesignElementUI() {

		SwingUtils.setViewPanelProperties(this);
		descriptionTextArea.setLineWrap(true);
		descriptionTextArea.setWrapStyleWord(true);
		JScrollPane scrollPane = new JScrollPane(descriptionTextArea);

		// Columns are a 12px margin, the label, a 10px gap, the name field, a stretching filler
		// and a 12px margin. Rows are a margin, the name row, a 20px gap, the description label, a
		// 2px gap, the stretching text area, a 10px gap, a preferred-height row and a 12px margin.
		double[][] tableLayoutInfo = new double[][] {
				{ 12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, TableLayout.FILL, 12.0 },
				{12.0, TableLayout.PREFERRED, 20.0, TableLayout.PREFERRED, 2, TableLayout.FILL, 10, TableLayout.PREFERRED, 12 } }; //Rows
		TableLayout tableLayout = new TableLayout(tableLayoutInfo);
		setLayout(tableLayout);
		add(forlderNameLabel,"1, 1");
		add(folderTextField, "3, 1");
		add(descriptionLabel, "1, 3");
		// The description area spans columns 1 to 4 of row 5, so it takes the full width and all
		// leftover height.
		add(scrollPane, "1, 5, 4, 5");
		bindNameProperty(folderTextField, "Name");
		addModificationListener(folderTextField);
		addModificationListener(descriptionTextArea);
	}

	protected boolean supportsChangeDetection() {
		return true;
	}

	protected void setDesignElement(IDesignElement designElement) {
		this.folderDesignElement = (FolderDesignElement) designElement;
		folderTextField.setText(folderDesignElement.getName());
		descriptionTextArea.setText(folderDesignElement.getDescription());
		setReadOnly(isReadOnly());
	}	

	@Override
	public boolean updateDesignElement() {
		folderDesignElement.setName(folderTextField.getText());
		folderDesignElement.setDescription(descriptionTextArea.getText());
		return true;
	}	
	
	@Override
	public Insets getInsets() {
		return DEFAULT_INSETS;
	}	
	
	private void setReadOnly(boolean readOnly) {
		SwingUtils.setEditable(this, readOnly);		
	}	

	public InputStream getFindXML() {
		// The resource name is relative, so it is looked up in this class's package.
		return FolderDesignElementUI.class.getResourceAsStream(FOLDER_SEARCH_XML);
	}
	
	@Override
	public Action[] getContextMenuActions() {
		Action[] actions = new Action[] { new ExtendedAction("Sort by Name",
				EmptyIcon.DEFAULT, (char) 0) {
			{
				setHelpId("Sort by Name");
			}

			public void actionPerformed(ActionEvent e) {
				folderDesignElement.sortByName();
				// This is to update the tree children.
				getContext().getExplorer().updateNode(folderDesignElement, true);

			}
		} };
		// The sort action is appended after the actions inherited from the superclass.
		return (Action[]) ArrayUtils.add(super.getContextMenuActions(), actions);
	}

	/**
	 * Returns exactly what SearchHelper.find reports for this panel.
	 */
	public boolean find(FindProperties propertiesMap) {
		boolean retVal = false;
		boolean result = false;
		result = SearchHelper.find(this, propertiesMap);

		if (result) {
			retVal = true;
		}

		return retVal;
	}
	
}
