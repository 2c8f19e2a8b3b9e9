package com.ixnodor.transform.swing.text;

import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Provides text editor for description with option to change the mode of the editor
 * to HTML based or text based.
 */
public class DescriptionUI extends HTMLDocumentEditor {

    JTextArea jDescriptionTextArea = new JTextAreaExt();
    JScrollPane textAreaScrollPane = new JScrollPane(jDescriptionTextArea);
    /**
     * Starts true, so a first call with false does a real switch to plain-text mode.
     */
    boolean htmlMode = true;
    JComboBoxExt modeCombo = new JComboBoxExt();
    private static final String HTML = "HTML";
    private static final String TEXT = "Text";
    JLabel descLabel = new JLabel("Description");

    JToolBar topPanel = new JToolBar();

    /**
     * Default Constructor.
     */
    public DescriptionUI() {

        modeCombo.setMaximumWidth(80);
        modeCombo.setMinimumWidth(70);
        modeCombo.setModel(new DefaultComboBoxModel(new String[] {
            HTML, TEXT
        }));

        topPanel.add(descLabel);

        topPanel.add(Box.createHorizontalStrut(10));
        topPanel.add(modeCombo);
        topPanel.add(Box.createHorizontalStrut(3));
        topPanel.setFloatable(false);
        // The formatting toolbar is moved into the top bar so it sits beside the mode combo.
        remove(toolBar);
        topPanel.add(toolBar);

        toolBar.setMargin(new Insets(0, 0, 0, 0));
        toolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        toolBar.setButtonMargin(new Insets(0, 0, 0, 0));
        topPanel.setMargin(new Insets(0, 0, 0, 0));

        add(topPanel, BorderLayout.NORTH);

        jDescriptionTextArea.setMargin(new java.awt.Insets(2, 2, 2, 2));
        jDescriptionTextArea.setLineWrap(true);
        jDescriptionTextArea.setWrapStyleWord(true);
        jDescriptionTextArea.setDragEnabled(true);
        textPane.setMargin(new java.awt.Insets(2, 2, 2, 2));
        modeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Combo changes go through setHTMLMode. That method only sets the combo when it
                // differs, so the two never loop.
                setHTMLMode(modeCombo.getSelectedItem().equals(HTML));
            }
        });
        // The formatting toolbar is visible only while one of the editors has focus and the view
        // is in HTML mode.
        FocusListener listener = new FocusListener() {
            public void focusGained(FocusEvent e) {
                checkAndHideToolbar();
            }
            public void focusLost(FocusEvent e) {
                checkAndHideToolbar();
            }
        };
        textPane.addFocusListener(listener);
        jDescriptionTextArea.addFocusListener(listener);
        checkAndHideToolbar();
        // Fixes the top bar's size so showing or hiding the toolbar on focus does not resize it.
        topPanel.setPreferredSize(topPanel.getPreferredSize());

        // set find.
        TextComponentFindAction textComponentFindAction = new TextComponentFindAction();
        textComponentFindAction.install(jDescriptionTextArea);
        TextComponentFindAction textComponentFindAction2 = new TextComponentFindAction();
        textComponentFindAction2.install(textPane);
        ActionToolBar.initToolbarUI(topPanel);
        topPanel.setOpaque(false);
        toolBar.setOpaque(false);
        setOpaque(false);
        
    }
    /**
     * Enables or disables both editors, not just the one shown.
     */
    public void setDescriptionEnabled(boolean enabled) {
        super.setEnabled(enabled);
        jDescriptionTextArea.setEnabled(enabled);
        textPane.setEnabled(enabled);
    }
    /**
     * return the combo box used to select mode of the UI.
     * @return Combo Box.
     */
    public JComboBoxExt getModeCombo() {
        return modeCombo;
    }
    /**
     * Returns String Area used to display text in plain text edit mode.
     * @return String Area used to display text.
     */
    public JTextArea getDescriptionTextArea() {
        return jDescriptionTextArea;
    }


    void checkAndHideToolbar() {
        if (paneHasFocus()) {
            toolBar.setVisible(htmlMode);
        } else {
            toolBar.setVisible(false);
        }
    }


    private boolean paneHasFocus() {
        return textPane.hasFocus() || jDescriptionTextArea.hasFocus();
    }

    /**
     * sets the text in the specified mode.
     * @param text Text.
     * @param html If true it sets the mode of this view to HTML mode.
     */
    public void setText(String text, boolean html) {
        // The mode is set first so the text goes into the component for that mode. In HTML mode
        // the text pane's setText is used here, not the plain insert used on a mode switch.
        setHTMLMode(html);
        JTextComponent curentComponent = getCurrentComponent();
        curentComponent.setText(text);
        checkAndHideToolbar();

    }

    /**
     * sets text to the current mode.
     * @param text Text.
     */
    public void setText(String text) {
        // A case-sensitive check for "<html>" selects HTML mode. Null text selects plain-text
        // mode.
        if (text != null && text.indexOf("<html>") != -1) {
            setText(text, true);
        } else {
            setText(text, false);
        }

    }

    /**
     * returns the text string of the content associated with this view.
     * @return Text of this view.
     */
    public String getText() {
        JTextComponent currentComponent = getCurrentComponent();
        if (currentComponent == textPane) {
            String plainText = getPlainTextFromHTMLPane();
            // An HTML pane with no document text gives "" instead of the markup that getText would
            // return.
            if (StringUtils.isEmpty(plainText)) {
                return "";
            }
        }
        return currentComponent.getText();
    }
    /**
     * Returns component of the current mode.
     * @return {@link JTextPane} or {@link JTextArea}.
     */
    JTextComponent getCurrentComponent() {
        return htmlMode ? textPane : jDescriptionTextArea;
    }


    /**
     * returns true if it is in HTML Mode.
     * @return true if it is in HTML Mode false otherwise.
     */
    public boolean isHtmlMode() {
        return htmlMode;
    }

    private void setHTMLMode(boolean html) {
        if (htmlMode != html) {
            // Read before htmlMode changes, since the source depends on the old mode. Only plain
            // text is carried over, so markup is lost when switching.
            String text = htmlMode ? getPlainTextFromHTMLPane() : jDescriptionTextArea.getText();
            htmlMode = html;

            remove(htmlScrollPane);
            remove(textAreaScrollPane);
            JTextComponent toAdd = html ? textPane : jDescriptionTextArea;
            // Viewport, then scroll pane: each editor must sit directly in its JScrollPane.
            add(toAdd.getParent().getParent(), BorderLayout.CENTER);

            String newSel = htmlMode ? HTML : TEXT;
            // Checked so the combo's listener is not fired when the combo already shows the mode.
            if (!modeCombo.getSelectedItem().equals(newSel)) {
                modeCombo.setSelectedItem(newSel);
            }
            toolBar.setVisible(htmlMode);
            // Runs after htmlMode changes so the text lands in the component now shown.
            setText0(text);
            validate();
            invalidate();
            repaint();
        }
    }

    /**
     * return Plain Text of the HTML pane.
     * @return Plain Text of the HTML pane.
     */
    public String getPlainTextFromHTMLPane() {
        // Returns the document's text without markup, or null if it cannot be read.
        Document doc = textPane.getDocument();
        String txt;
        try {
            txt = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            txt = null;
        }
        return txt;
    }

    /**
     * Sets plain text to HTML pane by replacing  first entire text in pane.
     * @param text Text which will be inserted into pane.
     */
    public void setPlainTextToHTMLPane(String text) {
        try {

            Document doc = textPane.getDocument();
            // AbstractDocument.replace removes and inserts in one call. Other documents do this in
            // two steps.
            if (doc instanceof AbstractDocument) {
                ((AbstractDocument)doc).replace(0, doc.getLength(), text, null);
            } else {
                doc.remove(0, doc.getLength());
                doc.insertString(0, text, null);
            }
        } catch (BadLocationException e) {

        }
    }
    void setText0(String text) {
        JTextComponent curentComponent = getCurrentComponent();
        if (htmlMode) {
            setPlainTextToHTMLPane(text);
        } else {
            curentComponent.setText(text);
        }
    }

    /**
     * Main method to test.
     * @param args Arguments.
     */
    public static void cmtmain(String[] args) {
        DescriptionUI editor = new DescriptionUI();



        JFrame frame = new JFrame();
        frame.getContentPane().add(editor);


        frame.setSize(500, 400);
        frame.setVisible(true);
    }


    public void setMargin(Insets insets) {
    }

    public void setLineWrap(boolean lineWrap) {
    }

    public void setWrapStyleWord(boolean wrapStyleWord) {
    }

    public void select(int start, int end) {
    }


}
