/*
 * Maps dependency-tree user objects to icons. Each icon is loaded once into a static field from
 * resources resolved against MessageTypeRenderer.
 */
package com.ixnodor.transform.design.ui.dependency;

import com.ixnodor.transform.design.CartridgeMetaData;
import com.ixnodor.transform.design.ProjectMetaData;
import com.ixnodor.transform.design.ServiceElementType;
import com.ixnodor.transform.design.ui.MessageTypeRenderer;
import com.ixnodor.transform.swing.ImageUtils;

import javax.swing.Icon;

class MetaIconProvider {
    protected static Icon internalMessageIcon = ImageUtils.getImage( "/images/bt.gif", MessageTypeRenderer.class );
    protected static Icon externalMessageIcon = ImageUtils.getImage( "/images/external-format.gif", MessageTypeRenderer.class );
    protected static Icon mappingIcon = ImageUtils.getImage( "/images/map.gif", MessageTypeRenderer.class );
    protected static Icon messageFlowIcon = ImageUtils.getImage( "/images/messageflow16.gif", MessageTypeRenderer.class );
    protected static Icon carIcon = ImageUtils.getImage( "/images/cartridge.gif", MessageTypeRenderer.class );
    protected static Icon funcIcon = ImageUtils.getImage( "/images/formulaedit16.gif", MessageTypeRenderer.class );
    protected static Icon projicon = ImageUtils.getImage( "/images/project.gif", MessageTypeRenderer.class );

    /**
     * Chooses by type: cartridge and project get their own icons, and a service element gets one
     * by its service type. Anything else, including a function or a null value, gets the function
     * icon.
     */
    static Icon getIcon( Object value ) {
        if ( value instanceof CartridgeMetaData ) {
            return carIcon;
        } else if ( value instanceof CartridgeMetaData.ServiceElementMetaData ) {
            CartridgeMetaData.ServiceElementMetaData serviceElementMetaData = ( CartridgeMetaData.ServiceElementMetaData ) value;
            ServiceElementType serviceType = serviceElementMetaData.getServiceType();
            // Batch messages share the external-message icon and persistence managers share the
            // internal-message icon; a service type not listed here yields null, so the cell shows
            // no icon.
            if ( serviceType == ServiceElementType.INTERNAL_MESSAGE ) {
                return internalMessageIcon;
            } else if ( serviceType == ServiceElementType.EXTERNAL_MESSAGE ) {
                return externalMessageIcon;
            } else if ( serviceType == ServiceElementType.BATCH_MESSAGE ) {
                return externalMessageIcon;
            } else if ( serviceType == ServiceElementType.MAPPING ) {
                return mappingIcon;
            } else if ( serviceType == ServiceElementType.MESSAGE_FLOW ) {
                return messageFlowIcon;
            } else if ( serviceType == ServiceElementType.PERSISTENCE_MANAGER ) {
                return internalMessageIcon;
            }
            return null;
        } else if ( value instanceof ProjectMetaData ) {
            return projicon;
        }
        return funcIcon;
    }
}
