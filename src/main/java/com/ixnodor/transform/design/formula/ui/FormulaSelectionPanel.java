/*
 * Supplies the shared lower half of a formula picker (a signature label with a help icon, an
 * overload marker, a scrolling description and an Insert button) while subclasses supply the lists
 * and the selection lookup through the abstract methods. Nothing is laid out until init runs, and
 * the constructor never calls it, so a subclass constructor must call init before the panel shows
 * anything. Subclasses feed list changes into formulaSelectionChanged to refresh the display, and
 * pass a chosen formula to selectionChanged, which hands it to the one registered listener. The
 * readOnly flag is shared state that subclasses read to block selection actions.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JTextLabel;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Swing component to select a formula/function and display its signature and
 * description. All available functions are grouped under some category.
 * 
 */
public abstract class FormulaSelectionPanel extends JPanel {
	static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.ui");

	/**
	 * Names of the two pseudo-categories that a subclass lists ahead of the real ones from the
	 * function manager, so they must not clash with any real category name.
	 */
	protected static final String ALL_FUNCTIONS = "All";
	protected static final String RECENT_FUNCTIONS = "Recently Used";

	private JButton jInsertButton = new JButton("Insert");
	private HyperLinkLabel jFormulaLabel = new HyperLinkLabel(); // Formula
	// signature
	private JTextLabel jDescriptionTextArea = new JTextLabel(3, 40); // Formula
	// description
	private FormulaSelectionListener formulaSelectionListener;
	protected FunctionManager fm; // Provides access to the functions.
	protected FunctionConfig selectedFormula;
	/**
	 * Set through setReadOnly; it disables the Insert button here, and subclasses check it before
	 * acting on clicks.
	 */
	protected boolean readOnly = false; // If true, only display is allowed
	private JLabel overloadedLabel = new JLabel("");
	JPanel descriptionPanel = new JPanel();

	JScrollPane descriptionScroller = new JScrollPane(jDescriptionTextArea);
	ImageIcon helpIcon = ImageUtils.getImage("/images/help.gif", this);

	/**
	 * constructor
	 * 
	 * @param fm
	 *            FunctionManager The source of the functions
	 */
	public FormulaSelectionPanel(FunctionManager fm) {
		// Only stores the manager; building the components is left to init.
		try {
			this.fm = fm;
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}

	}
	
	/**
	 * Set the visibility of the 'Insert' button. By default this button is visible.
	 * @param bl
	 */
	public void setInsertButtonVisible( boolean bl){
		jInsertButton.setVisible( bl);
	}

	/**
	 * Invoke to allow only viewing and not updating the formula
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		// Read-only mode also stops edits to the description text.
		jDescriptionTextArea.setEditable(!readOnly);
		jInsertButton.setEnabled(!readOnly);

	}

	/**
	 * Internal construction stuff.
	 */
	protected void init() throws Exception {
		HelpManager.getHelpManager().setMainHelpId(this, "");

		this.setLayout(new BorderLayout(0, 5));

		jFormulaLabel
				.addActionListener(HelpManager.getHelpManager()
						.getDisplayHelpFromSource());
		// Gives the label nonblank text so the row keeps some width before any formula is
		// selected.
		jFormulaLabel.setText("         ");
		JPanel jFormulaLabelPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,
				0, 0));
		jFormulaLabelPanel.add(jFormulaLabel);
		jFormulaLabelPanel.add(overloadedLabel);
		
		descriptionPanel.setLayout( new BorderLayout( 2, 3));
		descriptionPanel.add( jFormulaLabelPanel, BorderLayout.NORTH);
		// Matching the scroller and viewport backgrounds to the panel, with an empty border, makes
		// the description read like plain text rather than an input box.
		descriptionScroller.setBackground(descriptionPanel.getBackground());
		descriptionScroller.getViewport().setBackground(descriptionPanel.getBackground());
		descriptionScroller.setBorder( new EmptyBorder( 0, 0, 0, 0));
		descriptionPanel.add( descriptionScroller, BorderLayout.CENTER);
		
		JPanel insertButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,
				0, 0));
		insertButtonPanel.add(jInsertButton);
		
		JPanel bottomPanel = new JPanel(new BorderLayout(15, 0));
		bottomPanel.add(insertButtonPanel, BorderLayout.EAST);
		bottomPanel.add(descriptionPanel, BorderLayout.CENTER);

		this.add(bottomPanel, BorderLayout.SOUTH);
		jInsertButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Insert reports the subclass's current selection through onInsert.
				onInsert();
			}
		});
	}

	public void showDescription(boolean bl) {
		descriptionScroller.setVisible(bl);
	}

	/**
	 * Display signature and description of the selected formula/function.
	 * 
	 * @param formula
	 */
	protected void formulaSelectionChanged(FunctionConfig formula) {
		if (formula != null) {
			// A formula counts as overloaded when the manager returns more than one function with
			// its name; for example, two entries named the same give length 2 and show
			// "[overloaded]".
			FunctionConfig[] functionsByName = fm.getFunctionsByName(formula
					.getName());
			boolean overloaded = functionsByName.length > 1;
			jFormulaLabel.setText(formula.getSignature());
			jFormulaLabel.setIcon(helpIcon);
			overloadedLabel.setText(overloaded ? "     [overloaded]" : "");
			String description = formula.getDescription();
			jFormulaLabel.setToolTipText(description);
			jDescriptionTextArea.setText(description);
			jDescriptionTextArea.select(0, 0);

			// Both the panel and the signature label get the function name as help id, so help
			// requests from either one use that function.
			HelpManager.getHelpManager().setHelpId(this, formula.getName());
			HelpManager.getHelpManager().setHelpId(jFormulaLabel,
					formula.getName());
		} else {
			// A null formula clears the signature, icon and overload marker but leaves the last
			// description text in place.
			jFormulaLabel.setIcon(null);
			jFormulaLabel.setText("");
			overloadedLabel.setText("");
		}

	}

	public void setFormulaSelectionListener(
			FormulaSelectionListener formulaSelectionListener) {
		// Only one listener is kept; a later call replaces the earlier one.
		this.formulaSelectionListener = formulaSelectionListener;
	}

	void selectionChanged(FunctionConfig selectedFormula) {
		// With no listener registered the selection is dropped without notice.
		if (formulaSelectionListener != null) {
			formulaSelectionListener.formulaSelectionChanged(selectedFormula);
		}
	}

	protected void onInsert() {
		// Stores the subclass's current selection in selectedFormula and notifies only when one
		// exists, so clicking Insert with nothing selected does nothing.
		selectedFormula = getSelectedFormula();
		if (selectedFormula != null) {
			selectionChanged(selectedFormula);
		}
	}

	protected abstract void populateCategories();

	/**
	 * Returns currently selected formula. Returns null if no formula is
	 * currently selected
	 * 
	 * @return
	 */
	public abstract FunctionConfig getSelectedFormula();

	/**
	 * Set currently selected formula
	 * 
	 * @param formula
	 */
	public abstract void setSelectedFormula(FunctionConfig formula);

}
