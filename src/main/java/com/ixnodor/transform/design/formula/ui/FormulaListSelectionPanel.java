package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.swing.TransferableImpl;
import com.ixnodor.transform.swing.datatransfer.CompoundTransferable;
import com.ixnodor.transform.swing.datatransfer.LocalObjectTransferable;
import com.ixnodor.transform.swing.list.JListExt;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Swing component for selecting a formula/function from the list of
 * functions provided by the function manager. All available functions are
 * grouped under some category. This component lists all categories in one list
 * and the functions of the selected category in another list. One can use
 * <code>FormulaSelectionDialog</code> to open the selection component in a
 * dialog.
 * 
 */
public class FormulaListSelectionPanel extends FormulaSelectionPanel {
	JList jCategoryList = new JListExt(); // Category list
	JList jFormulaList = new JListExt(); // functions list

	/**
	 * constructor
	 * 
	 * @param fm
	 */
	public FormulaListSelectionPanel(FunctionManager fm) {
		// The order matters. init registers the category listener, and populateCategories then
		// selects the first category, which fills the function list through that listener. Any
		// exception is only logged, so the panel can be left partly built.
		super(fm);
		try {
			init();
			populateCategories();
		} catch (Exception ex) {
			log.error(ex.getMessage());
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}

	}

	/**
	 * Invoke to allow only viewing and not updating the formula
	 */
	public void setReadOnly(boolean readOnly) {
		super.setReadOnly(readOnly);
		jCategoryList.setEnabled(!readOnly);
		jFormulaList.setEnabled(!readOnly);
	}

	/**
	 * Set currently selected formula
	 * 
	 * @param formula
	 */
	public void setSelectedFormula(FunctionConfig formula) {
		String cat = formula.getCategory();
		if (cat == null)
			System.out.println("Null category " + formula.getName());
		// The category must be selected before the formula. Changing the category rebuilds the
		// function list, which would drop a selection made earlier. A formula with a null category
		// gets no category selection, and the function list is not rebuilt. A null formula fails
		// at getCategory.
		jCategoryList.setSelectedValue(cat, true);
		jFormulaList.setSelectedValue(formula, true);
	}

	/**
	 * Internal construction stuff.
	 */
	@SuppressWarnings("serial")
	protected void init() throws Exception {
		super.init();

		// Handle category selection
		jCategoryList.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				jCategoryList_valueChanged(e);

			}

		});

		// Handle formula selection from list
		jFormulaList.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				formulaSelectionChanged(e);

			}

		});
		
		// Handle double-click in list
		jFormulaList.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {
				jFormulaList_mouseClicked(e);

			}

		});

		JPanel categoryPanel = new JPanel();
		categoryPanel.setLayout(new BorderLayout(0, 2));

		categoryPanel.add(new JLabel("Function category:"), BorderLayout.NORTH);
		categoryPanel.add(new JScrollPane(jCategoryList), BorderLayout.CENTER);

		JPanel functionPanel = new JPanel();
		functionPanel.setLayout(new BorderLayout(0, 2));
		functionPanel.add(new JLabel("Function name:"), BorderLayout.NORTH);
		functionPanel.add(new JScrollPane(jFormulaList), BorderLayout.CENTER);

		JPanel topPanel = new JPanel(new GridLayout(1, 2, 15, 10));
		topPanel.add(categoryPanel);
		topPanel.add(functionPanel);

		this.add(topPanel, BorderLayout.CENTER);

		// The drag carries both the FunctionConfig object, for drops inside the application, and
		// the function name as text. With nothing selected, null is returned and no drag starts.
		jFormulaList.setTransferHandler(new TransferHandler("selectedField") {
			protected Transferable createTransferable(JComponent c) {
				FunctionConfig formula = (FunctionConfig) jFormulaList
						.getSelectedValue();
				if (formula != null) {
					LocalObjectTransferable designElementTransferable = new LocalObjectTransferable(
							formula, FunctionConfig.class);
					TransferableImpl textTransfer = new TransferableImpl(
							formula.getName(), null);
					CompoundTransferable compoundTransferable = new CompoundTransferable(
							new Transferable[] { designElementTransferable,
									textTransfer });
					return compoundTransferable;
				}
				return null;
			}
		});

		jFormulaList.setDragEnabled(true);
	}

	/**
	 * Returns currently selected formula. Returns null if no formula is
	 * currently selected
	 * 
	 * @return
	 */
	public FunctionConfig getSelectedFormula() {
		return (FunctionConfig) jFormulaList.getSelectedValue();
	}

	/**
	 * Handle selection of category. Once category is selected, corresponding
	 * functions are displayed in the right panel
	 * 
	 * @param e
	 */
	void jCategoryList_valueChanged(ListSelectionEvent e) {
		// Intermediate events while the user is still adjusting the selection are ignored, so the
		// function list is rebuilt only once per category change.
		if (!e.getValueIsAdjusting()) {
			String category = (String) jCategoryList.getSelectedValue();
			if (category != null) {
				populateFormulaList(category);
			}
		}
	}

	/**
	 * Handle selection of formula/function in the right panel.
	 * 
	 * @param e
	 */
	void formulaSelectionChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			FunctionConfig formula = (FunctionConfig) jFormulaList
					.getSelectedValue();
			formulaSelectionChanged(formula);
		}
	}

	protected void populateCategories() {
		String[] cats = fm.getCategories();

		List catList = new ArrayList(Arrays.asList(cats));
		// Both entries go in at index 0, so the list ends up as All, Recently Used, then the
		// manager's categories. For example, {Math, Text} becomes [All, Recently Used, Math,
		// Text]. The size is always at least 2.
		catList.add(0, RECENT_FUNCTIONS);
		catList.add(0, ALL_FUNCTIONS);

		jCategoryList.setListData(catList.toArray());
		if (jCategoryList.getModel().getSize() > 0) {
			// Selecting the first entry fires the category listener, so the panel opens showing
			// all functions.
			jCategoryList.setSelectedIndex(0);
		}

	}

	/**
	 * Populates the functions list for the specified category
	 * 
	 * @param category
	 */
	void populateFormulaList(String category) {
		FunctionConfig[] formulaList = null;

		// These names are checked first, so a real category called "All" or "Recently Used" would
		// show the built-in list instead.
		if (category.equals(ALL_FUNCTIONS)) {
			formulaList = fm.getAllFunctions();
		} else if (category.equals(RECENT_FUNCTIONS)) {
			Set recentFunctions = fm.getRecentFunctions();
			// The recent functions appear in whatever order the set iterates.
			formulaList = (FunctionConfig[]) recentFunctions
					.toArray(new FunctionConfig[recentFunctions.size()]);
		} else {

			formulaList = fm.getFunctionList(category);
		}

		jFormulaList.setListData(formulaList);
		if (jFormulaList.getModel().getSize() > 0) {
			// Selecting the first function fires the selection listener, so its signature and
			// description are shown straight away. An empty category leaves nothing selected.
			jFormulaList.setSelectedIndex(0);
		}

	}

	void jFormulaList_mouseClicked(MouseEvent e) {
		// A double-click works like Insert, and it also records the function as recently used. It
		// is ignored in read-only mode.
		if (e.getClickCount() == 2 && !readOnly) {
			selectedFormula = (FunctionConfig) jFormulaList.getSelectedValue();
			if (selectedFormula != null) {
				selectionChanged(selectedFormula);
				fm.addRecentFunction(selectedFormula);
			}
		}
	}

	 /**
	  * This is the live list selection, used by the dialog when OK is pressed.
	  */
	 FunctionConfig getCurrentSelectedFormula(){
			return (FunctionConfig) jFormulaList.getSelectedValue(); 

	}

}
