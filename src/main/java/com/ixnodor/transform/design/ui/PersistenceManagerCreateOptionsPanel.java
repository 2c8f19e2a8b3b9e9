/*
 * Dialog panel for choosing whether a persistence server stores message fields as table columns or
 * the whole message as XML, with an extra shredded-fields option under XML. The two radio buttons
 * share a ButtonGroup, and the columns option is selected by default. An item listener shows the
 * checkbox only while XML is selected. isIncludeShreddedFields reports true only when XML is
 * selected and the box is checked.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.BannerPanel;
import com.ixnodor.transform.swing.DialogPanel;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * The <code>PersistenceManagerCreateOptionsPanel</code> represents the Panel
 * to choose the elements to be persisted while creating the persistence server 
 */

public class PersistenceManagerCreateOptionsPanel extends DialogPanel {

	JRadioButton databaseFieldRadio = new JRadioButton("Columns in table");
	JRadioButton xmlFieldRadio = new JRadioButton("XML form");
	
	JCheckBox includeShreddedFieldsCheckBox = new JCheckBox("Include shredded fields");
	
	/**
     * Creates a new instance of <code>PersistenceManagerCreateOptionsPanel</code>.
     */
	public PersistenceManagerCreateOptionsPanel() {
		    init();
			setHelpId("Adding persistence support");
	}
	/**
     * Prepare the panel by adding the components.
     */
	private void init() {
		setLayout(new BorderLayout(0, 20));
		BannerPanel bannerPanel = new BannerPanel(ImageUtils.getImage("/images/pm.gf", this), "Persistence Designer Options",
	 	"You can persist the fields of Internal message object as columns of a table or you can persist the entire message as an XML. Choose the appropriate option.");
		add(bannerPanel, BorderLayout.NORTH);

		// Add the persistence types panel in the center
		JPanel pmTypesPanel = new JPanel();
		// Column sizes are 5, fill and 12, and row sizes are 3, preferred, 5, preferred, 3,
		// preferred and 3. The constraints "1,1", "1,3" and "1,5" put the two radios and the
		// checkbox in the three preferred rows of the fill column.
		double[][] tableLayoutPMTypesPanel = {{5, TableLayout.FILL, 12}, {3, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,3, TableLayout.PREFERRED, 3}};
		pmTypesPanel.setLayout(new TableLayout(tableLayoutPMTypesPanel));
   		pmTypesPanel.setBorder(new TitledBorder("Persist fields as"));
		pmTypesPanel.add(databaseFieldRadio, "1, 1");
		pmTypesPanel.add(xmlFieldRadio, "1,3");
		JPanel dummyPanel = new JPanel(new BorderLayout());
		// The blank label at the line start indents the checkbox under the XML radio.
		dummyPanel.add(new JLabel("    "), BorderLayout.BEFORE_LINE_BEGINS);
		dummyPanel.add(includeShreddedFieldsCheckBox);
		pmTypesPanel.add(dummyPanel, "1, 5");

		// Grouping makes the two radios mutually exclusive.
		ButtonGroup grp  = new ButtonGroup();
		grp.add(databaseFieldRadio);
		grp.add(xmlFieldRadio);
		
		databaseFieldRadio.setSelected(true);
		add(pmTypesPanel, BorderLayout.CENTER);
		add(Box.createHorizontalStrut(10), BorderLayout.EAST);
		add(Box.createHorizontalStrut(10), BorderLayout.WEST);

		// hidden until the XML form is selected
		includeShreddedFieldsCheckBox.setVisible(false);
		
		xmlFieldRadio.addItemListener(new ItemListener() {
        			// Runs on both selection and deselection of the XML radio. Each time XML
        			// becomes selected, the checkbox is shown and reset to unchecked.
        			public void itemStateChanged(ItemEvent e) {
        				boolean xmlFieldSelected = xmlFieldRadio.isSelected();
                        includeShreddedFieldsCheckBox.setVisible(xmlFieldSelected);
                        if(xmlFieldSelected) {
                             includeShreddedFieldsCheckBox.setSelected(false);
                        }
        		    }
        		  }
        );
	}
	/**
	 * Selecting XML here triggers the listener, which clears the checkbox, so call this before
	 * setIncludeShreddedFields.
	 */
	public void setPersistAsXML(boolean persistAsXML) {
		xmlFieldRadio.setSelected(persistAsXML);
	}
	
    public boolean isPersistASXML() {
		return xmlFieldRadio.isSelected();
	}
    public void setIncludeShreddedFields(boolean includeShreddedFields) {
        includeShreddedFieldsCheckBox.setSelected(includeShreddedFields);
    }
	
    public boolean isIncludeShreddedFields() {
		// A checked box is ignored while the columns option is selected.
		if(xmlFieldRadio.isSelected() && includeShreddedFieldsCheckBox.isSelected()) {
		    return true;
		}
		return false;
	}	
	public boolean save() {
		return true;
	}
	public boolean checkValid() throws IllegalStateException {
		return true;
	}

}
