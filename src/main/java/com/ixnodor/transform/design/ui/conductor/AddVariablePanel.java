/*
 * Dialog panel that asks for a new variable: a message with an icon, a read-only name field, a
 * type combo filled from the caller's types, and a three-way scope choice. The constructor stores
 * its inputs, builds the layout through init, then fills the combo and picks the starting scope.
 * getScope and getType read the choices back. save and checkValid accept any state, so no checking
 * happens in this panel.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.conductor.VariableScope;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.SeparatorUtil;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AddVariablePanel extends DialogPanel{

	JRadioButton inputScope = new JRadioButton("Input");
	JRadioButton outputScope = new JRadioButton("Output");
	JRadioButton localScope = new JRadioButton("Local");
	JComboBox variableTypeCombo = new JComboBox();
	JTextField variableNameFld = new JTextField();
	ImageIcon icon = DetailMessagePane.getImage(3);
	private JTextLabel messageLabel;
	/**
	 * Must be non-empty, because the constructor selects its first entry; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private DesignerType[] requiredTypes;
	
      /**
       * Lower and upper bounds, in characters, for the message label width; see the clamp in the
       * constructor.
       */
      public static final int MIN_CHAR_WIDTH = 25;
      public static final int MAX_CHAR_WIDTH = 35;
	
	public AddVariablePanel(String message,
			String name,
			DesignerType[] requiredTypes,
			VariableScope requiredScope) {
		this.requiredTypes = requiredTypes;
		variableNameFld.setText(name);
		// The label must exist before init runs, because init places it in the top row.
		messageLabel = new JTextLabel(message);
		init();
		
		int cols = DetailMessagePane.getMaximumLineLength( message );
		// Clamps the longest message line into 25..35 columns: a 50-character line gives 35, a
		// 12-character line gives 25, and a 30-character line stays 30.
		cols = Math.max(MIN_CHAR_WIDTH, Math.min(cols, MAX_CHAR_WIDTH));
		messageLabel.setColumns( cols );
		
		variableTypeCombo.setModel(new DefaultComboBoxModel(requiredTypes));
		variableTypeCombo.setSelectedItem(requiredTypes[0]);
		// Local is the default; the ButtonGroup lets the INPUT or OUTPUT checks below replace it,
		// so any other requested scope, including null, ends as Local.
		localScope.setSelected(true);
		if(requiredScope == VariableScope.INPUT){
			inputScope.setSelected(true);
		}
		if(requiredScope == VariableScope.OUTPUT){
			outputScope.setSelected(true);
		}
	}
	
	private void init(){
        // Columns are a 12 px margin, the label column, a 10 px gap, a stretching field column and
        // a 12 px margin; rows alternate preferred content rows with 10 px gaps, so content sits
        // at odd indices 1 to 9.
        double tableLayoutInfo[][] =
        {
            {12.0, TableLayout.PREFERRED, 10.0, TableLayout.FILL, 12.0,},
            {
                12.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 10.0, TableLayout.PREFERRED, 
                10.0, TableLayout.PREFERRED, 12.0
            }
        };
        
         TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        	 setLayout( tableLayout);
        	 
        	JPanel labelTextPanel = SwingUtils.createLabelTextPanel(new JLabel(icon), messageLabel);
        	
        	// "1,1,3,1" spans from column 1 to column 3, so the message runs across both the label
        	// and the field columns.
        	add(labelTextPanel, "1,1,3,1");
        	add(new SeparatorUtil().createSeparator( "" ), "1,3,3,3");
        	add(new JLabel("Name"), "1,5");
        	add(variableNameFld, "3,5");
        	add(new JLabel("Type"), "1,7");
        	add(variableTypeCombo, "3,7");
        	
        	add(createScopePanel(), "1,9, 3, 9");
        	// The name is shown but cannot be edited, so it stays what the caller passed.
        	variableNameFld.setEnabled(false);
	}
	
	private JPanel createScopePanel() {
		
		// Grouping makes the three buttons mutually exclusive, which getScope relies on.
		ButtonGroup bg = new ButtonGroup();
		bg.add(inputScope);
		bg.add(outputScope);
		bg.add(localScope);
		
		
		JPanel scopePanel = new JPanel();
		scopePanel.setBorder(new TitledBorder("Scope"));
		
	    double[][] ejbPanelTableLayoutInfo =
            {
                {12.0, TableLayout.PREFERRED, 12.0},
                {6.0, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 2, TableLayout.PREFERRED, 2, 6.0}
            };

        scopePanel.setLayout(new TableLayout( ejbPanelTableLayoutInfo ));
        
        scopePanel.add(inputScope,"1,1");
        scopePanel.add(localScope,"1,3");
        scopePanel.add(outputScope, "1,5");
        
        
        return scopePanel;
	}
	
	public VariableScope getScope() {
		// Checks Input first, then Output, and falls back to Local.
		return inputScope.isSelected() ? VariableScope.INPUT : outputScope.isSelected() ? VariableScope.OUTPUT : VariableScope.LOCAL;
	}

	DesignerType getType() {
		return (DesignerType) variableTypeCombo.getSelectedItem();
	}
	
	@Override
	public boolean save() {
		return true;
	}

	@Override
	public boolean checkValid() throws IllegalStateException {
		return true;
	}

}
