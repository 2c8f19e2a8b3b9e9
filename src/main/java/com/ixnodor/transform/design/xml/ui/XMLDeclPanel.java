/*
 * Dialog panel that edits an XMLFieldsFormat's doc type declaration and its list of XML
 * declaration attributes. The constructor loads both into a text field and a name/value table and
 * lays them out one above the other under a banner. save writes the text back to the format and
 * passes the attribute list to the table panel's own save, returning that panel's result.
 */
package com.ixnodor.transform.design.xml.ui;

import com.ixnodor.transform.design.xml.XMLAttributeInfo;
import com.ixnodor.transform.design.xml.XMLFieldsFormat;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.table.AbstractListTableColumn;
import com.ixnodor.transform.swing.table.ListTableModel;
import com.ixnodor.transform.swing.table.ModifiableListPanel;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class XMLDeclPanel extends BannerDialogPanel{
    JLabel attributeLabel = new JLabel("XML Declaration Attributes");
    ModifiableListPanel xmlAttributesPanel;
    JTextField docDeclField = new JTextField(25);
    
    XMLFieldsFormat fieldsFormat;
    public XMLDeclPanel(XMLFieldsFormat fieldsFormat) {
        this.fieldsFormat = fieldsFormat;
        ListTableModel model = createModel();
        model.setList(fieldsFormat.getXMLAttributes());
        docDeclField.setText(fieldsFormat.getDocTypeDeclaration());
        xmlAttributesPanel = new  ModifiableListPanel(model);
        // Rows 1, 3, 5 and 7 hold the label,
        // the text field, the label and the table, with gaps of 2, 15 and 2 between them.
        double[][] tableLayoutInfo = {{0,TableLayout.FILL,0},{0,TableLayout.PREFERRED,2,TableLayout.PREFERRED,15,TableLayout.PREFERRED,2,TableLayout.FILL,0}};
        setLayout(new TableLayout(tableLayoutInfo));
        add(new JLabel("Doc Type Declaration"),"1,1");
        add(docDeclField,"1,3, l, c");
        add(attributeLabel,"1,5");
        add(xmlAttributesPanel,"1, 7");
        setBanner(ImageUtils.getImage("/images/xml.gif", this), "XML Info", "Provide XML marshalling info.");
        setBorder(new EmptyBorder(20, 15, 20, 15));
        xmlAttributesPanel.setPreferredSize(new Dimension(300, 200));
    }
    
    /**
     * Builds a two-column table model over XMLAttributeInfo rows. Each added row starts with the
     * name New Attribute and an empty value, and each column casts its row to XMLAttributeInfo to
     * read or write the name or value.
     */
    ListTableModel createModel() {
        ListTableModel listModel = new ListTableModel() {
            protected Object createNewItem() {
                return new XMLAttributeInfo("New Attribute", "");
            }
        };
        listModel.addColumn(new AbstractListTableColumn("Name") {
            public Object getValue(Object fld) {
                return ((XMLAttributeInfo)fld).getName();
            }
            
            public void setValue(Object fld, Object value) {
                ((XMLAttributeInfo)fld).setName((String)value);
            }
        });
        listModel.addColumn(new AbstractListTableColumn("Value") {
            public Object getValue(Object fld) {
                return ((XMLAttributeInfo)fld).getValue();
            }
            
            public void setValue(Object fld, Object value) {
                ((XMLAttributeInfo)fld).setValue((String)value);
            }
        });
        return listModel;
    }
    
    public boolean save() {

        // The doc type text reaches the format only here, so edits made in the field are not
        // applied unless save is called. The attribute panel's save alone decides the return
        // value.
        fieldsFormat.setDocTypeDeclaration(docDeclField.getText());
        return xmlAttributesPanel.save();
    }
    
    /**
     * No checks run, so the panel always reports itself as valid.
     */
    public boolean checkValid() throws IllegalStateException {
        return true;
    }
    
    public void setReadOnly(boolean readOnly) {
        super.setReadOnly(readOnly);
        // Besides the base panel's own handling, SwingUtils applies the read-only state starting
        // from this panel.
        SwingUtils.setReadOnly(this, readOnly);
    }

    public String getDisplayName() {
        return "XML Declaration";
    }
}
