/*
 * A wizard dialog that hands nearly all its behaviour to a WizardDialogDelegate built around
 * itself, covering panel order, navigation, help and validation messages. showDialog prepares the
 * delegate, sizes and centers the dialog, shows it and returns the delegate's OK state.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.Frame;
import java.awt.Image;
import java.util.List;

import javax.swing.JDialog;

public class JVWizardDialog extends JDialog implements Wizard
{
	/**
	 * Created in the constructor, so every forwarding method can rely on it being set.
	 */
	WizardDialogDelegate wizardDialogDelegate;
	public JVWizardDialog(Frame parent, String title)
	{
		// Defaults to a modal wizard.
		this(parent, title, true);
	}
	public JVWizardDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);

		UIUtils.setDocumentModel(this);

		wizardDialogDelegate = new WizardDialogDelegate(this, title);
	}

	public void handleKeys()
	{
		wizardDialogDelegate.handleKeys();
	}

	public void addPanel(DialogPanel dialogPanel)
	{
		wizardDialogDelegate.addPanel(dialogPanel);
	}
	public void addPanelAfter(DialogPanel afterPanel, DialogPanel dialogPanel)
	{
		wizardDialogDelegate.addPanelAfter(afterPanel, dialogPanel);
	}
	public void addPanelBefore(DialogPanel beforePanel, DialogPanel dialogPanel)
	{
		wizardDialogDelegate.addPanelBefore(beforePanel, dialogPanel);
	}

	public void showHelp()
	{
		wizardDialogDelegate.showHelp();
	}

	public String getCurrentHelpId()
	{
		return wizardDialogDelegate.getCurrentHelpId();	
	}
	public void setHelpId(String helpId)
	{
		wizardDialogDelegate.setHelpId(helpId);
	}

	public void setHelpId(String helpId, HelpManager helpManager)
	{
		wizardDialogDelegate.setHelpId(helpId, helpManager);	
	}

	public HelpManager getHelpManager()
	{
		return wizardDialogDelegate.getHelpManager();	
	}

	/**
	 * initDialog runs first, and the size then comes from the delegate's largest preferred size.
	 * For a modal dialog, setVisible(true) blocks until the dialog closes, so isOK reports how the
	 * wizard ended.
	 */
	public boolean showDialog()
	{
		wizardDialogDelegate.initDialog();
		setSize(wizardDialogDelegate.getMaximumPreferredSize());
		setLocationRelativeTo(getParent());
		setVisible(true);
		return this.isOK();
	}

	/**
	 * These navigation queries are required by the Wizard interface; each forwards to the
	 * delegate's Impl method with the same arguments.
	 */
	public DialogPanel getPreviousPanel(DialogPanel currentPanel, List allPanels)
	{
		return wizardDialogDelegate.getPreviousPanelImpl(currentPanel, allPanels);
	}

	public DialogPanel getNextPanel(DialogPanel currentPanel, List allPanels)
	{
		return wizardDialogDelegate.getNextPanelImpl(currentPanel, allPanels);
	}

	public boolean canMoveNext(DialogPanel currentPanel, List allPanels)
	{
		return wizardDialogDelegate.canMoveNextImpl(currentPanel, allPanels);
	}

	public boolean canMoveBack(DialogPanel currentPanel, List allPanels)
	{
		return wizardDialogDelegate.canMoveBackImpl(currentPanel, allPanels);
	}

	public boolean isOK()
	{
		return wizardDialogDelegate.isOK();
	}

	/**
	 * Does nothing here; subclasses can override it.
	 */
	public void onOK()
	{
	}

	
	public void showValidationMessage(String message)
	{
		wizardDialogDelegate.showValidationMessage(message);
	}

    public void setIconImage(Image image) {
        super.setIconImage(image);
    }

}
