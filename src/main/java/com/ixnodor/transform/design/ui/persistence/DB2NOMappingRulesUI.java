/*
 * Provides the mapping-rules editor that maps fields of a database table format onto an internal
 * normalized message format. The constructor gives each of the single destination and source
 * tables its model, registers both with the base class, and lays them out in two equal rows. The
 * map button sits above the source table. setDesignElement has the owning PersistenceManager remap
 * the rules, labels both tables with the format names, then passes the element to the base class.
 * canMap lets a destination field be mapped only to a source field whose type is equal.
 */
package com.ixnodor.transform.design.ui.persistence;

import com.ixnodor.transform.design.DataField;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.MessageNormalizedFormat;
import com.ixnodor.transform.design.persistence.DB2NOMappingRules;
import com.ixnodor.transform.design.persistence.DatabaseTableFormat;
import com.ixnodor.transform.design.persistence.PersistenceManager;
import com.ixnodor.transform.design.ui.BaseMappingRulesUI;
import com.ixnodor.transform.design.ui.FormulaDesignContextProvider;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DB2NOMappingRulesUI extends BaseMappingRulesUI implements FormulaDesignContextProvider
{
	JLabel jNFLabel = new JLabel();
	JLabel jSNFLabel = new JLabel();

	DestinationTable jNormalizedFormatTable = new DestinationTable();
	SourceTable jSrcNormalizedFormatTable = new SourceTable();

	NormalizedMappingTableModel normalizedModel = new NormalizedMappingTableModel();
	NormalizedDataMappingTableModel srcNormalizedModel = new NormalizedDataMappingTableModel();

	DB2NOMappingRules mappingRules = null;

	public DB2NOMappingRulesUI()
	{
		super();
		// Any exception while building the tables or the layout is logged at debug level and not
		// rethrown.
		try
		{
			jNormalizedFormatTable.setModel(normalizedModel);
			jSrcNormalizedFormatTable.setModel(srcNormalizedModel);

			jSrcNormalizedFormatTable.initTable();
			jNormalizedFormatTable.initTable();
			// Both tables are handed to the base class as one-element arrays.
			setTables(new DestinationTable[]{jNormalizedFormatTable}, new SourceTable[]{jSrcNormalizedFormatTable});
			jbInit();
		}
		catch (Exception ex)
		{
		    log.debug("Stack Trace : " + ex.getMessage(), ex);
		}
	}
	private void jbInit() throws Exception
	{
		JPanel normalizedTablePanel = new JPanel();
		normalizedTablePanel.setLayout(new BorderLayout(3, 3));
		normalizedTablePanel.add(jNormalizedFormatTable.getScrollPane(), BorderLayout.CENTER);
		normalizedTablePanel.add(jNFLabel, BorderLayout.NORTH);

		JPanel srcNormalizedTablePanel = new JPanel();
		srcNormalizedTablePanel.setLayout(new BorderLayout(3, 3));
		srcNormalizedTablePanel.add(jSrcNormalizedFormatTable.getScrollPane(), BorderLayout.CENTER);
		srcNormalizedTablePanel.add(jSNFLabel, BorderLayout.NORTH);

		// Two rows with a 10 pixel gap: the destination panel above, the source panel and map
		// button below.
		setLayout(new GridLayout(2, 1, 10, 10));

		add(normalizedTablePanel);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout(3, 3));
		bottomPanel.add(srcNormalizedTablePanel, BorderLayout.CENTER);


		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 5));
		buttonPanel.add(mapButton);
		bottomPanel.add(buttonPanel, BorderLayout.NORTH);

		add(bottomPanel);

	}


	protected void setDesignElement(IDesignElement designElement)
	{
		// The element must be a DB2NOMappingRules whose parent is a PersistenceManager, or the
		// casts throw ClassCastException.
		DB2NOMappingRules mappingRules = (DB2NOMappingRules )designElement;
		PersistenceManager pm = (PersistenceManager)mappingRules.getParent();

		// Remapping runs before the formats are read for the labels and before the base class gets
		// the element.
		pm.remapDB2NOMappingRules();

		DatabaseTableFormat srcDBFormat = mappingRules.getSourceDatabaseFormat();
		jSNFLabel.setText("Database Format [" + srcDBFormat.getName() + "]");

		MessageNormalizedFormat destNF = mappingRules.getDestinationNormalizedFormat();
		String btName = destNF.getMessageName();
		jNFLabel.setText("Internal Format [" + btName + "]");
		super.setDesignElement(designElement);
	}

	/**
	 * Model for the destination table.
	 */
	class NormalizedMappingTableModel extends DestinationMappingModelImpl
	{
		NormalizedMappingTableModel()
		{
			super(1, "UIState");
		}
	}

	/**
	 * Model for the source table.
	 */
	class NormalizedDataMappingTableModel extends SourceMappingModelImpl
	{
		NormalizedDataMappingTableModel()
		{
			super(1, "UIState");
		}
	}
	
	/**
	 * Types are compared with equals on the destination's type, so a mapping is allowed only when
	 * both fields report equal types.
	 */
	protected boolean canMap(DataField dest, DataField src)
	{
		// Types should match
		if (dest.getType().equals(src.getType()))
		{
			return true;
		}
		return false;
	}

}
