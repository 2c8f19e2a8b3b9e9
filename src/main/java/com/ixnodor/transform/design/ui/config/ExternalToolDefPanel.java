/*
 * A dialog form for editing one external tool definition: the constructor lays out name,
 * description, executable, parameters and initial directory fields, then copies the definition's
 * current values into them through init. Each Macro button opens a macro picker and writes the
 * chosen macro as ${name} into its own field. Edits stay in the fields until save calls update,
 * which writes every field back onto the same definition object passed to the constructor.
 * checkValid accepts the form only when both name and executable are non-empty.
 */
package com.ixnodor.transform.design.ui.config;

import com.ixnodor.transform.design.config.ExternalToolDef;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.text.JBrowseFileTextField;
import com.ixnodor.transform.util.StringUtils;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ExternalToolDefPanel extends DialogPanel {
	JTextField nameTextField = new JTextField( 40 );
	JTextField descTextField = new JTextField( 40 );
	JBrowseFileTextField executableTextField = new JBrowseFileTextField( 40 );
	JTextField paramsTextField = new JTextField( 40 );
	JBrowseFileTextField initDirTextField = new JBrowseFileTextField( 40 );
	
	/**
	 * The definition being edited; update mutates it in place, so whoever passed it in sees the
	 * new values without any copy being returned.
	 */
	private ExternalToolDef externalToolDef;
	JButton exeMacroButton = new JButton("Macro");
	JButton paramsMacroButton = new JButton("Macro");
	JButton initDirMacroButton = new JButton("Macro");
	public ExternalToolDefPanel( ExternalToolDef externalToolDef ) {
		setHelpId("Edit External Tool");
		this.externalToolDef = externalToolDef;
		setLayout( new MigLayout() );
		addSeparator( this, "General" );
		add( new JLabel("Name"), "gap para" );
		add( nameTextField, "wrap, growx" );
		add( new JLabel("Description"), "gap para" );
		add( descTextField, "wrap, growx" );
		
		addSeparator( this, "Settings" );
		
		add( new JLabel("Executable"), "gap para");
		add( executableTextField, "growx" );
		add( exeMacroButton, "wrap" );
		add( new JLabel("Parameters"), "gap para");
		add( paramsTextField, "growx" );
		add( paramsMacroButton, "wrap" );
		add( new JLabel("Initial Directory"), "gap para");
		add( initDirTextField, "growx" );
		add( initDirMacroButton, "wrap" );
		
		initDirTextField.setDirectory( true );
		
		// Runs after all fields exist (they are field initializers), so every setText in init has
		// a target component.
		init();
		
		// Setting the action configures the button from the action's properties, replacing the
		// placeholder label given at construction.
		exeMacroButton.setAction(getInsertMacroAction(executableTextField.getTextField()));
		paramsMacroButton.setAction(getInsertMacroAction(paramsTextField));
		initDirMacroButton.setAction(getInsertMacroAction(initDirTextField.getTextField()));
		
	}
	/**
	 * A separate action is built per target field and captures that field, so each Macro button
	 * only ever writes into the field beside it.
	 */
	Action getInsertMacroAction(JTextField textField){
		ExtendedAction action = new ExtendedAction("Macro ...", null) {
			public void actionPerformed(ActionEvent e) {
				MacroListPanel macroListPanel = new MacroListPanel();
				if (macroListPanel.showDialog(ExternalToolDefPanel.this, "Select Macro")) {
					MacroDef macroDef = macroListPanel.getSelectedMacro();
					if (macroDef != null) {
						// A macro named OUT selected in the picker becomes the text ${OUT};
						// nothing is inserted if the dialog is cancelled or no macro is selected.
						String textToReplace = new StringBuffer("${").append(macroDef.getName()).append("}").toString();
						// Inserts at the caret, replacing whatever text is currently selected in
						// the field.
						textField.replaceSelection(textToReplace);
					}
				}
			}				
		};
		return action;
	}
	private void init() {
		nameTextField.setText(externalToolDef.getName());
		descTextField.setText(externalToolDef.getDescription());
		executableTextField.setText(externalToolDef.getExecutable());
		paramsTextField.setText(externalToolDef.getParameters());
		initDirTextField.setText(externalToolDef.getInitialDirectory());
	}
	public void update() {
		externalToolDef.setName(nameTextField.getText());
		externalToolDef.setDescription(descTextField.getText());
		externalToolDef.setExecutable(executableTextField.getText());
		externalToolDef.setParameters(paramsTextField.getText());
		externalToolDef.setInitialDirectory(initDirTextField.getText());
	}
	@Override
	public boolean save() {
		// Saving performs no validation and always reports success; checking is left to
		// checkValid.
		update();
		return true;
	}
	/**
	 * Reports invalid input by returning false rather than throwing; the description, parameters
	 * and initial directory may be left empty.
	 */
	public boolean checkValid() throws IllegalStateException {
		if (StringUtils.isEmpty(nameTextField.getText())) {
			return false;
		}
		if (StringUtils.isEmpty(executableTextField.getText())) {
			return false;
		}
		return true;
	}
}
