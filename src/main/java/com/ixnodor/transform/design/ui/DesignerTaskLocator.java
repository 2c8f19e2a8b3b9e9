/*
 * Caches the validation tasks of a context's current element and answers lookups on them by
 * location or property.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DesignerMessage;
import com.ixnodor.transform.design.IDesignElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class DesignerTaskLocator {
	List designElementTasks = new ArrayList();
	DesignUIContext cxt;		

	/**
	 * Must run with a non-null context before getTaskIcon is called. A null context clears the
	 * held list in place and leaves cxt null.
	 */
	public void recompute(DesignUIContext cxt) {
		this.cxt = cxt;
		if (cxt != null) {
			IDesignElement currentElement = cxt.getCurrentElement();
			designElementTasks = cxt.getTasks(currentElement);
		} else {
			designElementTasks.clear();
		}
	}

	/**
	 * Returns every task at location, in list order, or an empty list when none match.
	 */
	public List getTasksAtLocation(Object location) {
		List tasks = new ArrayList();
		for (int i = 0; i < designElementTasks.size(); i++) {
			DesignerMessage task = (DesignerMessage) (designElementTasks.get(i));
			if (task.isLocation(location)) {
				tasks.add(task);
			}
		}
		return tasks;
	}

	/**
	 * Returns the first matching task only, or null.
	 */
	public DesignerMessage getTaskAtLocation(Object location) {
		for (int i = 0; i < designElementTasks.size(); i++) {
			DesignerMessage task = (DesignerMessage) (designElementTasks.get(i));
			if (task.isLocation(location)) {
				return task;
			}
		}
		return null;
	}

	public DesignerMessage getTaskAtProperty(String property) {
		for (int i = 0; i < designElementTasks.size(); i++) {
			DesignerMessage task = (DesignerMessage) (designElementTasks.get(i));
			// Only property-level tasks, those with no location string, match here; property must
			// be non-null.
			if (task.getLocationString() == null && property.equals(task.getProperty())) {
				return task;
			}
		}
		return null;
	}

	public Icon getTaskIcon(DesignerMessage task) {
		return cxt.getTaskIcon(task);
	}
}
