package com.ixnodor.transform.design.app;

import com.ixnodor.transform.design.app.ext.IApplication;

/**
 * Named notification handler. ApplicationManager looks subsystems up by this name.
 */
public abstract class ApplicationSubsystem {
	
	protected ApplicationSubsystem( String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	/** Event fired by the subsystem to handle. Returning true means handled otherwise not. */
	public abstract boolean onHandleNotificationSelected(IApplication app,Notification evt);

	String name;
}
