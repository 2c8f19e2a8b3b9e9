/*
 * Shows an object's properties in a property sheet grouped by category and writes each edit back
 * to that object. setObject builds the sheet's descriptors either from the object's own
 * PropertyInfos, when it is a DynaProps, or from JavaBeans introspection, and then reads the
 * current values into every sheet property. The change listener reads the shared obj field, so
 * edits go to whichever object was set last, and they are not written while obj is null.
 */
package com.ixnodor.transform.design.ui;

import com.l2fprod.common.beans.ExtendedPropertyDescriptor;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;
import com.ixnodor.transform.design.DynaProps;
import com.ixnodor.transform.design.PropertyInfo;
import com.ixnodor.transform.design.PropertyInfos;

import java.awt.BorderLayout;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class PropertyPane extends AbstractWindowGroup {

    /**
     * Shown grouped by category, with the description area hidden and the toolbar visible.
     */
    final PropertySheetPanel sheet = new PropertySheetPanel();
    private Object obj;

    public PropertyPane() {
        super("Properties", SwingConstants.HORIZONTAL);

        sheet.setMode(PropertySheetPanel.VIEW_AS_CATEGORIES);
        sheet.setDescriptionVisible(false);

        JPanel designerPanel = new JPanel();
        designerPanel.setLayout(new BorderLayout());
        designerPanel.add(sheet);

        addComponent("Properties", "alt 6", designerPanel);

        sheet.setToolBarVisible(true);

        // The event source is the edited Property, and writeToObject pushes its new value into the
        // current obj.
        PropertyChangeListener listener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                com.l2fprod.common.propertysheet.Property prop = (com.l2fprod.common.propertysheet.Property) evt
                        .getSource();
                if (obj != null) {
                    prop.writeToObject(obj);
                }
            }

        };
        sheet.addPropertySheetChangeListener(listener);
    }

    public void setObject(Object obj) {
        // The field is assigned before the null check, so setObject(null) stops later edits from
        // reaching the previous object, although nothing here clears the sheet's rows.
        this.obj = obj;
        if (obj != null) {
            // Each PropertyInfo becomes one ExtendedPropertyDescriptor against the object's
            // concrete class, with its category, display name and description copied, in list
            // order; for example, three infos give a three-element array.
            if (obj instanceof DynaProps) {
                Class beanClass = obj.getClass();
                DynaProps dynaProps = (DynaProps) obj;
                PropertyInfos infos = dynaProps.getPropertyInfos();
                List props = infos.getProperties();
                List extendedProps = new ArrayList();
                try {
                    for (int i = 0; i < props.size(); ++i) {
                        PropertyInfo propertyInfo = (PropertyInfo) props.get(i);
                        // The PropertyDescriptor constructor can throw IntrospectionException; a
                        // throw ends the whole loop before setProperties, so the sheet keeps its
                        // previous rows.
                        ExtendedPropertyDescriptor exd = new ExtendedPropertyDescriptor(propertyInfo.getName(),
                                beanClass);
                        exd.setCategory(propertyInfo.getCategory());
                        exd.setDisplayName(propertyInfo.getDisplayName());
                        exd.setShortDescription(propertyInfo.getDescription());
                        extendedProps.add(exd);
                    }
                    ExtendedPropertyDescriptor[] extendedPropArray = (ExtendedPropertyDescriptor[]) extendedProps.toArray(
                            new ExtendedPropertyDescriptor[extendedProps.size()]);
                    sheet.setProperties(extendedPropArray);
                } catch (IntrospectionException e) {
                    e.printStackTrace();
                }
            } else {
                // If introspection fails, this empty SimpleBeanInfo, whose descriptor methods
                // return null, is what the sheet receives.
                BeanInfo beanInfo = new SimpleBeanInfo();
                try {
                    beanInfo = Introspector.getBeanInfo(obj.getClass());
                } catch (IntrospectionException e) {
                    e.printStackTrace();
                }
                sheet.setBeanInfo(beanInfo);
            }

            // Values are read from obj one property at a time, and an exception on one property is
            // swallowed so the remaining properties are still filled.
            Property[] properties = sheet.getProperties();
            int c = properties.length;
            for (int i = 0; i < c; ++i) {
                try {
                    properties[i].readFromObject(obj);
                } catch (Exception ex) {
                    // Ignore.
                }
            }
        }
    }


}
