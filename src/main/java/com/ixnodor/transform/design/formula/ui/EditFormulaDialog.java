/*
 * A dialog that wraps an edit panel chosen by the design context's code type and forwards editing
 * calls to it. Window size and divider position live in static fields that dispose saves and the
 * next dialog's init applies, so they carry over between dialogs in the same run, as does the
 * line-number setting. After the dialog is shown, focus is moved into the active formula field.
 */
package com.ixnodor.transform.design.formula.ui;

import com.ixnodor.transform.design.CodeType;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.ui.FormulaDesignContext;
import com.ixnodor.transform.swing.JVDialog;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.SwingUtilities;

public class EditFormulaDialog extends JVDialog implements EditFormulaUI
{
    /**
     * Stays -1 until a dialog has been disposed; init passes it to updateSize as the stored
     * divider position.
     */
    static int DIVIDER_LOCATION = -1;
    static int DIALOG_WIDTH = 800;
    static int DIALOG_HEIGHT = 670;
    

    public EditFormulaDialog(Frame frame, String title, FormulaDesignContext dataFormats, String formulaText)
    {
    	super(frame, title, EditFormulaDialog.createCodePanel(dataFormats, formulaText));
    	init();
    }
    
    public EditFormulaDialog(Dialog frame, String title, FormulaDesignContext dataFormats, String formulaText)
    {
    	super(frame, title, EditFormulaDialog.createCodePanel(dataFormats, formulaText));
    	init();
    }
    
    private static EditCodePanel createCodePanel(FormulaDesignContext dataFormats, String formulaText)
    {
    	// FORMULA picks the formula panel, XPATH the XPath panel, and any other code type falls
    	// back to the formula panel.
    	if (dataFormats.getCodeType() == CodeType.FORMULA)
    		return new EditFormulaPanel(dataFormats, formulaText);
    	else if (dataFormats.getCodeType() == CodeType.XPATH)
    		return new EditXPathPanel(dataFormats, formulaText);
    	
    	return new EditFormulaPanel(dataFormats, formulaText);
    }
    
    public void setApplication(IApplication application)
    {
    	getEditCodePanel().setApplication(application);
    }

    private void init()
    {
    	EditCodePanel editFormulaPanel = getEditCodePanel();
    	setHelpId(editFormulaPanel.getHelpIdString());
    	// When the context reports a source title it is appended after a space, e.g. "Edit" and
    	// "Orders" give "Edit Orders".
    	String sourceTitle = editFormulaPanel.getDataFormats().getSourceTitle();
    	if (sourceTitle != null)
    	{
    		String newTitle = new StringBuilder().append(super.getTitle()).append(" ").append(sourceTitle).toString();
    		super.setTitle(newTitle);
    				
    	}
        setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
        editFormulaPanel.updateSize(DIVIDER_LOCATION);
    }

    EditCodePanel getEditCodePanel()
    {
    	return (com.ixnodor.transform.design.formula.ui.EditCodePanel)super.getRootPanel();
    }
    public void setReadOnly(boolean readOnly)
    {
    	getEditCodePanel().setReadOnly(readOnly);
    }

    public void setSyntaxCheckEnabled(boolean typeCheckEnabled)
    {
    	getEditCodePanel().setSyntaxCheckEnabled(typeCheckEnabled);
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
        // Queued on the event thread, so the focus request runs after the current showing work has
        // finished.
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                getEditCodePanel().formulaTextPanel.getActiveFormulaField().requestFocus();
            }
        });
    }

    public void dispose()
    {
        // State is read before super.dispose, while the panel and window still report their
        // values.
        Dimension dim = getSize();
        DIALOG_WIDTH = (int)dim.getWidth();
        DIALOG_HEIGHT = (int)dim.getHeight();
        DIVIDER_LOCATION = getEditCodePanel().verticalSplit.getDividerLocation();
        EditCodePanel.showLineNumbers = getEditCodePanel().formulaTextPanel.getFormulaTextArea().isLineNumbersVisible();
        super.dispose();
    }

    public boolean isOk()
    {
        // Bridges the interface's isOk to the base class's isOK.
        return super.isOK();
    }

    public String getFormulaText()
    {
    	return getEditCodePanel().getFormulaText();
    }

	public int getCursorLocation()
    {
    	return getEditCodePanel().getCursorLocation();
    }

	public void setInitialCursorLocation(int selectionStart)
    {
    	getEditCodePanel().setInitialCursorLocation(selectionStart);
    }

	public void showCurrentFormulaFunction()
    {
    	getEditCodePanel().showCurrentFormulaFunction();
    }

}
