/*
 * Combines a text component with a "..." browse button into one field. Pressing the button runs
 * the BrowseHandler and then notifies the field's action listeners; Enter in a JTextField does the
 * same notification. Listeners are kept in the panel's own listener list.
 */
package com.ixnodor.transform.swing.table;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

public class JCombinedField extends JPanel {

    JTextComponent textField = new JTextField();
    JButton browseButton = new JButton("...");
    private BrowseHandler browseHandler;

    /**
     * The given component replaces the default JTextField created at the field.
     */
    JCombinedField(JTextComponent textComponent){
        textField = textComponent;
        setBackground(textField.getBackground());
        // The text component's own border is moved to the panel, so a single border surrounds both
        // text and button.
        setBorder(new CompoundBorder(textField.getBorder(), new EmptyBorder(1,2,1,2)));
        textField.setBorder(new EmptyBorder(1,1,1,1));
        setLayout(new BorderLayout());
        Dimension preferredSize = browseButton.getPreferredSize();
        // The button is made 17 pixels narrower than its preferred width and 2 pixels taller than
        // the text. For example, a 33-pixel button becomes 16 wide.
        browseButton.setPreferredSize(new Dimension(preferredSize.width - 17,
                textField.getPreferredSize().height + 2));
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onBrowse();
            }
        });


        // Only a JTextField forwards Enter. Other text components never fire through this path.
        if (textField instanceof JTextField){
            JTextField fld = (JTextField)textField;
            fld.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireActionPerformed();
                }
            });
        }
    }

    public String getText(){
        return textField.getText();
    }

    public void setText(String fileName){
        textField.setText(fileName);
    }

    /**
     * A handler must be set before the button is pressed. Listeners are notified after the handler
     * returns, whether or not it changed the text.
     */
    protected void onBrowse(){
        browseHandler.onBrowse(this);
        fireActionPerformed();
    }

    public void setBrowseHandler(BrowseHandler l) {
        browseHandler = l;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    public void removeActionListener(ActionListener l) {
        listenerList.remove(ActionListener.class, l);
    }

    public ActionListener[] getActionListeners() {
        return listenerList.getListeners(
                ActionListener.class);
    }


    void fireActionPerformed(){
        ActionEvent e = new ActionEvent(this, 100, "");
        // Guaranteed to return a non-null array
        ActionListener[] listeners = getActionListeners();
        for (int i = 0; i < listeners.length; i++) {
            ActionListener actionListener = listeners[i];
            actionListener.actionPerformed(e);
        }
    }


    public JTextComponent getTextField() {
        return textField;
    }
}
