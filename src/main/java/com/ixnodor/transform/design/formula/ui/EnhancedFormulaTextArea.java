/*
 * A formula editor that re-parses its own text after edits and reports the outcome as an error
 * highlight plus a status bar message with an icon. Document edits go to delayedDocumentListener,
 * then docListenerImpl, then checkSyntax(), which parses only after enableSyntaxChecking(true).
 * checkSyntax(boolean) parses either inline or on a UIWorker, and its finished step updates the
 * highlighter and, through onError and onErrorStatus, the status bar. lastText holds the last
 * parsed text so that unchanged text is not parsed again. The context's task marks a line in an
 * icon gutter, and enableMethodHyperClick makes function and field references open their design
 * element.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.DesignerTask;
import com.ixnodor.transform.design.FieldsFormat;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.ReferenceDataFormat;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.formula.CartridgeFunctionConfig;
import com.ixnodor.transform.design.formula.FormulaException;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.ast.FormulaAST;
import com.ixnodor.transform.design.formula.ast.FormulaNode;
import com.ixnodor.transform.design.formula.transform.DataFormatContext;
import com.ixnodor.transform.design.function.FunctionDef;
import com.ixnodor.transform.design.ui.DesignUIContext;
import com.ixnodor.transform.design.ui.DesignUIContextProvider;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.FunctionsWindow;
import com.ixnodor.transform.swing.HyperLinkLabel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.JStatusBar;
import com.ixnodor.transform.swing.JStatusBarData;
import com.ixnodor.transform.swing.UIWork;
import com.ixnodor.transform.swing.UIWorker;
import com.ixnodor.transform.swing.text.DelayedDocumentListener;
import com.ixnodor.transform.swing.text.LineGutterModel;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.swing.text.highlight.ErrorTextRefInfo;
import com.ixnodor.transform.swing.text.highlight.HighlightInfo;
import com.ixnodor.transform.swing.text.highlight.MultiLocationHighlight;
import com.ixnodor.transform.swing.text.highlight.TextRefClickListener;
import com.ixnodor.transform.swing.text.highlight.TextRefEvent;
import com.ixnodor.transform.swing.text.highlight.TextRefInfo;
import com.ixnodor.transform.util.Location;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class EnhancedFormulaTextArea extends FormulaTextArea {

    protected static Log log = LogFactory.getLog(EnhancedFormulaTextArea.class);

    /**
     * Starts non-null, but the constructors and setters may replace it; checkSyntax clears
     * highlights instead of parsing when it is null or its code type is XPATH.
     */
    private FormulaDesignContext formulaDesignContext = new FormulaDesignContext(null);
    /**
     * When false, failures while computing the formula's return type are swallowed, so only parse
     * errors are reported.
     */
    private boolean typeCheckEnabled = true;
    /**
     * Raw text, including any leading '=', that was last handed to the parser; a check whose text
     * equals it does nothing. Null forces the next check to parse.
     */
    private String lastText;

    /**
     * A status bar to display status messages.
     */
    JStatusBar statusBar = new JStatusBar();
    /**
     * The text for the main label.
     */
    private static final String MAINLABEL = "Label";

    /**
     * The text for the line number label.
     */
    private static final String LINENOLABEL = "LineLabel";

    /**
     * All three event kinds lead to the same re-check; this listener is never registered directly
     * but is wrapped by delayedDocumentListener.
     */
    DocumentListener docListenerImpl = new DocumentListener() {
        public void changedUpdate(final DocumentEvent ev) {
            checkSyntax();
        }

        public void insertUpdate(final DocumentEvent ev) {
            checkSyntax();
        }

        public void removeUpdate(final DocumentEvent ev) {
            checkSyntax();
        }

    };
    /**
     * Starts false, so edits trigger no parsing until enableSyntaxChecking(true) is called.
     */
    private boolean syntaxCheckingEnabled;
    /**
     * Message whose sub-location, read as a 1-based line number, gets an icon in the gutter.
     */
    private DesignerMessage task;
    /**
     * When true, only text that starts with '=' is checked, that '=' is removed before parsing,
     * and error columns on the first line are shifted back by one.
     */
    private boolean formulaUsesEquals;
    /**
     * Registered on the document by addDocHook and re-registered by enableSyntaxChecking; forwards
     * events to docListenerImpl with a delay argument of 500.
     */
    DelayedDocumentListener delayedDocumentListener = new DelayedDocumentListener(
            docListenerImpl, 500);

    public EnhancedFormulaTextArea(FunctionManager functionManager, CodeType type) {
        super(functionManager, type);
        initView();
    }

    /**
     * Stores the context and the type-check flag and takes the function manager from the context
     * before the view is built.
     */
    public EnhancedFormulaTextArea(FormulaDesignContext context, boolean typeCheckEnabled) {
        super(context);
        setFormulaDesignContext(context, typeCheckEnabled);
        initView();
    }

    public EnhancedFormulaTextArea(FormulaDesignContextProvider contextProvider) {
        super(contextProvider);
        initView();
    }

    /**
     * Hooks the document listener, turns off current-line highlighting, adds the icon gutter
     * (hidden at first) and sets up the status bar.
     */
    private void initView() {
        addDocHook();
        getPainter().setLineHighlightEnabled(false);
        initIconGutter();
        initStatusBar();
    }

    /**
     * Returns the status bar component.
     * 
     * @return the status bar component
     */
    public JStatusBar getStatusBar() {
        return statusBar;
    }

    /**
     * The bar has two slots keyed by MAINLABEL and LINENOLABEL. Their fonts are copied from a
     * throwaway HyperLinkLabel, so plain and hyperlinked status text look the same.
     */
    private void initStatusBar() {

        JStatusBarData[] statusSet =
                { new JStatusBarData(MAINLABEL, 1, 14), new JStatusBarData(LINENOLABEL, 1, 20) };

        // Set up the status bar
        statusBar.initStatus(statusSet);

        HyperLinkLabel statusTextLabel = new HyperLinkLabel("");

        statusBar.getStatusItem(MAINLABEL).setFont(statusTextLabel.getFont());
        statusBar.getStatusItem(LINENOLABEL).setFont(statusTextLabel.getFont());
        statusBar.setBorder(null);
    }

    /**
     * The gutter model counts lines from 0 while task sub-locations count from 1, hence line + 1;
     * icons are at most 16 wide. The gutter stays hidden until setTask sees a task with a
     * location.
     */
    private void initIconGutter() {
        LineGutterModel gutterModel = new LineGutterModel() {
            @Override
            public Icon getIcon(int line) {
                DesignerMessage task = getTaskAtLocation(line + 1);
                if (task != null) {
                    return getTaskIcon(task);
                }
                return null;
            }

            @Override
            public int getMaxWidth() {
                return 16;
            }
        };
        addIconDisplayPanel(gutterModel);
        showIconGutter(false);
    }

    /**
     * Returns the task only when its sub-location parses to the given 1-based line; with no task
     * or no sub-location it returns null. A sub-location that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    private DesignerMessage getTaskAtLocation(int line) {
        if (task == null) {
            return null;
        }
        if (task.getSubLocation() == null) {
            return null;
        }
        int location = Integer.parseInt(task.getSubLocation());
        return line == location ? task : null;
    }

    /**
     * DesignerTask instances get no icon. Other messages load their icon resource through
     * ImageUtils with the message as the lookup anchor; the result is null when there is no
     * resource or no image is found.
     */
    public Icon getTaskIcon(DesignerMessage task) {
        if (task instanceof DesignerTask) {
            return null;
        }
        String resource = task.getIconResource();
        if (resource != null) {
            ImageIcon imageIcon = ImageUtils.getImage(resource, task);
            if (imageIcon != null) {
                return imageIcon;
            }
        }

        return null;
    }

    /**
     * The gutter is shown only for a task that has a sub-location, so passing null or a task
     * without one hides it.
     */
    void setTask(DesignerMessage task) {
        this.task = task;
        boolean hasLocation = task != null && task.getSubLocation() != null;
        showIconGutter(hasLocation);
    }

    private void addDocHook() {
        getDocument().addDocumentListener(delayedDocumentListener);
    }

    /**
     * Also passes the context to the superclass and applies the context's task to the gutter; a
     * null context leaves the current task in place.
     */
    public void setFormulaDesignContext(FormulaDesignContext context) {
        super.setFormulaDesignContext(context);
        this.formulaDesignContext = context;
        if (context != null) {
            DesignerMessage task = context.getTask();
            setTask(task);
        }
    }

    /**
     * Unlike the one-argument overload, this neither calls the superclass setter nor applies the
     * context's task. It only stores the context and the flag and takes the function manager.
     */
    public void setFormulaDesignContext(FormulaDesignContext context, boolean typeCheckEnabled) {
        this.typeCheckEnabled = typeCheckEnabled;
        this.formulaDesignContext = context;
        if (context != null) {
            setFunctionManager(context.getFunctionManager());
        }
    }

    /**
     * Turning checking on this way runs the first check synchronously on the calling thread.
     */
    public void enableSyntaxChecking(boolean enable) {
        enableSyntaxChecking(enable, true);
    }

    /**
     * Removing and then adding the listener keeps a single registration even if this is called
     * repeatedly. Clearing lastText forces a real parse even when the text has not changed, and
     * any exception from that immediate check is discarded.
     */
    public void enableSyntaxChecking(boolean enable, boolean wait) {
        getDocument().removeDocumentListener(delayedDocumentListener);
        getDocument().addDocumentListener(delayedDocumentListener);
        lastText = null;
        syntaxCheckingEnabled = enable;
        if (syntaxCheckingEnabled) {
            try {
                checkSyntax(wait);
            } catch (Exception ex) {
                // Ignore.
            }
        }
    }

    public boolean isTypeCheckEnabled() {
        return typeCheckEnabled;
    }

    public void setTypeCheckEnabled(boolean typeCheckEnabled) {
        this.typeCheckEnabled = typeCheckEnabled;
    }

    /**
     * Entry point for document events; it always runs the check asynchronously and does nothing
     * while checking is disabled.
     */
    void checkSyntax() {
        if (syntaxCheckingEnabled) {
            checkSyntax(false);
        }
    }

    public boolean isFormulaUsesEquals() {
        return formulaUsesEquals;
    }

    public void setFormulaUsesEquals(boolean formulaUsesEquals) {
        this.formulaUsesEquals = formulaUsesEquals;
    }

    /**
     * Clearing lastText makes the new text parse again even if it equals the text parsed before.
     */
    @Override
    public void setText(String t) {
        lastText = null;
        super.setText(t);
    }

    /**
     * In equals mode, strips one leading '=': "=a+b" becomes "a+b". Text without '=', or any text
     * when the mode is off, is returned unchanged.
     */
    protected String getFormulaText() {
        String originalFormula = super.getText();
        String actualFormula = originalFormula;
        if (formulaUsesEquals) {
            if (originalFormula.startsWith("=")) {
                actualFormula = originalFormula.substring(1);
            }
        }
        return actualFormula;
    }

    // Check the syntax of the given formula and get the FormulaAST. Display
    // error when formula is invalid
    protected void checkSyntax(boolean wait) {
        final MultiLocationHighlight highlighter = getLocationHighlight();
        // XPath code is not parsed by this class, so its highlights are simply cleared.
        if (formulaDesignContext != null && formulaDesignContext.getCodeType() != CodeType.XPATH) {
            final String originalFormula = super.getText();

            // In equals mode, text without a leading '=' is not treated as a formula. Highlights
            // are cleared without parsing, and the status bar and lastText are left as they were.
            if (formulaUsesEquals) {
                if (originalFormula == null || !originalFormula.startsWith("=")) {
                    highlighter.clear();
                    return;
                }
            }

            final String actualFormula = getFormulaText();
            final UIWork syntaxWork = new UIWork() {
                FormulaAST ast;

                FormulaException fe;

                boolean formulaModified;

                // Runs on the worker thread when asynchronous. It records the raw text in lastText
                // and parses the stripped text, skipping the parse when the stripped text is
                // empty. Empty text still counts as modified with no error, so finished clears the
                // highlight and shows the valid status.
                public Object construct() {
                    formulaModified =
                            originalFormula != null && !originalFormula.equals(lastText);
                    if (formulaModified) {
                        lastText = originalFormula;
                        if (StringUtils.isNotEmpty(actualFormula)) {
                            try {
                                ast = checkSyntax(actualFormula);
                            } catch (FormulaException e) {
                                fe = e;
                            }
                        }
                    }
                    return ast;
                }

                // Does nothing when the text was unchanged. Otherwise it updates the status
                // through onError and makes the error span, converted with the '=' correction, the
                // only highlight; with no error it just clears highlights.
                public void finished() {
                    if (formulaModified) {
                        onError(fe);
                        if (fe != null) {
                            int errStart = getOffset(fe.getStartLocation(), formulaUsesEquals);
                            int errEnd = getOffset(fe.getEndLocation(), formulaUsesEquals);
                            TextRefInfo textRefInfo = new ErrorTextRefInfo("", fe.getMessage());
                            HighlightInfo highlightInfo =
                                    new HighlightInfo(errStart, errEnd, textRefInfo, ERROR_TYPE);
                            highlighter.clear();
                            highlighter.addHighlight(highlightInfo);
                        } else {
                            highlighter.clear();
                        }
                    }
                }

            };
            // With wait, both phases run in order on the calling thread; otherwise the work is
            // handed to a new UIWorker.
            if (wait) {
                syntaxWork.construct();
                syntaxWork.finished();
            } else {
                UIWorker worker = new UIWorker(syntaxWork);
                worker.start();
            }
        } else {
            highlighter.clear();
        }
    }

    /**
     * On success it clears the text and shows the valid icon. On failure it shows the error icon
     * and the message, with a trailing "at token ';'" removed: "unexpected input at token ';'"
     * becomes "unexpected input ". When both locations are known, clicking the status text moves
     * the caret to the start location.
     */
    protected void onErrorStatus(FormulaException fe) {
        if (fe == null) {
            statusBar.setStatusText("");
            statusBar.setStatusText("");
            statusBar.setStatusIcon(ImageUtils.getImage("/images/valid.gif", this));
            return;
        }
        statusBar.setStatusIcon(ImageUtils.getImage("/images/errorstate.gif", this));
        String message = fe.getMessage();
        String err = "at token ';'";
        final Location startLocation = fe.getStartLocation();
        final Location endLocation = fe.getEndLocation();
        if (message.endsWith(err)) {
            message = message.substring(0, message.length() - err.length());
        }

        statusBar.setStatusText(message);
        if (startLocation != null && endLocation != null) {
            int errStart = getOffset(startLocation);
            int errEnd = getOffset(endLocation);
            TextRefInfo textRefInfo = new ErrorTextRefInfo("", fe.getMessage());
            new HighlightInfo(errStart, errEnd, textRefInfo,
                    ERROR_TYPE);

            statusBar.setStatusHyperLink(true, new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    selectTextAreaLocation(EnhancedFormulaTextArea.this, startLocation.getLine(),
                            startLocation.getColumn());
                }
            });
        }

    }

    void selectTextAreaLocation(TextEditComponent textArea, int line, int column) {
        try {
            int offset = textArea.getLineStartOffset(line - 1) + column - 1;
            textArea.select(offset, offset);
            textArea.requestFocus();
        } catch (BadLocationException bl) {
            // Ignore.
        } catch (IllegalArgumentException iaex) {
            // Ignore.
        }
    }

    /**
     * Hook that checkSyntax calls with the parse outcome (null on success); by default it only
     * updates the status bar, and subclasses may override it.
     */
    protected void onError(FormulaException fe) {
        onErrorStatus(fe);
    }

    /**
     * Converts a 1-based parser location to 0-based line and column. In equals mode, first-line
     * columns are not decremented because the parser never saw the '='. For "=a+b" the parser
     * reports 'b' at column 3, and 'b' is at index 3 of the original line, so getOffset(0, 3) is
     * called.
     */
    public int getOffset(Location location, boolean formulaUsesEquals) {

        if (formulaUsesEquals && location.getLine() == 1) {
            // The leading '=' is stripped before parsing, so columns on the
            // first line are shifted by one
            return getOffset(location.getLine() - 1, location.getColumn());
        }
        return getOffset(location.getLine() - 1, location.getColumn() - 1);
    }

    /**
     * Parses with a freshly created DataFormatContext; syntax errors always propagate. Errors from
     * computing the return type, whether FormulaException or runtime, propagate only when type
     * checking is on. The AST is stored with setCodeAST only when no exception escapes.
     */
    protected FormulaAST checkSyntax(String formula) throws FormulaException {
        DataFormatContext cxt = formulaDesignContext.createDataFormatContext();
        FormulaAST formulaAST = cxt.checkSyntax(formula);
        try {
            formulaAST.getReturnType(cxt);
        } catch (FormulaException e) {
            if (typeCheckEnabled) {
                throw e;
            }
        } catch (RuntimeException e) {
            if (typeCheckEnabled) {
                throw e;
            }
        }
        setCodeAST(formulaAST);
        return formulaAST;
    }

    /**
     * Each call adds another click listener. A function reference opens the function, and a field
     * reference opens its field. A variable without a field moves the caret to its declaration.
     */
    public void enableMethodHyperClick(final DesignUIContextProvider designUIContextProvider) {
        addTextRefClickListener(new TextRefClickListener() {
            @Override
            public void textRefClicked(TextRefEvent ev) {
                TextRefInfo textRefInfo = ev.getTextRefInfo();
                if (textRefInfo instanceof FunctionRefInfo) {
                    FunctionRefInfo functionRefInfo = (FunctionRefInfo) textRefInfo;
                    FunctionConfig functionConfig = functionRefInfo.getFunctionConfig();
                    selectFunction(functionConfig, designUIContextProvider.getContext());
                } else if (textRefInfo instanceof FieldRefInfo) {
                    FieldRefInfo fieldRefInfo = (FieldRefInfo) textRefInfo;
                    DataField fld = fieldRefInfo.getField();
                    if (fld != null) {
                        selectField(fld, designUIContextProvider.getContext());
                    } else {
                        // Probably a local variable
                        FormulaNode declNode =
                                (FormulaNode) fieldRefInfo.getVariableInfo().getLocation();
                        if (declNode != null) {
                            Location startLocation = declNode.getStartLocation();
                            if (startLocation != null) {
                                int offset = getOffsetFromLocation(startLocation);
                                select(offset, offset);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Runs later on the event thread. A field of a reference format is swapped for the same-named
     * field of the original format. The opened element is the root format, or the root's parent
     * when that parent is a FieldsFormat, with the field passed as the item to select.
     */
    public static void selectField(final DataField fld, final DesignUIContext context) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                DataField toSelectField = fld;
                DataFormat parentFormat = fld.getParentFormat();
                if (parentFormat instanceof ReferenceDataFormat) {
                    parentFormat = parentFormat.getOriginalFormat();
                    toSelectField = parentFormat.getField(fld.getName());
                }
                DataFormat dataFormat = parentFormat.getRootFormat();
                IDesignElement toSelect = dataFormat;
                if (dataFormat.getParent() instanceof FieldsFormat) {
                    toSelect = dataFormat.getParent();
                }
                IMainWindow window = context.getApplication().getMainWindow();
                window.openDesignElement(toSelect, toSelectField, null);
            }
        });
    }

    /**
     * Runs later on the event thread. Cartridge functions open their FunctionDef as a design
     * element. Other functions, when a context is given, are selected in the "Functions" tool
     * window, which is then shown.
     */
    public static void selectFunction(final FunctionConfig functionConfig,
            final DesignUIContext context) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (functionConfig instanceof CartridgeFunctionConfig) {
                    CartridgeFunctionConfig cartridgeFunctionConfig =
                            (CartridgeFunctionConfig) functionConfig;
                    FunctionDef def = cartridgeFunctionConfig.getFunctionDef();
                    IMainWindow window = context.getApplication().getMainWindow();
                    window.openDesignElement(def, null, null);
                } else if (context != null) {
                    IMainWindow window = context.getApplication().getMainWindow();
                    FunctionsWindow functionsWindow =
                            (FunctionsWindow) window.getWindow("Functions");
                    functionsWindow.select(functionConfig);
                    window.showWindow("Functions", true);
                }
            }
        });
    }
}
