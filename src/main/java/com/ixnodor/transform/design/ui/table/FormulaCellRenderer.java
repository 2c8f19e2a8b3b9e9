/*
 * Renders formula cells with a formula text area that has no scroll bars, border, caret, line
 * highlight or bracket highlight. renderAsHTML can also produce an HTML version of a cell. For
 * each cell it first points the text area at that cell's design context, in the same way
 * FormulaCellEditor does, and then lets the icon-component superclass build the component. A
 * syntax-check flag is computed from the context and the formula's length, but a constant forces
 * it off, so rendered cells are not checked.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.FormulaDesignContextTableCellProvider;
import com.ixnodor.transform.swing.table.AbstractIconComponentCellRenderer;
import com.ixnodor.transform.swing.table.HTMLCellRenderer;
import com.ixnodor.transform.swing.table.IconLabelRenderer;

import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JTable;

public class FormulaCellRenderer extends AbstractIconComponentCellRenderer implements HTMLCellRenderer {
    EnhancedFormulaTextArea formulaTextArea;
    /**
     * Formulas of this many characters or more count as big: a 149-character formula is small, a
     * 150-character one is not.
     */
    private static final int BIG_FORMULA_LIMIT = 150;

    /**
     * Syntax checking of formulas rendered in the table is switched off.
     */
    private static final boolean SYNTAX_CHECK_IN_TABLE = false;

    public FormulaCellRenderer(FormulaDesignContextProvider source) {
        formulaTextArea = createTextArea(source);
        setComponent(formulaTextArea);
    }

    public boolean isFormulaUsesEquals() {
        return formulaTextArea.isFormulaUsesEquals();
    }

    public void setFormulaUsesEquals(boolean formulaUsesEquals) {
        formulaTextArea.setFormulaUsesEquals(formulaUsesEquals);
    }

    /**
     * Reuses the shared text area: the value is loaded first, then its HTML form is wrapped
     * together with the cell's icon, so this call replaces whatever the area last showed.
     */
    public String renderAsHTML(JTable table, Object value, int row, int column, Collection resources) {
        setValue(value);
        Icon icon = getDisplayIcon(table, value, row, column);
        return IconLabelRenderer.renderAsHTML(formulaTextArea.getAsHTML(true), icon, false, resources, true);
    }

    public static EnhancedFormulaTextArea createTextArea(FormulaDesignContextProvider formulaDesignContextProvider) {
        EnhancedFormulaTextArea formulaTextArea = new EnhancedFormulaTextArea(formulaDesignContextProvider) {
            // The tooltip shows the formula as HTML, and there is no tooltip for an empty
            // document.
            public String getToolTipText() {
                if (getDocumentLength() > 0) {
                    return getAsHTML();
                }
                return null;
            }
        };
        formulaTextArea.hideScrollBarsAndBorder();
        formulaTextArea.setCaretVisible(false);
        formulaTextArea.getPainter().setLineHighlightEnabled(false);
        formulaTextArea.getPainter().setBracketHighlightEnabled(false);
        return formulaTextArea;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        FormulaDesignContextProvider contextProvider = formulaTextArea.getFormulaDesignContextProvider();
        FormulaDesignContext designContext = null;
        if (contextProvider instanceof FormulaDesignContextTableCellProvider) {
            FormulaDesignContextTableCellProvider formulaDesignContextTableCellProvider =
                    (FormulaDesignContextTableCellProvider) contextProvider;
            designContext = formulaDesignContextTableCellProvider.getFormulaDesignContext(row,
                    table.convertColumnIndexToModel(column));
            formulaTextArea.setFormulaDesignContext(designContext);
        } else if (contextProvider != null) {
            designContext = contextProvider.getFormulaDesignContext();
            formulaTextArea.setFormulaDesignContext(designContext);
        }

        // formulaText below is read after this call, from whatever text the area holds at that
        // point.
        Component toRet = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        String formulaText = formulaTextArea.getText();
        boolean syntaxCheckEnabled = (designContext != null && isSmallFormula(formulaText));
        // ANDing with the false constant makes syntaxCheckEnabled false for every cell; the
        // context and length tests only take effect if that constant is true.
        syntaxCheckEnabled &= SYNTAX_CHECK_IN_TABLE;
        formulaTextArea.enableSyntaxChecking(syntaxCheckEnabled, true);
        return toRet;
    }

    private boolean isSmallFormula(String value) {
        String text = value;
        if (text.length() < BIG_FORMULA_LIMIT) {
            return true;
        }
        return false;
    }

    protected void setValue(Object value) {
        // Null becomes empty text, and selecting 0..0 collapses any selection so that no part of
        // the formula appears highlighted.
        formulaTextArea.setText(value == null ? "" : value.toString());
        formulaTextArea.select(0, 0);
    }
}
