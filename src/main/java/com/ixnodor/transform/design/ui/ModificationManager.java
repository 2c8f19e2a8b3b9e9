/*
 * Hooks Swing input components to one shared flag so that edits made through them are reported as
 * element modifications. Text components get a shared DocumentListener; check boxes, radio buttons
 * and combo boxes get a shared ActionListener. Both call the subclass's fireElementModified only
 * while the watch flag is set. The flag starts false, so enableModificationListener must be called
 * before any edit is reported, and disabling it lets code fill panels without those changes
 * counting.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.text.DescriptionUI;
import com.ixnodor.transform.swing.text.TextEditComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ComboBoxEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Helper for modification related services.
 * It is used to handle modifications
 * to elements done via UI components. Subclasses
 * implement fireElementModified to report a modification.
 *
 */
public abstract class ModificationManager {
    /**
     * Read by the listeners each time an event arrives, so toggling it also affects components
     * registered earlier.
     */
    boolean watchModifications;

    /**
     * Are modifications being listened to?
     */
    public boolean isEnabled() {
        return watchModifications;
    }

    /**
     * Disables modification listener for the property dialogs.
     * If this method is called any modifications to
     * property panel contents will not be recorded.
     */
    public void disableModificationListener() {
        watchModifications = false;
    }

    /**
     * Enables modification listener for the property dialogs
     */
    public void enableModificationListener() {
        watchModifications = true;
    }

    /**
     * This method adds the modification listener as a document listener
     * to the document underlying the input component.
     */
    public void addModificationListener(TextEditComponent cmp){
        // The listener sits on the document, so text set from code is reported as well as typed
        // text whenever the flag is on.
        cmp.getDocument().addDocumentListener(textModificationListener);
    }

    public void addModificationListener(JTextComponent cmp){
        cmp.getDocument().addDocumentListener(textModificationListener);
    }

    /**
     * Covers the three editable parts of a description UI: its description text area, its text
     * pane and its mode combo.
     */
    public void addModificationListener(DescriptionUI jDescriptionTextArea){
        addModificationListener(jDescriptionTextArea.getDescriptionTextArea());
        JTextPane textPane = jDescriptionTextArea.getTextPane();
        addModificationListener(textPane);
        addModificationListener(jDescriptionTextArea.getModeCombo());
    }

    public void addModificationListener(JCheckBox cmp){
        cmp.addActionListener(modificationActionListener);
    }

    public void addModificationListener(JRadioButton cmp){
        cmp.addActionListener(modificationActionListener);
    }

    /**
     * The action listener covers selection changes. For an editable combo the editor's text is
     * also watched, so typing reports before a selection is committed. An editor of neither text
     * type gets only the action listener.
     */
    public void addModificationListener(JComboBox cmp){
        cmp.addActionListener(modificationActionListener);
        if (cmp.isEditable()) {
            // Add listener to control modifications on editor text.
            ComboBoxEditor boxEditor = cmp.getEditor();
            Component editCmp = boxEditor.getEditorComponent();
            if (editCmp instanceof JTextComponent){
                JTextComponent textCmp = (JTextComponent)editCmp;
                addModificationListener(textCmp);
            } else if (editCmp instanceof TextEditComponent){
                TextEditComponent textCmp = (TextEditComponent)editCmp;
                addModificationListener(textCmp);
            }
        }
    }

    /**
     * Built in an instance initializer so it exists before any registration call. The one instance
     * is shared by every document.
     */
    TextModificationListener textModificationListener;
    {
        textModificationListener = new TextModificationListener();
    }
    private class TextModificationListener implements DocumentListener{
        public void changedUpdate(DocumentEvent e) {
            modified();
        }

        private void modified() {
            if(watchModifications){
                fireElementModified();
            }
        }

        public void insertUpdate(DocumentEvent e) {
            modified();
        }

        public void removeUpdate(DocumentEvent e) {
            modified();
        }
    }

    /**
     * Called only while watchModifications is true; the subclass decides how the modification is
     * reported.
     */
    public abstract void fireElementModified();

    private ActionListener modificationActionListener = new ActionListener(){
        public void actionPerformed(ActionEvent e){
            if(watchModifications){
                fireElementModified();
            }
        }
    };

    KeyAdapter textKeyModificationListener = new KeyAdapter() {
        // Only plain typing is reported: with Ctrl, Alt or Meta held, for example Ctrl+C, nothing
        // is reported.
        public void keyTyped(KeyEvent e) {
            if (!e.isControlDown() && !e.isAltDown() && !e.isMetaDown()) {
                fireChange();
                super.keyTyped(e);
            }
        }

        public void keyPressed(KeyEvent e) {
            // These key codes report a change whatever modifiers are held, unlike keyTyped. The
            // superclass call runs for every key.
            if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE ||
                    e.getKeyCode() == KeyEvent.VK_DELETE ||
                    e.getKeyCode() == KeyEvent.VK_P
                    ) {
                fireChange();
            }
            super.keyPressed(e);
        }

        private void fireChange() {
            if(watchModifications){
                fireElementModified();
            }
        }
    };

}
