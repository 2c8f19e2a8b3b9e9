package com.l2fprod.common.propertysheet;

import com.l2fprod.common.beans.ExtendedPropertyDescriptor;

import java.awt.BorderLayout;
import java.beans.BeanInfo;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.AbstractTableModel;

/*
 * Stand-in for the l2fprod-common property sheet (the served l2fprod-common jars lack the
 * propertysheet package): a panel holding a table of properties, listed flat or sorted by
 * category, that reads them from a bean and tells its listeners of each edit (the event's source is
 * the edited Property).
 */
public class PropertySheetPanel extends JPanel {

    public static final int VIEW_AS_FLAT_LIST = 0;

    public static final int VIEW_AS_CATEGORIES = 1;

    private final Model model = new Model();
    private final PropertySheetTable table = new PropertySheetTable(model);
    private final JLabel description = new JLabel(" ");
    /**
     * A plain label showing the mode's name, where l2fprod's toolbar has buttons that switch the
     * view; here only setMode changes it.
     */
    private final JLabel toolBar = new JLabel();
    private final List listeners = new ArrayList();
    private int mode = VIEW_AS_FLAT_LIST;

    public PropertySheetPanel() {
        setLayout(new BorderLayout());
        add(toolBar, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(description, BorderLayout.SOUTH);
        toolBar.setVisible(false);
        table.getSelectionModel().addListSelectionListener(e -> {
            int row = table.getSelectedRow();
            description.setText(row < 0 ? " " : String.valueOf(model.getProperty(row).getShortDescription()));
        });
    }

    public PropertySheetTable getTable() {
        return table;
    }

    public void setMode(int mode) {
        this.mode = mode;
        model.setProperties(model.properties);
        toolBar.setText(mode == VIEW_AS_CATEGORIES ? "By category" : "Flat list");
    }

    public void setDescriptionVisible(boolean visible) {
        description.setVisible(visible);
    }

    public void setToolBarVisible(boolean visible) {
        toolBar.setVisible(visible);
    }

    public void addPropertySheetChangeListener(PropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void setProperties(Property[] properties) {
        model.setProperties(properties);
    }

    public void setProperties(PropertyDescriptor[] descriptors) {
        Property[] properties = new Property[descriptors.length];
        for (int i = 0; i < descriptors.length; i++) {
            properties[i] = new DescriptorProperty(descriptors[i]);
        }
        setProperties(properties);
    }

    public void setBeanInfo(BeanInfo beanInfo) {
        PropertyDescriptor[] descriptors = beanInfo.getPropertyDescriptors();
        setProperties(descriptors == null ? new PropertyDescriptor[0] : descriptors);
    }

    public Property[] getProperties() {
        return model.properties.clone();
    }

    public void readFromObject(Object bean) {
        for (int i = 0; i < model.properties.length; i++) {
            model.properties[i].readFromObject(bean);
        }
        model.fireTableDataChanged();
    }

    static Class wrapperOf(Class type) {
        if (type == null) {
            return Object.class;
        }
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }

    class Model extends AbstractTableModel {

        Property[] properties = new Property[0];
        private Property[] rows = new Property[0];

        void setProperties(Property[] properties) {
            this.properties = properties;
            rows = properties.clone();
            // Category mode here only sorts the rows, by category and then display name, with no
            // category heading rows as l2fprod draws; a null category sorts as the text "null", so
            // categories Setup, null and Colors come out Colors, Setup, null.
            if (mode == VIEW_AS_CATEGORIES) {
                Arrays.sort(rows, Comparator.comparing((Property p) -> String.valueOf(p.getCategory()))
                        .thenComparing(p -> String.valueOf(p.getDisplayName())));
            }
            fireTableDataChanged();
        }

        Property getProperty(int row) {
            return rows[row];
        }

        public int getRowCount() {
            return rows.length;
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int column) {
            return column == 0 ? "Name" : "Value";
        }

        public Object getValueAt(int row, int column) {
            return column == 0 ? rows[row].getDisplayName() : rows[row].getValue();
        }

        public boolean isCellEditable(int row, int column) {
            return column == 1 && rows[row].isEditable();
        }

        public void setValueAt(Object value, int row, int column) {
            Property property = rows[row];
            Object old = property.getValue();
            property.setValue(value);
            fireTableCellUpdated(row, column);
            PropertyChangeEvent event = new PropertyChangeEvent(property, property.getName(), old, value);
            for (int i = 0; i < listeners.size(); i++) {
                ((PropertyChangeListener) listeners.get(i)).propertyChange(event);
            }
        }
    }

    /** A property described by a bean property descriptor, read and written through its accessors. */
    static class DescriptorProperty implements Property {

        private final PropertyDescriptor descriptor;
        private Object value;

        DescriptorProperty(PropertyDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public String getName() {
            return descriptor.getName();
        }

        public String getDisplayName() {
            return descriptor.getDisplayName();
        }

        public String getShortDescription() {
            return descriptor.getShortDescription();
        }

        public String getCategory() {
            return descriptor instanceof ExtendedPropertyDescriptor ? ((ExtendedPropertyDescriptor) descriptor).getCategory() : null;
        }

        public Class getType() {
            return descriptor.getPropertyType();
        }

        public boolean isEditable() {
            return descriptor.getWriteMethod() != null;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public void readFromObject(Object object) {
            Method read = descriptor.getReadMethod();
            if (read != null) {
                try {
                    value = read.invoke(object);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot read " + getName(), e);
                }
            }
        }

        public void writeToObject(Object object) {
            Method write = descriptor.getWriteMethod();
            if (write != null) {
                try {
                    write.invoke(object, value);
                } catch (Exception e) {
                    throw new RuntimeException("Cannot write " + getName(), e);
                }
            }
        }
    }
}
