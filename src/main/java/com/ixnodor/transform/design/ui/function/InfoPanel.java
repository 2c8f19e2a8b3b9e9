/*
 * Builds the form for a formula function's name, category, description, return type and
 * parameters, and keeps it in step with a FormulaFunctionDef. setDesignElement copies the
 * definition into the widgets, and updateDesignElement writes the widgets back into it. Both work
 * on the definition stored by setDesignElement, so it must be called first. Listeners set up in
 * initHooks rebuild the signature label when the return type changes, a parameter is added or
 * retyped, or the name field loses focus. Each rebuild then calls the owning
 * FormulaFunctionDefUI's updateEditComponentExecutable. The return-type listener writes the chosen
 * type straight into the stored definition.
 */
package com.ixnodor.transform.design.ui.function;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DesignerTypeCategory;
import com.ixnodor.transform.design.NestedDataField;
import com.ixnodor.transform.design.NestedDataSection;
import com.ixnodor.transform.design.ProjectScopeHelper;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.util.ListUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class InfoPanel extends JPanel  {
	
	
	JLabel category = new JLabel("Category");
	JComboBoxExt categoriesComboBox = new JComboBoxExt();

	JLabel functionNameLabel = new JLabel("Function Name");
	JTextField functionNameTextField = new JTextField(20);
	
	JLabel returnTypeLabel = new JLabel("Return Type");
	JCheckBox returnRequiredCheckBox = new JCheckBox("Required");
	DefaultComboBoxModel returnTypesComboBoxModel;
	JComboBoxExt returnTypesComboBox;
	
	JLabel parametersLabel = new JLabel("Parameters");
	FunctionParametersPanel  functionParametersPanel = new FunctionParametersPanel();	
		
	JTextArea descriptionArea = new  JTextAreaExt(5, 10);
	TitledBorder signatureTitleBorder = new TitledBorder("Signature");
	JLabel methodNameLabel = new JLabel();
	
	/**
	 * Set only by setDesignElement; the return-type listener, setMethodName and
	 * updateDesignElement all read it.
	 */
	private FormulaFunctionDef formulaFunctionDef;
	private FormulaFunctionDefUI formulaFunctionDefUI;
	
	public InfoPanel(FormulaFunctionDefUI formulaFunctionDefUI) {
		SwingUtils.setViewPanelProperties(this);
		this.formulaFunctionDefUI = formulaFunctionDefUI;
		// The return-type choices come from the parameters format's RETURN_DATA_TYPES, reordered
		// by category before they fill the combo model.
		DesignerType[] designerTypes = DesignerTypeCategory.sortTypesByCategory(FunctionDef.ParametersDataFormat.RETURN_DATA_TYPES);
		returnTypesComboBoxModel = new DefaultComboBoxModel(designerTypes);
		returnTypesComboBox = new JComboBoxExt(returnTypesComboBoxModel);
		returnTypesComboBox.setRenderer(DataFormatUIPanel.prepareTypeComboRenderer());
		// There is one fill column with 6-pixel margins. The name panel goes in preferred row 1,
		// and the signature panel takes fill row 3, so it grows with the window.
		double[][] tableLayoutInfo = {{6, TableLayout.FILL, 6},  //Columns
									  {6, TableLayout.PREFERRED, 5,
									   TableLayout.FILL, 5,
									   TableLayout.PREFERRED, 6
									  }  //Rows
        							  };

		setLayout(new TableLayout(tableLayoutInfo));
		add(createNamePanel(), "1,1");
		add(createSignaturePanel(), "1,3");
		
		//Bindings
		formulaFunctionDefUI.bindNameProperty(functionNameTextField, "Name");
		formulaFunctionDefUI.addModificationListener(functionNameTextField);
		formulaFunctionDefUI.addModificationListener(categoriesComboBox);
		formulaFunctionDefUI.addModificationListener(descriptionArea);
		formulaFunctionDefUI.addModificationListener(returnRequiredCheckBox);
		formulaFunctionDefUI.addModificationListener(returnTypesComboBox);
		
		
		// Runs after every component exists, because the listeners refer to the combo, the
		// parameters panel and the name field.
		initHooks();
	}


	/**
	 * Only the parameters' message fields are synchronized, and the argument is used, not the
	 * stored definition.
	 */
	public void sync(FormulaFunctionDef formulaFunctionDef) {
		formulaFunctionDef.getParameters().synchronizeMessageFields();
	}


	public JPanel createNamePanel() {
		JPanel namePanel = new JPanel();
		namePanel.setOpaque(false); 
		namePanel.setBorder(new TitledBorder("Name & Description"));
		// Editable, so a category can be typed that is not in the list; updateDesignElement reads
		// the typed text through getSelectedText.
		categoriesComboBox.setEditable(true);
		double[][] tableLayoutInfo = {{6, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 10,TableLayout.FILL,6},  //Columns
									  {0,TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5,
									   TableLayout.PREFERRED,2,
									   TableLayout.PREFERRED, 6,
									  }  //Rows
				  						};		namePanel.setLayout(new TableLayout(tableLayoutInfo));
		namePanel.add(functionNameLabel, "1,1");
		namePanel.add(functionNameTextField,"3,1");
		namePanel.add(category, "1,3");
		namePanel.add(categoriesComboBox,"3,3");
		namePanel.add(new JLabel("Description"), "1,5");
		// The description scroll pane spans columns 1 to 9, so it also takes the fill column and
		// widens with the panel.
		namePanel.add(new JScrollPane(descriptionArea), "1,7,9,7");
		descriptionArea.setWrapStyleWord(true);
		descriptionArea.setLineWrap(true);
		return namePanel;
	}
	
	public JPanel createSignaturePanel() {
		JPanel signPanel = new JPanel();
		signPanel.setOpaque(false); 
		signPanel.setBorder(signatureTitleBorder);
		double[][] tableLayoutInfo = {{6, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 6},  //Columns
									  {0, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,2, TableLayout.FILL, 5, TableLayout.PREFERRED,6
									  }  //Rows
				  						};		
		signPanel.setLayout(new TableLayout(tableLayoutInfo));
		signPanel.add(returnTypeLabel,"1,1");
		signPanel.add(returnTypesComboBox,"3,1");
		returnRequiredCheckBox.setOpaque(false);
		signPanel.add(returnRequiredCheckBox,"5,1");
		signPanel.add(parametersLabel, "1,3");
		// The parameters panel spans columns 1 to 5 in the fill row, and the signature line sits
		// in the preferred row below it.
		signPanel.add(functionParametersPanel,"1,5,5,5");
		signPanel.add(SwingUtils.createLabelTextPanel(new JLabel("Signature:"),methodNameLabel), "1,7, 5, 7");
		returnTypesComboBox.setMinimumWidth(125);
		return signPanel;
	}

	private void initHooks() {
		returnTypesComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				formulaFunctionDef.setFunctionReturnType((DesignerType)returnTypesComboBox.getSelectedItem() );
				setMethodName();
			}
		});
		// Only instances of NestedDataField or NestedDataSection may be modified, retyped or moved
		// up or down. Left and right moves are always refused, so nesting depth cannot change from
		// this panel.
		functionParametersPanel.setFieldSelectionListener(new AbstractFieldSelectionListener() {
			public boolean canModify(DataField fld) {
				return isTopLevelField(fld);
			}
			public boolean canEditType(DataField fld) {
				return canModify(fld);
			}
			public boolean canMoveLeft(DataField fld) {
				return false;
			}
			public boolean canMoveRight(DataField fld) {
				return false;
			}
			public boolean canMoveUp(DataField fld) {
				return isTopLevelField(fld);
			}
			public boolean canMoveDown(DataField fld) {
				return isTopLevelField(fld);
			}
			private boolean isTopLevelField(DataField fld) {
				if ((fld instanceof NestedDataField) || (fld instanceof NestedDataSection)) {
					return true;
				}
				return false;
			}

			public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
				setMethodName();
			}

			public void fieldAdded(DataField fld, DataFormat fieldDataFormat) {
				setMethodName();
			}

			// Selection changes do not touch the signature; they are passed to the owning UI as a
			// location change.
			public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
				formulaFunctionDefUI.fireLocationChanged(fld);
			}
		});
		
		// The signature is rebuilt from the stored definition, not from the field's text, so a new
		// name shows only once the definition holds it.
		functionNameTextField.addFocusListener(new FocusAdapter() {
			 public void focusLost(FocusEvent fe) {
				 setMethodName();
			 }
		 });

	}
	
	void setDesignElement(FormulaFunctionDef _formulaFunctionDef) {
		// The definition is stored before the return-type combo is set. JComboBox fires an action
		// event when setSelectedItem changes the selection, and that listener writes into this
		// definition.
		formulaFunctionDef = _formulaFunctionDef;
		FunctionManager functionManager = ProjectScopeHelper.getFunctionManager(formulaFunctionDef);
		// The category list is the function manager's categories plus "User Defined". Duplicates
		// are then removed, so "User Defined" appears once even if the manager already lists it.
		Vector availableCategories = new Vector(Arrays.asList(functionManager.getCategories()));
		availableCategories.add("User Defined");
		ListUtil.removeDuplicates(availableCategories);
		categoriesComboBox.setModel (new DefaultComboBoxModel(availableCategories));
		functionNameTextField.setText(formulaFunctionDef.getName());
		returnTypesComboBox.setSelectedItem(formulaFunctionDef.getFunctionReturnType());
		// The checkbox shows "Required", which is the inverse of the definition's returnOptional
		// flag.
		returnRequiredCheckBox.setSelected(!formulaFunctionDef.isReturnOptional());
		categoriesComboBox.setSelectedItem(formulaFunctionDef.getFunctionCategory());
		descriptionArea.setText(formulaFunctionDef.getDescription());
		// The parameters panel gets the definition's parameter format and the owning UI's context.
		functionParametersPanel.setDesignElement(formulaFunctionDef.getParameters(), formulaFunctionDefUI.getContext());
	}
	
	public boolean updateDesignElement() {
		// The name is trimmed before it is stored. Category text comes from the editable combo,
		// and parameter edits are written by the parameters panel. The method always returns true.
		formulaFunctionDef.setName(functionNameTextField.getText().trim());
		formulaFunctionDef.setFunctionReturnType(((DesignerType)returnTypesComboBox.getSelectedItem()));
		formulaFunctionDef.setReturnOptional(!returnRequiredCheckBox.isSelected());
		formulaFunctionDef.setFunctionCategory(categoriesComboBox.getSelectedText());
		formulaFunctionDef.setDescription(descriptionArea.getText());
		functionParametersPanel.updateDesignElement();
		return true;
	}
	
	/**
	 * Both branches use the title "Signature". With no definition, the label is blanked. The
	 * owning UI is refreshed in either case.
	 */
	private void setMethodName() {
		if (formulaFunctionDef != null) {
			signatureTitleBorder.setTitle("Signature");
			methodNameLabel.setText(formulaFunctionDef.getFunctionSignature());
		} else {
			signatureTitleBorder.setTitle("Signature");
			methodNameLabel.setText("");
		}
		formulaFunctionDefUI.updateEditComponentExecutable();
	}
	
	
	void setReadOnly(boolean readOnly) {
		// The parameters panel follows the owning UI's isReadOnly flag, not the argument; every
		// other widget follows the argument.
		functionParametersPanel.setReadOnly(formulaFunctionDefUI.isReadOnly());
		functionNameTextField.setEditable(!readOnly);
		returnTypesComboBox.setEnabled(!readOnly);
		returnRequiredCheckBox.setEnabled(!readOnly);
		descriptionArea.setEditable(!readOnly);
		categoriesComboBox.setEnabled(!readOnly);
	}
	
	public void focusComponent() {
		functionNameTextField.requestFocus();
	}


}
