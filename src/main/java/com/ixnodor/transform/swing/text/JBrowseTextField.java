/*
 * Panel that pairs a text edit component with a "..." button at its east edge. Clicking the button
 * calls onBrowse, and an action in the text component calls fireActionPerformed; both do nothing
 * here, so subclasses supply the behaviour. Action listeners added to the panel are kept in the
 * panel's own listener list, not in the inner component's.
 */
package com.ixnodor.transform.swing.text;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class JBrowseTextField extends JPanel {
    
    JComponent textField;
    TextEditComponent textEditComponent;
    JButton browseButton = new JButton("...");
    
    public JBrowseTextField(TextEditComponent textEditComp) {
        // The argument must also be a JComponent, otherwise the cast throws ClassCastException.
        init((JComponent) textEditComp);
    }
    
    public JBrowseTextField() {
        this(0);
    }
    
    public JBrowseTextField(int columns) {
        init(new JTextFieldExt());
        // Columns are applied only when the default component is a JTextField.
        if (textField instanceof JTextField)
            ((JTextField) textField).setColumns(columns);
        this.setBackground(Color.white);
        
    }  
    
    public JComponent getTextFieldComponent() {
        return textField;
    }
    
    
    void init(JComponent jComp) {
        
        textField = jComp;
        // Both fields refer to the same object: one is used for layout and the other for text and
        // editable operations.
        textEditComponent = (TextEditComponent) jComp;
        
        setOpaque(false);

        setLayout(new BorderLayout());
        
        browseButton.setMargin(new Insets(0, 2, 0, 2));
        
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
        
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBrowse();
            }
        });
        
        // Forwards actions from the inner text component, such as pressing Enter, to the panel's
        // listeners through fireActionPerformed.
        textEditComponent.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                 fireActionPerformed();    
            }
        });
    }
    
    public void setEnabled(boolean flag) {
        super.setEnabled(flag);
        
        // Disabling makes the text read-only rather than disabling it, and turns off the browse
        // button.
        textEditComponent.setEditable(flag);
        browseButton.setEnabled(flag);
        
    }
    
    protected void fireActionPerformed() {
    }
    
    public String getText() {
        return textEditComponent.getText();
    }
    
    public void setText(String fileName) {
        textEditComponent.setText(fileName);
    }
    
    protected void onBrowse() {
    }
    
    /**
     * Enables the editing of text.
     */
    public void setEditable(boolean flag) {
        textEditComponent.setEditable(flag);
        browseButton.setEnabled(flag);
    }
    
    
    /**
     * Adds an ActionListener.
     *
     * @param l the ActionListener that will receive ActionEvents
     */
    public void addActionListener(ActionListener l) {
        // Stored in the panel's own listener list, so these listeners are reached only through
        // fireActionPerformed, not by the inner component directly.
        listenerList.add(ActionListener.class, l);
    }
    
    
    /**
     * Removes an ActionListener.
     *
     * @param l the action listener to be removed
     * @see #addActionListener
     * @see #getActionListeners
     */
    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }
    
    
    /**
     * Returns an array of all the <code>ActionListener</code>s added
     * to this component with addActionListener().
     *
     * @return all of the <code>ActionListener</code>s added or an empty
     *         array if no listeners have been added
     */
    public ActionListener[] getActionListeners() {
        return (listenerList.getListeners(
                ActionListener.class));
    }
    
}
