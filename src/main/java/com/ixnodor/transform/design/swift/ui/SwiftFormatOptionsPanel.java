/*
 * Dialog panel for a SWIFT fields format's header/trailer type and maximum length, laid out as two
 * label/control rows. The constructor stores the format before anything else, because
 * setHeaderTrailerType reads its parent message to limit the combo to the types allowed for that
 * message's standard. Callers read the choices back through getHeaderTrailerType and getMaxLength,
 * and save and checkValid accept any state.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.IMessage;
import com.ixnodor.transform.design.swift.SwiftFieldsFormat;
import com.ixnodor.transform.design.swift.SwiftHeaderTrailerType;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.JIntegerTextField;
import com.ixnodor.transform.swing.PropertyListCellRenderer;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SwiftFormatOptionsPanel extends DialogPanel
{
    /**
     * Starts with every type. setHeaderTrailerType replaces this model with the allowed subset.
     */
    JComboBox swiftHeaderTrailerTypeCombo = new JComboBox(SwiftHeaderTrailerType.values());
    JPanel basePanel = new JPanel();
    private JIntegerTextField maxLengthTextField = new JIntegerTextField(0,100000,0);
    private SwiftFieldsFormat swiftFieldsFormat;

    public SwiftFormatOptionsPanel(SwiftFieldsFormat swiftFieldsFormat, SwiftHeaderTrailerType headerTrailerType, int maxLength)
    {
        this.swiftFieldsFormat = swiftFieldsFormat;
        init();
        setHeaderTrailerType(headerTrailerType);
        setMaxLength(maxLength);
        setHelpId("Swift Format Options");
    }

    void init()
    {
    	// Columns are a 12 margin, the label, a 10 gap, the control filling the rest and a 12
    	// margin. Rows are a margin, the header/trailer row, a 20 gap, the max length row and a
    	// margin, so the controls land in cells 3,1 and 3,3.
    	double[][] panelTableLayoutInfo = {
    			{12, TableLayout.PREFERRED, 10, TableLayout.FILL, 12},
    			{12, TableLayout.PREFERRED, 20, TableLayout.PREFERRED, 12}
    	};
        // Each entry is rendered by its displayName property.
        swiftHeaderTrailerTypeCombo.setRenderer(new PropertyListCellRenderer("displayName"));
        basePanel.setLayout(new TableLayout(panelTableLayoutInfo));
        basePanel.add(new JLabel("Header/Trailer"), "1,1");
        basePanel.add(swiftHeaderTrailerTypeCombo, "3, 1");
        basePanel.add(new JLabel("Max Length"), "1,3");
        basePanel.add(maxLengthTextField, "3,3");
        setLayout(new BorderLayout());
        basePanel.setPreferredSize(new Dimension(350,150));
        add(basePanel);
    }

    public SwiftHeaderTrailerType getHeaderTrailerType()
    {
        return (SwiftHeaderTrailerType) swiftHeaderTrailerTypeCombo.getSelectedItem();
    }

    private void setMaxLength(int maxLength)
    {
        // -1 means no max length
        if(maxLength != -1)
        {
            maxLengthTextField.setIntegerValue(maxLength);
        }
        else
        {
            maxLengthTextField.setText("");
        }
    }

    int getMaxLength()
    {
        return maxLengthTextField.getIntegerValue();
    }

    @Override
    public void setReadOnly(boolean readOnly)
    {
        super.setReadOnly(readOnly);
        // Also passes the read-only state to this panel's controls through SwingUtils.
        SwingUtils.setReadOnly(this, readOnly);
    }

    void setHeaderTrailerType(SwiftHeaderTrailerType headerTrailerType) {
        // The parent is cast to IMessage, so the format must already belong to a message. The
        // allowed list depends on that message's standard.
        IMessage parent = (IMessage) swiftFieldsFormat.getParent();
        SwiftHeaderTrailerType[] allowed = SwiftHeaderTrailerType.getAllowedHeaderTrailerTypes(parent.getStandard());
        swiftHeaderTrailerTypeCombo.setModel(new DefaultComboBoxModel(allowed));
        swiftHeaderTrailerTypeCombo.setSelectedItem(headerTrailerType);
    }

    public boolean save()
    {
        return true;
    }

    public boolean checkValid() throws IllegalStateException
    {
        return true;
    }
    
}
