/*
 * Renders rows of the web form designer table, choosing an icon from the kind of web form element
 * each row holds. It also sets the indent to zero for page breaks. Structural elements such as
 * groups, rules, spaces and custom items map straight to fixed icons. Data fields pick an icon by
 * renderer name, and for "Choice" by the choice renderer type. Anything unmatched falls back to
 * the base class icon.
 */
package com.ixnodor.transform.design.ui.webforms;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.design.webforms.ChoiceProperties;
import com.ixnodor.transform.design.webforms.UICustom;
import com.ixnodor.transform.design.webforms.UIDataField;
import com.ixnodor.transform.design.webforms.UIEmptySpace;
import com.ixnodor.transform.design.webforms.UIFieldGroup;
import com.ixnodor.transform.design.webforms.UIFieldGroupEnd;
import com.ixnodor.transform.design.webforms.UIHorizontalRule;
import com.ixnodor.transform.design.webforms.UIPageBreak;
import com.ixnodor.transform.swing.ImageUtils;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

public class WebFormsIndentCellRenderer extends IndentCellRenderer {

	/**
	 * Icons are loaded once per renderer instance and resolved relative to this class.
	 */
	Icon pageBreakIcon = ImageUtils.getImage("/images/pagebreakindicator.gif", this);
	Icon fieldGroupIcon = ImageUtils.getImage("/images/fieldgroupstart.gif", this);
	Icon fieldGroupEndIcon = ImageUtils.getImage("/images/fieldgroupend.gif", this);
	Icon customIcon = ImageUtils.getImage("/images/customicon.gif", this);
	Icon hrIcon = ImageUtils.getImage("/images/hr.gif", this);
	Icon spaceIcon = ImageUtils.getImage("/images/space.gif", this);
	Icon radioIcon = ImageUtils.getImage("/images/radiobutton.gif", this);
	Icon comboIcon = ImageUtils.getImage("/images/combobox.gif", this);
	Icon listIcon = ImageUtils.getImage("/images/listicon.gif", this);
	Icon textFieldIcon = ImageUtils.getImage("/images/textfield.gif", this);
	Icon textAreaIcon = ImageUtils.getImage("/images/textarea.gif", this);
	Icon labelIcon = ImageUtils.getImage("/images/label.gif", this);
	Icon checkboxIcon = ImageUtils.getImage("/images/checkbox.gif", this);

	public Component getTableCellRendererComponent(JTable table, Object value,
                           boolean isSelected, boolean hasFocus, int row, int column) {
		// The base call runs first and sets up the component and indent; the page-break check then
		// overrides the inherited indent field afterwards.
		Component cmp = super.getTableCellRendererComponent(table, value, 
							isSelected, hasFocus, row, column);

		// Every cell value must be a TableViewDataField, or this cast throws ClassCastException.
		TableViewDataField tableField = (TableViewDataField)value;
		DataField fld = tableField.getDataField();
		if (fld instanceof UIPageBreak) {
			indent = 0;
		}
		
		return cmp;
	}
	
	public Icon getItemIcon(DataField fld, IDataFormatTableView dataFormatTableView) {
		// The first matching instanceof test wins, so a type listed earlier takes precedence over
		// any supertype listed later.
		if (fld instanceof UIPageBreak) {
			return pageBreakIcon;
		} else if (fld instanceof UIFieldGroup) {
			return fieldGroupIcon;
		} else if (fld instanceof UIFieldGroupEnd) {
			return fieldGroupEndIcon;
		} else if (fld instanceof UIHorizontalRule) {
			return hrIcon;
		} else if (fld instanceof UIEmptySpace) {
			return spaceIcon;
		} else if (fld instanceof UICustom) {
			return customIcon;
		} else if (fld instanceof UIDataField) {
			UIDataField uiDataField = (UIDataField)fld;
			String renderer = uiDataField.getRenderer();
			// A null renderer, or a name not listed here, falls through to the base class icon at
			// the end.
			if (renderer != null) {
				if (renderer.equals("TextField")) {
					return textFieldIcon;
				} else if (renderer.equals("TextArea")) {
					return textAreaIcon;
				} else if (renderer.equals("Label")) {
					return labelIcon;
				} else if (renderer.equals("Choice")) {
					// A Choice renderer is expected to carry ChoiceProperties. For example,
					// "ComboChoiceRenderer" yields comboIcon, while an unlisted choice type falls
					// back to the base class icon.
					ChoiceProperties props = 
						(ChoiceProperties)uiDataField.getFieldRendererProperties();
					String choiceType = props.getChoiceRenderer();
					if (choiceType.equals("RadioChoiceRenderer")) {
						return radioIcon;
					} else if (choiceType.equals(
							"ListChoiceRenderer")) {
						return listIcon;
					} else if (choiceType.equals(
							"ComboChoiceRenderer")) {
						return comboIcon;
					} else if (choiceType.equals(
							"CheckBoxChoiceRenderer")) {
						return checkboxIcon;
					}
				}
			}
		}
		return super.getItemIcon(fld, dataFormatTableView);
	}
}
