package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.swing.EqualsLayout;
import com.ixnodor.transform.swing.JDialogBase;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * It is a dialog component that displays all formulas/functions under a
 * category and allows user to select in the UI. All available functions are
 * grouped under some category. This component lists all categories in one list
 * and the functions of the selected category in another list.
 * <p>
 * This component must be invoked passing an <code>FunctionManager</code> which
 * provides access to functions. One can instantiate a default function manager
 * using <code>FunctionManagerFactory</code>
 * 
 * 
 * @see FunctionManagerFactory
 */
public class FormulaSelectionDialog extends JDialogBase {
	protected static final Log log = LogFactory
	.getLog("com.ixnodor.transform.design.formula.ui");

	JPanel panel1 = new JPanel();
	JButton jOKButton = new JButton("OK");
	JButton jCancelButton = new JButton("Cancel");

	FormulaListSelectionPanel formulaListSelectionPanel; // Panel for selection of formula
												// from list
	boolean ok = false;

	/**
	 * Creates dialog with specified frame, title, modal flag and the function
	 * manager.
	 * 
	 * @param frame
	 * @param title
	 * @param modal
	 * @param fm
	 */
	public FormulaSelectionDialog(Frame frame, String title, boolean modal,
			FunctionManager fm) {
		super(frame, title, modal);
		initDialog(fm);
	}

	/**
	 * Failures are logged at debug level only, and the dialog may still be shown partly built.
	 */
	void initDialog(FunctionManager fm) {
		try {
			// The panel must exist before initUI, which adds it and hides its Insert button.
			formulaListSelectionPanel = new FormulaListSelectionPanel( fm);
			initUI();
			handleKeys();
			// The size is set before centring, so the final size is used to position the dialog.
			setSize(425, 330);
			setLocationRelativeTo(this.getParent());

		} catch (Exception ex) {
			log.debug("Stack trace : " + ex);
		}
	}

	/**
	 * Creates dialog with specified function manager and the frame
	 * 
	 * @param frame
	 * @param fm
	 */
	public FormulaSelectionDialog(Frame frame, FunctionManager fm) {
		super(frame, "Select Function", true);
		initDialog(fm);
	}

	/**
	 * Creates dialog with specified function manager and the owner dialog
	 * 
	 * @param dlg
	 * @param fm
	 */
	public FormulaSelectionDialog(Dialog dlg, FunctionManager fm) {
		super(dlg, "Select Function", true);
		initDialog(fm);
	}

	/**
	 * These keys fire only while focus is inside panel1. Escape cancels, and Enter acts as OK.
	 */
	void handleKeys() {
		panel1.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jCanceButton_actionPerformed(e);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
		JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

		panel1.registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				jOKToggleButton_actionPerformed(e);
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
		JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
	}

	/**
	 * Initialize dialog to display selected formula
	 * 
	 * @param formula
	 */
	public void setSelectedFormula(FunctionConfig formula) {
		formulaListSelectionPanel.setSelectedFormula(formula);
	}

	void initUI() throws Exception {
		this.panel1.setLayout(new BorderLayout(0, 10));

		this.panel1.setBorder(new EmptyBorder(3, 3, 10, 3));
		JPanel buttonPanel = new JPanel(new EqualsLayout());
		buttonPanel.add(jOKButton);
		buttonPanel.add(jCancelButton);

		this.panel1.add(formulaListSelectionPanel, BorderLayout.CENTER);
		this.panel1.add(buttonPanel, BorderLayout.SOUTH);

		// The Insert button is hidden here because the OK button takes its place.
		formulaListSelectionPanel.setInsertButtonVisible( false);

		jOKButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jOKToggleButton_actionPerformed(e);

			}

		});

		jCancelButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(ActionEvent e) {
				jCanceButton_actionPerformed(e);

			}

		});
		// A double-click in the list reaches this listener, so it closes the dialog as accepted.
		formulaListSelectionPanel.setFormulaSelectionListener( new FormulaSelectionListener(){

			public void formulaSelectionChanged( FunctionConfig selectedFormula){
				ok = true;
				FormulaSelectionDialog.this.dispose();
			}
		});

		getContentPane().add(this.panel1);
	}

	void jOKToggleButton_actionPerformed(ActionEvent e) {
		// ok is set before dispose so that getSelectedFormula returns the selection once a modal
		// setVisible returns.
		ok = true;
		dispose();
	}

	void jCanceButton_actionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Returns currently selected formula. Returns null if no formula is
	 * currently selected or the dialog closed without OK.
	 * 
	 * @return
	 */
	public FunctionConfig getSelectedFormula() {
		// This reads the list selection at the time of the call, so OK with nothing selected still
		// gives null.
		if (ok){
			return formulaListSelectionPanel.getCurrentSelectedFormula();
		}
		return null;
	}

	public static void main(String[] arg) throws IOException {
		FunctionManager fm = FunctionManagerFactory.getFunctionManager();

		// The cast picks the Frame constructor, because a bare null would match both the Frame and
		// Dialog overloads.
		FormulaSelectionDialog dlg = new FormulaSelectionDialog((Frame) null,
				 fm);
		dlg.setVisible(true);
	}

}
