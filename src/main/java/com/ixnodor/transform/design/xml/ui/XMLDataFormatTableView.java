/*
 * A table view of the fields of an XML data format. It customizes the shared table view by
 * supplying an XMLDataFormat named "Data" when none is given and by using the XML fields
 * serializer. Removing a row deletes the field from the format that owns it. When the removed
 * field is a section, the root format's dangling references are also checked and repaired, and the
 * table is repopulated.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.serial.xml.DataFormatXML;
import com.ixnodor.transform.design.ui.UIStateManager;
import com.ixnodor.transform.design.ui.table.IDataFormatTableView;
import com.ixnodor.transform.design.ui.table.TableViewDataField;
import com.ixnodor.transform.design.xml.XMLDataFieldSection;
import com.ixnodor.transform.design.xml.XMLDataFormat;
import com.ixnodor.transform.design.xml.serial.xml.XMLFieldsFormatXML;

public class XMLDataFormatTableView extends IDataFormatTableView {

    public XMLDataFormatTableView(DataFormat df,
            String uiFieldsFormatState, UIStateManager uiStateManager)
    {
        super(df, uiFieldsFormatState, uiStateManager);
        
    }

    @Override
    protected boolean canParent(DataField parent, DataField child)
    {
        // Whether the child may go under the parent is decided only by the base class.
        if (parent instanceof XMLDataFieldSection)
        {
            XMLDataFieldSection sec = (XMLDataFieldSection)parent;
        }
        return super.canParent(parent, child);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.ui.table.IDataFormatTableView#pasteAfterGeneric(int)
     */
    @Override
    public DataField[] pasteAfterGeneric(int row)
    {
        return pasteAfterGenericImpl(row);
    }
    @Override
    protected DataFormat createDataFormat(DataFormat df)
    {
        // A null format is replaced by a new XMLDataFormat named "Data"; a non-null format is
        // returned unchanged.
        if (df == null)
            df = new XMLDataFormat("Data");
        return df;
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.ui.table.IDataFormatTableView#createDataFormatXML()
     */
    @Override
    protected DataFormatXML createDataFormatXML()
    {
        return new XMLFieldsFormatXML();
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.design.ui.table.IDataFormatTableView#removeField(int)
     */
    @Override
    public void removeField(int row)
    {
        // A field belongs to its parent section's format, or to the top-level df when it has no
        // parent section.
        TableViewDataField tableField = (TableViewDataField)tableViewFields.get(row);
        DataFieldSection parentSection = tableField.getParentSection();
        DataFormat parentFormat = df;
        if (parentSection != null)
            parentFormat = parentSection.getSectionFormat();
        
        // The table row is dropped only if the owning format reports that it removed the field.
        if (parentFormat.removeField(tableField.getDataField()))
        {
            tableViewFields.remove(tableField);
        }
        if (tableField.getDataField() instanceof DataFieldSection)
        {
             // The cast assumes every section in this view is an XMLDataFieldSection. The root is
             // fetched while the section still has its parent format. The section is then
             // detached, fixDanglingReferences runs on that root with verifyDanglingReferences
             // called before and after, and populateFields is called last.
             XMLDataFieldSection sec = (XMLDataFieldSection)tableField.getDataField();
             XMLDataFormat root = (XMLDataFormat)sec.getRootFormat();
             root.verifyDanglingReferences();
             sec.setParentFormat(null);
             root.fixDanglingReferences();
             root.verifyDanglingReferences();
             populateFields();         
        }
    }
}
