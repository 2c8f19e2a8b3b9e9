/*
 * Edits a MessageFormat design element through a panel of name, version and detailed name fields
 * plus a description area. setDesignElement first makes sure the format's fields have been pulled
 * from its message catalog, then copies the format's values into the widgets and applies the
 * read-only state; updateDesignElement writes the edited text back. The static loadMessage fetches
 * fields from the catalog only while the element has none and has not been marked loaded, then
 * refreshes its explorer node. expandDesignElement runs that load without touching the widgets.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.IMessageCatalog;
import com.ixnodor.transform.design.MessageFormat;
import com.ixnodor.transform.design.composer.CartridgeDesigner;
import com.ixnodor.transform.design.serial.SerialException;
import com.ixnodor.transform.swing.TableLayout;
import com.ixnodor.transform.swing.text.JTextAreaExt;
import com.ixnodor.transform.swing.text.JTextFieldExt;

import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class MessageFormatUI extends DesignElementUI {

    protected JLabel standardNameLabel = new JLabel("Name");
    protected JTextField standardNameTextField = new JTextFieldExt(15);
    protected JLabel standardVersionLabel = new JLabel("Version");
    protected JTextField standardVersionTextField = new JTextFieldExt(25);
    protected JLabel standardDetailedNameLabel = new JLabel("Detailed Name");
    protected JTextField standardDetailedNameTextField = new JTextFieldExt(25);

    ///////////////////// Components for Description
    protected JLabel jDescriptionLabel = new JLabel("Description");
    protected JTextArea jDescriptionTextArea = new JTextAreaExt();
    protected JScrollPane descScrollPane = new JScrollPane();
    /**
     * The element being edited; it is set by setDesignElement and read by updateDesignElement, so
     * updateDesignElement needs setDesignElement to have run first.
     */
    protected MessageFormat messageFormat;


    /**
     * Create a new MessageFormatUI.
     */
    public MessageFormatUI() {
        // A failure while building the layout is only logged at debug level, so the panel is still
        // constructed, possibly without all its components.
        try {
            initUI();
        } catch (Exception ex) {
            log.debug("Stack Trace : " + ex.getMessage(), ex);
        }
    }

    private void initUI() throws Exception {
        jDescriptionTextArea.setMargin(new Insets(2, 2, 2, 2));
        jDescriptionTextArea.setLineWrap(true);        
        jDescriptionTextArea.setWrapStyleWord(true);        
        // The text area goes into the scroll pane's viewport here, so layoutComponents only has to
        // add descScrollPane.
        descScrollPane.getViewport().add(jDescriptionTextArea, null);
        layoutComponents();
    }

    protected JPanel createStandardPane() {
        JPanel standardPane = new JPanel();
        // VG is the vertical gap between component rows. In both arrays the odd-indexed entries
        // hold components and the others are fixed gaps or zero margins; the FILL column takes
        // extra width to the right of the fields.
        int VG = 15;
        double[][] tableLayoutInfo =
            {   { 0, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, TableLayout.FILL, 0 },
                { 0, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, VG, TableLayout.PREFERRED, 0 } };
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        standardPane.setLayout(tableLayout);        
        standardPane.add(standardNameLabel, "1, 1");
        standardPane.add(standardNameTextField, "3, 1");
        standardPane.add(standardVersionLabel, "1, 3");
        standardPane.add(standardVersionTextField, "3, 3");        
        standardPane.add(standardDetailedNameLabel, "1, 5");        
        // "l, c" aligns the detailed name field left and centres it vertically in its cell instead
        // of stretching it.
        standardPane.add(standardDetailedNameTextField, "3, 5, l, c");        
        return standardPane;
    }

    /**
     * Being final, this cannot be overridden, but createStandardPane, which it calls during
     * construction, can; such an override runs before the subclass's own field initializers.
     */
    protected final void layoutComponents() {
        JPanel standardPanel = createStandardPane();
        double[][] tableLayoutInfo =
            { { 12, TableLayout.FILL, 12 }, //X-cols
             { 12, TableLayout.PREFERRED, 10, TableLayout.PREFERRED,
               10, TableLayout.PREFERRED, 2, TableLayout.FILL, 10,
               TableLayout.PREFERRED, 24 } };//Y-ROWS
        TableLayout tableLayout = new TableLayout(tableLayoutInfo);
        setLayout(tableLayout);

        standardPanel.setBorder(new CompoundBorder(
            new TitledBorder("Standard Details"), new EmptyBorder(5, 5, 5, 5)));        
        // The standard panel goes in row 3, the label in row 5 and the scroll pane in row 7. Row 7
        // is the FILL row, so the description area takes the remaining height, and "1, 7, 1, 7"
        // names that one cell as both start and end.
        add(standardPanel, "1, 3");        
        add(jDescriptionLabel, "1, 5");
        add(descScrollPane, "1, 7, 1, 7");
    }

    protected void setDesignElement(IDesignElement designElement) {
        // The cast throws ClassCastException for anything but a MessageFormat. Catalog fields are
        // loaded before the widgets are filled.
        this.messageFormat = (MessageFormat)designElement;
        loadMessage(messageFormat, getContext());
        standardNameTextField.setText(messageFormat.getStandardName());
        standardVersionTextField.setText(messageFormat.getStandardVersion());
        standardDetailedNameTextField.setText(messageFormat.getStandardDetailedName());
        jDescriptionTextArea.setText(messageFormat.getDescription());
        jDescriptionTextArea.select(0,0);
        // The description area and the name, version and detailed name fields follow the
        // read-only state.
        setReadOnly(isReadOnly());
    }

    @Override
    public void expandDesignElement(IDesignElement elm, DesignUIContext cxt) {
        loadMessage((MessageFormat)elm, cxt);
    }

    @Override
    public boolean updateDesignElement() {
        messageFormat.setDescription(jDescriptionTextArea.getText());
        messageFormat.setStandardName(standardNameTextField.getText());
        messageFormat.setStandardVersion(standardVersionTextField.getText());
        messageFormat.setStandardDetailedName(standardDetailedNameTextField.getText());        
        return true;
    }

    public void setReadOnly(boolean readOnly) {
        jDescriptionTextArea.setEditable(!readOnly);
        standardNameTextField.setEditable(!readOnly);
        standardVersionTextField.setEditable(!readOnly);
        standardDetailedNameTextField.setEditable(!readOnly);
    }
    
    /**
     * The context must be a CartridgeDesignUIContext, or the cast below throws ClassCastException.
     * The catalog is looked up by the format's standard name.
     */
    static void loadMessage(MessageFormat messageFormat, DesignUIContext cxt) {
        try {
            IDesignElement elm = (IDesignElement)messageFormat;
            // Load the fields from the catalog only once, and only if none are defined yet
            if (elm.getTransientProperty("loaded")==null
                    && messageFormat.getFieldsFormat().getDataFormat().getFieldCount()==0) {
                CartridgeDesigner cartridgeDesigner = ((CartridgeDesignUIContext)cxt)
                    .getCartridgeDesigner();
                String messageName = messageFormat.getStandard();
                IMessageCatalog catalog = cartridgeDesigner.getMessageCatalog(messageName);
                catalog.loadMessage(
                    messageFormat, messageFormat.getMessageFormatInfo(),
                    cxt.createSerializationContext());
                // The marker is set only after loadMessage returns, so a SerialException leaves
                // the element unmarked and the next call tries again. updateNode then refreshes
                // the element's node in the explorer.
                elm.setTransientProperty("loaded", "true");
                cxt.getExplorer().updateNode(elm, true);
            }
        } catch (SerialException e) {
            // The exception is printed and not rethrown, so callers carry on as if loading had
            // finished.
            e.printStackTrace();
        }
    }
}
