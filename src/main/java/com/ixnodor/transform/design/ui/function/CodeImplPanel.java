/*
 * Swing panel for editing how a formula function is implemented: a type combo box chooses the
 * function type, and the panel shows the one editor for that type in its centre. The editors are a
 * formula code area, a native class reference field, a native static method picker, a native code
 * area with guarded signature, a mapping panel and a database query panel. setDesignElement loads
 * a FormulaFunctionDef into these editors, and updateDesignElementLocal copies edits back when the
 * type changes or updateDesignElement runs. The definition field is shared by all inner panels, so
 * setDesignElement must run before the combo listener, showHideCodePanel, focus or find calls,
 * which all dereference it. Caret, selection and first visible line of the formula editor are
 * saved per definition in the UIStateManager and restored on load.
 */
package com.ixnodor.transform.design.ui.function;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.ProjectScopeHelper;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.function.FormulaFunctionDef;
import com.ixnodor.transform.design.function.FunctionDefMappingUtils;
import com.ixnodor.transform.design.function.FunctionMethodInfo;
import com.ixnodor.transform.design.function.FunctionType;
import com.ixnodor.transform.design.function.database.DBQueryInfo;
import com.ixnodor.transform.design.ui.LocationDisplayer;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.find.FindProperties;
import com.ixnodor.transform.design.ui.function.database.DBQueryInfoPanel;
import com.ixnodor.transform.design.ui.table.FormulaEditorHelper;
import com.ixnodor.transform.lang.Wrapper;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.text.DocumentGuard;
import com.ixnodor.transform.swing.text.JPlainTextArea;
import com.ixnodor.transform.swing.text.LineGutterModel;
import com.ixnodor.transform.swing.text.marker.JavaTokenMarker;
import com.ixnodor.transform.util.IOUtil;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;

class CodeImplPanel extends JPanel
{
	public static final String OPTIONS_FUNCTIONS = "Select 'Formula' to implement the function using formula code. There are multiple options to implement the function using platform specific code.";
	/**
	 * Left padding shared by the type row and the native class and method panels so their labels
	 * line up.
	 */
	private static final int LEFT_INSET = 12;
	private FormulaFunctionDefUI formulaFunctionDefUI;
	private FormulaFunctionDef formulaFunctionDef;
	private LocationDisplayer locationDisplayer;
	/**
	 * Offers every FunctionType constant; its listener saves the previous type's edits before
	 * switching.
	 */
	JComboBoxExt functionTypeCombo = new JComboBoxExt(FunctionType.values());
	/**
	 * Built in the constructor rather than here because it needs the owning FormulaFunctionDefUI.
	 */
	DBQueryInfoPanel dbQueryFunctionPanel;

	/**
	 * All editors are created eagerly; showHideCodePanel attaches only the one matching the
	 * current type.
	 */
	CodePanel codePanel = new CodePanel();
	MappingFunctionPanel mappingPanel = new MappingFunctionPanel();
	/**
	 * Must be declared before nativeMethodPanel, whose constructor borrows this panel's text field
	 * border; reordering these fields would make that reference null.
	 */
	NativeClassPanel nativeClassPanel = new NativeClassPanel();
	NativeMethodPanel nativeMethodPanel = new NativeMethodPanel();
	NativeCodePanel nativeCodePanel = new NativeCodePanel();
	
	/**
	 * Always targets the formula editor, whatever type is currently shown.
	 */
	public boolean selectLine(int line)
	{
		return codePanel.selectLine(line);
	}
	
	public CodeImplPanel(FormulaFunctionDefUI _formulaFunctionDefUI)
	{
		SwingUtils.setViewPanelProperties(this);
		formulaFunctionDefUI = _formulaFunctionDefUI;
		dbQueryFunctionPanel = new DBQueryInfoPanel(_formulaFunctionDefUI);
		mappingPanel.setOpaque(false);
		nativeClassPanel.setOpaque(false);
		nativeMethodPanel.setOpaque(false);
		nativeCodePanel.setOpaque(false);
		dbQueryFunctionPanel.setOpaque(false);
		setLayout(new BorderLayout());
		// Deferred to here because codePanel is built during field initialisation, before
		// formulaFunctionDefUI is assigned, and its setup needs that owner.
		codePanel.initFormulaCodePanel();
		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		checkPanel.setOpaque(false);
		functionTypeCombo.setMaximumWidth(200);
		functionTypeCombo.setToolTipText(CodeImplPanel.OPTIONS_FUNCTIONS);
		JPanel labelTextPanel = SwingUtils.createLabelTextPanel(new JLabel("Function Type"),
				functionTypeCombo);
		labelTextPanel.setBorder(new EmptyBorder(2, LEFT_INSET, 2, 0));
		checkPanel.add(labelTextPanel, BorderLayout.NORTH);
		add(checkPanel, BorderLayout.NORTH);
		// The formula editor occupies the centre at first; showHideCodePanel later swaps it for
		// the editor of the selected type.
		add(codePanel, BorderLayout.CENTER);
		// The same displayer tracks both text editors, the formula area and the native code area.
		locationDisplayer = new LocationDisplayer(codePanel.codeTextArea);
		locationDisplayer.addEditor(nativeCodePanel.nativeCodeTextArea);

		functionTypeCombo.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Store the edits of the previous function type before switching
				updateDesignElementLocal(formulaFunctionDef.getFunctionType());
				
				// The type is stored before showHideCodePanel because that method decides which
				// editor to show from the definition, not the combo.
				formulaFunctionDef.setFunctionType((FunctionType)functionTypeCombo.getSelectedItem());
				showHideCodePanel();
			}
		});

		formulaFunctionDefUI.addModificationListener(codePanel.codeTextArea);
		formulaFunctionDefUI.addModificationListener(nativeClassPanel.nativeClassTextField);
		formulaFunctionDefUI.addModificationListener(nativeCodePanel.nativeCodeTextArea);
		formulaFunctionDefUI.addModificationListener(functionTypeCombo);
	}

	public MappingFunctionPanel getMappingPanel()
	{
		return mappingPanel;
	}


	/**
	 * Turns a jar location into a path relative to the directory of the enclosing Cartridge; an
	 * empty location, no cartridge ancestor or no cartridge directory returns the input unchanged.
	 */
	private String getRelativePath(String location)
	{
		if(StringUtils.isNotEmpty(location))
		{
			Cartridge car = (Cartridge) formulaFunctionDef.getAncestorElement(Cartridge.class);
			if(null != car)
			{
				String cartridgeDirectory = car.getCartridgeDirectory();
				if(null != cartridgeDirectory)
				{
					return IOUtil.getRelativePathLenient(cartridgeDirectory, location);
				}
			}
		}
		return location;
	}

	/**
	 * Inverse of getRelativePath: a relative location is resolved against the cartridge directory,
	 * e.g. directory "/work/cart" and "lib/a.jar" give "/work/cart/lib/a.jar"; absolute or empty
	 * locations pass through.
	 */
	private String getAbsolutePath(String location)
	{
		if(StringUtils.isNotEmpty(location))
		{
			if(!new File(location).isAbsolute())
			{
				Cartridge car = (Cartridge) formulaFunctionDef.getAncestorElement(Cartridge.class);
				if(null != car)
				{
					String cartridgeDirectory = car.getCartridgeDirectory();
					return new File(cartridgeDirectory, location).getAbsolutePath();
				}
			}
		}
		return location;
	}
	
	/**
	 * Opens a method chooser preloaded with the current jar, made absolute, and signature. Only
	 * when the dialog is confirmed is a new FunctionMethodInfo stored, with the jar kept relative
	 * to the cartridge, and the label refreshed and a modification fired; cancelling changes
	 * nothing.
	 */
	private void selectNativeMethod()
	{
		FunctionMethodInfo nativeMethodInfo = formulaFunctionDef.getNativeMethodInfo();
		ClassSelectionPanel panel = new ClassSelectionPanel(false);
		panel.setHelpId("Select Native Method");
		if (nativeMethodInfo != null)
		{
			panel.setMethod(getAbsolutePath(nativeMethodInfo.getJarName()),
					nativeMethodInfo.getMethodSignature());
		}
		if (panel.showDialog(this, "Select Method"))
		{
			String methodSignature = panel.getSelectedMethod();
			FunctionMethodInfo methodInfo = new FunctionMethodInfo(methodSignature);
			methodInfo.setJarName(getRelativePath(panel.getSelectedSource()));
			formulaFunctionDef.setNativeMethodInfo(methodInfo);
			nativeMethodPanel.setMethodSignature();
			formulaFunctionDefUI.fireDesignElementModified();
		}

	}
	
	void setDesignElement(FormulaFunctionDef formulaFunctionDef)
	{
		// Assigned first because every later step and the inner panels read this field.
		this.formulaFunctionDef = formulaFunctionDef;
		locationDisplayer.setMainWindow(formulaFunctionDefUI.getContext().getApplication().getMainWindow());

		// Type checking comes from the owner's definition, and is also forced on when this
		// definition has an invocation hint and hints are in use.
		boolean typeCheckEnabled = formulaFunctionDefUI.formulaFunctionDef.isTypeKnown();
		if ((formulaFunctionDef.getInvocationHint() != null) && FormulaFunctionDefUI.useHint)
		{
			typeCheckEnabled = true;
		}

		codePanel.setDesignElement(formulaFunctionDef, typeCheckEnabled);
		// Has no effect while the panel is hidden.
		enableSyntaxChecking();
		nativeClassPanel.setText(formulaFunctionDef.getNativeRefName());
		setDesignElementLocal();
		// Despite its name this restores caret, selection and scroll position; it runs after the
		// code text is set so stored offsets refer to the loaded code.
		restoreColumnSizes(codePanel.codeTextArea, formulaFunctionDef, formulaFunctionDefUI
				.getUIStateManager());
	}

	/**
	 * The native code area is filled only for NativeCode and otherwise cleared, so code from a
	 * previously loaded definition does not linger; the method label and combo are always synced
	 * to the definition.
	 */
	private void setDesignElementLocal()
	{
		if (formulaFunctionDef.getFunctionType() == FunctionType.NativeCode)
		{
			nativeCodePanel.setNativeCodeWithSignature();
		}
		else
		{
			nativeCodePanel.clear();
		}
		nativeMethodPanel.setMethodSignature();
		functionTypeCombo.setSelectedItem(formulaFunctionDef.getFunctionType());
	}

	/**
	 * Stores four view values keyed by the definition; any exception is ignored so saving view
	 * state never blocks an update.
	 */
	public void saveLocation(EnhancedFormulaTextArea codeTextArea,
			FormulaFunctionDef formulaFunctionDef, UIStateManager stateManager)
	{
		try
		{
			stateManager.setUIState(formulaFunctionDef, "SelectionStart", Wrapper
					.box(codeTextArea.getSelectionStart()));
			stateManager.setUIState(formulaFunctionDef, "SelectionEnd", Wrapper.box(codeTextArea
					.getSelectionEnd()));
			stateManager.setUIState(formulaFunctionDef, "CursorStartLocation", Wrapper
					.box(codeTextArea.getCaretPosition()));
			stateManager.setUIState(formulaFunctionDef, "FirstLine", Wrapper
					.box(codeTextArea.getFirstLine()));
		}
		catch (Exception e)
		{
			// Nothing....
		}
	}

	/**
	 * Applies the caret before the selection, since moving the caret collapses a selection; each
	 * missing value is skipped, and any exception stops restoring silently, leaving later values
	 * unapplied.
	 */
	public void restoreColumnSizes(EnhancedFormulaTextArea codeTextArea,
			FormulaFunctionDef formulaFunctionDef, UIStateManager stateManager)
	{
		try
		{
			Integer selStart = (Integer) stateManager.getUIState(formulaFunctionDef,
					"SelectionStart");
			Integer selEnd = (Integer) stateManager.getUIState(formulaFunctionDef, "SelectionEnd");
			Integer cursorStart = (Integer) stateManager.getUIState(formulaFunctionDef,
					"CursorStartLocation");
			Integer firstLine = (Integer) stateManager.getUIState(formulaFunctionDef, "FirstLine");
			if (cursorStart != null)
			{
				codeTextArea.setCaretPosition(cursorStart);
			}

			if (selStart != null)
			{
				codeTextArea.setSelectionStart(selStart);
			}

			if (selEnd != null)
			{
				codeTextArea.setSelectionEnd(selEnd);
			}

			if (firstLine != null)
			{
				codeTextArea.setFirstLine(firstLine);
			}
		}
		catch (Exception e)
		{
			// Nothing....
		}
	}

	void signatureChanged()
	{
		enableSyntaxChecking();
	}

	/**
	 * Skipped while the panel is not visible.
	 */
	private void enableSyntaxChecking()
	{
		if (!isVisible())
			return;
		codePanel.enableSyntaxChecking(true, false);
	}

	void setReadOnly(boolean readOnly)
	{
		functionTypeCombo.setEnabled(!readOnly);
		codePanel.setReadOnly(readOnly);
		nativeClassPanel.setReadOnly(readOnly);
		nativeCodePanel.setReadOnly(readOnly);
		dbQueryFunctionPanel.setReadOnly(readOnly);		
	}

	/**
	 * Copies edits from the editor of the type shown in the combo, runs an immediate syntax check
	 * (enable false, now true) and saves the caret state; it always returns true.
	 */
	public boolean updateDesignElement()
	{
		updateDesignElementLocal();
		codePanel.enableSyntaxChecking(false, true);
		saveLocation(codePanel.codeTextArea, formulaFunctionDef, formulaFunctionDefUI.getUIStateManager());
		return true;
	}

	private void updateDesignElementLocal()
	{
		FunctionType selectedFunctionType = (FunctionType)functionTypeCombo.getSelectedItem();
		updateDesignElementLocal(selectedFunctionType);
	}
	/**
	 * Each type copies only from its own editor. NativeStaticMethod has no branch because
	 * selectNativeMethod writes the method choice straight into the definition.
	 */
	private void updateDesignElementLocal(FunctionType selectedFunctionType)
	{
		if (selectedFunctionType == FunctionType.Formula)
			formulaFunctionDef.setCode(codePanel.getText());
		if (selectedFunctionType == FunctionType.NativeClass)
			formulaFunctionDef.setNativeRefName(nativeClassPanel.nativeClassTextField.getText());
		if (selectedFunctionType == FunctionType.NativeCode)
			nativeCodePanel.updateNativeCode();
		if (selectedFunctionType == FunctionType.Mapping)
			mappingPanel.updateDesignElement();
		if(selectedFunctionType == FunctionType.Database)
			dbQueryFunctionPanel.updateDesignElement();
	}

	/**
	 * Removes all six editors, then adds the one matching the definition's type; Formula and any
	 * type not tested here fall through to the formula editor.
	 */
	void showHideCodePanel()
	{
		remove(codePanel);
		remove(nativeClassPanel);
		remove(nativeMethodPanel);
		remove(nativeCodePanel);
		remove(mappingPanel);
		remove(dbQueryFunctionPanel);
		if (formulaFunctionDef.getFunctionType() == FunctionType.NativeClass)
		{
			add(nativeClassPanel);
		}
		else if (formulaFunctionDef.getFunctionType() == FunctionType.NativeStaticMethod)
		{
			add(nativeMethodPanel);
		}
		else if (formulaFunctionDef.getFunctionType() == FunctionType.NativeCode)
		{
			// Rebuilt on each switch so the guarded header reflects the current signature.
			nativeCodePanel.setNativeCodeWithSignature();
			add(nativeCodePanel);
		}
		else if (formulaFunctionDef.getFunctionType() == FunctionType.Mapping)
		{
			// Mapping rules and database info are fetched or created on demand, so switching to
			// these types can create them in the definition.
			mappingPanel.setMapping(FunctionDefMappingUtils
					.getOrUpdateMappingRules(formulaFunctionDef), formulaFunctionDefUI.getContext());
			add(mappingPanel);
		}
		else if(formulaFunctionDef.getFunctionType() == FunctionType.Database)
		{
			dbQueryFunctionPanel.setDesignElement(formulaFunctionDef, (DBQueryInfo) formulaFunctionDef
					.getOrCreateDBInfo(), formulaFunctionDefUI.getContext());
			add(dbQueryFunctionPanel);
		}
		else
		{
			add(codePanel);
		}
		// Relayout and repaint are needed after swapping children, otherwise the old editor can
		// stay visible.
		revalidate();
		invalidate();
		repaint();
	}

	class CodePanel extends JPanel
	{
		EnhancedFormulaTextArea codeTextArea = new EnhancedFormulaTextArea(FunctionManagerFactory
				.getFunctionManager(), CodeType.FORMULA);

		CodePanel()
		{
			codeTextArea.addIconDisplayPanel(new LineGutterModel()
			{
				public Icon getIcon(int line)
				{
					DesignerMessage task = formulaFunctionDefUI.getTaskAtLocation(Integer
							.toString(line + 1));
					if (task != null)
					{
						return formulaFunctionDefUI.getTaskIcon(task);
					}
					else
					{
						return null;
					}
				}

				public int getMaxWidth()
				{
					// Gutter width in pixels, enough for a 16-pixel task icon.
					return 16;
				}
			});
			codeTextArea.setBorder(new SimpleLineBorder(SimpleLineBorder.TOP | SimpleLineBorder.BOTTOM, SwingUtils.getBorderLineColor()));
		}

		private void initFormulaCodePanel()
		{
			this.setLayout(new BorderLayout());
			add(codeTextArea);
			add(codeTextArea.getStatusBar(), "South");
			codeTextArea.addLineDisplayPanel();
			codeTextArea.enableMethodHyperClick(formulaFunctionDefUI);
			FormulaEditorHelper.enableFormulaSupport(codeTextArea, formulaFunctionDefUI);
		}

		/**
		 * Replaces the global function manager set at construction with the one for the
		 * definition's project scope before loading the code.
		 */
		public void setDesignElement(FormulaFunctionDef formulaFunctionDef, boolean typeCheckEnabled)
		{
			FunctionManager functionManager = ProjectScopeHelper.getFunctionManager(formulaFunctionDef);
			codeTextArea.setFunctionManager(functionManager);
			codeTextArea.setFormulaDesignContext(formulaFunctionDefUI.getFormulaDesignContext(),
					typeCheckEnabled);
			codeTextArea.setText(formulaFunctionDef.getCode());
		}

		public void setReadOnly(boolean readOnly)
		{
			codeTextArea.setEditable(!readOnly);
		}

		public void enableSyntaxChecking(boolean enable, boolean now)
		{
			codeTextArea.enableSyntaxChecking(enable, now);
		}

		public int getCurrentLine()
		{
			return codeTextArea.getSelectionStartLine();
		}
		
		/**
		 * line is zero-based; it selects from that line's start to its end offset, and for a line
		 * at or past the line count it returns false and leaves the selection alone.
		 */
		public boolean selectLine(int line)
		{
			if (line < codeTextArea.getLineCount())
			{
				int startOffset = codeTextArea.getLineStartOffset(line);
				int endOffset = codeTextArea.getLineEndOffset(line);
				codeTextArea.select(startOffset, endOffset);
				return true;
			}
			else
			{
				return false;
			}
		}
		
		public String getText()
		{
			return codeTextArea.getText();
		}
		
		public void focusComponent()
		{
			codeTextArea.requestFocus();
		}
	}


	/**
	 * Extra pixels between lines in the native code editor.
	 */
	public static final int INTER_LINE_SPACING = 3;
	/**
	 * Java-highlighted editor showing the method signature, the editable body and a closing brace,
	 * with the signature and brace protected by the guard.
	 */
	class NativeCodePanel extends JPanel
	{
		JPlainTextArea nativeCodeTextArea = new JPlainTextArea();

		DocumentGuard guard = new DocumentGuard(nativeCodeTextArea);

		NativeCodePanel()
		{
			setLayout(new BorderLayout());
			add(nativeCodeTextArea);
			nativeCodeTextArea.setBorder(new SimpleLineBorder(SimpleLineBorder.TOP, SwingUtils.getBorderLineColor()));
			nativeCodeTextArea.setTabSize(4);
			nativeCodeTextArea.getPainter().setInterLineSpacing(INTER_LINE_SPACING);
			nativeCodeTextArea.setTokenMarker(new JavaTokenMarker());
			nativeCodeTextArea.showLineNumbers(true);
		}
		
		public void clear()
		{
			nativeCodeTextArea.setText("");
		}

		public void setReadOnly(boolean readOnly)
		{
			nativeCodeTextArea.setEditable(!readOnly);
		}

		/**
		 * Example: signature S of length 30 and code "\tx();\n" give firstLineEnd 30,
		 * lastLineStart 36 and lastLineEnd 37, so ranges -1 to 30 and 36 to 38 are guarded. An
		 * empty body gets a placeholder comment line plus a blank line.
		 */
		private void setNativeCodeWithSignature()
		{
			// Old guarded ranges are dropped first; they would not match the new text.
			guard.clear();
			String nativeCode = formulaFunctionDef.getNativeCode();
			if (StringUtils.isEmpty(nativeCode))
			{
				nativeCode = "\t// Your code here\n";
				nativeCode = nativeCode + "\n";
			}

			String toSet = FormulaFunctionDefUI.prepareMethodSignature(formulaFunctionDef);
			int firstLineEnd = toSet.length();
			toSet = toSet + StringUtils.fixNull(nativeCode);
			int lastLineStart = toSet.length();
			toSet = toSet + "}";
			int lastLineEnd = toSet.length();

			// The guard is switched off while the whole text is replaced, then switched back on.
			guard.setGuardEnabled(false);
			nativeCodeTextArea.setText(toSet);
			guard.setGuardEnabled(true);
			// The method signature and the closing brace are not editable
			try
			{
				guard.addGuardedBlock(-1, firstLineEnd);
				guard.addGuardedBlock(lastLineStart, lastLineEnd + 1);
			}
			catch (BadLocationException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Runs only through updateDesignElementLocal for the NativeCode type; the definition
		 * receives the body without the guarded header and brace, always ending with a newline.
		 */
		private void updateNativeCode()
		{
			// Strip the guarded signature line and the closing brace
			String nativeCode = nativeCodeTextArea.getText();
			nativeCode = StringUtils.rightStr(nativeCode, "\n");
			nativeCode = StringUtils.lastLeftStr(nativeCode, "\n") + "\n";
			formulaFunctionDef.setNativeCode(nativeCode);
		}
		
		public void focusComponent()
		{
			nativeCodeTextArea.requestFocus();
		}
	}

	/**
	 * Shows the chosen method in a read-only label next to a browse button; the label borrows the
	 * class text field's border so it looks like an input field.
	 */
	class NativeMethodPanel extends JPanel
	{
		JLabel nativeMethodTextField = new JLabel();
		JButton methodBrowseButton = new JButton("Select Method");

		NativeMethodPanel()
		{
			setBorder(new EmptyBorder(10, LEFT_INSET, 0, 0));
			setLayout(new BorderLayout());
			methodBrowseButton.setOpaque(false);
			nativeMethodTextField.setBorder(nativeClassPanel.nativeClassTextField.getBorder());
			add(SwingUtils.createLabelTextPanelVertical(new JLabel("Native Method"), SwingUtils
					.createTextBrowseButtonPanel(nativeMethodTextField, methodBrowseButton)),
					BorderLayout.NORTH);
			methodBrowseButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					selectNativeMethod();
				}
			});
		}

		/**
		 * An empty label means no native method has been chosen.
		 */
		private void setMethodSignature()
		{
			FunctionMethodInfo nativeMethodInfo = formulaFunctionDef.getNativeMethodInfo();
			nativeMethodTextField.setText((nativeMethodInfo != null) ? nativeMethodInfo
					.getMethodSignature() : "");
		}
		
		public void focusComponent()
		{
			methodBrowseButton.requestFocus();
		}
	}

	/**
	 * Its text is written to the definition's native ref name when the NativeClass type is saved.
	 */
	class NativeClassPanel extends JPanel
	{
		JTextField nativeClassTextField = new JTextField(25);

		NativeClassPanel()
		{
			setBorder(new EmptyBorder(10, LEFT_INSET, 0, 0));
			setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			add(SwingUtils.createLabelTextPanel(new JLabel("Native Class Ref"), nativeClassTextField));
		}

		public void setText(String nativeRefName)
		{
			nativeClassTextField.setText(nativeRefName);
		}

		public void setReadOnly(boolean readOnly)
		{
			nativeClassTextField.setEditable(!readOnly);
		}
		
		public void focusComponent()
		{
			nativeClassTextField.requestFocus();
		}
	}

	/**
	 * Reports the line holding the formula editor's selection start.
	 */
	public int getCurrentLine()
	{
		return codePanel.getCurrentLine();
	}
	
	/**
	 * Only the mapping editor supports locations; other types return false.
	 */
	public boolean selectLocation(Object location, String property)
	{
		if(formulaFunctionDef.getFunctionType() == FunctionType.Mapping)
			return mappingPanel.selectLocation(location, property);
		return false;
	}
	
	/**
	 * Find works only in the mapping rules; other types report no match.
	 */
	public boolean find(FindProperties propertiesMap)
	{
		if(formulaFunctionDef.getFunctionType() == FunctionType.Mapping)
			return mappingPanel.manyToManyMappingRulesUI.find(propertiesMap);
		return false;
	}
	
	/**
	 * Returns null for every type but Mapping.
	 */
	public Object getLocationFromString(String locationStr) 
	{
		if(formulaFunctionDef.getFunctionType() == FunctionType.Mapping)
			return mappingPanel.getLocationFromString(locationStr);
		
		return null;
	}

	/**
	 * Moves focus into the editor of the definition's type; a type not listed here leaves focus
	 * unchanged.
	 */
	public void focusComponent()
	{
		if(formulaFunctionDef.getFunctionType() == FunctionType.Formula)
		{
			codePanel.focusComponent();
		}
		else if(formulaFunctionDef.getFunctionType() == FunctionType.Mapping)
		{
			mappingPanel.focusComponent();
		}
		else if(formulaFunctionDef.getFunctionType() == FunctionType.NativeClass)
		{
			nativeClassPanel.focusComponent();
		}
		else if(formulaFunctionDef.getFunctionType() == FunctionType.NativeCode)
		{
			nativeCodePanel.focusComponent();
		}
		else if(formulaFunctionDef.getFunctionType() == FunctionType.NativeStaticMethod)
		{
			nativeMethodPanel.focusComponent();
		}
		else if(formulaFunctionDef.getFunctionType() == FunctionType.Database)
		{
			dbQueryFunctionPanel.focusComponent();
		}
	}
}
