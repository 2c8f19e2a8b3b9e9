/*
 * Adapts the formula text area into a cell-style field that paints an edit icon at its right edge
 * and offers an Edit Formula context action. A bare Enter is consumed and turned into an action
 * event instead of reaching the text area. The context action and fireEditDialog both run whatever
 * action is registered under the edit-formula key in the field's action map, and do nothing when
 * no such action is installed; FormulaEditorHelper.enableFormulaSupport installs it. Tab and
 * Shift+Tab become focus-traversal keys and are never handled as text.
 */
package com.ixnodor.transform.design.ui.table;

import com.ixnodor.transform.design.formula.ui.EnhancedFormulaTextArea;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ElipsisTextField extends EnhancedFormulaTextArea {

    /**
     * Distance in pixels from the right edge at which paint draws the icon; init sets it to the
     * icon's width so the icon sits flush against that edge.
     */
    private int offset;

    protected Icon elipsisIcon2 = new Icon() {
        int width = 16;

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(Color.black);
            g.drawString("...", x, y + this.getIconHeight());
            g.drawString("...", x, y + 10);
        }

        public int getIconWidth() {
            return width;
        }

        public int getIconHeight() {
            return ElipsisTextField.this.getHeight();
        }
    };

    protected Icon elipsisIcon;

    /**
     * When true, an unmodified Enter fires the action listeners and is consumed. FormulaCellEditor
     * registers its delegate as one of those listeners.
     */
    boolean eatEnter = true;

    ExtendedAction editFormulaAction = new ExtendedAction("Edit Formula ...",
            "/images/fmedit.gif") {

        public void actionPerformed(ActionEvent actionEvent) {
            fireEditDialog(actionEvent.getSource());
        }
    };

    public ElipsisTextField(FormulaDesignContextProvider source) {
        this(source, false);
    }

    public ElipsisTextField(FormulaDesignContextProvider source,
            boolean needBorder) {
        super(source);

        this.elipsisIcon = ImageUtils.getImage("/images/fmedit.gif", this);
        init(needBorder);
    }

    public ElipsisTextField(FormulaDesignContext source, boolean needBorder) {
        super(source, true);

        this.elipsisIcon = ImageUtils.getImage("/images/fmedit.gif", this);
        init(needBorder);
    }

    private void init(boolean needBorder) {
        hideScrollBars(!needBorder);
        // Must run after the constructors assign the icon, because it reads the icon's width.
        setOffset(elipsisIcon.getIconWidth());
        eatEnter = true;
        addContextAction(0, null);
        addContextAction(0, editFormulaAction);
        this.getPainter().setLineHighlightEnabled(false);
        enableComponentFocusTraversal(this);
    }

    /**
     * Copies the current key sets before adding to them, because the sets returned by
     * getFocusTraversalKeys cannot be modified. Adding Tab and Shift+Tab lets them move focus out
     * of a component that would otherwise take them as input.
     */
    public static void enableComponentFocusTraversal(JComponent table) {
        Set forward = new HashSet(
                table.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        forward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0));
        table.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                forward);

        Set backward = new HashSet(
                table.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        backward.add(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK));
        table.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                backward);
    }

    public Dimension getPreferredSize() {
        Dimension dimension = super.getPreferredSize();
        return dimension;
    }

    /**
     * The source argument is not used; the event that is dispatched always names this field as its
     * source, with the command edit-formula.
     */
    public void fireEditDialog(Object source) {
        Action editFormulaAction = getActionMap().get("edit-formula");
        if (editFormulaAction != null) {
            editFormulaAction.actionPerformed(new ActionEvent(this,
                    100, "edit-formula"));
        }
    }

    public boolean isEatEnter() {
        return eatEnter;
    }

    public void setEatEnter(boolean eatEnter) {
        this.eatEnter = eatEnter;
    }

    /**
     * Tab and Escape return here without reaching the text area's own key handling.
     */
    protected void processComponentKeyEvent(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_TAB
                || evt.getKeyChar() == KeyEvent.VK_TAB) {
            return;
        }
        if (evt.getKeyCode() == KeyEvent.VK_ESCAPE) {
            return;
        }
        // Only an Enter with no modifiers counts; Shift+Enter and similar combinations fall
        // through to the text area. The action fires on KEY_PRESSED alone, but the typed and
        // released Enter events are consumed as well, so none of them reaches the text.
        if (evt.getKeyCode() == KeyEvent.VK_ENTER && eatEnter
                && evt.getModifiers() == 0) {
            if (evt.getID() == KeyEvent.KEY_PRESSED)
                fireActionPerformed();
            evt.consume();
            return;
        }
        super.processComponentKeyEvent(evt);
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    void setEditingIcon(Icon icon) {
        this.elipsisIcon = icon;
    }

    /**
     * The icon is drawn after the text so it lies on top, and it is centred vertically. For a
     * 24-pixel-high field and a 16-pixel icon, yLoc is (24-16)/2 = 4; an icon taller than the
     * field is clamped to 0. Nothing is drawn when the field cannot be edited.
     */
    public void paint(Graphics g) {
        super.paint(g);
        Dimension size = getSize();
        if (elipsisIcon != null && canEdit()) {
            int yLoc = Math.max(0,
                    (size.height - elipsisIcon.getIconHeight()) / 2);
            elipsisIcon.paintIcon(this, g, size.width - offset, yLoc);
        }
    }
}
