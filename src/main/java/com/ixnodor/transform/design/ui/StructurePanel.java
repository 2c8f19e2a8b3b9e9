/*
 * Defines a window group that lays out its windows horizontally and passes its name and
 * orientation to the superclass constructor.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.ext.IWindowGroup;
import javax.swing.SwingConstants;

/**
 * Window group registered under the name "Structure".
 */
public class StructurePanel extends
                AbstractWindowGroup implements IWindowGroup {

	/**
	 * Public so other code can refer to this group by the same name the constructor passes to the
	 * superclass.
	 */
	public static final String NAME = "Structure";

	public StructurePanel(DesignerPanel designerPanel) {
		super(NAME, SwingConstants.HORIZONTAL);
	}

}
