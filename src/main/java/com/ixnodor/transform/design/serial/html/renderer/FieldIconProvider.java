/*
 * Gives the icon name to show for a given data field.
 */
package com.ixnodor.transform.design.serial.html.renderer;

import com.ixnodor.transform.design.DataField;

public interface FieldIconProvider {
	public String getItemIconName(DataField fld);
}
