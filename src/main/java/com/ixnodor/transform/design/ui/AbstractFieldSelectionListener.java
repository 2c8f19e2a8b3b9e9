/*
 * Listener whose field-event callbacks do nothing and whose permission checks all answer true.
 * canEdit, canDelete and canEnableDisable go through canModify, and the four move checks go
 * through canMove. A subclass can therefore override one of those two methods to change a whole
 * group of answers. canEditType is independent of both.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFormat;

public class AbstractFieldSelectionListener implements FieldSelectionListener {
	public AbstractFieldSelectionListener() {
		super();
	}
	public void fieldDoubleClicked(DataField fld, DataFormat fieldDataFormat) {
		
	}
	public void fieldSelectionChanged(DataField fld, DataFormat fieldDataFormat) {
		
	}
	public void fieldTypeChanged(DataField fld, DataFormat fieldDataFormat) {
		
	}
	public void fieldAdded(DataField fld, DataFormat fieldDataFormat) {
		
	}
	/**
	 * Edit permission follows canModify.
	 */
	public boolean canEdit(DataField fld) {
		return canModify(fld);
	}
	public boolean canEditType(DataField fld) {
		return true;
	}
	public boolean canDelete(DataField fld) {
		return canModify(fld);
	}

	public boolean canModify(DataField fld) {
		return true;
	}
	/**
	 * All four directions defer to canMove.
	 */
	public boolean canMoveUp(DataField fld) {
		return canMove(fld);
	}
	public boolean canMoveDown(DataField fld) {
		return canMove(fld);
	}
	public boolean canMoveLeft(DataField fld) {
		return canMove(fld);
	}
	public boolean canMoveRight(DataField fld) {
		return canMove(fld);
	}
	public boolean canMove(DataField fld) {
		return true;
	}
	public boolean canEnableDisable(DataField fld) {
		return canModify(fld);
	}
}
