/*
 * Provides a Swing editor panel for formula code, with tabs of variables and functions above a
 * stack of editing panels below. The bottom of the stack is the formula text panel;
 * function-assist panels are pushed over it and popped when they finish. Picking a field or
 * function in the tabs, or dropping one on the panel, inserts text into the active field of the
 * top panel. A Swing timer finds the function call at the caret, shows its signature and hands
 * changed text to the subclass syntax check, which drives the error highlights. The text getters,
 * save and cancel call finishAll first, so pending assist panels are applied before the text is
 * read.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ProjectScope;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FunctionCallTextInfo;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.ast.CodeAST;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.resource.ResourcesDataFormat;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JOptionPaneExt;
import com.ixnodor.transform.swing.JSplitPaneExt;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.JStatusBarData;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.swing.datatransfer.LocalObjectTransferable;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.swing.text.highlight.ErrorTextRefInfo;
import com.ixnodor.transform.swing.text.highlight.HighlightInfo;
import com.ixnodor.transform.swing.text.highlight.MultiLocationHighlight;
import com.ixnodor.transform.swing.text.highlight.TextRefClickListener;
import com.ixnodor.transform.swing.text.highlight.TextRefEvent;
import com.ixnodor.transform.swing.text.highlight.TextRefInfo;
import com.ixnodor.transform.util.ArrayUtils;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.Stack;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public abstract class EditCodePanel extends DialogPanel {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.formula.ui");
	/**
	 * Minimum preferred height of the bottom panel; the anonymous panel below raises any smaller
	 * preferred height to this value and keeps the computed width.
	 */
	public static final int BOTTOM_PANEL_SIZE = 195;
	/**
	 * Static, so the line-number setting is shared by every editor and is read only when a
	 * FormulaTextPanel is built.
	 */
	static boolean showLineNumbers = true;
	/**
	 * Set by the timer on each tick: true only while the caret sits inside a call to a known
	 * function, which is what makes the status label clickable.
	 */
	boolean hasStatus = false;
	JPanel basePanel = new JPanel();
	JStatusBar statusBar = new JStatusBar();
	JTabbedPane editFormulaTabbedPane = SmartTabbedPane.create(JTabbedPane.TOP, false);
	JPanel topPanel = new JPanel();
	VariableListPanel[] variableListPanel;
	FormulaSelectionPanel formulaSelectionPanel;
	HyperLinkLabel statusTextLabel = new HyperLinkLabel("");
	FormulaTextPanel formulaTextPanel;
	JPanel bottomPanel = new JPanel() {
		{
			setOpaque(false);
		}

		public Dimension getPreferredSize() {
			Dimension dim = super.getPreferredSize();
			if (dim.getHeight() < BOTTOM_PANEL_SIZE) {
				return new Dimension((int) dim.getWidth(), BOTTOM_PANEL_SIZE);
			}
			return dim;
		}
	};
	CodeResolver codeResolver;
	JSplitPane verticalSplit = new JSplitPaneExt(JSplitPane.VERTICAL_SPLIT);
	FormulaDesignContext dataFormats;
	FunctionManager fm;
	String formulaText = "";
	Icon helpIcon = getImage("/images/info.gif");
	/**
	 * Holds FormulaInsertSupportPanel instances; init pushes formulaTextPanel first, and
	 * function-assist panels go on top of it, with only the top panel shown in bottomPanel.
	 */
	Stack replacePanelStack = new Stack();
	/**
	 * Keys of the two status-bar items: the main message and the line/column readout.
	 */
	private final static String MAINLABEL = "Label";
	private final static String LINENOLABEL = "LineLabel";
	protected boolean typeCheckEnabled = true;
	public static final int REPARSE_DELAY = 400;
	/**
	 * Text the editor started with, or the text last passed to setText; isModified and cancel
	 * compare the current text against it.
	 */
	private String originalText;
	private IApplication application;
	private DropTarget dropTarget;
	JComponent speedbar;
	private boolean showSourcePanels = true;
	ActionToolBar actionToolBar;

	public EditCodePanel(IDesignElement reference, Object[] dataFormatArray, String formulaText) {
		this(new FormulaDesignContext(reference, dataFormatArray), formulaText);
	}

	public EditCodePanel(FormulaDesignContext dataFormats, String formulaText) {
		initDialog(dataFormats, formulaText);
		// formulaTextPanel exists here only if initDialog got far enough to create it.
		setFirstFocusComponent(formulaTextPanel.getFormulaTextArea());
		enableDND();
		setOpaque(false);
		basePanel.setOpaque(false);
	}

	public FormulaTextPanel getFormulaTextPanel() {
		return formulaTextPanel;
	}

	protected void enableDND() {
		// Drops go to DestinationDropTarget, which inserts fields, functions or plain text into
		// the active field.
		dropTarget = new DropTarget(this, new DestinationDropTarget());
		setDropTarget(dropTarget);
	}

	/**
	 * Subclasses supply the resolver that turns fields into insertion text and that
	 * function-assist panels use.
	 */
	protected abstract CodeResolver createCodeResolver(FormulaDesignContext formulaDesignContext);

	protected IApplication getApplication() {
		return application;
	}

	public void setApplication(IApplication application) {
		this.application = application;
	}

	public void setReadOnly(boolean readOnly) {
		// Applies the flag to the function list, the text panel and each variable list; the drop
		// target also checks isReadOnly on every drag.
		super.setReadOnly(readOnly);
		formulaSelectionPanel.setReadOnly(readOnly);
		formulaTextPanel.setReadOnly(readOnly);
		for (int i = 0; i < variableListPanel.length; i++) {
			variableListPanel[i].setReadOnly(readOnly);
		}
	}

	public boolean isTypeCheckEnabled() {
		return typeCheckEnabled;
	}

	public void setSyntaxCheckEnabled(boolean typeCheckEnabled) {
		this.typeCheckEnabled = typeCheckEnabled;
	}

	public void setReference(Object reference) {
	}

	/**
	 * Null becomes an empty string; the text becomes the new baseline for isModified and cancel.
	 */
	public void setText(String text) {
		text = StringUtils.fixNull(text);
		originalText = text;
		formulaText = text;
		formulaTextPanel.setFormulaText(text);
	}

	public String getText() {
		// Any open function-assist panels are folded into the text first, so the result includes
		// what they had entered.
		finishAll();
		return formulaTextPanel.getFormulaText();
	}

	public boolean isModified() {
		finishAll();
		String newText = formulaTextPanel.getFormulaText();
		return !newText.equals(originalText);
	}

	/**
	 * The order of steps matters: the context and function manager must exist before
	 * FormulaTextPanel is built, since its text area uses both, and init and the hooks need that
	 * panel and the tab panels. Any exception is logged and swallowed, which can leave the dialog
	 * only partly built.
	 */
	void initDialog(FormulaDesignContext formulaDesignContext, String formulaText) {
		// Records the raw argument as the baseline before the null check below.
		originalText = formulaText;
		setLayout(new BorderLayout());
		setHelpId(getHelpIdString());
		try {
			JStatusBarData[] statusSet = { new JStatusBarData(MAINLABEL, 1, 14),
					new JStatusBarData(LINENOLABEL, 1, 20) };
			statusBar.initStatus(statusSet);
			statusBar.getStatusItem(MAINLABEL).setFont(statusTextLabel.getFont());
			statusBar.getStatusItem(LINENOLABEL).setFont(statusTextLabel.getFont());
			prepareFormulaContext(formulaDesignContext);
			formulaTextPanel = new FormulaTextPanel();
			if (formulaText == null) {
				formulaText = "";
			}
			this.formulaText = formulaText;
			init();
			initHooks();
			initFormulaHook();
		} catch (Exception ex) {
			log.error("Error initializing edit formula dialog. " + ex.getMessage());
			log.debug("Stack Trace:", ex);
		}
	}

	/**
	 * Sets the three pieces of shared state the rest of the panel reads: the context, the code
	 * resolver from the subclass and the prepared function manager.
	 */
	private void prepareFormulaContext(FormulaDesignContext formulaDesignContext) {
		dataFormats = formulaDesignContext;
		codeResolver = createCodeResolver(formulaDesignContext);
		fm = prepareFunctionManager(formulaDesignContext);
	}

	public void setDataFormats(FormulaDesignContext dataFormats) {
		// Replaces the context, resolver and function manager; the tabs and text area already
		// built are not rebuilt.
		prepareFormulaContext(dataFormats);
	}

	public String getHelpIdString() {
		return "Entering a Formula";
	}

	/**
	 * Fetches the context's function manager and calls prepare on it before returning it;
	 * subclasses may override.
	 */
	protected FunctionManager prepareFunctionManager(FormulaDesignContext formulaDesignContext) {
		FunctionManager fm = formulaDesignContext.getFunctionManager();
		fm.prepare();
		return fm;
	}

	public void updateSize(int dividerLocation) {
		// Values of 100 or less leave the divider where it is; the divider size is set to 4 either
		// way.
		if (dividerLocation > 100) {
			verticalSplit.setDividerLocation(dividerLocation);
			verticalSplit.setLastDividerLocation(dividerLocation);
		}
		verticalSplit.setDividerSize(4);
	}

	public void setInitialCursorLocation(int loc) {
		formulaTextPanel.setCursorLocation(loc);
	}

	public boolean save() {
		// Always succeeds once pending assist panels are applied.
		finishAll();
		return true;
	}

	/**
	 * Unchanged text closes at once. Otherwise the user is asked: Yes returns true and drops the
	 * edits, No returns false so editing continues.
	 */
	public boolean cancel() {
		finishAll();
		String modified = formulaTextPanel.getFormulaText();
		if (!modified.equals(originalText)) {
			String message = "The changes you have made to the formula would be lost.\nAre you sure you want to ignore the formula changes you have made?\nClick 'Yes' to cancel the formula changes, click 'No' to continue editing the formula.";
			if (JOptionPaneExt.showConfirmDialog(this, message, "Cancel?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				return true;
			else
				return false;
		}
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}

	protected void addToolbarAction(Action action) {
		actionToolBar.addToolBarAction(action);
	}

	public int getCursorLocation() {
		return formulaTextPanel.getCursorLocation();
	}

	public void select(int start, int end) {
		// Places the caret at start with no selection range.
		formulaTextPanel.setCursorLocation(start);
	}

	/**
	 * Bottom-of-stack panel: the formula text area with a toolbar holding the reformat and test
	 * actions, which call the subclass hooks onFormatCode and onTestFormula.
	 */
	public class FormulaTextPanel extends FormulaInsertSupportPanel {
		FormulaTextArea formulaTextArea;

		ExtendedAction formatCodeAction;

		/**
		 * Tells setFormulaText whether to use setText for the initial fill or to replace the whole
		 * content.
		 */
		boolean firstTime;

		FormulaTextPanel() {
			formulaTextArea = new FormulaTextArea(fm, dataFormats.getCodeType());
			firstTime = true;
			setLayout(new BorderLayout(5, 2));
			setOpaque(false);
			add(formulaTextArea, BorderLayout.CENTER);
			if (showLineNumbers) {
				formulaTextArea.addLineDisplayPanel();
			}
			formulaTextArea.setBorder(new EmptyBorder(0, 0, 0, 0));
			JPanel headingPanel = new JPanel();
			headingPanel.setOpaque(false);
			headingPanel.setLayout(new BoxLayout(headingPanel, BoxLayout.X_AXIS));
			actionToolBar = new ActionToolBar();
			actionToolBar.setOpaque(false);

			formatCodeAction = new ExtendedAction("Reformat Code", "/images/autoformat.gif", null,
					"/images/autoformat.gif") {
				{
					setAccelerator("alt F8");
				}

				public void actionPerformed(ActionEvent e) {
					onFormatCode();

				}
			};

			actionToolBar.addToolBarAction(formatCodeAction);
			ExtendedAction testCodeAction = new ExtendedAction("Test", "/images/testformula.gif", null,
					"/images/testformula.gif") {
				public void actionPerformed(ActionEvent e) {
					onTestFormula();
				}
			};
			// Alt+F8 runs reformat whenever focus is anywhere inside this panel, not only when the
			// toolbar button is used.
			registerKeyboardAction(formatCodeAction, KeyStroke.getKeyStroke(KeyEvent.VK_F8, InputEvent.ALT_DOWN_MASK),
					WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			actionToolBar.addToolBarAction(testCodeAction);

			headingPanel.add(actionToolBar);
			actionToolBar.initToolbar();
			actionToolBar.initTableToolBarBorder();

			headingPanel.setBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, SwingUtils.getBorderLineColor()));
			add(headingPanel, BorderLayout.NORTH);
			formulaTextArea.requestFocus();
			formulaTextArea.setPreferredSize(new Dimension(400, 125));
			// Clicks on highlighted references: a function shows it in the Functions tab, and a
			// known field selects it in the variable lists. A reference with no field takes the
			// caret to its declaration in the text.
			formulaTextArea.addTextRefClickListener(new TextRefClickListener() {
				public void textRefClicked(TextRefEvent event) {
					TextRefInfo textRefInfo = event.getTextRefInfo();
					if (textRefInfo instanceof FunctionRefInfo) {
						FunctionRefInfo functionRefInfo = (FunctionRefInfo) textRefInfo;
						FunctionConfig functionConfig = functionRefInfo.getFunctionConfig();
						selectFunction(functionConfig);
					} else if (textRefInfo instanceof FieldRefInfo) {
						FieldRefInfo fieldRefInfo = (FieldRefInfo) textRefInfo;
						DataField fld = fieldRefInfo.getField();
						if (fld != null) {
							selectField(fld);
						} else {
							// A reference with no data field is taken to be a variable declared in
							// the formula; its location is treated as the declaring node.
							FormulaNode declNode = (FormulaNode) fieldRefInfo.getVariableInfo().getLocation();
							if (declNode != null) {
								Location startLocation = declNode.getStartLocation();
								if (startLocation != null) {
									int offset = formulaTextArea.getOffsetFromLocation(startLocation);
									formulaTextArea.select(offset, offset);
								} else {
									log.warn("Start location missing for " + declNode);
								}
							}
						}
					}
				}
			});

		}

		/**
		 * Read-only also turns off the status hyperlink and the reformat action; the test action
		 * stays enabled.
		 */
		public void setReadOnly(boolean readOnly) {
			formulaTextArea.setEditable(!readOnly);
			statusTextLabel.setHyperLink(!readOnly);
			formatCodeAction.setEnabled(!readOnly);
		}

		void setFormulaAST(CodeAST formulaAST) {
			formulaTextArea.setCodeAST(formulaAST);
		}

		public TextEditComponent[] getFormulaTextFields() {
			return new TextEditComponent[] { formulaTextArea };
		}

		public TextEditComponent getActiveFormulaField() {
			return formulaTextArea;
		}

		public void setEditFormulaField(TextEditComponent cmp) {
		}

		public TextEditComponent getEditFormulaField() {
			return formulaTextArea;
		}

		FormulaTextArea getFormulaTextArea() {
			return formulaTextArea;
		}

		/**
		 * After the text is set, the caret goes just after the first '(' if it lies among the
		 * first 20 characters. For "SUM(a,b)", '(' is at index 3 and the caret goes to 4. With no
		 * '(' the caret goes to 0; with a '(' at index 20 or beyond the selection is left as the
		 * text change left it.
		 */
		public void setFormulaText(String formulaText) {
			if (firstTime) {
				formulaTextArea.setText(formulaText);
				firstTime = false;
			} else {
				formulaTextArea.selectAll();
				formulaTextArea.replaceSelection(formulaText);
			}
			int bracIndex = formulaText.indexOf('(');
			if (bracIndex != -1) {
				if (bracIndex < 20) {
					formulaTextArea.select(bracIndex + 1, bracIndex + 1);
				}
			} else {
				formulaTextArea.select(0, 0);
			}
		}

		public void setCursorLocation(int loc) {
			formulaTextArea.select(loc, loc);
		}

		public String getFormulaText() {
			return formulaTextArea.getText();
		}

		public int getCursorLocation() {
			return formulaTextArea.getSelectionStart();
		}
	}

	protected void selectFunction(FunctionConfig functionConfig) {
		formulaSelectionPanel.setSelectedFormula(functionConfig);
		editFormulaTabbedPane.setSelectedComponent(formulaSelectionPanel);
	}

	public FormulaDesignContext getDataFormats() {
		return dataFormats;
	}

	/**
	 * Builds the variable tabs from the context's formats, which may be DataFormat or
	 * IDataFormatTableView entries. It adds one more panel for project-wide global formats if any
	 * exist, then the Functions tab, then selects the current format's tab and field.
	 */
	void populateVariables() {
		Object[] dataFormatArray = dataFormats.getDataFormats();
		variableListPanel = new VariableListPanel[dataFormatArray.length];
		int selectedTab = -1;
		IDesignElement reference = dataFormats.getReference();
		for (int i = 0; i < dataFormatArray.length; i++) {
			Object arrayObject = dataFormatArray[i];
			DataFormat dataFormat = null;
			if (arrayObject instanceof DataFormat) {
				dataFormat = (DataFormat) arrayObject;
			} else if (arrayObject instanceof IDataFormatTableView) {
				IDataFormatTableView dataFormatTableView = (IDataFormatTableView) arrayObject;
				dataFormat = dataFormatTableView.getDataFormat();
			}
			// selectedTab is the index in the context array, so it is valid as a tab index only
			// while those tabs come first and in array order.
			if (dataFormats.isCurrentDataFormat(arrayObject)) {
				selectedTab = i;
			}
			// The panel gets the raw array entry, so a table view entry is passed as is, not its
			// unwrapped format.
			variableListPanel[i] = new VariableListPanel(dataFormatArray[i]);
			String name = dataFormat != null ? dataFormat.getName() : "";
			editFormulaTabbedPane.addTab(name, variableListPanel[i]);
		}
		if (reference != null) {
			// Global formats come from the nearest ProjectScope ancestor of the reference; with no
			// reference, no such ancestor, or an empty list, no extra panel is added.
			ProjectScope projectScope = (ProjectScope) reference.getAncestorElement(ProjectScope.class);
			if (projectScope != null) {
				DataFormat[] resources = projectScope.getGlobalFormats();
				if (resources.length > 0) {
					VariableListPanel resourcesPanel = new VariableListPanel(resources);
					variableListPanel = (VariableListPanel[]) ArrayUtils.addArrayAndObject(variableListPanel,
							resourcesPanel);
				}
			}
		}
		// Adds tabs again for every panel, now including the global-formats one, using each
		// panel's own format for the title and icon.
		for (int i = 0; i < variableListPanel.length; i++) {
			VariableListPanel listPanel = variableListPanel[i];
			DataFormat df = listPanel.getDataFormat();
			Icon icon = getImageForFormat(df);
			editFormulaTabbedPane.addTab(df.getName(), icon, variableListPanel[i]);
		}
		formulaSelectionPanel = new FormulaListSelectionPanel(fm);
		editFormulaTabbedPane.addTab("Functions", ImageUtils.getImage("/images/fm.gif", this), formulaSelectionPanel);
		if (selectedTab != -1) {
			editFormulaTabbedPane.setSelectedIndex(selectedTab);
		}
		DataField selectedField = dataFormats.getSelectedField();
		if (selectedField != null) {
			selectField(selectedField);
		}
	}

	/**
	 * Only ResourcesDataFormat gets an icon; other formats get null, so their tab has no icon.
	 */
	private Icon getImageForFormat(DataFormat df) {
		findNodeInTree(df);
		if (df instanceof ResourcesDataFormat) {
			return ImageUtils.getImage("/images/resources.gif", this);
		}
		return null;
	}

	/**
	 * Walks up the parent chain: returns elm when its parent lists it as a child by identity,
	 * otherwise repeats from the parent, and returns null once an element has no parent.
	 */
	private IDesignElement findNodeInTree(IDesignElement elm) {
		IDesignElement parent = elm.getParent();

		if (parent != null) {
			for (int i = 0; i < parent.getChildCount(); i++) {
				if (parent.getChild(i) == elm) {
					return elm;
				}
			}
			return findNodeInTree(parent);
		}
		return null;
	}

	/**
	 * Must run after formulaTextPanel is created, since it fills that panel and pushes it as the
	 * first entry of the panel stack.
	 */
	void init() throws Exception {
		bottomPanel.setLayout(new BorderLayout());
		populateVariables();
		formulaTextPanel.setFormulaText(formulaText);
		topPanel.setLayout(new BorderLayout());
		topPanel.add(editFormulaTabbedPane, BorderLayout.CENTER);

		topPanel.setBorder(new EmptyBorder(5, 5, 0, 5));
		JPanel jStatusTextLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		jStatusTextLabelPanel.add(statusTextLabel);
		JPanel lastLinePanel = new JPanel(new BorderLayout());
		lastLinePanel.add(jStatusTextLabelPanel, BorderLayout.CENTER);

		// The stack must start with formulaTextPanel; finishAll pops until this panel is on top
		// again.
		pushPanel(formulaTextPanel);
		bottomPanel.add(lastLinePanel, BorderLayout.SOUTH);
		bottomPanel.setMinimumSize(new Dimension(200, 175));
		verticalSplit.setOpaque(false);
		// A weight of 0.5 splits extra height equally between the tabs and the editing area.
		verticalSplit.setResizeWeight(0.5);
		verticalSplit.setContinuousLayout(true);
		verticalSplit.setTopComponent(topPanel);
		verticalSplit.setBottomComponent(bottomPanel);
		verticalSplit.setBorder(null);
		basePanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		basePanel.setLayout(new BorderLayout(0, 0));
		basePanel.add(verticalSplit, BorderLayout.CENTER);
		add(basePanel, BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
	}

	public boolean isShowSourcePanels() {
		return showSourcePanels;
	}

	/**
	 * Passing false removes the tab area from the split; passing true only records the flag.
	 */
	public void setShowSourcePanels(boolean showSourcePanels) {
		this.showSourcePanels = showSourcePanels;
		if (!showSourcePanels) {
			verticalSplit.setTopComponent(null);
		}
	}

	/**
	 * Swaps what bottomPanel shows: the old top panel is removed from it but stays on the stack,
	 * the new one fills the center and its active field gets focus.
	 */
	void pushPanel(FormulaInsertSupportPanel panel) {
		FormulaInsertSupportPanel currentPanel = getCurrentPanel();
		if (currentPanel != null) {
			bottomPanel.remove(currentPanel);
		}
		replacePanelStack.push(panel);
		bottomPanel.add(panel, BorderLayout.CENTER);
		TextEditComponent activeField = panel.getActiveFormulaField();
		if (activeField != null) {
			activeField.requestFocus();
		}
	}

	/**
	 * Removes the top panel from both the stack and the display and shows the one now on top. It
	 * returns the removed panel so callers can read what it entered.
	 */
	FormulaInsertSupportPanel popPanel() {
		FormulaInsertSupportPanel lastPanel = (FormulaInsertSupportPanel) replacePanelStack.pop();
		bottomPanel.remove(lastPanel);
		FormulaInsertSupportPanel prevPanel = (FormulaInsertSupportPanel) replacePanelStack.peek();
		if (prevPanel != null) {
			bottomPanel.add(prevPanel, BorderLayout.CENTER);
		}
		validate();
		repaint();
		return lastPanel;
	}

	FormulaInsertSupportPanel getCurrentPanel() {
		if (replacePanelStack.size() > 0) {
			FormulaInsertSupportPanel currentPanel = (FormulaInsertSupportPanel) replacePanelStack.peek();
			return currentPanel;
		} else {
			return null;
		}
	}

	/**
	 * Returns the field that inserts go to, which is the active field of the top panel; null when
	 * the stack is empty.
	 */
	TextEditComponent getActiveFormulaField() {
		FormulaInsertSupportPanel panel = getCurrentPanel();
		if (panel != null) {
			return panel.getActiveFormulaField();
		}
		return null;
	}

	void setEditFormulaField(TextEditComponent cmp) {
		FormulaInsertSupportPanel panel = getCurrentPanel();
		if (panel != null) {
			panel.setEditFormulaField(cmp);
		}
	}

	protected abstract void onFormatCode();

	protected abstract void onTestFormula();

	protected Window getDialog() {
		return (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
	}

	/**
	 * replaceSelection overwrites the selected text, or inserts at the caret when nothing is
	 * selected.
	 */
	void insertText(TextEditComponent cmp, String text) {
		cmp.getSelectionStart();
		cmp.replaceSelection(text);
		cmp.requestFocus();
	}

	/**
	 * Must run after populateVariables, since it attaches listeners to the variable panels and the
	 * Functions panel created there.
	 */
	void initHooks() {
		for (int i = 0; i < variableListPanel.length; i++) {
			variableListPanel[i].setVariableSelectionListener(new VariableSelectionListener() {
				// The ctrl flag is passed through so the code resolver can choose another
				// insertion form for the field.
				public void variableSelectionChanged(DataField selectedField, boolean ctrl) {
					insertField(selectedField, ctrl);
				}
			});
		}
		formulaSelectionPanel.setFormulaSelectionListener(new FormulaSelectionListener() {
			public void formulaSelectionChanged(FunctionConfig selectedFormula) {
				if (selectedFormula != null) {
					insertFunction(selectedFormula, null);
				}
			}
		});
		statusTextLabel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				statusClicked();
			}
		});
	}

	private void insertField(DataField selectedField, boolean ctrl) {
		TextEditComponent cmp = getActiveFormulaField();
		if (cmp != null) {
			// The resolver decides the text written for a field; it replaces any selection in the
			// top panel's active field.
			String fldName = getFieldInsertionName(selectedField, ctrl);
			cmp.replaceSelection(fldName);
			cmp.requestFocus();
		}
	}

	private void insertText(String toInsert, boolean ctrl) {
		TextEditComponent cmp = getActiveFormulaField();
		if (cmp != null) {
			cmp.replaceSelection(toInsert);
			cmp.requestFocus();
		}
	}

	public String getFieldInsertionName(DataField selectedField, boolean ctrl) {
		return codeResolver.getFieldInsertionName(selectedField, ctrl);
	}

	/**
	 * Only acts while the timer has found a known function at the caret.
	 */
	void statusClicked() {
		if (hasStatus) {
			showCurrentFormulaFunction();
		}
	}

	/**
	 * Finds the function call around the caret and opens a function-assist panel filled with its
	 * arguments. The whole call, from method start to end index inclusive, is selected first, so
	 * finishing the panel replaces it instead of inserting a second copy.
	 */
	public void showCurrentFormulaFunction() {
		TextEditComponent hookedTo = getActiveFormulaField();
		if (hookedTo != null) {
			FunctionCallTextInfo textInfo = getFunctionCallText(hookedTo);
			if (textInfo != null) {
				FunctionConfig function = textInfo.getFunction();
				if (function != null) {
					String[] args = textInfo.splitArgs();
					hookedTo.select(textInfo.getMethodStartIndex(), textInfo.getMethodEndIndex() + 1);
					setEditFormulaField(hookedTo);
					insertFunction(function, args);
				}
			}
		}
	}

	protected void insertText(FunctionConfig selectedFormula, String[] args) {
	}

	/**
	 * Pushes a function-assist panel titled with the function name. Before the push, the current
	 * top panel records its active field as the target, so the finish listener knows where the
	 * entered text goes.
	 */
	protected void insertFunction(FunctionConfig selectedFormula, String[] args) {
		final FunctionEditPanel functionEditPanel = new FunctionEditPanel(selectedFormula, codeResolver, args);
		TitledBorder border = new TitledBorder("Function Assist");
		functionEditPanel.setBorder(border);
		// On any finish event the assist panel is popped. Only the "Finish" command inserts its
		// text into the recorded field of the panel beneath; other commands just return focus
		// there.
		functionEditPanel.addFinishListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				FormulaInsertSupportPanel lastPanel = popPanel();
				if (lastPanel != functionEditPanel) {
					log.warn("Last panel is not the one that is finished");
				}
				String functionEntered = functionEditPanel.getFormulaEntered();
				FormulaInsertSupportPanel topPanel = getCurrentPanel();
				if (topPanel != null) {
					TextEditComponent cmp = topPanel.getEditFormulaField();
					if (cmp != null) {
						if (e.getActionCommand().equals("Finish")) {
							insertText(cmp, functionEntered);
						} else {
							cmp.requestFocus();
						}
					}
				}
			}
		});
		border.setTitle(selectedFormula.getName());
		TextEditComponent hookedTo = getActiveFormulaField();
		setEditFormulaField(hookedTo);
		pushPanel(functionEditPanel);
		validate();
		repaint();
	}

	/**
	 * Pops panels until formulaTextPanel is on top. Each FunctionEditPanel popped passes its
	 * entered text to the active field of the panel beneath, so nested assists end up in the main
	 * text from the top down.
	 */
	void finishAll() {
		while (getCurrentPanel() != formulaTextPanel) {
			FormulaInsertSupportPanel lastPanel = popPanel();
			if (!(lastPanel instanceof FunctionEditPanel)) {
				continue;
			}
			FunctionEditPanel functionEditPanel = (FunctionEditPanel) lastPanel;
			String functionEntered = functionEditPanel.getFormulaEntered();
			FormulaInsertSupportPanel topPanel = getCurrentPanel();
			if (topPanel == null) {
				break;
			}
			TextEditComponent cmp = topPanel.getActiveFormulaField();
			if (cmp != null) {
				insertText(cmp, functionEntered);
			}
		}
	}

	/**
	 * Text last sent to the syntax check, shared across workers; an unchanged formula is not
	 * checked again.
	 */
	String lastText;
	/**
	 * The pending syntax-check worker; non-null means a check is in progress, so new ticks skip
	 * starting another.
	 */
	UIWorker worker;

	/**
	 * Updates the line/column readout, then starts a syntax check on the focused field's text when
	 * none is pending. A null component clears the readout, the message and the icon.
	 */
	void showLineStatus(TextEditComponent focusComponent) {
		final FormulaTextArea formulaTextArea = formulaTextPanel.getFormulaTextArea();
		final MultiLocationHighlight highligher = formulaTextArea.getLocationHighlight();
		if (focusComponent != null) {
			final TextEditComponent focusTextArea = focusComponent;
			try {
				int caretOffset = focusTextArea.getCaretPosition();
				int lineNo = focusTextArea.getLineOfOffset(caretOffset);
				int lineStartOffset = focusTextArea.getLineStartOffset(lineNo);
				// Both values are zero-based, so one is added for display: a caret at offset 12 on
				// line index 2 starting at offset 10 shows "Ln 3, Col 3".
				int col = caretOffset - lineStartOffset;
				statusBar.setStatusText(LINENOLABEL, "Ln   " + (lineNo + 1) + ", Col " + (col + 1));
			} catch (BadLocationException e1) {
			}
			final String formula = focusTextArea.getText();
			if (worker != null) return;
			worker = new UIWorker() {
				FormulaException fe;
				boolean formulaModified;

				public Object construct() {
					// Only text that differs from lastText counts as modified; blank text is
					// recorded but not checked, so it later shows as valid.
					formulaModified = (formula != null ? !formula.equals(lastText) : false);
					if (formulaModified) {
						lastText = formula;
						if (formula != null && formula.trim().length() > 0) {
							try {
								checkSyntax(formula);
							} catch (FormulaException e) {
								fe = e;
							}
						}
					}
					return null;
				}

				// Clears worker first so the next tick can start a new check; results change the
				// display only if the text had changed.
				public void finished() {
					worker = null;
					if (formulaModified) {

						if (fe != null) {
							statusBar.setStatusIcon(ImageUtils.getImage("/images/errorstate.gif", this));
							String message = fe.getMessage();
							String err = "at token ';'";
							Location startLocation = fe.getStartLocation();
							Location endLocation = fe.getEndLocation();
							// A trailing "at token ';'" is stripped from the status message only;
							// the highlight tooltip keeps the full message.
							if (message.endsWith(err)) {
								message = message.substring(0, message.length() - err.length());
							}
							statusBar.setStatusText(message);
							if (startLocation != null && endLocation != null) {
								int errStart = formulaTextArea.getOffset(startLocation);
								int errEnd = formulaTextArea.getOffset(endLocation);
								ErrorTextRefInfo textRefInfo = new ErrorTextRefInfo("", fe.getMessage());
								HighlightInfo highlightInfo = new HighlightInfo(errStart, errEnd, textRefInfo,
										FormulaTextArea.ERROR_TYPE);
								// Only the newest error is highlighted: earlier highlights are
								// cleared first.
								highligher.clear();
								highligher.addHighlight(highlightInfo);
								// Clicking the status message takes the caret to the error's start
								// line and column.
								statusBar.setStatusHyperLink(true, new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										selectTextAreaLocation(focusTextArea, startLocation.getLine(), startLocation
												.getColumn());
									}

								});
							}
						} else {
							highligher.clear();
							statusBar.setStatusText("");
							statusBar.setStatusIcon(ImageUtils.getImage("/images/valid.gif", this));
						}
					}
				}

			};
			worker.start();

		} else {
			statusBar.setStatusText(LINENOLABEL, "     ");
			statusBar.setStatusText("");
			statusBar.setStatusIcon(null);
		}
	}

	void selectTextAreaLocation(TextEditComponent textArea, int line, int column) {
		try {
			int offset = textArea.getLineStartOffset(line - 1) + column - 1;
			textArea.select(offset, offset);
			textArea.requestFocus();
		} catch (BadLocationException e) {
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Implemented by subclasses; a thrown FormulaException carries the message and the start and
	 * end locations used for the error highlight.
	 */
	protected abstract void checkSyntax(String formula) throws FormulaException;

	public String getFormulaText() {
		return formulaTextPanel.getFormulaText();
	}

	/**
	 * Selects the first variable panel that holds the field and uses that panel's array index as
	 * the tab index; if none matches, the tab stays as it is.
	 */
	public void selectField(DataField searchField) {
		boolean hasMatch = false;
		for (int i = 0; i < variableListPanel.length; i++) {
			VariableListPanel panel = variableListPanel[i];
			hasMatch = panel.select(searchField);
			if (hasMatch) {
				editFormulaTabbedPane.setSelectedIndex(i);
				break;
			}
		}
	}

	Timer timer;

	/**
	 * Every REPARSE_DELAY ms the handler refreshes the function signature in the status label and
	 * runs showLineStatus. Runs less than 200 ms after the previous one are skipped. lastTime is
	 * reset after the work, so that gap is measured from the end of the last run.
	 */
	void initFormulaHook() {
		timer = new Timer(REPARSE_DELAY, new ActionListener() {
			FunctionConfig lastFunction;
			long lastTime = System.currentTimeMillis();

			public void actionPerformed(ActionEvent e) {
				long thisTime = System.currentTimeMillis();
				if (thisTime - lastTime < 200) {
					return;
				}
				lastTime = thisTime;
				Window dialog = getDialog();
				// Stops the timer once the window has been disposed; a panel not yet placed in a
				// window keeps the timer running.
				if (dialog != null && !dialog.isDisplayable()) {
					stopTimer();
					return;
				}
				TextEditComponent hookedTo = getActiveFormulaField();
				FunctionCallTextInfo textInfo = getFunctionCallText(hookedTo);
				FunctionConfig function = (textInfo == null ? null : textInfo.getFunction());
				hasStatus = (function != null);
				// The label text and icon change only when the function found differs from the
				// last one, while hasStatus is refreshed on every tick.
				if (function != lastFunction) {
					String statusText = (function == null ? "" : function.getSignature());
					statusTextLabel.setText(statusText);
					statusTextLabel.setIcon(hasStatus ? helpIcon : null);
					lastFunction = function;
				}
				showLineStatus(hookedTo);
				lastTime = System.currentTimeMillis();
			}
		});
		timer.start();
	}

	private void stopTimer() {
		if (timer != null) {
			timer.stop();
		}
	}

	/**
	 * Builds the text to search, starting at the beginning of the caret's line and extending over
	 * following lines. It stops at the first line whose text has a closing brace forward of the
	 * caret or any of ';', '{' or '}'. If no line matches, the text runs to the end of the
	 * document. It returns null for a null component, a selection start of -1 or a bad offset.
	 */
	FunctionCallTextInfo getFunctionCallText(TextEditComponent textCmp) {
		if (textCmp == null) {
			return null;
		}
		int start = textCmp.getSelectionStart();
		Document doc = textCmp.getDocument();
		try {
			// Seek forward to the first ; or }
			if (start != -1) {
				int currentLine = textCmp.getLineOfOffset(start);
				int lineStart = textCmp.getLineStartOffset(currentLine);
				// The caret position relative to lineStart, which is the base of every lineText
				// built below.
				int textStartOffset = start - lineStart;
				String lineText = "";
				int endLine;
				for (endLine = currentLine; endLine < textCmp.getLineCount(); endLine++) {
					int lineEnd = textCmp.getLineEndOffset(endLine);
					// lineText always starts at the caret's line, so each pass holds all lines
					// from there through endLine.
					lineText = doc.getText(lineStart, lineEnd - lineStart);
					if (FunctionCallTextInfo.getFirstCloseBraceForward(lineText, textStartOffset) != -1
							|| (StringUtils.indexOneOf(lineText, ";{}") != -1)) {
						break;
					}
				}
				FunctionCallTextInfo textInfo = FunctionCallTextInfo.getFunctionCallTextInfo(lineText, lineStart,
						textStartOffset, fm);
				return textInfo;
			} else {
				return null;
			}
		} catch (BadLocationException e) {
			return null;
		}
	}

	/**
	 * Loads images relative to this class.
	 */
	static ImageIcon getImage(String name) {
		return ImageUtils.getImage(name, EditCodePanel.class);
	}

	private class DestinationDropTarget extends DropTargetAdapter {
		public DestinationDropTarget() {
			super();
		}

		public void dragEnter(DropTargetDragEvent dtde) {
			super.dragEnter(dtde);
			// Refuses the drag while read-only or when no offered flavor is a DataField,
			// FunctionConfig or plain string.
			if (isReadOnly() || !canImport(dtde.getCurrentDataFlavors())) {
				dtde.rejectDrag();
			}
		}

		public void drop(DropTargetDropEvent dtde) {
			
			try {
				Point loc = dtde.getLocation();
				Transferable t = dtde.getTransferable();
				DataFlavor[] d = t.getTransferDataFlavors();
				if (!canImport(d)) {
					return;
				}
				importData(t, loc);
			} finally {
				// Completion is reported as successful even when the flavors are refused or the
				// import throws.
				dtde.dropComplete(true);
			}
		}

		DataFlavor dataFieldFlavor = LocalObjectTransferable.createLocalObjectFlavor(DataField.class);
		DataFlavor functionConfigFlavor = LocalObjectTransferable.createLocalObjectFlavor(FunctionConfig.class);
		DataFlavor stringFlavor = DataFlavor.stringFlavor;

		public boolean canImport(DataFlavor[] f) {
			for (DataFlavor d : f) {
				if (d.equals(dataFieldFlavor) || d.equals(functionConfigFlavor) || d.equals(stringFlavor)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Flavors are tried in order: DataField, then FunctionConfig, then string, so a transfer
		 * offering several is handled as the first found. A field is inserted without the ctrl
		 * form, a function opens an assist panel and text replaces the selection.
		 */
		public boolean importData(Transferable t, Point p) {
			try {
				if (t.isDataFlavorSupported(dataFieldFlavor)) {
					DataField srcField = (DataField) t.getTransferData(dataFieldFlavor);
					if (srcField != null) {
						insertField(srcField, false);
					}
				} else if (t.isDataFlavorSupported(functionConfigFlavor)) {
					FunctionConfig functionConfig = (FunctionConfig) t.getTransferData(functionConfigFlavor);
					if (functionConfig != null) {
						insertFunction(functionConfig, null);
					}
				} else if (t.isDataFlavorSupported(stringFlavor)) {
					String text = (String) t.getTransferData(stringFlavor);
					if (text != null) {
						insertText(text, false);
					}
				}
			} catch (UnsupportedFlavorException ex) {
				log.fatal(null, ex);
			} catch (IOException ex) {
				log.fatal(null, ex);
			}
			return true;
		}
	}
}
