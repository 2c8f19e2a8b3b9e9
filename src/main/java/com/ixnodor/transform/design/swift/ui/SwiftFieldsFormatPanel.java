/*
 * Edits a SWIFT fields format through header, data and trailer panels. The data area switches
 * between a user-message panel and a system-message panel. createDataPanel builds both and
 * installs the user one. setDesignElement picks the panel that matches the element's message type,
 * and toolbar actions are copied to the system panel so either panel has them.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftMessageType;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.FieldsFormatPanel;

import javax.swing.Action;

public class SwiftFieldsFormatPanel extends FieldsFormatPanel
{

	SwiftDataFormatUIPanel userMessageDataUI;
	SwiftSystemMessageDataFormatUIPanel sysMessageDataUI;

	@Override
	protected DataFormatUIPanel createHeaderPanel()
	{
		return new SwiftHeaderFormatUIPanel(false);
	}

	@Override
	protected DataFormatUIPanel createDataPanel()
	{
		userMessageDataUI = new SwiftDataFormatUIPanel(false);
		sysMessageDataUI = new SwiftSystemMessageDataFormatUIPanel(false);
		return userMessageDataUI;
	}

	@Override
	public void addToolBarAction(Action action)
	{
		super.addToolBarAction(action);
		// The system panel may not be installed, so it gets the action here. This needs
		// createDataPanel to have run first, because the field is null until then.
		sysMessageDataUI.addToolBarAction(action);
	}

	@Override
	protected DataFormatUIPanel createTrailerPanel()
	{
		return new SwiftTrailerFormatUIPanel(false);
	}

	protected boolean supportsChangeDetection()
	{
		return true;
	}

	@Override
	protected void setDesignElement(IDesignElement designElement)
	{
		SwiftFieldsFormat fmt = (SwiftFieldsFormat) designElement;
		SwiftMessageType type = fmt.getSwiftMessageType();
		// Any type other than User uses the system panel. The swap happens before
		// super.setDesignElement so the element is loaded into the panel that will show it.
		if (type == SwiftMessageType.User)
		{
			if (getDataPanel() != userMessageDataUI)
				setDataPanel(userMessageDataUI);
		}
		else
		{
			if (getDataPanel() != sysMessageDataUI)
				setDataPanel(sysMessageDataUI);
		}
		super.setDesignElement(designElement);
	}
}
