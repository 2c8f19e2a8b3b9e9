/*
 * A list cell renderer that keeps the default text rendering and adds an icon chosen from the
 * element's type. getItemIcon picks one of five icons loaded once into static fields, and it is
 * also public so other code can use it outside a list.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ExternalMessage;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.InternalMessage;
import com.ixnodor.transform.design.MessageMapping;
import com.ixnodor.transform.design.exception.ExceptionMessage;
import com.ixnodor.transform.swing.ImageUtils;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

public class MessageTypeRenderer extends DefaultListCellRenderer {

    protected static Icon exceptionMessageIcon = ImageUtils.getImage("/images/exceptionmessage.gif", MessageTypeRenderer.class);
    protected static Icon internalMessageIcon =  ImageUtils.getImage("/images/bt.gif", MessageTypeRenderer.class);
    protected static Icon externalMessageIcon = ImageUtils.getImage("/images/external-format.gif", MessageTypeRenderer.class);
    protected static Icon mappingIcon = ImageUtils.getImage("/images/map.gif", MessageTypeRenderer.class);
    protected static Icon messageFlowIcon = ImageUtils.getImage("/images/messageflow16.gif", MessageTypeRenderer.class);

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Every list value must be an IDesignElement, because any other value fails the cast.
        IDesignElement elm = (IDesignElement) value;
        Icon icon = getItemIcon(elm);
        setIcon(icon);
        return this;
    }

    public static Icon getItemIcon(IDesignElement elm) {
        return getItemIcon((Object) elm);
    }

    /**
     * The checks run in order and the first match wins. A design element whose name contains
     * "MessageFlowDesignElement" gets the flow icon. A null element, and any other type, gets no
     * icon.
     */
    public static Icon getItemIcon(Object elm) {
        if (elm == null)
            return null;
        Icon itemIcon;
        if (elm instanceof ExceptionMessage) {
            itemIcon = exceptionMessageIcon;
        } else if (elm instanceof InternalMessage) {
            itemIcon = internalMessageIcon;
        } else if (elm instanceof ExternalMessage) {
            itemIcon = externalMessageIcon;
        } else if (elm instanceof MessageMapping) {
            itemIcon = mappingIcon;
        } else if(elm instanceof IDesignElement && ((IDesignElement) elm).getName().indexOf("MessageFlowDesignElement") != -1){
            itemIcon = messageFlowIcon;
        }else {
            itemIcon = null;
        }
        return itemIcon;
    }

}
