/*
 * Edits a Java-coded function definition: its name, parameter list, return type and Java source
 * body, all placed in one TableLayout grid. setDesignElement loads a JavaFunctionDef into the
 * widgets, and updateDesignElement writes them back. setJavaMethodName builds a signature preview
 * from the widgets and the definition's parameters. It reruns when the return type changes, a
 * parameter is added, retyped or selected, or the name field loses focus.
 */
package com.ixnodor.transform.design.ui.function;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.function.JavaFunctionDef;
import com.ixnodor.transform.design.ui.AbstractFieldSelectionListener;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class JavaFunctionDefUI extends DesignElementUI {
	
	JLabel functionNameLabel = new JLabel("Function Name");
	JTextField functionNameTextField = new JTextField(12);
	
	
	DefaultComboBoxModel returnTypesComboBoxModel = new DefaultComboBoxModel(DataTypeConstants.getFieldDataTypes());
	JLabel returnTypeLabel = new JLabel("Return Type");
	JComboBox returnTypesComboBox = new JComboBox(returnTypesComboBoxModel);
	
	JLabel parametersLabel = new JLabel("Parameters");
	FunctionParametersPanel  functionParametersPanel = new FunctionParametersPanel();	
	
	JLabel functionLabel = new JLabel("Java Code:");
	JTextLabel javaMethodNameLabel = new JTextLabel("");
	JTextArea javaCodeTextArea = new  JTextAreaExt(13, 10);
	JScrollPane javaCodeScrollPane = new JScrollPane(javaCodeTextArea);
	
	JavaFunctionDef javaFunctionDef = null;

	public JavaFunctionDefUI() {
		initUI();
		initHooks();
	}
	
	public void initUI() {
		// Row order is name, parameters label, parameters panel at a fixed 100 pixels, return
		// type, then the code label with the signature preview. The code area takes the remaining
		// fill row.
		double[][] tableLayoutInfo = {{12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},  //Columns
									  {12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 2, 100, 10, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,2, TableLayout.FILL, 12
									   //Rows
									  }  
				                      };
		setLayout(new TableLayout(tableLayoutInfo));
		add(functionNameLabel, "1,1");
		add(functionNameTextField, "3,1");
		add(parametersLabel, "1,3");
		add(functionParametersPanel,"1,5,5,5");
		add(returnTypeLabel, "1,7");
		add(returnTypesComboBox,"3,7");
		add(functionLabel,"1,9");
		add(javaMethodNameLabel,"3,9,5,9");
		add(javaCodeScrollPane,"1,11,5,11");
		
	}
	
	protected void setDesignElement(IDesignElement designElement) {
		// The element must be a JavaFunctionDef. It is stored before the combo is set, because
		// that selection fires the listener, and setJavaMethodName reads this definition's
		// parameters.
		javaFunctionDef = (JavaFunctionDef)designElement;
		functionNameTextField.setText(javaFunctionDef.getName());
		returnTypesComboBox.setSelectedItem(javaFunctionDef.getFunctionReturnType());
		javaCodeTextArea.setText(javaFunctionDef.getJavaCode());
		functionParametersPanel.setDesignElement(javaFunctionDef.getParameters(), getContext());
	}
	
	public boolean updateDesignElement() {
		javaFunctionDef.setName(functionNameTextField.getText().trim());
		// The return type is stored as the selected item's string form, and the name is trimmed.
		javaFunctionDef.setFunctionReturnType(returnTypesComboBox.getSelectedItem().toString());
		javaFunctionDef.setJavaCode(javaCodeTextArea.getText());
		functionParametersPanel.updateDesignElement();
		return true;
	}
	
	/**
	 * The title gives the loaded function's name, for example "Function  - [add]". With nothing
	 * loaded, the superclass title is used.
	 */
	public String getDescriptiveTitle() {
		if (javaFunctionDef != null) {
			String name = javaFunctionDef.getName();
			return "Function  - [" + name + "]";
		}
		return super.getDescriptiveTitle();
	}
	
	/**
	 * Builds "returnType name(type param, ...)" from the combo, the trimmed name field and the
	 * definition's parameters. For an int return named add with parameters a:int and b:long, it
	 * gives "int add(int a, long b)". ", " is added after each parameter but the last.
	 */
	private void setJavaMethodName() {
		StringBuffer methodDescriptionBuffer = new StringBuffer();
		methodDescriptionBuffer.append(toTypeName((DesignerType)returnTypesComboBox.getSelectedItem()));
		methodDescriptionBuffer.append(" ").append(functionNameTextField.getText().trim()).append("(");
		FunctionDef.ParametersDataFormat parametersDataFormat = javaFunctionDef.getParameters();
		for(int j = 0; j < parametersDataFormat.getFieldCount(); j++) {
			String name = parametersDataFormat.getField(j).getName();
			String type= toTypeName(parametersDataFormat.getField(j).getType());
			methodDescriptionBuffer.append(type).append( " ").append(name);
			if (j != parametersDataFormat.getFieldCount()-1) {
				methodDescriptionBuffer.append(", ");
			}
		}
		methodDescriptionBuffer.append(")");
		javaMethodNameLabel.setText(methodDescriptionBuffer.toString());
	}

	private void initHooks() {
		returnTypesComboBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				setJavaMethodName();
			}
		});
		functionParametersPanel.setFieldSelectionListener(new AbstractFieldSelectionListener() {
			public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
				setJavaMethodName();
			}
			public void fieldAdded(DataField fld, DataFormat fieldDataFormat) {
				setJavaMethodName();
			}

			public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
			setJavaMethodName();
			}
		});
		
		functionNameTextField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent fe) {
				setJavaMethodName();
			}
		});

	}
	
	/**
	 * Matches by equals against eight designer type constants. Any other type maps to the empty
	 * string, so its slot in the signature is left blank.
	 */
	public String toTypeName(DesignerType typeName) {
		DesignerType type = typeName;
		
		if (type.equals(DataTypeConstants.DESIGNER_STRING_TYPE)) {
			return "String";
		} else if (type.equals(DataTypeConstants.DESIGNER_DATE_TIME_TYPE)) {
			return "java.util.Date";
		} else if (type.equals(DataTypeConstants.DESIGNER_INT_TYPE)){
			return "int";
		} else if (type.equals(DataTypeConstants.DESIGNER_LONG_TYPE)) {
			return "long";
		} else if (type.equals(DataTypeConstants.DESIGNER_DOUBLE_TYPE)) {
			return "double";
		} else if (type.equals(DataTypeConstants.DESIGNER_FLOAT_TYPE)) {
			return "float";
		} else if (type.equals(DataTypeConstants.DESIGNER_CHAR_TYPE)) {
			return "char";
		} else if (type.equals(DataTypeConstants.DESIGNER_BOOLEAN_TYPE)) {
			return "boolean";
		} else {
			return "";
		}
	}

}
