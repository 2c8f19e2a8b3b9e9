/*
 * Draws each qualified-name item as the field's short name with a section or field icon, indented
 * by the field's depth through a shared IndentIcon. A name the model cannot resolve is shown as it
 * is, with no icon.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.table.TableHelper;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

class DataFormatComboBoxRenderer extends DefaultListCellRenderer {
        /**
         * One IndentIcon is reused for every row; its icon and depth are overwritten on each call
         * just before setIcon.
         */
        IndentIcon ii = new IndentIcon();
        protected Icon sectionIcon;
        protected Icon fieldIcon;
        int count = 0;
        {
            sectionIcon = TableHelper.getImage("/images/section.gif");
            fieldIcon = TableHelper.getImage("/images/field.gif");
        }
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The super call sets colours and selection state first, and the text and icon are
            // then replaced below.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // The cast requires the list's model to be a DataFormatComboBoxModel.
            DataFormatComboBoxModel dataFormatComboModel = (DataFormatComboBoxModel) list.getModel();
            String fldStr = (String) value;
            if(fldStr == null) {
                setText("");
                return this;
            }
            int depth = 0;
            DataField fld = dataFormatComboModel.getQualifiedField(fldStr);
            count++;
            if (fld != null) {
               // Depth is reduced by one before indenting, so a field whose getDepth is 1 gets no
               // indent and one at depth 3 gets 2.
               depth = fld.getDepth() - 1;
               setText(fld.getName());
               Icon icon = getItemIcon(fld);
               ii.icon = icon;
               ii.depth = depth;
               setIcon(ii);
            } else {
               //not a known field. Paint the text as it is
               setText(fldStr);
               setIcon(null);
            }

            return this;
        }

        /**
         * Sections get sectionIcon and every other field gets fieldIcon.
         */
        public Icon getItemIcon(DataField fld) {
          Icon itemIcon;
          if( fld.isSection()) {
            itemIcon = sectionIcon;
          } else {
            itemIcon = fieldIcon;
          }
          return itemIcon;
        }
    }
