/*
 * Process-wide registry of named application subsystems, held in a singleton created when the
 * class loads. Lookup by name walks the list in registration order.
 */
package com.ixnodor.transform.design.app;

import java.util.ArrayList;
import java.util.List;

public class ApplicationManager {

	List subsystems = new ArrayList();

	public void addApplicationSubsystem(ApplicationSubsystem applicationSubsystem) {
		subsystems.add(applicationSubsystem);
	}

	public void removeApplicationSubsystem(ApplicationSubsystem notification) {
		subsystems.remove(notification);
	}
	
	public void clearAll() {
		subsystems.clear();
	}

	public static ApplicationManager getInstance() {
		return instance;
	}

	public ApplicationSubsystem getApplicationSubsystem(String subsystem) {
		for (int i = 0; i < subsystems.size(); i++) {
			ApplicationSubsystem applicationSubsystem = (ApplicationSubsystem) subsystems.get(i);
			// First match wins when two subsystems share a name; null means none is registered
			// under that name.
			if (applicationSubsystem.getName().equals(subsystem)) {
				return applicationSubsystem;
			}
		}
		return null;
	}

	static ApplicationManager instance = new ApplicationManager();

	
}
