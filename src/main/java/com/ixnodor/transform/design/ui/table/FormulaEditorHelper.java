/*
 * Marks Swing components as formula editors by storing flags and a design-context provider in
 * client properties, and reads those flags back. Each accessor first redirects a combo box to its
 * editor component, so the properties live on the component the user types into.
 * enableFormulaSupport also installs the shared edit-formula action under the name that
 * ElipsisTextField.fireEditDialog looks up. It also adds a focus listener that records the focused
 * formula component in a static field, which getFocusOwner returns.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.design.ui.FormulaSupport;
import com.ixnodor.transform.swing.text.TextEditComponent;
import com.ixnodor.transform.swing.text.TextEditComponentWrapper;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * This class helps in enabling/disabling Enhanced Formula Editor support
 * on a text component.
 */
public class FormulaEditorHelper {

    /**
     * The last formula component to gain focus, or null once it loses focus. One field is shared
     * by every component enabled here; it is not synchronized, so it is read and written on the
     * event dispatch thread, where focus events arrive.
     */
    static JComponent focusComponent;

    public static final String EDIT_FORMULA_ACTION_NAME = "edit-formula";

    private static final String FORMULA_PROP = "Formula";
    private static final String DATA_FORMAT_SOURCE_PROPERTY = "DataFormatSource";
    private static final String FORMULA_SYNTAX_PROPERTY = "Formula-Syntax";
    private static final Object FORMULA_USE_EQUALS = "formula-use-equals";

    /**
     * Works on the combo's editor component. An editor that is not a Swing component gets no
     * formula support.
     */
    public static void enableFormulaSupport(JComboBox combo, FormulaDesignContextProvider formulaDesignContextProvider) {
        Component editCmp = combo.getEditor().getEditorComponent();
        if (editCmp instanceof JTextComponent) {
            enableFormulaSupport((JTextComponent) editCmp, formulaDesignContextProvider);
        }
        if (editCmp instanceof JComponent) {
            enableFormulaSupport((JComponent) editCmp, formulaDesignContextProvider);
        }
    }

    public static void enableFormulaSyntaxSupport(JComponent fld, boolean syntaxChecking) {
        fld = getFormulaTextComponent(fld);
        fld.putClientProperty(FORMULA_SYNTAX_PROPERTY,
                syntaxChecking ? Boolean.TRUE : Boolean.FALSE);
    }

    public static boolean isSyntaxCheckingEnabled(JComponent fld) {
        fld = getFormulaTextComponent(fld);
        Object clientProperty = fld.getClientProperty(FORMULA_SYNTAX_PROPERTY);
        // Checking is on by default: only an explicit FALSE turns it off, so a component that was
        // never configured reports true.
        if (clientProperty != null
                && clientProperty.equals(Boolean.FALSE)) {
            return false;
        }
        return true;
    }

    public static void enableFormulaUsesEquals(JComponent fld) {
        fld = getFormulaTextComponent(fld);
        fld.putClientProperty(FORMULA_USE_EQUALS,Boolean.TRUE);
    }

    public static boolean isFormulaStartWithEquals(JComponent fld) {
        fld = getFormulaTextComponent(fld);
        Object clientProperty = fld.getClientProperty(FORMULA_USE_EQUALS);
        // The opposite default: only an explicit TRUE counts, so a component without the property
        // returns false.
        if (clientProperty != null
                && clientProperty.equals(Boolean.TRUE)) {
            return true;
        }
        return false;
    }

    public static void enableFormulaSupport(JComponent fld, FormulaDesignContextProvider formulaDesignContextProvider) {
        fld = getFormulaTextComponent(fld);
        // isFormulaSupportEnabled only tests whether this property exists, so its string value
        // does not matter.
        fld.putClientProperty(FORMULA_PROP, "true");
        fld
                .putClientProperty(DATA_FORMAT_SOURCE_PROPERTY,
                        formulaDesignContextProvider);
        fld.getActionMap().put(EDIT_FORMULA_ACTION_NAME, FormulaSupport.cmpEditFormulaAction);
        // A new listener is added on every call, so enabling the same component twice registers
        // two listeners.
        fld.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                Component source = e.getComponent();
                if (source instanceof JComponent) {
                    focusComponent = (JComponent) source;
                } else {
                    focusComponent = null;
                }
            }

            public void focusLost(FocusEvent e) {
                focusComponent = null;
            }
        });
    }

    /**
     * Components that are not combo boxes, and combos whose editor is not a JComponent, are
     * returned unchanged.
     */
    private static JComponent getFormulaTextComponent(JComponent fld) {
        if (fld instanceof JComboBox) {
            JComboBox combo = (JComboBox) fld;
            Component editCmp = combo.getEditor().getEditorComponent();
            if (editCmp instanceof JComponent) {
                return (JComponent) editCmp;
            }
        }
        return fld;
    }

    public static JComponent getFocusOwner() {
        return focusComponent;
    }

    public static boolean isFormulaSupportEnabled(JComponent fld) {
        fld = getFormulaTextComponent(fld);
        if (fld.getClientProperty(FORMULA_PROP) != null) {
            return true;
        }
        return false;
    }

    public static FormulaDesignContextProvider getFormulaDesignContextProvider(JComponent fld) {
        fld = getFormulaTextComponent(fld);
        // Returns null for a component that was never enabled. The cast fails if a value of
        // another type was stored under this key.
        FormulaDesignContextProvider source = (FormulaDesignContextProvider) fld.getClientProperty(DATA_FORMAT_SOURCE_PROPERTY);
        return source;
    }

    /**
     * A TextEditComponent is returned as it is; a plain text component gets a new wrapper on every
     * call; anything else yields null.
     */
    public static TextEditComponent getTextEditComponent(JComponent cmp) {
        if (cmp instanceof TextEditComponent) {
            return (TextEditComponent) cmp;
        } else if (cmp instanceof JTextComponent) {
            return new TextEditComponentWrapper((JTextComponent) cmp);
        } else {
            return null;
        }
    }

}
