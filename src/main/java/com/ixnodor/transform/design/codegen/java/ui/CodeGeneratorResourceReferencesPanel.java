/*
 * Shows a tabbed editor for the server bindings of the resource references used by a cartridge,
 * with one table per supported EJB platform. init creates one ResourceReferencesPanel tab for each
 * platform returned by CodeGeneratorTargetsPanel.getSupportPlatforms(). setCartridge fetches the
 * cartridge's EJBResourceReferences through JavaCGHelper and gives each tab the
 * PlatformResourceReferences for its platform. Each table shows a clone's list, and save hands the
 * displayed list back to the original object. setCartridge has to run before save, because until
 * then each tab's platformResourceReferences is null.
 */
package com.ixnodor.transform.design.codegen.java.ui;

import com.ixnodor.transform.design.Cartridge;
import com.ixnodor.transform.design.codegen.java.JavaCGHelper;
import com.ixnodor.transform.design.codegen.java.bean.EJBPlatformType;
import com.ixnodor.transform.design.codegen.java.bean.EJBResourceReferences;
import com.ixnodor.transform.design.codegen.java.bean.PlatformResourceReferences;
import com.ixnodor.transform.design.codegen.java.bean.ResourceReference;
import com.ixnodor.transform.swing.BannerDialogPanel;
import com.ixnodor.transform.swing.table.AbstractDisplayListModel;
import com.ixnodor.transform.swing.table.AbstractDisplayListPanel;
import com.ixnodor.transform.swing.table.BaseTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.border.EmptyBorder;

public class CodeGeneratorResourceReferencesPanel extends BannerDialogPanel {
    /**
     * Every tab component is a ResourceReferencesPanel; the casts in setCartridge, save and
     * checkValid depend on this.
     */
    JTabbedPane tabbedPane = new JTabbedPane();

    public CodeGeneratorResourceReferencesPanel() {
        init();
        setBanner(null, "Resource Mapping", "Specify the server bindings for the resources that are accessed " +
                "from the cartridge." +
                "These settings are optional and can be overridden during deployment.");
    }

    private void init() {
        setLayout(new BorderLayout());
        add(tabbedPane);
        // The set of tabs is fixed at construction time.
        EJBPlatformType[] ejbPlatformTypes = CodeGeneratorTargetsPanel.getSupportPlatforms();
        for (int i = 0; i < ejbPlatformTypes.length; i++) {
            EJBPlatformType ejbPlatformType = ejbPlatformTypes[i];
            ResourceReferencesPanel resourceReferencesPanel =
                    new ResourceReferencesPanel(ejbPlatformType);
            // The platform is also stored on the component under "platformtype", alongside the
            // panel's own field.
            resourceReferencesPanel.putClientProperty("platformtype", ejbPlatformType);
            tabbedPane.addTab(ejbPlatformType.getName(), resourceReferencesPanel);
        }
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    public void setCartridge(Cartridge cartridge) {
        EJBResourceReferences ejbResourceReferences = JavaCGHelper.getEJBResourceReferences(cartridge);
        // Tab i's component is taken with getComponentAt(i) and matched to its platform's
        // references by the type that tab was created with.
        for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
            ResourceReferencesPanel resourceReferencesPanel =
                    (ResourceReferencesPanel) tabbedPane.getComponentAt(i);
            EJBPlatformType type = resourceReferencesPanel.getEJBPlatformType();
            PlatformResourceReferences platformResourceReferences = ejbResourceReferences.getPlatformResourceReferences(type);
            resourceReferencesPanel.setPlatformResourceReferences(platformResourceReferences);
        }
    }

    public boolean save() {
        for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
            ResourceReferencesPanel resourceReferencesPanel =
                    (ResourceReferencesPanel) tabbedPane.getComponentAt(i);
            // Each tab writes its displayed list back into its platform's references object.
            resourceReferencesPanel.save();
        }
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        for (int i = 0; i < tabbedPane.getComponentCount(); i++) {
            ResourceReferencesPanel resourceReferencesPanel =
                    (ResourceReferencesPanel) tabbedPane.getComponentAt(i);
            // Each tab's checkValid returns true, so the overall result is always true.
            resourceReferencesPanel.checkValid();
        }
        return true;
    }

    /**
     * Table for one platform's references; rows are ResourceReference objects.
     */
    class ResourceReferencesPanel extends AbstractDisplayListPanel {
        /**
         * Column indices must line up with the order of columnNames in ReferencesListModel.
         */
        private static final int EMPTY_COLUMN = 0;
        private static final int ENTITY_COLUMN = 1;
        private static final int TYPE_COLUMN = 2;
        private static final int REFERENCE_COLUMN = 3;
        private static final int BINDING_COLUMN = 4;
        private EJBPlatformType ejbPlatformType;
        /**
         * The original object that receives the edited list on save; null until
         * setPlatformResourceReferences runs.
         */
        PlatformResourceReferences platformResourceReferences;

        public ResourceReferencesPanel(EJBPlatformType ejbPlatformType) {
            this.ejbPlatformType = ejbPlatformType;
            setPreferredSize(new Dimension(650, 250));
            initTable();
        }

        public EJBPlatformType getEJBPlatformType() {
            return this.ejbPlatformType;
        }

        @Override
        protected AbstractDisplayListModel createModel() {
            return new ReferencesListModel();
        }

        /**
         * The icon column is capped at 20px, and Binding gets at least 100px because it is the
         * editable column.
         */
        protected void initTable() {
            displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setMaxWidth(20);
            displayListTable.getColumnModel().getColumn(EMPTY_COLUMN).setPreferredWidth(20);
            displayListTable.getColumnModel().getColumn(ENTITY_COLUMN).setPreferredWidth(90);
            displayListTable.getColumnModel().getColumn(TYPE_COLUMN).setPreferredWidth(90);
            displayListTable.getColumnModel().getColumn(REFERENCE_COLUMN).setPreferredWidth(150);
            displayListTable.getColumnModel().getColumn(BINDING_COLUMN).setPreferredWidth(150);
            displayListTable.getColumnModel().getColumn(BINDING_COLUMN).setMinWidth(100);
        }

        public boolean save() {
            List list = getDisplayList();
            // Edits made in the table reach the original references object only at this point.
            platformResourceReferences.setResourceReferences(list);
            return true;
        }

        public boolean checkValid() throws IllegalStateException {
            return true;
        }

        public void setPlatformResourceReferences(PlatformResourceReferences platformResourceReferences) {
            this.platformResourceReferences = platformResourceReferences;
            // The table is filled from a clone, so the original's list is not the one being
            // displayed until save passes it back.
            PlatformResourceReferences cloned = (PlatformResourceReferences) platformResourceReferences.clone();
            super.setDisplayList(cloned.getResourceReferences(), null);
        }

        public class ReferencesListModel extends AbstractDisplayListModel {
            /**
             * The first header is BaseTable.NO_COLUMN_NAME and pairs with the Icon class given to
             * column 0.
             */
            String[] columnNames = {BaseTable.NO_COLUMN_NAME, "Entity", "Type", "Reference", "Binding"};

            @Override
            protected int getDefaultColumn() {
                return ENTITY_COLUMN;
            }

            @Override
            public int getColumnCount() {
                return columnNames.length;
            }

            /**
             * Only column 4 (Binding) is editable; for example, column 3 (Reference) returns
             * false.
             */
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                if (columnIndex == BINDING_COLUMN) {
                    return true;
                }
                return false;
            }

            public String getColumnName(int columnIndex) {
                return columnNames[columnIndex];
            }

            @Override
            public Class getColumnClass(int columnIndex) {
                if (columnIndex == EMPTY_COLUMN)
                    return Icon.class;
                return String.class;
            }

            @Override
            public Object getValueAt(Object toDisplay, int columnIndex) {
                ResourceReference reference = (ResourceReference) toDisplay;
                switch (columnIndex) {
                    case EMPTY_COLUMN:
                        return "";
                    case ENTITY_COLUMN:
                        return reference.getEntityName();
                    case TYPE_COLUMN:
                        return reference.getReferenceType().getName();
                    case REFERENCE_COLUMN:
                        return reference.getReference();
                    case BINDING_COLUMN:
                        return reference.getBinding();
                    default:
                        return "";
                }
            }

            /**
             * Only a Binding edit changes the reference, while the superclass call runs for every
             * column.
             */
            public void setValueAt(Object toDisplay, Object value, int columnIndex) {
                ResourceReference reference = (ResourceReference) toDisplay;
                if (columnIndex == BINDING_COLUMN)
                    reference.setBinding((String) value);
                super.setValueAt(toDisplay, value, columnIndex);
            }
        }
    }
}
