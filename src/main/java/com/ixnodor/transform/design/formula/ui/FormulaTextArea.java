/*
 * Extends the JEditTextArea editor for formulas and XPath. The code type picks the token marker,
 * and the function manager tells which names are coloured as functions. The inner FormulaLinks,
 * installed into the painter at construction, turns names under the mouse into links. A design
 * context comes either fixed or from a provider that is asked on every read, and a fixed context
 * with a function manager replaces the marker. Parser locations count from 1 and text offsets from
 * 0, so getOffset converts between them for the links and for callers placing highlights.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.formula.FunctionConfig;
import com.ixnodor.transform.design.formula.FunctionManager;
import com.ixnodor.transform.design.formula.FunctionManagerFactory;
import com.ixnodor.transform.design.formula.ast.CodeAST;
import com.ixnodor.transform.design.formula.ast.VariableRefInfo;
import com.ixnodor.transform.design.serial.html.renderer.ComposerFunctionNameResolver;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.swing.text.HTMLExport;
import com.ixnodor.transform.swing.text.IconGutter;
import com.ixnodor.transform.swing.text.JEditTextArea;
import com.ixnodor.transform.swing.text.LineGutterModel;
import com.ixnodor.transform.swing.text.highlight.ErrorHighlighter;
import com.ixnodor.transform.swing.text.highlight.HighlightInfo;
import com.ixnodor.transform.swing.text.highlight.HyperLinkHighlight;
import com.ixnodor.transform.swing.text.highlight.TextRefClickListener;
import com.ixnodor.transform.swing.text.highlight.TextRefInfo;
import com.ixnodor.transform.swing.text.marker.FormulaTokenMarker;
import com.ixnodor.transform.swing.text.marker.XPathTokenMarker;
import com.ixnodor.transform.swing.text.token.LineIterator;
import com.ixnodor.transform.util.Location;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The editor of formulas and XPath expressions: their tokens are coloured, the functions of its
 * function manager shown as functions, errors underlined, and, once the formula's AST is set, the
 * functions and variables under the mouse become links while Ctrl is held. Locations count lines
 * and columns from 1, as the formula parser gives them.
 */
public class FormulaTextArea extends JEditTextArea {
    /** The highlight type of errors in the formula. */
    public static final Object ERROR_TYPE = "formula-error";

    /**
     * FORMULA when the constructor is given none; fixed for the editor's life.
     */
    private final CodeType codeType;
    /**
     * May be null, in which case getTextRefInfo makes no function links.
     */
    private FunctionManager functionManager;
    /**
     * A fixed context set here takes precedence over the provider in getFormulaDesignContext.
     */
    private FormulaDesignContext formulaDesignContext;
    private FormulaDesignContextProvider formulaDesignContextProvider;
    /**
     * Null until setCodeAST is called; while it is null, FormulaLinks makes no variable links.
     */
    private CodeAST codeAST;
    /**
     * Records the last value passed to showLineNumbers, so that isLineNumbersVisible can report
     * it.
     */
    private boolean lineNumbersVisible;
    private IconGutter iconGutter;
    /**
     * A second list of the same listeners, kept in step with the superclass's list by
     * addActionListener and removeActionListener; fireActionPerformed notifies only the listeners
     * in this list.
     */
    private final List actionListeners = new ArrayList();
    /**
     * One instance per editor, added to the painter in the constructor, so click listeners
     * registered later reach the highlight that is drawn.
     */
    private final FormulaLinks links = new FormulaLinks();

    public FormulaTextArea(FunctionManager functionManager, CodeType codeType) {
        // Assigned before setFunctionManager below, which reads it to choose between the XPath
        // marker and the formula marker.
        this.codeType = codeType != null ? codeType : CodeType.FORMULA;
        addHighlighter(ERROR_TYPE, new ErrorHighlighter());
        getPainter().addCustomHighlight(links);
        setFunctionManager(functionManager);
    }

    public FormulaTextArea(FormulaDesignContext context) {
        // Without a context, the editor uses the factory's function manager and the FORMULA type.
        // With one, setFormulaDesignContext then stores it and, if the context has a function
        // manager, builds the token marker a second time.
        this(context != null ? context.getFunctionManager() : FunctionManagerFactory.getFunctionManager(),
                context != null ? context.getCodeType() : CodeType.FORMULA);
        setFormulaDesignContext(context);
    }

    /**
     * The provider is asked for its context when the context is read, not here: an editor hands
     * itself in while it is being made, before it holds the element that its context comes from.
     */
    public FormulaTextArea(FormulaDesignContextProvider contextProvider) {
        // The cast picks the context constructor, since a bare null would match both constructors;
        // the editor therefore starts with the factory's function manager and the FORMULA type,
        // whatever the provider's contexts hold.
        this((FormulaDesignContext) null);
        this.formulaDesignContextProvider = contextProvider;
    }

    /**
     * @return the provider the editor was made with, which gives the context of each use, such
     *         as each table cell; null when it was made with a fixed context
     */
    public FormulaDesignContextProvider getFormulaDesignContextProvider() {
        return formulaDesignContextProvider;
    }

    public CodeType getCodeType() {
        return codeType;
    }

    public FunctionManager getFunctionManager() {
        return functionManager;
    }

    /**
     * Colours the functions of the manager as functions: the XPath ones for an XPath editor.
     */
    public void setFunctionManager(FunctionManager functionManager) {
        this.functionManager = functionManager;
        // Each call builds a new marker around a resolver for this manager: XPATH gets an
        // XPathTokenMarker, and every other code type, FORMULA included, gets a
        // FormulaTokenMarker.
        ComposerFunctionNameResolver resolver = new ComposerFunctionNameResolver(functionManager);
        if (codeType == CodeType.XPATH) {
            XPathTokenMarker marker = new XPathTokenMarker();
            marker.setFunctionNameResolver(resolver);
            setTokenMarker(marker);
        } else {
            FormulaTokenMarker marker = new FormulaTokenMarker();
            marker.setFunctionNameResolver(resolver);
            setTokenMarker(marker);
        }
    }

    public FormulaDesignContext getFormulaDesignContext() {
        // The provider is asked again on every call, so the answer may differ from one use to the
        // next; with neither a context nor a provider set, the result is null.
        if (formulaDesignContext == null && formulaDesignContextProvider != null) {
            return formulaDesignContextProvider.getFormulaDesignContext();
        }
        return formulaDesignContext;
    }

    public void setFormulaDesignContext(FormulaDesignContext context) {
        // A null context, or one without a function manager, leaves the manager and marker as they
        // were; a null context also lets the provider be consulted again.
        this.formulaDesignContext = context;
        if (context != null && context.getFunctionManager() != null) {
            setFunctionManager(context.getFunctionManager());
        }
    }

    /**
     * Sets the AST parsed from the text, which tells the variables and functions that Ctrl and the
     * mouse make into links; null when the text does not parse.
     */
    public void setCodeAST(CodeAST codeAST) {
        // Only stored: nothing here updates it when the text changes, so the caller sets it again
        // after each parse.
        this.codeAST = codeAST;
    }

    public CodeAST getCodeAST() {
        return codeAST;
    }

    /**
     * @return the offset in the text of a location of the parser, whose lines and columns count
     *         from 1
     */
    public int getOffset(Location location) {
        return getOffset(location.getLine() - 1, location.getColumn() - 1);
    }

    public int getOffsetFromLocation(Location location) {
        // Applies the same shift from 1-based to 0-based as getOffset and passes the result to the
        // superclass's getOffsetFromLocation.
        return getOffsetFromLocation(location.getLine() - 1, location.getColumn() - 1);
    }

    public void addTextRefClickListener(TextRefClickListener listener) {
        // Registered on FormulaLinks, the highlight that makes the links.
        links.addTextRefClickListener(listener);
    }

    public void removeTextRefClickListener(TextRefClickListener listener) {
        links.removeTextRefClickListener(listener);
    }

    /**
     * Shows the line numbers beside the text.
     */
    public void addLineDisplayPanel() {
        showLineNumbers(true);
    }

    public void showLineNumbers(boolean show) {
        super.showLineNumbers(show);
        lineNumbersVisible = show;
    }

    public boolean isLineNumbersVisible() {
        return lineNumbersVisible;
    }

    /**
     * Adds a gutter left of the text that shows the icons the model gives for the lines.
     */
    public void addIconDisplayPanel(LineGutterModel lineGutterModel) {
        // The old gutter is removed first, so a second call replaces it and its model instead of
        // stacking two gutters in the WEST area; revalidate then lays the editor out again.
        if (iconGutter != null) {
            remove(iconGutter);
        }
        iconGutter = new IconGutter(this, lineGutterModel);
        add(iconGutter, BorderLayout.WEST);
        revalidate();
    }

    public void showIconGutter(boolean show) {
        // Does nothing before addIconDisplayPanel has made a gutter.
        if (iconGutter != null) {
            iconGutter.setVisible(show);
            revalidate();
        }
    }

    /**
     * @return true when the text can be changed: the editor is enabled and editable
     */
    public boolean canEdit() {
        return isEnabled() && isEditable();
    }

    /**
     * Hides the scroll bars and the border, for an editor drawn inside a table cell.
     */
    public void hideScrollBarsAndBorder() {
        // Hides the scroll bars first, then clears the border of the editor and of each
        // JScrollPane that is a direct child; nested scroll panes are not reached.
        hideScrollBars(true);
        setBorder(null);
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JScrollPane) {
                ((JScrollPane) components[i]).setBorder(null);
            }
        }
    }

    public void setSelectionStart(int selectionStart) {
        getPainter().setSelectionStart(selectionStart);
    }

    public void setSelectionEnd(int selectionEnd) {
        getPainter().setSelectionEnd(selectionEnd);
    }

    public void setCaretVisible(boolean visible) {
        getPainter().getCaret().setVisible(visible);
    }

    public void hideScrollBars() {
        hideScrollBars(true);
    }

    /**
     * Hides the scroll bars, for an editor of one line that should look like a text field.
     */
    public void hideScrollBars(boolean hide) {
        // Only direct JScrollPane children are changed; hide false sets both policies to AS_NEEDED
        // rather than back to any earlier setting.
        Component[] components = getComponents();
        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) components[i];
                scrollPane.setVerticalScrollBarPolicy(hide ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
                        : ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                scrollPane.setHorizontalScrollBarPolicy(hide ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
                        : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            }
        }
    }

    public void addActionListener(ActionListener listener) {
        // Registered both with the superclass and in the local list, which fireActionPerformed
        // walks.
        super.addActionListener(listener);
        actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        super.removeActionListener(listener);
        actionListeners.remove(listener);
    }

    /**
     * Tells the action listeners that the text was entered, as Enter does.
     */
    protected void fireActionPerformed() {
        // The command string is the current text. The listeners are copied into an array first, so
        // a listener that removes itself during the loop does not disturb it.
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getText());
        Object[] listeners = actionListeners.toArray();
        for (int i = 0; i < listeners.length; i++) {
            ((ActionListener) listeners[i]).actionPerformed(event);
        }
    }

    /**
     * @return the text as an HTML document, its tokens coloured as in the editor
     */
    public String getAsHTML() {
        return getAsHTML(false);
    }

    /**
     * @param fragment true for the HTML of the text alone, without the document around it
     */
    public String getAsHTML(boolean fragment) {
        int lines = getLineCount();
        // The anonymous LineIterator reads each line through the editor, and the editor's own
        // marker colours the tokens.
        HTMLExport export = new HTMLExport(new LineIterator() {
            public String getLineText(int i) {
                return FormulaTextArea.this.getLineText(i);
            }
        }, getTokenMarker());
        // Passes line indexes 0 and lines - 1; Math.max keeps the last index from going to -1 when
        // getLineCount gives 0.
        return export.writeHTMLAsString(0, Math.max(lines - 1, 0), fragment);
    }

    /**
     * Makes links of the names under the mouse: a function that the function manager knows, or a
     * variable that the AST resolves at that place.
     */
    private class FormulaLinks extends HyperLinkHighlight {

        protected HighlightInfo getHighlightInfo(JEditTextArea textArea, String lineText, int line,
                int lineStartOffset, int offset) {
            // Variable links need an AST and a mouse position inside the line; otherwise
            // HyperLinkHighlight's own handling decides.
            if (codeAST != null && offset < lineText.length()) {
                VariableRefInfo ref = codeAST.getRefAtlocation(new Location(line + 1, offset + 1));
                // A reference counts only when its variable and both of its ends are known; the
                // link then spans the reference's own text, converted with getOffset.
                if (ref != null && ref.getVariableInfo() != null && ref.getStartLocation() != null
                        && ref.getEndLocation() != null) {
                    return new HighlightInfo(getOffset(ref.getStartLocation()), getOffset(ref.getEndLocation()),
                            new FieldRefInfo(ref.getVariableInfo()));
                }
            }
            return super.getHighlightInfo(textArea, lineText, line, lineStartOffset, offset);
        }

        protected TextRefInfo getTextRefInfo(String word) {
            // Without a function manager, no word becomes a function link.
            if (functionManager == null) {
                return null;
            }
            // Only a name the manager finds gives a FunctionRefInfo, which carries the word and
            // its configuration.
            FunctionConfig functionConfig = functionManager.getFunctionByName(word);
            if (functionConfig == null) {
                return null;
            }
            return new FunctionRefInfo(word, functionConfig);
        }
    }
}
