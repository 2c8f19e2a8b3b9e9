/*
 * Chooses the tree icon for each field of an XML format. XML data fields get an attribute,
 * text-value or element icon, tested in that order. XML sections keep the base renderer's icon,
 * with a reference icon merged on when they have a reference format. Everything else, including
 * data fields with none of the three flags, falls back to the base renderer.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.xml.XMLDataField;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.icon.MergedIcon;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class XMLIndentCellRenderer extends IndentCellRenderer {

	private Icon attributeFieldIcon  = getImage("/images/attribute.gif");
	private Icon pcDataFieldIcon 	  = getImage("/images/pcdata.gif");
	private Icon xmlElementFieldIcon = getImage("/images/xmlelement.gif");
	private Icon referenceSectionIcon = getImage("/images/reference.gif");
	private Icon allModelIcon		  = getImage("/images/allmodel.gif");
	private Icon sequenceModelIcon	  = getImage("/images/sequencemodel.gif");
	private Icon choiceModelIcon	  = getImage("/images/choicemodel.gif");

	public XMLIndentCellRenderer() {
		// Indentation is computed with a 16-pixel icon width.
		getIndentSettings().setIconWidth(16);
	}
	
	public Icon getItemIcon(DataField fld, IDataFormatTableView dataFormatTableView) {
		if(fld instanceof XMLDataField) {
			XMLDataField xmlDataField =(XMLDataField) fld;
			if(xmlDataField.isAttribute()) {
				return attributeFieldIcon;
			} 
			
			if(xmlDataField.isValue()) {
				return pcDataFieldIcon;
			}

			if(xmlDataField.isXMLElement()) {
				return xmlElementFieldIcon;
			}
		}

		if(fld instanceof XMLDataFieldSection) {
			XMLDataFieldSection sec = (XMLDataFieldSection)fld;
			// The base icon is fetched first so that the reference marker is merged onto it rather
			// than replacing it.
			Object itemIcon= super.getItemIcon(fld, dataFormatTableView);
			if(sec.getReferenceFormat()!=null) {
				itemIcon=new MergedIcon((Icon)itemIcon,referenceSectionIcon);
			}
			
			return (Icon) itemIcon;
		}
		
		return super.getItemIcon(fld, dataFormatTableView);
	}


	static Class rendererClassCache;
	
	/**
	 * Resolves the image relative to this class through ImageUtils; the Class object is looked up
	 * once and kept in rendererClassCache, which the instance field initializers rely on.
	 */
	public static ImageIcon getImage(String name) {
		Class rendererClass = rendererClassCache;
		if (rendererClass == null) {
			try {
				rendererClass = Class
						.forName("com.ixnodor.transform.design.xml.ui.XMLIndentCellRenderer");
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			rendererClassCache = rendererClass;
		}
		return ImageUtils.getImage(name, rendererClass);
	}

}
