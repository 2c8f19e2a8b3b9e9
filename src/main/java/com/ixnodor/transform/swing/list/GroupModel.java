/*
 * Supplies the heading text for a list cell; GroupRenderer treats null as no heading.
 */
package com.ixnodor.transform.swing.list;

import javax.swing.JList;

public interface GroupModel {
	public String getGroupHeading(JList list, Object value, int index);
}
