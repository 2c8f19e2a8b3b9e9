/*
 * Data format grid with a parameter-aware type column, DataTypeColumnExt, that subclasses can plug
 * in. Section rows can switch only between the section type and the data object type, and that
 * choice also sets whether the section repeats. Simple rows get every type of the current data
 * format, sorted by category. The type combo's model is rebuilt on each editability check, so its
 * choices follow the row being edited.
 */
package com.ixnodor.transform.design.ui.conductor;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataTypeConstants;
import com.ixnodor.transform.design.DesignerType;
import com.ixnodor.transform.design.DesignerTypeCategory;
import com.ixnodor.transform.design.ui.DataFormatUIPanel;
import com.ixnodor.transform.design.ui.table.TableViewDataField;

import javax.swing.DefaultComboBoxModel;

public class ParamDataFormatUIPanel extends DataFormatUIPanel {

	public ParamDataFormatUIPanel(boolean showHiddenColumn) {
		super(showHiddenColumn);
		
	}

	public ParamDataFormatUIPanel(boolean showHiddenColumn, boolean showEnabledColumn) {
		super(showHiddenColumn, showEnabledColumn);
	}

	protected class DataTypeColumnExt extends DataTypeColumn {
		
		public void setValue(DataField nfld, Object value) {
			if (nfld instanceof DataFieldSection) {
				DataFieldSection sec = (DataFieldSection)nfld;
				// Choosing the data object type marks a section as a single non-repeating message;
				// any other type, such as the section type, makes it repeating. Both flags are set
				// together, as opposites.
				boolean nonRepeatingMessage = (value == DataTypeConstants.DESIGNER_DATAOBJECT_TYPE);
				sec.setRepeating(!nonRepeatingMessage);
				sec.setNonRepeatingMessage(nonRepeatingMessage);
			}
			nfld.setType((DesignerType)value);
			typeChanged(nfld);
		}

		/**
		 * Section rows return their actual type while the column is editable and their display
		 * type when it is read-only; other rows always return their type.
		 */
		public Object getValue(TableViewDataField fld) {
			DataField nfld = fld.getDataField();
			if (nfld instanceof DataFieldSection) {
				if (isEditable()) {
					return nfld.getType();
				} else {
					return nfld.getDisplayType();
				}
			} else {
				return nfld.getType();
			}
		}
		
		/**
		 * Before reporting editability, this rebuilds the combo choices for the given row, using
		 * the two section types for sections or section-typed fields and the data format's types
		 * otherwise.
		 */
		public boolean isEditable(TableViewDataField fld) {
			// checks super editable column flag also.
			if (super.isEditable()) {
				DataField nfld = fld.getDataField();
                if (nfld instanceof DataFieldSection || nfld.getType().isSectionType()) {
					setSectionTypes();
				} else {
					// Allow user to change formats on simple fields.
					setFieldTypes(getDataFormat());
				}
			}
			return super.isEditable();
		}
		
		@Override
		public void setDataFormat(DataFormat df) {
			super.setDataFormat(df);
			setFieldTypes(df);
		}

		private void setFieldTypes(DataFormat df) {
			DesignerType[] designerTypes = df.getTypes();
			designerTypes = DesignerTypeCategory.sortTypesByCategory(designerTypes);
			typeCombo.setModel(new DefaultComboBoxModel(designerTypes));
		}

		private void setSectionTypes() {
			DesignerType[] designerTypes = new DesignerType[2];
			designerTypes[0] = DataTypeConstants.DESIGNER_SECTION_TYPE;
			designerTypes[1] =DataTypeConstants.DESIGNER_DATAOBJECT_TYPE;
			designerTypes = DesignerTypeCategory.sortTypesByCategory(designerTypes);
			typeCombo.setModel(new DefaultComboBoxModel(designerTypes));
		}
	}

}
