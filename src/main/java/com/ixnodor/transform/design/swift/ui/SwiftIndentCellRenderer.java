/*
 * Cell renderer for the indented field tree of a SWIFT format table. It chooses an icon and a font
 * for each row from the field's class. Sequences, system groups, fields and system tagged sections
 * get collapsed or expanded icons according to the table view's collapsed state, and qualifier
 * fields are drawn in italics. Icons load once per renderer through getImage, and fonts are built
 * on first use from the table's font.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.swift.SwiftCopyOfFields;
import com.ixnodor.transform.design.swift.SwiftField;
import com.ixnodor.transform.design.swift.SwiftQualifierField;
import com.ixnodor.transform.design.swift.SwiftSequence;
import com.ixnodor.transform.design.swift.SwiftSubField;
import com.ixnodor.transform.design.swift.SwiftSystemGroup;
import com.ixnodor.transform.design.swift.SystemMessageTaggedSection;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.IndentCellRenderer;
import com.ixnodor.transform.swing.ImageUtils;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTable;

public class SwiftIndentCellRenderer extends IndentCellRenderer
{
    ImageIcon swiftCopyOfFieldsIcon = getImage("/images/addcopyofmsg.gif");
    ImageIcon swiftFieldIcon = getImage("/images/swiftfield.gif");
    ImageIcon collapsedSwiftFieldIcon = getImage("/images/collapsedswiftfield.gif");
    ImageIcon swiftQualifierFieldIcon = getImage("/images/swiftqualifierfield.gif");
    ImageIcon swiftSequenceIcon = getImage("/images/section.gif");
    ImageIcon collapsedSwiftSequenceIcon = getImage("/images/collapsedsection.gif");
    Font boldItalicFont;
    Font italicFont;

    public Icon getItemIcon(DataField fld, IDataFormatTableView dataFormatTableView)
    {
        // Order matters here. Sub fields are checked first, so they get the base field icon even
        // if they would match a later test, and anything unmatched falls back to the same base
        // icon.
        if(fld instanceof SwiftSubField)
        {
            // Get Swift Sub Field icon
            return fieldIcon;
        }
        else if(fld instanceof SwiftField || fld instanceof SystemMessageTaggedSection)
        {
            // Get Swift Field icon
            if(dataFormatTableView.isCollapsedState(fld))
            {
                // For example, a collapsed SwiftField shows this icon and the same field expanded
                // shows swiftFieldIcon.
                return collapsedSwiftFieldIcon;
            }
            return swiftFieldIcon;
        }
        else if(fld instanceof SwiftQualifierField)
        {
            return swiftQualifierFieldIcon;
        }
        else if((fld instanceof SwiftSequence) || (fld instanceof SwiftSystemGroup))
        {
            // Get Swift Sequence Icon
            if(dataFormatTableView.isCollapsedState(fld))
            {
                return collapsedSwiftSequenceIcon;
            }
            return swiftSequenceIcon;
        }
        else if(fld instanceof SwiftCopyOfFields)
        {
            return swiftCopyOfFieldsIcon;
        }

        return fieldIcon;
    }

    @Override
    public Font getItemFont(JTable table, DataField fld)
    {
        // The inherited font is the result for any field that is neither a qualifier nor a
        // SwiftField.
        Font fnt = super.getItemFont(table, fld);
        if (fld instanceof SwiftQualifierField) {
            // Built once from the table's font name and size and reused for later rows. The
            // table's font also replaces plainFont at that point.
            if (italicFont == null) {
                plainFont = table.getFont();
                italicFont = new Font(plainFont.getFontName(), Font.ITALIC, plainFont.getSize());
            }
            fnt = italicFont;
        } else if (fld instanceof SwiftField) {
            if (boldItalicFont == null) {
                plainFont = table.getFont();
                boldItalicFont = new Font(plainFont.getFontName(), Font.BOLD + Font.ITALIC, plainFont.getSize());
            }
            fnt = plainFont;
        }
        return fnt;
    }

    /**
     * Loads the image relative to this class through ImageUtils.
     */
    public static ImageIcon getImage(String name) {
        return ImageUtils.getImage(name, SwiftIndentCellRenderer.class);
    }
}
