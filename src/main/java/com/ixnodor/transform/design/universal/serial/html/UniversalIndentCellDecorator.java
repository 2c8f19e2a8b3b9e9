/*
 * Chooses the tree icon for a field row in the HTML field tables: filler fields and all or choice
 * sections get their own images, and every other field or section uses the inherited icon.
 */
package com.ixnodor.transform.design.universal.serial.html;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.serial.html.renderer.IndentCellDecorator;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalFillerField;

public class UniversalIndentCellDecorator extends IndentCellDecorator {
	static String fillerIcon = "images/filler.png";
	static String choiceIcon = "images/choice.gif";
	static String allIcon = "images/all.png";

	/**
	 * A section flagged as all takes the all icon before choice is checked; a section that is
	 * neither falls through to the base icon.
	 */
	@Override
	public String getItemIconName(DataField fld) {
		if(fld instanceof UniversalDataField) {
			if (fld instanceof UniversalFillerField)
				return fillerIcon;
			return super.getItemIconName(fld);
		}
		if (fld instanceof UniversalDataSection) {
			UniversalDataSection sec = (UniversalDataSection)fld;
			if(sec.isAll())
				return allIcon;
			if(sec.isChoice())
				return choiceIcon;
			sec.isSequence();
			return super.getItemIconName(fld);
		}
		return super.getItemIconName(fld);
	}
	
}
