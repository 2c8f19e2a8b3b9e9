/*
 * Shows the references of a References element as a three-column table of a blank marker, the
 * referenced element's name and the absolute path. setDesignElement hands the element's reference
 * list to an AbstractDisplayListPanel whose model maps each Reference to those columns. The name
 * column is a hyperlink; clicking it expands the References node in the application's explorer
 * window and selects the referenced element there. Each row shows the same cartridge icon.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.Reference;
import com.ixnodor.transform.design.References;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;
import com.ixnodor.transform.swing.table.HyperLinkCellRenderer;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Displays the content of the /Reference element.
 */

public class ReferencesUI extends DesignElementUI
{
    References references;

    ContentsPanel referencesContentsPanel = new ContentsPanel();

    /**
     * Column indices shared by the panel and the model; they must match the order of
     * ContentsListModel.columns.
     */
    private static final int EMPTY_COLUMN = 0;
    private static final int NAME_COLUMN = 1;
    private static final int PATH_COLUMN = 2;

    public ReferencesUI()
    {
        setLayout(new BorderLayout());
        add(referencesContentsPanel, BorderLayout.CENTER);
    }

    public void focusComponent()
    {
        referencesContentsPanel.requestFocus();
    }

    @Override
    protected boolean supportsChangeDetection()
    {
        return true;
    }

    @Override
    protected void setDesignElement(IDesignElement designElement)
    {
        this.references = (References)designElement;
        List files = this.references.getReferences();
        // The list object itself is passed to the display panel, with null as the second argument.
        referencesContentsPanel.setDisplayList(files, null);
    }

    class ContentsPanel extends AbstractDisplayListPanel
    {
        public ContentsPanel()
        {
            // initTable sizes columns by index, so the table must already expose the model's three
            // columns when it runs.
            initTable();
        }

        @Override
        protected HyperLinkCellRenderer createHyperLinkRenderer()
        {
            return new HyperLinkCellRenderer(displayListTable)
            {
                // Loaded once per renderer and returned for every cell, whatever the row's value.
                public Icon defaultIcon = ImageUtils.getImage("/images/cartridge.gif", this);

                @Override
                protected Icon getDisplayIcon(JTable table, Object value, int row, int column)
                {
                    return defaultIcon;
                }
            };
        }

        @Override
        protected AbstractDisplayListModel createModel()
        {
            return new ContentsListModel();
        }

        @Override
        protected void initTable()
        {
            // Setting minimum, preferred and maximum to the same width keeps the marker column
            // fixed in size.
            displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setMaxWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setPreferredWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setMinWidth(BaseTable.EMPTY_COLUMN_WIDTH);
            displayListTable.getColumnModel().getColumn(NAME_COLUMN).setPreferredWidth(100);
            displayListTable.getColumnModel().getColumn(PATH_COLUMN).setPreferredWidth(250);
            displayListTable.getScrollPane().setBorder(SwingUtils.EMPTY_BORDER);
            this.enableHyperLink(NAME_COLUMN);
        }

        @Override
        protected void onHyperLinkClicked(Object elm, int column)
        {
            Reference reference = (Reference)elm;

            // Expanding the References node first makes the child node visible in the explorer
            // before it is selected.
            IExplorerWindow explorer = ReferencesUI.this.getContext().getApplication().getMainWindow().getExplorerWindow();
            explorer.expand(ReferencesUI.this.references);
            explorer.select(reference.getReferenceElement());
        }
    }

    class ContentsListModel extends AbstractDisplayListModel
    {
        String[] columns = new String[] {BaseTable.NO_COLUMN_NAME, "Name", "Path"};

        @Override
        public String getColumnName(int column)
        {
            return columns[column];
        }

        @Override
        protected int getDefaultColumn()
        {
            return EMPTY_COLUMN;
        }

        @Override
        public Object getValueAt(Object toDisplay, int columnIndex)
        {
            Reference reference = (Reference)toDisplay;
            if (columnIndex == NAME_COLUMN)
            {
                // The name comes from the referenced element, not from the Reference itself.
                return reference.getReferenceElement().getName();
            }
            else if (columnIndex == PATH_COLUMN)
            {
                return reference.getAbsolutePath();
            }
            else
                return "";
        }

        @Override
        public int getColumnCount()
        {
            return columns.length;
        }
    }
}
