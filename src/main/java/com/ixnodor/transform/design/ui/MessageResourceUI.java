/*
 * Static helpers that let a user edit a message resource through a form built from a DataFormat,
 * with the data stored as XML text. handleDataEntry can wrap the format as a repeating list, then
 * opens DataEditPanel. The panel parses the existing XML with textToData, and the result is
 * serialised again with dataToText. The index text travels alongside the data in the same
 * two-element result.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.DataFormat;
import com.ixnodor.transform.design.DataFormatCollection;
import com.ixnodor.transform.design.DynamicDataFormat;
import com.ixnodor.transform.design.ui.format.DataFormatInstanceUI;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.StringUtils;
import com.ixnodor.transform.util.xml.XMLSimpleTableBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.StringReader;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class MessageResourceUI {

    /**
     * Returns {data, index}. If the dialog is confirmed, both values come from the dialog. If it
     * is cancelled, the input values come back unchanged. With list set, a clone of the format is
     * placed in a collection inside a dynamic format named with a "List" suffix, for example
     * "Order" becomes "OrderList". The resulting XML is then rooted at that wrapper name.
     */
    public static String[] handleDataEntry(Component parent, DataFormat format, boolean list, String data, String index) {
        Component root = parent;
        DataFormat wrapper = format;
        if (list) {
            DynamicDataFormat dynamicDataFormat = new DynamicDataFormat(format.getName() + "List");
            DataFormatCollection dataFormatCollection = new DataFormatCollection(format.getName(), (DataFormat) format.clone());
            dynamicDataFormat.addSection(dataFormatCollection);
            wrapper = dynamicDataFormat;
        }
       
        // The panel parses the incoming data itself, so malformed XML shows its parse error before
        // the dialog opens.
        DataEditPanel dataEditPanel = new DataEditPanel(wrapper, data,root);
        dataEditPanel.setIndex(index);
        if (dataEditPanel.showDialog(root, wrapper.getName())) {
            Map dataMap = dataEditPanel.getData();
            data = dataToText(wrapper, dataMap);
            index = dataEditPanel.getIndex();
            return new String[]{data,index};
        }
        
        return new String[]{data, index};
    }

    /**
     * The format's name becomes the root element of the XML built from the map.
     */
    public static String dataToText(DataFormat format, Map dataMap) {
        String input = XMLSimpleTableBuilder.toXMLString(format.getName(), dataMap);
        return input;
    }

    /**
     * Returns the parsed root record. It returns null for empty text, and also after a parse
     * failure, which first shows an error dialog over root.
     */
    public static Map textToData(String data, Component root) {
        if (StringUtils.isNotEmpty(data)) {
            try {
                XMLSimpleTableBuilder builder = new XMLSimpleTableBuilder();
                builder.buildTable(new StringReader(data));
                Map record = builder.getRootRecord();
                return record;
            } catch (Exception ex) {
                DetailMessagePane.showDetailErrorMessage(root, "Error parsing input", "Read error", ex);
                return null;
            }
        } else {
            return null;
        }
    }

    private static class DataEditPanel extends BannerDialogPanel {

        private final DataFormatInstanceUI panel;
        JTextField indexes = new JTextField(40);
        
        public DataEditPanel(DataFormat wrapper, String data, Component root) {
            panel = new DataFormatInstanceUI(wrapper,null);
            // A null map from empty or unparsable text is passed straight to setData.
            Map map = textToData(data, root);
            panel.setData(map);
            setHelpId("Edit Message Resource");
            setBanner(ImageUtils.getImage("/images/input.gif", this),
                    "Enter Message",
                    "Enter the message using the UI below. You can add/navigate through the elements "
                    + "of a repeating section using the toolbar. The entered message is stored in the "
                    + "resource as an XML.");
            setLayout(new BorderLayout());
            
            JScrollPane jScrollPane = new JScrollPane(panel);
            add(jScrollPane, BorderLayout.CENTER);
            JPanel indexesPanel = SwingUtils.createLabelTextPanel(new JLabel("Indexes"),indexes);
            indexesPanel.setBorder(new EmptyBorder(8, 8, 8, 8));
            add(indexesPanel, BorderLayout.SOUTH);
            Dimension preferredSize = getPreferredSize();
            // Pads the natural size by 25 pixels in each direction and caps it at 900 by 650. For
            // example, a preferred size of 1000 by 400 becomes 900 by 425.
            setPreferredSize(new Dimension((int)Math.min(preferredSize.getWidth()+10+15, 900), (int)Math.min(preferredSize.getHeight()+15+10, 650)));
        }

        public boolean save() {
            indexes.getText();
            // Saving and validation are delegated to the inner format form. The index field is
            // read separately through getIndex.
            return panel.save();
        }

        public boolean checkValid() throws IllegalStateException {
            return panel.checkValid();
        }
        
        public Map getData() {
            return panel.getData();
        }

        public String getIndex() {
            return indexes.getText();
        }
        
        public void setIndex(String text) {
            indexes.setText(text);
        }
    }
}
