/*
 * Property editor for header and trailer items. It shows one of three sub-panels, chosen by the
 * kind of data field, in the center of a BorderLayout. setDataField0 loads the field into the
 * matching sub-panel and swaps that panel in. updateDataField0 asks whichever sub-panel is showing
 * to write its values back.
 */
package com.ixnodor.transform.design.swift.ui;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.DataFieldSection;
import com.ixnodor.transform.design.swift.FixedLengthField;
import com.ixnodor.transform.design.swift.TaggedDataField;
import com.ixnodor.transform.design.ui.RulePanel;

import java.awt.BorderLayout;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SwiftHeaderTrailerPanel extends RulePanel {

		/**
		 * With a null border, TitledBorder uses the look and feel's default border.
		 */
		Border etchBorder = null;
		FixedLengthFieldPanel fixedLengthFieldPanel = new FixedLengthFieldPanel();
		TaggedDataFieldPanel taggedDataFieldPanel = new TaggedDataFieldPanel();
		HeaderSectionPanel headerSectionPanel =  new HeaderSectionPanel();
		DataField fld = null;
		RulePanel currentPanel;
		boolean readOnly = false;

		SwiftHeaderTrailerPanel()
		{
			super();
			setLayout( new BorderLayout(8, 0) );
			fixedLengthFieldPanel.initUI();
			headerSectionPanel.initUI();
			taggedDataFieldPanel.initUI();

			fixedLengthFieldPanel.setBorder( new TitledBorder(etchBorder, "Properties") );
			taggedDataFieldPanel.setBorder( new TitledBorder(etchBorder, "Properties") );
			headerSectionPanel.setBorder(new TitledBorder(etchBorder, "Section Properties" ));
		}

		public void setReadOnly( boolean readOnly )
		{
			// Only stored here. It reaches a sub-panel on the next setDataField0 call, not the one
			// already shown.
			this.readOnly = readOnly;
		}

		public DataField updateDataField0()
		{
			if( (currentPanel != null) )
			{
				return currentPanel.updateDataField();
			}
			// Null until a field of a handled kind has been shown.
			return null;
		}
		void setCurrentPanel(RulePanel panel) {

			// Nothing is rebuilt when the same panel is already shown. Otherwise the old panel is
			// removed and the new one takes this panel's background. validate and repaint then lay
			// out and redraw the changed children.
			if( panel != currentPanel)
			{
				if( currentPanel != null)
				{
					remove(currentPanel);
				}
				panel.setBackground(getBackground());
				add(panel, BorderLayout.CENTER);
				currentPanel = panel;
				validate();
				repaint();
			}
		}

		public void setDataField0( DataField fld )
		{
			// Fields of any other kind change nothing, so the previous sub-panel stays on screen.
			if( fld instanceof FixedLengthField )
			{
				fixedLengthFieldPanel.setDataField( fld, readOnly );
				setCurrentPanel( fixedLengthFieldPanel );
			}
			else if( fld instanceof TaggedDataField )
			{
				taggedDataFieldPanel.setDataField(fld, readOnly );
				setCurrentPanel( taggedDataFieldPanel );
			}
			else if( fld instanceof DataFieldSection )
			{
				headerSectionPanel.setDataField( fld, readOnly );
				setCurrentPanel( headerSectionPanel );
			}
		}
}
