/*
 * Picks the icon drawn beside each row of a data format table, telling filler fields, ordinary
 * fields and sections apart by their kind and by whether the table view reports them collapsed.
 * The filler, choice and "all" icons are loaded from classpath images into static defaults and
 * then copied into per-instance fields. The field and section icons come from the inherited
 * renderer.
 */
package com.ixnodor.transform.design.universal.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.universal.UniversalDataField;
import com.ixnodor.transform.design.universal.UniversalDataSection;
import com.ixnodor.transform.design.universal.UniversalFillerField;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class UniversalIndentCellRenderer extends IndentCellRenderer {
	/**
	 * The static defaults are set when the class loads, before any instance exists, so reading
	 * them here works even though they are declared further down.
	 */
	ImageIcon fillerIcon = DEFAULT_FILLER_ICON;
	ImageIcon choiceIcon = DEFAULT_CHOICE_ICON;
	ImageIcon allIcon = DEFAULT_ALL_ICON;

	private static final ImageIcon DEFAULT_FILLER_ICON = getImage("/images/filler.png");
	private static final ImageIcon DEFAULT_CHOICE_ICON = getImage("/images/choice.gif");
	private static final ImageIcon DEFAULT_ALL_ICON = getImage("/images/all.png");
	
	/**
	 * A filler is tested before the generic field icon is returned. For sections an "all" group
	 * wins over a choice, and sequences or any other section get the collapsed or expanded icon
	 * from the view. Any other object falls back to the field icon.
	 */
	public Icon getItemIcon(DataField fld, IDataFormatTableView dataFormatTableView){
		if (fld instanceof UniversalDataField){
			if (fld instanceof UniversalFillerField)
				return fillerIcon;
			return  fieldIcon; 
		} 
		else if (fld instanceof UniversalDataSection){
			UniversalDataSection sec = (UniversalDataSection)fld;
			if (sec.isAll())
				return allIcon; 
			else if (sec.isChoice())
				return choiceIcon; 
			else if (sec.isSequence())
				; // sequences use the plain section icons below
			if (dataFormatTableView.isCollapsedState(fld))
				return collapsedSectionIcon;
			return sectionIcon;
		}
		return fieldIcon;			
	}

	/**
	 * The leading slash makes the name resolve from the classpath root. A missing resource yields
	 * null, so the icon fields can hold null.
	 */
	public static ImageIcon getImage(String name) {
		ImageIcon icon;
		URL curUrl = UniversalIndentCellRenderer.class.getResource(name);
		if (curUrl != null) 
			icon = new ImageIcon(curUrl);
	    else
	    	icon = null;
	    return icon;
	} 
	


}
