/*
 * Border that shows a group heading whose text can be changed.
 */
package com.ixnodor.transform.swing.list;

import javax.swing.border.Border;

public interface GroupBorder extends Border {
	public void setText(String name);
}
