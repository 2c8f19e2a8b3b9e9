/*
 * Runs as a two-step wizard, with the connection panel first and the schema file panel second. The
 * schema panel's description is replaced with execution instructions. Navigation uses each panel's
 * position in the wizard's panel list.
 */
package com.ixnodor.transform.util.sql.ui;

import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JVWizardDialog;

import java.awt.Frame;
import java.util.List;

public class ExecuteSQLWizard extends JVWizardDialog{
	ConnectionInfoPanel connectionInfoPanel = new ConnectionInfoPanel();
	SchemaFilesPanel schemaFilesPanel = new SchemaFilesPanel();
	
	String descriptiveHTMLText = "<HTML><FONT FACE=\"Arial\" Size=\"-1\">Specify the SQL Schema file that is to be executed in the Input File textbox.<br><br>Press the Finish button to execute the selected schema or press Back button to reenter connection information.</FONT></HTML>";


	public ExecuteSQLWizard(Frame parent, String title, boolean modal){
		super(parent, title, modal);
		addPanel(connectionInfoPanel);
		schemaFilesPanel.setDescriptiveText(descriptiveHTMLText);
		addPanel(schemaFilesPanel);
	}

	/**
	 * Only the connection panel leads forward; any other panel stays where it is.
	 */
	public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels){
		if(currentPanel == connectionInfoPanel){
			return schemaFilesPanel;
		}
		return currentPanel;
	}	
	
	/**
	 * From any later panel, Back always returns to the connection panel.
	 */
	public DialogPanel getPreviousPanel(DialogPanel currentPanel, List allPanels){
		if(canMoveBack(currentPanel, allPanels)){
			return connectionInfoPanel;
		}
		return currentPanel;
	}	

	public boolean canMoveNext(DialogPanel currentPanel, List allPanels){
		// With the panels [connection, schema], only index 0 can go forward; a panel not in the
		// list gives -1 and can move neither way.
		if(allPanels.indexOf(currentPanel) == 0){
			return true;
		}
		return false;	
	}
	
	public boolean canMoveBack(DialogPanel currentPanel, List allPanels){
		if(allPanels.indexOf(currentPanel) > 0){
			return true;
		}
		return false;	
	}

	public ConnectionInfoPanel getConnectionInfoPanel(){
		return connectionInfoPanel;
	}

	public SchemaFilesPanel getSchemaFilesPanel(){
		return schemaFilesPanel;
	}


}
