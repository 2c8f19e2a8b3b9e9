package com.ixnodor.transform.design;

import com.ixnodor.transform.util.StringUtils;

import java.io.File;

import javax.swing.ImageIcon;

/**
 * Represents a message reported by the design time element. A reference to the DesignElement is used to refer to the
 * exact element which is the source of message. Design time element performs validation and is responsible for
 * reporting messages.
 * 
 */
public class DesignerMessage {
    /**
     * Final, so a message stays tied to the element it was created for.
     */
    private final DesignerElementReference elmRef;
    private String subLocation;
    private String message;
    private String node;
    private String location;
    private String property;
    private String iconResource;
    private ImageIcon gradientImage;

    /**
     * Creates a message without node, location or property.
     * 
     * @param elm the element that is the source of the message
     * @param message the actual message
     */
    public DesignerMessage(IDesignElement elm, String message) {
        elmRef = new DesignerElementReference(elm);
        this.message = message;
    }

    /**
     * Creates a message for the specified element.
     * 
     * @param elm the element that is the source of the error
     * @param message the actual message
     * @param node optional path if the error pertains to a node within a mapping or other entity
     */
    public DesignerMessage(IDesignElement elm, String message, String node, Object location, String property) {
        elmRef = new DesignerElementReference(elm);
        this.message = message;
        // When no node is given, it is derived from the relative path, for example "a/b/c" becomes
        // "a.b.c".
        if (node == null && elm != null) {
            node = elmRef.getRelativePath().replace('/', '.');
        }
        this.node = node;
        this.location = locationToString(location);
        this.property = property;
    }

    public DesignerMessage(DesignerElementReference elm, String message, String node, String location, String property) {
        this.elmRef = elm;
        this.message = message;
        // Unlike the other constructor, this one has no null check on elm, so a null node needs a
        // non-null reference.
        if (node == null) {
            node = elmRef.getRelativePath().replace('/', '.');
        }
        this.node = node;
        this.location = locationToString(location);
        this.property = property;
    }

    /**
     * A String is returned as is and an ILocation is turned into its name. Any other type, or
     * null, gives null.
     */
    public static String locationToString(Object location) {
        if (location != null) {
            if (location instanceof String) {
                return (String)location;
            } else if (location instanceof ILocation) {
                return ((ILocation)location).getLocationName();
            }
        }
        return null;
    }

    public void setNode(String node) {
        this.node = node;
    }

    public String getNode() {
        return node;
    }

    public Object getLocation() {
        return location;
    }

    public String getLocationString() {
        return location;
    }

    public String getProperty() {
        return property;
    }

    public boolean isLocation(Object location) {
        return isLocationEquals(this.location, location);
    }

    /**
     * First compares the values directly, then compares them again after turning any ILocation
     * into its name. So an ILocation equals a String holding its name.
     */
    public static boolean isLocationEquals(Object location1, Object location2) {
        if (location1 == location2 || (location1 != null && location1.equals(location2))) {
            return true;
        }
        location1 = toLocationString(location1);
        location2 = toLocationString(location2);
        return location1 == location2 || (location1 != null && location1.equals(location2));
    }

    private static Object toLocationString(Object location1) {
        if (location1 instanceof ILocation) {
            location1 = ((ILocation)location1).getLocationName();
        }
        return location1;
    }

    public String getNodeName() {
        if (elmRef != null) {
            String relativePath = elmRef.getRelativePath();
            if (relativePath != null) {
                return StringUtils.lastRightStr(relativePath, "/");
            }
        }
        return null;
    }

    /**
     * Splits on File.separator, so the result depends on the platform the root name was built on.
     */
    public String getEntityName() {
        if (elmRef != null) {
            String root = elmRef.getRootName();
            if (root != null) {
                root = StringUtils.lastRightStr(root, File.separator);
            }
            return root;
        }
        return null;
    }

    public DesignerElementReference getDesignElementReference() {
        return elmRef;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Creates a message meant for display. By default it includes entity name and node name.
     * 
     * @return string
     */
    public String toMessage() {
        // Produces "[entity]node: message". A null entity or node prints as "null".
        String name = node;
        String toPrint = "[" + this.getEntityName() + "]" + name + ": " + message;
        return toPrint;
    }

    /**
     * Joins names from the outermost ancestor down, for example root "A" with child "B" gives
     * "A.B". A null elm gives null.
     */
    public static String getQualifiedElementName(IDesignElement elm) {
        String name = null;
        IDesignElement currentElm = elm;
        while (currentElm != null) {
            name = currentElm.getName() + ((name == null) ? "" : (("." + name)));
            currentElm = currentElm.getParent();
        }
        return name;
    }

    public String getIconResource() {
        return iconResource;
    }

    public void setIconResource(String iconResource) {
        this.iconResource = iconResource;
    }

    /**
     * @return Returns the subLocation.
     */
    public String getSubLocation() {
        return subLocation;
    }

    /**
     * @param subLocation The subLocation to set.
     */
    public void setSubLocation(String subLocation) {
        this.subLocation = subLocation;
    }

    public ImageIcon getGradientImage() {
        return gradientImage;
    }

    public void setGradientImage(ImageIcon gradientImage) {
        this.gradientImage = gradientImage;
    }
}
