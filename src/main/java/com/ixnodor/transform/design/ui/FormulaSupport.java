/*
 * Connects formula-capable text components to the formula editor dialog and to bulk formula
 * reformatting. Once init has run, a 400 ms Swing timer polls the focus owner. When that owner is
 * a formula-enabled component inside root, it enables the edit action, binds F4, and shows in the
 * main window's status bar either the signature of the function at the caret or an edit hint.
 * onEditFormula strips a leading "=" from the component's text, opens EditFormulaDialog, and
 * writes back any accepted text. onFormatFormula takes its scope from FormulaFormatPanel and walks
 * design elements recursively, pretty-printing formulas by element type. exit stops the timer.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.BaseMappingRules;
import com.ixnodor.transform.design.BusinessProcessingRule;
import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.FieldProcessing;
import com.ixnodor.transform.design.FieldValidationRule;
import com.ixnodor.transform.design.FieldsValidationRules;
import com.ixnodor.transform.design.FormulaMappingRule;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ManyToManyMappingRules;
import com.ixnodor.transform.design.MappingRule;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.ProjectScopeHelper;
import com.ixnodor.transform.design.Triggers;
import com.ixnodor.transform.design.ValidationRules;
import com.ixnodor.transform.design.ValidationType;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FunctionCallTextInfo;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.ui.EditFormulaDialog;
import com.ixnodor.transform.design.formula.ui.EditFormulaUI;
import com.ixnodor.transform.design.formula.util.PrettyPrintOptions;
import com.ixnodor.transform.design.formula.util.PrettyPrinter;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionType;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.design.xml.XPathSupport;
import com.ixnodor.transform.swing.ActionListenerProxy;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.text.TextEditComponent;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class FormulaSupport {

	/**
	 * Keys under which addActions registers the three actions in the caller's ActionMap.
	 */
	public static final String FORMULA_EDIT_ACTION_NAME = "EDIT_FORMULA";
	
	public static final String FORMULA_FORMAT_ACTION_NAME = "FORMAT_FORMULA";
	
	public static final String FORMULA_FORMAT_OPTIONS_ACTION_NAME = "FORMAT_FORMULA_OPTIONS";
	
	/**
	 * When non-null, the timer ignores focus owners that are not inside this window and leaves the
	 * action and status untouched.
	 */
	Window root;

	IMainWindow mainWindow;

	/**
	 * Compared on each timer tick, so the F4 binding and the action's enabled state are refreshed
	 * only when focus moves.
	 */
	Component lastFocusOwner;

	/**
	 * True while this object has put text in the status bar, so the status is cleared once when
	 * focus leaves formula components rather than on every tick.
	 */
	boolean statusSet = false;

	/**
	 * Passed along with non-empty status text as the listener for that status item.
	 */
	ActionListener formulaClickListener = new ActionListenerProxy(this, "onEditFormula");

	FunctionManager formulaManager;

	FunctionConfig lastFormula = null;

	EditFormulaAction editFormulaAction = new EditFormulaAction();

	PrettyPrinterAction prettyPrinterAction = new PrettyPrinterAction();

	PrettyPrinterOptionsAction prettyPrinterOptionsAction = new PrettyPrinterOptionsAction();

	/**
	 * Static and tied to no instance: it opens the editor for the event source without the
	 * focus-owner and formula-enabled checks, and it does not navigate to the current function.
	 */
	public static Action cmpEditFormulaAction =
			new ExtendedAction("edit-formula") {
		public void actionPerformed(ActionEvent actionEvent) {
			Object obj = actionEvent.getSource();
			if (obj instanceof JComponent) {
				onEditFormula((JComponent) obj, false);
			}
		}
	};

	public FormulaSupport(Window root, IMainWindow mainWindow, FunctionManager formulaManager) {
		this.root = root;
		this.mainWindow = mainWindow;
		this.formulaManager = formulaManager;
	}
	
	public void init() {
		hookFocusUpdater();
	}

	/**
	 * Created by hookFocusUpdater; it stays null if init was never called, which exit tolerates.
	 */
	Timer timer;
	public void exit() {
		if (timer != null) {
			timer.stop();
		}
	}

	public void addActions(ActionMap actions) {
		actions.put(FORMULA_EDIT_ACTION_NAME, editFormulaAction);
		actions.put(FORMULA_FORMAT_ACTION_NAME, prettyPrinterAction);
		actions.put(FORMULA_FORMAT_OPTIONS_ACTION_NAME, prettyPrinterOptionsAction);
	}
	
	/**
	 * Entry point used by the status-item listener; it asks the editor to show the function at the
	 * caret.
	 */
	public void onEditFormula() {
		onEditFormula(true);
	}

	/**
	 * Acts only on the current focus owner, and only when formula support is enabled on it;
	 * otherwise it does nothing.
	 */
	public void onEditFormula(boolean navigateToFunction) {
		Component cmp = FormulaEditorHelper.getFocusOwner();
		if (cmp instanceof JComponent) {
			JComponent jcmp = (JComponent) cmp;
			if (FormulaEditorHelper.isFormulaSupportEnabled(jcmp)) {
				onEditFormula(jcmp, navigateToFunction);
			}
		}
	}
	
	/**
	 * Written by showFormulaEditor when the dialog is accepted and read right afterwards by
	 * onEditFormula. It is static and shared, so it only holds a meaningful value immediately
	 * after an accepted edit.
	 */
	static int finalCursorLocation;

	public static void onEditFormula(JComponent jcmp, boolean navigateToFunction) {
		TextEditComponent textCmp = FormulaEditorHelper.getTextEditComponent(jcmp);
		FormulaDesignContext formulaDesignContext = getFormulaDesignContext(textCmp);
		boolean syntaxCheck = isSyntaxCheckingEnabled(textCmp);
		String formulaText = textCmp.getText();
		// Whether "=" is put back comes from the component's flag, not from whether the current
		// text begins with "=".
		boolean startsWithEquals = FormulaEditorHelper.isFormulaStartWithEquals(textCmp.getJComponent());
		if (formulaText != null && formulaText.startsWith("=")) {
			formulaText = formulaText.substring(1);
		}
		// A disabled or non-editable component still opens the editor, but in read-only mode.
		boolean readOnly = !jcmp.isEnabled() || !textCmp.isEditable();
		
		Window root = (Window) SwingUtilities.getAncestorOfClass(Window.class, jcmp);
		int initialCursorLocation = textCmp.getSelectionStart();
		String updatedText = showFormulaEditor(root, formulaDesignContext, formulaText,
				readOnly, syntaxCheck, initialCursorLocation, navigateToFunction, startsWithEquals);
		if (updatedText != null) {
			textCmp.setText(updatedText);
			// Clamps the caret to the new text, e.g. a dialog cursor of 12 on 8 characters of text
			// gives a caret at 8.
			int toSetLocation = Math.min(finalCursorLocation, updatedText.length());
			textCmp.select(toSetLocation, toSetLocation);
		}
	}
	/**
	 * Returns null when the dialog is cancelled, otherwise the edited text, never null. For
	 * example, an accepted "SUM(a)" with startsWithEquals returns "=SUM(a)", while an accepted
	 * blank text stays blank without "=". root must be null, a Frame or a Dialog, because any
	 * other window is cast to Dialog.
	 */
	public static String showFormulaEditor(Window root, 
			FormulaDesignContext formulaDesignContext, String formulaText,
			boolean readOnly, boolean syntaxCheck, 
			int initialCursorLocation, boolean navigateToFunction, boolean startsWithEquals) {
		// The dialog title uses the context's code type name, falling back to FORMULA when there
		// is no context.
		String codeType = (formulaDesignContext == null ? CodeType.FORMULA : formulaDesignContext.getCodeType()).getName();
		EditFormulaUI editFormulaDialog;
		if (root == null || (root instanceof Frame)) {
			editFormulaDialog = new EditFormulaDialog((Frame) root, "Edit "+codeType, formulaDesignContext, formulaText);
			// Only a DesignerHostFrame owner passes its application to the dialog.
			if (root instanceof DesignerHostFrame) {
				DesignerHostFrame designerHostFrame = (DesignerHostFrame) root;
				((EditFormulaDialog) editFormulaDialog).setApplication(designerHostFrame.getDesignerPanel().getApplication());
			}
		}
		else {
			editFormulaDialog = new EditFormulaDialog((Dialog) root, "Edit "+codeType, formulaDesignContext, formulaText);
		}
		if (readOnly) {
			editFormulaDialog.setReadOnly(true);
		}
		editFormulaDialog.setSyntaxCheckEnabled(syntaxCheck);
		// A negative selection start is not passed on, so the dialog keeps its own default caret.
		if (initialCursorLocation >= 0) {
			editFormulaDialog.setInitialCursorLocation(initialCursorLocation);
		}
		if (navigateToFunction) {
			editFormulaDialog.showCurrentFormulaFunction();
		}
		if (editFormulaDialog.showDialog()) {
			formulaText = editFormulaDialog.getFormulaText();
			finalCursorLocation = editFormulaDialog.getCursorLocation();
			if (formulaText == null) {
				formulaText = "";
			}
			if (startsWithEquals && formulaText.trim().length() > 0) {
				// Ensure that formula starts with "="
				formulaText = "=" + formulaText;
			}
			return formulaText;
		}
		else {
			return null;
		}
	}
	
	private static boolean isSyntaxCheckingEnabled (TextEditComponent textCmp) {
		return FormulaEditorHelper.isSyntaxCheckingEnabled(textCmp.getJComponent());
	}

	/**
	 * Without a provider this returns a context with a null reference, which makes
	 * getFunctionManager look up a null project scope.
	 */
	private static FormulaDesignContext getFormulaDesignContext(TextEditComponent textCmp) {
		FormulaDesignContext formulaDesignContext = new FormulaDesignContext(null);
		FormulaDesignContextProvider formulaDesignContextProvider
		= FormulaEditorHelper.getFormulaDesignContextProvider(textCmp.getJComponent());
		if (formulaDesignContextProvider != null) {
			formulaDesignContext = formulaDesignContextProvider.getFormulaDesignContext();
		}
		return formulaDesignContext;
	}

	/**
	 * Binds F4 only when nothing is yet bound to F4 for this component. Repeated focus visits
	 * therefore do not re-register, and an existing F4 binding is kept. This runs for any focused
	 * JComponent; the bound action itself checks whether formula support is enabled.
	 */
	private void hookDirect(JComponent cmp) {
		if (cmp.getActionForKeyStroke(KeyStroke.getKeyStroke(
				KeyEvent.VK_F4, 0)) == null) {
			ActionListener editFormulaAction = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onEditFormula(false);
				}
			};
			cmp.registerKeyboardAction(editFormulaAction, KeyStroke.getKeyStroke(
					KeyEvent.VK_F4, 0), JComponent.WHEN_FOCUSED);
		}
	}

	void hookFocusUpdater() {
		timer = new Timer( 400, new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				boolean enabled = false;
				String statusText = null;
				Component cmp = FormulaEditorHelper.getFocusOwner();
				if (cmp instanceof JComponent) {
					if (root != null && ! SwingUtilities.isDescendingFrom(cmp, root)) {
						return;
					}
					JComponent jcmp = (JComponent) cmp;
					if (FormulaEditorHelper.isFormulaSupportEnabled(jcmp)) {
						TextEditComponent textCmp = FormulaEditorHelper.getTextEditComponent(jcmp);
						FormulaDesignContext formulaDesignContext = getFormulaDesignContext(textCmp);
						FunctionManager formulaManager = getFunctionManager(formulaDesignContext);
						statusText = "";
						enabled = true;
						try {
							int start = textCmp.getSelectionStart();
							Document doc = textCmp.getDocument();
							String fullText = doc.getText(0, doc.getLength());
							// Looks for a function call in the text from the start up to the
							// caret, so the status shows the signature of the call the caret is
							// in.
							FunctionCallTextInfo textInfo = FunctionCallTextInfo.getFunctionCallTextInfo(fullText, 0, start, formulaManager);
							FunctionConfig function = textInfo != null ? textInfo.getFunction() : null;
							if (function != null) {
								statusText = function.getSignature();
							}
							else {
								statusText = "Edit Formula (F4)";
							}
						} catch (BadLocationException ex) {
						}
					}
				}
				// Also refreshes when focus is gone but the action is still enabled, so the action
				// is switched off.
				if (cmp != lastFocusOwner 
						|| (cmp == null && editFormulaAction.isEnabled()))  
				{
					lastFocusOwner = cmp;
					if (cmp instanceof JComponent) {
						hookDirect((JComponent) cmp);
					}
					editFormulaAction.setEnabled(enabled);
				}
				// The status has three cases. Non-empty text is shown with an info icon and the
				// click listener. Empty text, left when reading the document fails, is shown
				// plainly. Null, meaning the focus is not on a formula field, clears the status
				// once if it was set.
				if (mainWindow != null) {
					//Note: We need to set statusSet to true when we set the status text, and back to false
					// when we switch to another status item.
					if (statusText != null) {
						if (statusText.length() > 0) {
							Icon image = getImage("/images/info.gif");
							mainWindow.setStatusText(statusText, image, true, formulaClickListener);
						}
						else {
							mainWindow.setStatusText(statusText);
						}
						statusSet = true;
					}
					if (statusSet && statusText == null) {
						mainWindow.setStatusText("", (Icon) null);
						statusSet = false;
					}
				}
			}
		} );

		timer.start();
	}

	/**
	 * Resolves the image path relative to CartridgePerspective's class.
	 */
	static ImageIcon getImage(String name) {
		return ImageUtils.getImage(name, CartridgePerspective.class);
	}

	/**
	 * Uses the nearest ProjectScope ancestor of the context's reference element; a null reference
	 * gives a null scope passed to ProjectScopeHelper.
	 */
	public static FunctionManager getFunctionManager(FormulaDesignContext dataFormats) {
		IDesignElement designElement = dataFormats.getReference();
		ProjectScope projectScope = FormulaSupport.getProjectScope(designElement);
		return ProjectScopeHelper.getFunctionManager(projectScope, designElement);
	}
	class EditFormulaAction extends ExtendedAction {
		EditFormulaAction() {
			super("Edit Formula", "/images/editformula.gif");
			setAccelerator("F4");
			setHelpId("Entering a Formula");
		}

		public void actionPerformed(ActionEvent e) {
			onEditFormula(false);
		}
	}

	class PrettyPrinterAction extends ExtendedAction {
		PrettyPrinterAction() {
			super("Reformat Formula ...", "/images/autoformat.gif");
			setAccelerator("alt F8");
			setDescription("Reformat formulae in the selected node or in the entire cartridge.");
			setHelpId("Reformat Formula");
		}

		public void actionPerformed(ActionEvent e) {
			onFormatFormula();
		}
	}

	class PrettyPrinterOptionsAction extends ExtendedAction {
		PrettyPrinterOptionsAction() {
			super("Formula Code Style", null);
		}

		public void actionPerformed(ActionEvent e) {
			onFormulaFormatOptions();
		}
	}

	void onFormulaFormatOptions() {

	}

	/**
	 * Runs only when the panel's dialog is accepted. With no explorer selection, the target
	 * element is null and the walk does nothing.
	 */
	void onFormatFormula() {
		FormulaFormatPanel formulaFormatPanel = new FormulaFormatPanel();
		if (formulaFormatPanel.showDialog(mainWindow.getFrameWindow(), "Reformat Formula")) {
			IExplorerWindow explorerWindow = mainWindow.getExplorerWindow();
			IDesignElement elm = explorerWindow.getSelectedElement();
			final Cartridge cartridge = elm==null?null:(Cartridge)elm.getAncestorElement(Cartridge.class);
			final PrettyPrintOptions prettyPrintOptions = new PrettyPrintOptions(100);
			final PrettyPrinter prettyPrinter =
					new PrettyPrinter(formulaManager, prettyPrintOptions);
			final IDesignElement toFormatElm = formulaFormatPanel.isCurrentNode()?elm:cartridge;
			
			// A cartridge run always recurses. A current-node run recurses only when the child
			// checkbox is ticked; unticked, only that one element is formatted.
			final boolean includeChildren = formulaFormatPanel.isCartridge() 
			|| (formulaFormatPanel.isCurrentNode() && formulaFormatPanel.isIncludeChild());
			
			// The work is queued until after the dialog closes and is routed through
			// stopEditingAndInvoke. The wait cursor is reset in finally even when formatting
			// throws.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					mainWindow.stopEditingAndInvoke(new Runnable() {
						public void run() {
							mainWindow.showWaitCursor(true);
							try {
								onFormatFormula(prettyPrinter, toFormatElm, includeChildren);
							}
							finally {
								mainWindow.showWaitCursor(false);
							}
						}
					});
				}
			});
						
		}
	}
	
	/**
	 * The first matching type in this order handles the element's own formulas. When recursing,
	 * each visited element is marked modified before its children are walked with the same flag.
	 */
	void onFormatFormula(PrettyPrinter prettyPrinter, IDesignElement elm, boolean includeChildren) {	
		if (elm instanceof FieldsValidationRules) {
			onFormatFormula(prettyPrinter, (FieldsValidationRules)elm);
		} else if(elm instanceof ValidationRules) {
			onFormatFormula(prettyPrinter, (ValidationRules)elm);
		} else if(elm instanceof BaseMappingRules) {
			onFormatFormula(prettyPrinter, (BaseMappingRules)elm);
		} else if (elm instanceof BusinessProcessingRule) {
			onFormatFormula(prettyPrinter, (BusinessProcessingRule) elm);
		} else if (elm instanceof Triggers) {
			onFormatFormula(prettyPrinter, (Triggers) elm);
		} else if (elm instanceof FormulaFunctionDef) {
			onFormatFormula(prettyPrinter, (FormulaFunctionDef) elm);

		}
		if (includeChildren && elm != null) {
			elm.setNodeModified(true);
			for (int i = 0; i < elm.getChildCount(); i++) {
				IDesignElement childElm = elm.getChild(i);
				onFormatFormula(prettyPrinter, childElm, includeChildren);
			}
		}
	}
	
	/**
	 * Formats the header, data and trailer rule sets in turn through the ValidationRules overload.
	 */
	private void onFormatFormula(PrettyPrinter prettyPrinter, FieldsValidationRules fieldsValidationRules) {
		onFormatFormula(prettyPrinter, fieldsValidationRules.getHeaderValidationRules());
		onFormatFormula(prettyPrinter, fieldsValidationRules.getDataValidationRules());
		onFormatFormula(prettyPrinter, fieldsValidationRules.getTrailerValidationRules());
	}

	/**
	 * Null conditions are skipped. A condition whose printing throws FormulaException keeps its
	 * old text, and printed text goes back through triggers.toFormula.
	 */
	private void onFormatFormula(PrettyPrinter prettyPrinter, Triggers triggers) {
		for (int i = 0; i < triggers.getTriggerCount(); i++) {
			Triggers.Trigger trigger = triggers.getTrigger(i);
			String formula = trigger.getCondition();
			if (formula != null) {
				try {
					formula = prettyPrinter.print(formula);
					trigger.setCondition(triggers.toFormula(formula));
				}
				catch (FormulaException ex) {
				}
			}
		}
	}

	/**
	 * Every value in the processing-rule map must be a FieldProcessing; null formulas are skipped
	 * and failed prints leave the formula unchanged.
	 */
	private void onFormatFormula(PrettyPrinter prettyPrinter, BusinessProcessingRule businessProcessingRule) {
		Map mappingRules = businessProcessingRule.getProcessingRules();
		for (Object mappingRule : mappingRules.values()) {
			FieldProcessing fieldProcessing = (FieldProcessing) mappingRule;
			String formula = fieldProcessing.getFormula();
			if (formula != null) {
				try {
					formula = prettyPrinter.print(formula);
					businessProcessingRule.setFormula(fieldProcessing, formula);
				}
				catch (FormulaException ex) {
				}
			}
		}
	}
	
	/**
	 * Formula-type functions have their code printed directly, Mapping-type functions delegate to
	 * their mapping rules, and other types are left as they are.
	 */
	private void onFormatFormula(PrettyPrinter prettyPrinter, FormulaFunctionDef formulaFunctionDef) {
		if (formulaFunctionDef.getFunctionType() == FunctionType.Formula) {
			String formula = formulaFunctionDef.getCode();
			try {
				formula = prettyPrinter.print(formula);
				formulaFunctionDef.setCode(formula);
			}
			catch (FormulaException ex) {
			}
		}
		if (formulaFunctionDef.getFunctionType() == FunctionType.Mapping) {
			ManyToManyMappingRules mappingRules = formulaFunctionDef.getMappingRules();
			onFormatFormula(prettyPrinter, mappingRules);
		}
	}

	/**
	 * Only FormulaMappingRule entries are rewritten, through updateFormulaMappingRule; other rule
	 * kinds are skipped.
	 */
	private void onFormatFormula(PrettyPrinter prettyPrinter, BaseMappingRules baseMappingRules) {
		Map mappingRules = baseMappingRules.getMappingRules();
		for (Object object : mappingRules.values()) {
			MappingRule mappingRule = (MappingRule) object;
			if (mappingRule instanceof FormulaMappingRule) {
				FormulaMappingRule formulaMappingRule = (FormulaMappingRule) mappingRule;
				String formula = formulaMappingRule.getFormula();
				try {
					formula = prettyPrinter.print(formula);
					baseMappingRules.updateFormulaMappingRule(formulaMappingRule, formula);
				}
				catch (FormulaException ex) {
				}
			}
		}
	}
	
	/**
	 * XPath rules are formatted by the XPath expression validator, and any exception leaves them
	 * unchanged. Formula rules go through the pretty printer. Every rule's action message is
	 * printed as a formula, whatever the rule type.
	 */
	private void onFormatFormula(PrettyPrinter prettyPrinter, ValidationRules valRules) {
		List valList = valRules.getAllValidationRules();
		for (int i = 0; i < valList.size() ; i++) {
			FieldValidationRule fieldValidationRule = (FieldValidationRule) valList.get(i);
			if (fieldValidationRule.getRuleType() == ValidationType.XPATH) {
				String validation = fieldValidationRule.getValidationRule();
				try {
					validation = XPathSupport.createExpressionValidator().format(validation);
					valRules.setValidationRule(fieldValidationRule, validation);
				} catch (Exception ex) {
				}
			}
			if (fieldValidationRule.getRuleType() == FieldValidationRule.FORMULA_RULE_TYPE) {
				String validation = fieldValidationRule.getValidationRule();
				try {
					validation = prettyPrinter.print(validation);
					valRules.setValidationRule(fieldValidationRule, validation);
				} catch (FormulaException ex) {
				}
			}
			String action = fieldValidationRule.getActionMessage();
			try {
				action = prettyPrinter.print(action);
				valRules.setActionMessage(fieldValidationRule, action);
			} catch (FormulaException ex) {
			}
		}
		
	}
	/**
	 * Returns null for a null element; otherwise returns the element's nearest ProjectScope
	 * ancestor.
	 */
	private static ProjectScope getProjectScope(IDesignElement elm) {
		ProjectScope projectScope = null;
		if (elm != null) {
			projectScope = (ProjectScope)elm.getAncestorElement(ProjectScope.class);
		}
		return projectScope;
	}

}
