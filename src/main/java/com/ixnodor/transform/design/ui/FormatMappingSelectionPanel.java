/*
 * Dialog panel that asks for the destination and source messages of a new message mapping, each
 * picked from a combo box filled from the lists given to the constructor. Ticking the many-to-many
 * box disables both combos. The getters then return a multi-destination or multi-source format
 * from MessageMapping instead of the combo selections. save and checkValid accept any state.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.NestedDataFormat;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.JComboBoxExt;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class FormatMappingSelectionPanel extends BannerDialogPanel {
	protected static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

	JComboBoxExt jDestNormComboBox = new JComboBoxExt();
	JComboBoxExt jSrcNormComboBox = new JComboBoxExt();
    
    private JCheckBox manytomanyMappingCheckBox = new JCheckBox("Many-to-Many Mapping");
    
	public FormatMappingSelectionPanel(List sources, List dests) {
		// Any exception from building the layout or the combo models is logged at debug level and
		// swallowed, so the panel can come up partially initialized.
		try {
			jbInit();
			jDestNormComboBox.setMinimumWidth(350);
			jSrcNormComboBox.setMinimumWidth(350);
            jDestNormComboBox.setModel(new DefaultComboBoxModel<Object>(dests.toArray()));
            jDestNormComboBox.setRenderer(new MessageTypeRenderer());
            jSrcNormComboBox.setModel(new DefaultComboBoxModel<Object>(sources.toArray()));
            jSrcNormComboBox.setRenderer(new MessageTypeRenderer());
		} catch (Exception ex) {
			log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}

	void jbInit() throws Exception {
		// The first column stays at its preferred width for the labels, while the second fills the
		// remaining width.
		setLayout(new MigLayout("fillx, ins 12", "[pref!][fill]"));
		addSeparator(this, "Destination");
		add(new JLabel("Message"), "gap para");
		add(jDestNormComboBox, "wrap para, gap 10, span, growx");
		addSeparator(this, "Source");
		add(new JLabel("Message"), "gap para");
		add(jSrcNormComboBox, "wrap, span, gap 10, growx");
        
        add(manytomanyMappingCheckBox, "wrap 30, gapy 12, span");
        // Each click reads the checkbox state again, so clearing the box re-enables both combos.
        manytomanyMappingCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                    jDestNormComboBox.setEnabled(!manytomanyMappingCheckBox.isSelected());
                    jSrcNormComboBox.setEnabled(!manytomanyMappingCheckBox.isSelected());
            }
        });

		setBanner(null, "Message Mapping",
				"Select source and destination messages. If you plan to use more than one input/output or if the source/destination represents part of a message(section), select 'Many-to-Many' checkbox.");
	}

	/**
	 * With the box cleared, returns the combo's selected item, which is null when the source list
	 * was empty.
	 */
	IDesignElement getSelectedSource() {
        if (manytomanyMappingCheckBox.isSelected()) {
            NestedDataFormat nestedDataFormat = MessageMapping.createMultiSourceFormat();
	        return nestedDataFormat;
        } else {
		return (IDesignElement)jSrcNormComboBox.getSelectedItem();
	}
    }

	/**
	 * Mirrors getSelectedSource for the destination side.
	 */
	IDesignElement getSelectedDestination() {
        if (manytomanyMappingCheckBox.isSelected()) {
            NestedDataFormat nestedDataFormat = MessageMapping.createMultiDestinationFormat();
	        return nestedDataFormat;
		} else {
			return (IDesignElement)jDestNormComboBox.getSelectedItem();
		}
    }

	public boolean save() {
		return true;
	}

	public boolean checkValid() throws IllegalStateException {
		return true;
	}
}
