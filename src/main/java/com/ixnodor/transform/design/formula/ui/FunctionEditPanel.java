/*
 * A form for filling in one function's arguments. setFunction builds a label and a text field for
 * each declared argument, populateArgs pre-fills them, and getFormulaEntered assembles "name(arg,
 * ...)" using the CodeResolver's name for the function. When an argument field gains focus it
 * becomes the active field, and that argument's name and description appear below the function
 * description. Finish and Cancel share the listener given to addFinishListener. Help for both the
 * panel and the Help button is keyed by the function name.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.swing.EqualsLayout;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.swing.text.JTextFieldExt;
import com.ixnodor.transform.swing.text.TextEditComponent;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FunctionEditPanel extends FormulaInsertSupportPanel{
    // Modified formula object
    FunctionConfig function;
    
    // Textfields for each argument
    JTextFieldExt[] argTextFields = new JTextFieldExt[0];
    /**
     * These labels run parallel to argTextFields by index. getFormulaEntered reads a label's text
     * to decide whether an empty argument can be dropped.
     */
    JLabel[] argLabels = new JLabel[0];
    /**
     * The label column and the field column sit side by side inside argPanel.
     */
    Box argLabelPanel = new Box(BoxLayout.Y_AXIS);
    Box argTextFieldPanel = new Box(BoxLayout.Y_AXIS);
    
    Box argPanel = new Box(BoxLayout.X_AXIS);
    
    JPanel descriptionPanel = new JPanel();

    JTextLabel jDescriptionTextArea = new JTextLabel();
    JLabel argNameLabel = new JLabel();
    JLabel argDescLabel = new JLabel();
    
    JButton finishButton = new JButton("Finish");
    JButton cancelButton = new JButton("Cancel");
    JButton helpButton = new JButton("Help", ImageUtils.getImage(
        "/images/help.gif", FunctionEditPanel.class));

     /**
      * This is the field that last gained focus, and it defaults lazily to the first field.
      */
     JTextFieldExt activeFormulaField = null;
	private TextEditComponent editFormulaField;

	private CodeResolver codeResolver;
     
    /**
     * Constructor for the FunctionEditPanel object.
     */
    public FunctionEditPanel(FunctionConfig function, CodeResolver codeResolver, String[] args) {
        super();
        setOpaque(false);
        this.codeResolver = codeResolver;
        
        setLayout(new BorderLayout(10, 2));
        JPanel argDescPanel = new JPanel();
        argDescPanel.setOpaque(false);
        argDescPanel.add(argNameLabel);
        argDescPanel.add(argDescLabel);
        descriptionPanel.setLayout(new BorderLayout(6, 3));
        descriptionPanel.add(jDescriptionTextArea, java.awt.BorderLayout.CENTER);
        descriptionPanel.add(argDescPanel, java.awt.BorderLayout.SOUTH);
        descriptionPanel.setOpaque(false);

        JPanel buttonPanel = new JPanel(new EqualsLayout(1, 1, 10));
        buttonPanel.setOpaque(false);
        buttonPanel.add(finishButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        setFunction(function);
        initHelp(function);
        
        JPanel functionPanel = new JPanel(new BorderLayout());
        functionPanel.setOpaque(false);
        functionPanel.add(argPanel, java.awt.BorderLayout.NORTH);
		argPanel.setOpaque(false);
        functionPanel.add(descriptionPanel, java.awt.BorderLayout.CENTER);
        add(functionPanel, java.awt.BorderLayout.CENTER);
        
        add(buttonPanel, java.awt.BorderLayout.EAST);
        
        populateArgs(args);
    }
    
    /**
     * args[i] goes into field i, and fields with no matching arg stay empty. A null array leaves
     * every field untouched.
     */
    void populateArgs(String[] args){
    	if(args == null){
    		return;
    	}
    	
    	for (int i = 0; i < argTextFields.length; i++) {
			if(i < args.length){
				argTextFields[i].setText(args[i]);
			}
		}
    	
    	if (argTextFields.length > 0) {
			JTextField lastField = argTextFields[argTextFields.length - 1];
			// Extra args are joined into the last field: with fields a and b and args
			// {"1","2","3"}, b becomes "2, 3".
			for (int i = argTextFields.length; i < args.length; i++) {
				lastField.setText(lastField.getText() + ", " + args[i]);
			}			
		}
    	
    	//Place the caret just after the first opening bracket, or at the start
    	for (int i = 0; i < argTextFields.length; i++) {
    		String text = argTextFields[i].getText();
    		int bracIndex;
    		if(text!= null && (bracIndex=text.indexOf('(')) != -1){
    			// For "Sum(x)" the caret goes to index 4, just inside the bracket. Equal start and
    			// end only move the caret.
    			argTextFields[i].select(bracIndex + 1, bracIndex + 1);
    		}else{
    			argTextFields[i].select(0,0);
    		}
		}
    }


    /**
     * Finish and Cancel both notify the same listener.
     */
    public void addFinishListener(ActionListener finishListener) {
        finishButton.addActionListener(finishListener);
        cancelButton.addActionListener(finishListener);
    }

    

    /**
     * Gets the insets attribute of the FunctionEditPanel object
     *
     * @return The insets value
     */
    public Insets getInsets() {
        Insets insets = super.getInsets();

        // This adds 8 px at the top, 10 px on each side and 3 px at the bottom to the inherited
        // insets.
        return new Insets(insets.top + 8, insets.left + 10, insets.bottom + 3, insets.right + 10);
    }

    /**
     * Sets the function attribute of the FunctionEditPanel object
     *
     * @param function The new function value
     */
    public void setFunction(FunctionConfig function) {
        this.function = function;
        // All three boxes are emptied first, so the rows from a previous function never stay on
        // screen.
        argLabelPanel.removeAll();
        argTextFieldPanel.removeAll();
        argPanel.removeAll();
        if(function != null) {
        	String[] args = function.getArguments();
	        argLabels = new JLabel[args.length];
	        argTextFields = new JTextFieldExt[args.length];
	        for (int i = 0; i < args.length; i++) {
	            String arg = args[i];
	            argLabels[i] = new JLabel(arg);
	            argLabelPanel.add(argLabels[i]);
	            argLabelPanel.add(Box.createVerticalStrut(10));
	
	            final JTextFieldExt argTextField = new JTextFieldExt(25);
	            argTextField.setDropTarget(null);
	            // The argument name also serves as the field's name and as the key for
	            // getArgumentInfo.
	            argTextField.setName(arg);
	            argTextFields[i] = argTextField;
	            argTextFieldPanel.add(argTextField);
	            argTextFieldPanel.add(Box.createVerticalStrut(8));
	            
	            argTextField.addFocusListener(new FocusListener() {
	                public void focusGained(FocusEvent e) {
	                	setActiveFormulaField(argTextField);
	                	// The argument info is looked up each time the field gains focus, and when
	                	// none is found both help labels are blanked.
	                	FunctionConfig.ArgumentConfig argConfig = function.getArgumentInfo(arg);
	                	if(argConfig!= null) {
	                		argNameLabel.setText(argConfig.getName());
	                		argDescLabel.setText(argConfig.getDescription());
	                	}else{
	                		argNameLabel.setText("");
	                		argDescLabel.setText("");
	                	}
	                }
	
	                public void focusLost(FocusEvent e) {
	                }
	            });
	        }
	        int length = args.length;
	        
	        jDescriptionTextArea.setText(function.getDescription());
        }
        argPanel.add(argLabelPanel);
        argPanel.add(Box.createHorizontalStrut(10));
        argPanel.add(argTextFieldPanel);
        if (argTextFields.length > 0) {
            // Asking focus for the first field lets its focus handler make it active and show its
            // argument help.
            argTextFields[0].requestFocus();            
        }else{
        	// A function with no arguments gets a placeholder label and a strut that keeps the
        	// panel's height.
        	argPanel.add(new JLabel("No arguments"));
        	argPanel.add(Box.createVerticalStrut(50));
        }
    }

    /**
     * Gets the formulaEntered attribute of the FunctionEditPanel object
     *
     * @return The formulaEntered value
     */
    public String getFormulaEntered() {
        // The result is the resolver's name, then "(", the trimmed field texts joined by ", ",
        // then ")". For labels "value" and "places opt" with texts "x" and "", the output is
        // "Round(x)" when the resolver names the function Round.
        StringBuffer formula = new StringBuffer();
        String fnCodeName = codeResolver.getFunctionName(function);
        formula.append(fnCodeName).append("(");
        for (int i = 0; i < argTextFields.length; i++) {
        	String text = argTextFields[i].getText().trim();
        	if(text.length() == 0) {//Empty arguments
        		String val = argLabels[i].getText().toLowerCase();
        		// The check is case-insensitive on the label text, and an empty field whose label
        		// does not end this way is still written as an empty argument.
        		if(val.endsWith("opt") || //Optional
        		   val.endsWith("...")) { //Open-ended arguments
        			continue;
        		}
        	}
            if (i != 0) {
                formula.append(", ");
            }
            formula.append(text);
        }
        formula.append(")");
        return formula.toString();
    }

    /**
     * Gets the formulaTextFields attribute of the FunctionEditPanel object
     *
     * @return The formulaTextFields value
     */
    public TextEditComponent[] getFormulaTextFields() {
        // The argument fields are returned directly as TextEditComponents, so edits made through
        // them change this panel.
        return argTextFields;
    }

    /**
     * Gets the activeFormulaField attribute of the FunctionEditPanel object
     *
     * @return The activeFormulaField value
     */
    public TextEditComponent getActiveFormulaField() {
    	// This is null only when the function has no arguments and no field has gained focus.
    	if(activeFormulaField == null && argTextFields.length > 0) {
    		activeFormulaField = argTextFields[0];
    	}
        return activeFormulaField;
    }

	/**
	 * The edit field is only stored and returned here, and no other code in this panel uses it.
	 */
	public void setEditFormulaField(TextEditComponent cmp) {
		editFormulaField = cmp;
	}

	public TextEditComponent getEditFormulaField() {
		return editFormulaField;
	}

    /**
     * Sets the activeFormulaField attribute of the FunctionEditPanel object
     *
     * @param active The new activeFormulaField value
     */
    private void setActiveFormulaField(JTextFieldExt active) {
        if (activeFormulaField != active) {
        	activeFormulaField = active;
        }
    }
    
    private void initHelp(FunctionConfig function) {
    	
        // The function name is the help key
        String helpKey = function.getName();
        // The same key serves the panel's main help and the Help button, whose action shows help
        // for its source component.
        HelpManager.getHelpManager().setMainHelpId(this, helpKey);

        HelpManager.getHelpManager().setHelpId(helpButton, helpKey);
        helpButton.addActionListener(HelpManager.getHelpManager().getDisplayHelpFromSource());
    }

    /**
     * Shows the panel for a function in a dialog and prints the entered formula
     *
     * @param args The command line arguments
     * @exception Exception
     */
    public static void cmtmain(String[] args) throws Exception {
        // The dialog is modal, so setVisible blocks and the formula is printed only after the
        // dialog closes. The function name comes from the first argument and defaults to "If".
        String fName = "If";
        if (args.length > 0) {
            fName = args[0];
        }
        FunctionManager fm = FunctionManagerFactory.getFunctionManager();
        fm.prepare();
        
		FunctionConfig function = fm.getFunctionByName(fName);
        JDialog dlg = new JDialog((Frame)null, true);
        FunctionEditPanel formulaPanel = new FunctionEditPanel(function, new FormulaCodeResolver(null), null);
        dlg.getContentPane().add(formulaPanel);
        dlg.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dlg.setSize(400, 300);
        dlg.setVisible(true);

        System.out.println(formulaPanel.getFormulaEntered());
    }
}
