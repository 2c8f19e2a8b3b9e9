/*
 * Renders each list item as the value of one named bean property, read through Commons BeanUtils,
 * instead of as the item itself. Strings and null are passed unchanged to the default renderer. If
 * reading the property throws, the raw item is rendered and the failure is logged only once per
 * renderer instance.
 */
package com.ixnodor.transform.swing;

import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import org.apache.commons.beanutils.PropertyUtils;

public class PropertyListCellRenderer extends DefaultListCellRenderer
{
    protected static Log log = LogFactory.getLog(PropertyListCellRenderer.class);

    String propName;
    /**
     * Set after the first failed property read so that later failures from the same renderer stay
     * silent instead of repeating on every repaint.
     */
    boolean exceptionReported;

    public PropertyListCellRenderer(String propName)
    {
        this.propName = propName;
    }

    public Component getListCellRendererComponent(JList list,
                                               Object value,
                                               int index,
                                               boolean isSelected,
                                               boolean cellHasFocus)
    {
        try {
            if ( !(value instanceof String) && (value != null) )
            {
                // With propName "name", an item whose getName() returns "Alpha" is drawn as Alpha.
                Object propValue = PropertyUtils.getProperty(value, propName);
                return super.getListCellRendererComponent(list, propValue, index, isSelected, cellHasFocus);
            }
        } catch(Exception e) {
            if ( !exceptionReported ) {            
                log.error("Value class "+value.getClass().getName());
                e.printStackTrace();
                exceptionReported = true;
            }
        }
        // Reached for strings, for null and after a failed property read, so the cell always gets
        // a component.
        return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
}
