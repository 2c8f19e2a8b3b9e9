/*
 * Shows a labelled combo box of justification options, laid out with TableLayout. The constructor
 * places the label and combo box through init, then installs a model holding the given options,
 * and the selection is set and read as a combo index.
 */
package com.ixnodor.transform.design.asciifixed.ui;

import com.ixnodor.transform.swing.TableLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Justification chooser with no index shift: the value passed in is the combo index and comes back
 * unchanged. getJustification returns -1 when nothing is selected.
 */
@SuppressWarnings("serial")
public class JustificationOptionPanel extends JPanel {
	DefaultComboBoxModel justificationOptionsComboBoxModel;
	JComboBox justificationOptionsComboBox = new JComboBox();
	JLabel justificationLabel = new JLabel("Justification");

	public JustificationOptionPanel(String[] justificationOptions){
		init();
		justificationOptionsComboBoxModel = new DefaultComboBoxModel(justificationOptions);
		justificationOptionsComboBox.setModel(justificationOptionsComboBoxModel);
	}

	public void init(){
		// Columns 1 and 3 and row 1 take preferred size, while the other columns and rows are
		// fixed spacers around the two components.
		double[][] tableLayoutInfo = {{12,TableLayout.PREFERRED,10,TableLayout.PREFERRED,12},{12,TableLayout.PREFERRED,12}};
		setLayout(new TableLayout(tableLayoutInfo));
		add(justificationLabel, "1,1");
		add(justificationOptionsComboBox, "3,1");
	}

	/**
	 * An index outside the options makes JComboBox throw IllegalArgumentException, while -1 clears
	 * the selection.
	 */
	public void setValues(int justification){
		justificationOptionsComboBox.setSelectedIndex(justification);
	}
	
	public int getJustification(){
		return justificationOptionsComboBox.getSelectedIndex();
	}
}
