/*
 * Supplies an icon per line and the largest width a gutter must reserve for them.
 */
package com.ixnodor.transform.swing.text;

import javax.swing.Icon;

public interface LineGutterModel
{
    public Icon getIcon(int line);

    public int getMaxWidth();

}
