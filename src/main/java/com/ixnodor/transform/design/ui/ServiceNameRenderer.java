/*
 * Renders list cells for service elements, function definitions and cartridges. It keeps the
 * default text and selection styling and sets an icon chosen by the value's kind. Service elements
 * are further split by their ServiceElementType.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.ICartridge;
import com.ixnodor.transform.design.IServiceElement;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.function.IFunctionDef;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SimpleLineBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

public class ServiceNameRenderer extends DefaultListCellRenderer  {
    
    Font boldFont;
    Font normalFont;
    Color normalColor;
    Color recentColor;
    
    /**
     * Padding of 2 pixels top and bottom, 1 left, 0 right; also the default border set in the
     * constructor.
     */
    Border emptyBorder = new EmptyBorder(2, 1, 2, 0);
    /**
     * Dark grey bottom rule drawn outside the same padding.
     */
    Border lastRecentBorder = new CompoundBorder(new SimpleLineBorder(SimpleLineBorder.BOTTOM, Color.DARK_GRAY), emptyBorder);
    
    ServiceNameRenderer() {
        setBorder(emptyBorder);
    }
    
    public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

        // The superclass sets text, colours and selection state; this method then only sets the
        // icon.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        
        // A null boldFont marks the first call. The fonts and colours are taken from the first
        // list rendered and kept for later calls.
        if (boldFont == null) {
            boldFont = list.getFont().deriveFont(Font.BOLD);
            normalFont = list.getFont();
            normalColor = list.getBackground();
            recentColor = new Color(255,255,234);
        }
        
        // IServiceElement is tested first, so a value that also implements IFunctionDef or
        // ICartridge gets the service-type icon.
        if (value instanceof IServiceElement) {
            IServiceElement format = (IServiceElement) value;
            Icon icon = this.getIconForFormat(format.getServiceType());
            setIcon(icon);
        } else if (value instanceof IFunctionDef) {
            setIcon(functionIcon);
        } else if (value instanceof ICartridge) {
            setIcon(cartridgeIcon);
        } 
        else {
            setIcon(null);
        }
        return this;
    }

    /**
     * Icons are loaded by field initializers when each renderer is constructed, so they are ready
     * before any cell is painted.
     */
    Icon messageFlowIcon = ImageUtils.getImage("/images/messageflow16.gif", this);
    Icon internalMessageIcon =  ImageUtils.getImage("/images/bt.gif", this);
    Icon externalIcon = ImageUtils.getImage("/images/inputfields.gif", this);
    Icon mappingIcon = ImageUtils.getImage("/images/map.gif", this);
    Icon otherIcon = ImageUtils.getImage("/images/folder.gif", this);
    Icon functionIcon = ImageUtils.getImage("/images/formulaedit16.gif", this);
    Icon cartridgeIcon = ImageUtils.getImage("/images/cartridge.gif", this);
    
    /**
     * BATCH_MESSAGE shares the external-message icon; any other type, including null, gets the
     * folder icon.
     */
    Icon getIconForFormat(ServiceElementType type) {
        if (type == ServiceElementType.MESSAGE_FLOW) {
            return messageFlowIcon;
        } else if (type == ServiceElementType.INTERNAL_MESSAGE) {
            return internalMessageIcon;
        } else if (type == ServiceElementType.EXTERNAL_MESSAGE) {
            return externalIcon;
        } else if (type == ServiceElementType.MAPPING) {
            return mappingIcon;
        } else if (type == ServiceElementType.BATCH_MESSAGE) {
            return externalIcon;
        } else {
            return otherIcon;
        }
    }
    
    
}
