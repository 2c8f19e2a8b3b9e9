/*
 * Dialog hosting a GenericPanel, given directly or built by GenericPanelXml from a file or a
 * stream. On confirmation, checkValid asks the panel for the updated object and runs the optional
 * ValidationListener on it. If that passes, the dialog closes; otherwise it shows the validation
 * message and moves focus to the named field.
 */
package com.ixnodor.transform.swing;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

public class GenericDialog extends JVDialog 
{
    GenericPanel    genericPanel;
    ValidationListener  validationListener;

    public GenericDialog(Frame frame, String title,GenericPanel genericPanel)
    {
        super(frame, title, genericPanel);
        this.genericPanel = genericPanel;
    }

    public GenericDialog(Frame frame, String title, String fileName, Object componentObject) throws IOException { 
        super(frame, title, new GenericPanelXml(fileName, componentObject));
        this.genericPanel = (GenericPanel)super.getRootPanel(); 
    }

    public GenericDialog(Frame frame, String title, InputStream inputStream, Object componentObject) {
        super(frame, title, new GenericPanelXml(inputStream, componentObject));
        this.genericPanel = (GenericPanel)super.getRootPanel();
    }

    public void setCallerClassLoader(ClassLoader classLoader) {
        genericPanel.setCallerClassLoader(classLoader);
    }

    public void setValidationListener(ValidationListener validationListener) {
        this.validationListener = validationListener;
    }

    public Object getComponentObject()
    {
        return genericPanel.getComponentObject();
    }

    public GenericPanel getGenericPanel() {
        return genericPanel;
    }

    public void setReadOnly(boolean readOnly) {
        SwingUtils.setReadOnly(this, readOnly);
        // After SwingUtils makes everything read-only, the cancel button is enabled again so the
        // dialog can still be dismissed.
        if (readOnly) {
            enableButtons();
        }
    }

    private void enableButtons() {
        enableCancelButton();
    }
    
    protected void checkValid(ActionEvent ae)
    {
        Object updatedComponentObject = genericPanel.getUpdatedComponent(true);
        // A null result leaves the dialog open without running validation.
        if(updatedComponentObject != null)
        {
            try
            {
                if(validationListener != null) {
                    validationListener.validate(updatedComponentObject);
                }
                dispose();
            }
            catch(ValidationException ve)
            {
                JOptionPane.showMessageDialog(this, ve.getMessage(),"Field Validation Error",JOptionPane.ERROR_MESSAGE);
                // Focus goes to the field named after the message's first colon; e.g. "Error:age"
                // focuses "age", and with no colon indexOf gives -1, so the whole message is used.
                genericPanel.setComponentFocus(ve.getMessage().substring(ve.getMessage().indexOf(":")+1));
            }
        }
    }
}
