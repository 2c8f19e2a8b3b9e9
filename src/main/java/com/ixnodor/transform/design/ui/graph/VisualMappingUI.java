/*
 * Builds the visual mapping panel, with a toolbar on the left and a MapGraphPanel filling the
 * rest, all driven by one BaseMappingRulesUI. The toolbar's single action switches the link colour
 * between dimmed and default. initTables makes a field selection in the active destination table
 * select the matching link. initData loads the graph's data, then copies the active source and
 * destination tables and the selected destination field from the mapping UI.
 */
package com.ixnodor.transform.design.ui.graph;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.ui.BaseMappingRulesUI;
import com.ixnodor.transform.design.ui.DataFieldSelectionListener;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;

/**
 * Visual Interface for Graphical Mapping
 */
public class VisualMappingUI extends JPanel
{
	MapGraphPanel mapGraphPanel;
	ActionToolBar actionToolBar = new ActionToolBar(1);
	private BaseMappingRulesUI baseMappingRulesUI;

	/**
	 * Construct the panel
	 */
	public VisualMappingUI(BaseMappingRulesUI baseMappingRulesUI)
	{
		this.baseMappingRulesUI = baseMappingRulesUI;
		HelpManager.setHelpIdString(this,"Visual Mapper");
		actionToolBar.setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT, Color.darkGray));
		mapGraphPanel = new MapGraphPanel(baseMappingRulesUI);

		// Any link colour other than DIMMED_LINK_COLOR switches to dimmed, and dimmed switches
		// back to the default.
		ExtendedAction dimConnectors = new ExtendedAction("Dim Connectors", "/images/batchfile.gif")
		{
			{
				setDescription("Dim Connectors");
				setChecked(false);
			}
			public void actionPerformed(ActionEvent e)
			{
				if (mapGraphPanel.getLinkColor().equals(MapGraphPanel.DIMMED_LINK_COLOR))
				{
					mapGraphPanel.setLinkColor(MapGraphPanel.DEFAULT_LINK_COLOR);
				}
				else
				{
					mapGraphPanel.setLinkColor(MapGraphPanel.DIMMED_LINK_COLOR);
				}
			}
		};
		
		setLayout(new BorderLayout());

		add(actionToolBar, BorderLayout.WEST);
		
		mapGraphPanel.setPreferredSize(new Dimension(300, 10));
		add(mapGraphPanel, BorderLayout.CENTER);
		
		dimConnectors.setChecked(false);
		actionToolBar.addToolBarAction(dimConnectors);
	}
	//Listens for field selection in each destination table
	public void initTables()
	{
		BaseMappingRulesUI.DestinationTable[] destinationTables = baseMappingRulesUI.getDestinationTables();
		for (int i = 0; i < destinationTables.length; i++)
		{
			// Each listener keeps its own table so that it can compare it with the active
			// destination table later.
			final BaseMappingRulesUI.DestinationTable destinationTable = destinationTables[i];
			destinationTable.addDataFieldSelectionListener(new DataFieldSelectionListener()
			{
				public void selectionChanged(DataField fld)
				{
					// Selections in destination tables that are not active are ignored.
					if (baseMappingRulesUI.getActiveDestinationTable() == destinationTable )
					{
						selectLink(fld);
					}
				}
			});
		}
	}
	/**
	 * A null field leaves the current link selection as it is. Otherwise whatever findLink returns
	 * becomes the selected link.
	 */
	private void selectLink(DataField fld)
	{
		if (fld != null )
		{
			GraphMappingLink link = mapGraphPanel.findLink(fld);
			
			mapGraphPanel.setSelectedLink(link);
		}
	}
	public MapGraphPanel getMapGraphPanel()
	{
		return mapGraphPanel;
	}
	public void populateComponents()
	{
		mapGraphPanel.populateComponents();
	}
	/**
	 * Called when loading a mapping rules and the data in the tables has been initialized.
	 */
	public void initData()
	{
		// The graph data is set up first, then the active tables and the selection are applied to
		// it.
		mapGraphPanel.initData();
		getMapGraphPanel().setActiveDestinationTable(baseMappingRulesUI.getActiveDestinationTable());
		getMapGraphPanel().setActiveSourceTable(baseMappingRulesUI.getActiveSourceTable());
		selectLink(baseMappingRulesUI.getSelectedDestinationField());
	}
}
