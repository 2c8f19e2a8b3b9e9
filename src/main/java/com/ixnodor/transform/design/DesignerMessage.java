/*
 * Holds a message text tied to a design element, kept as a DesignerElementReference of root name
 * and relative path, along with an optional node label, location name and property. The full
 * constructors derive the node label from the reference's slash path by turning slashes into dots,
 * and they reduce a location to its name through locationToString. The name helpers and toMessage
 * read back from the reference to build display text. isLocationEquals lets a stored location name
 * match either a string or an ILocation.
 */
package com.ixnodor.transform.design;

import com.ixnodor.transform.util.StringUtils;

import java.io.File;

/**
 * A designer message.
 */
public class DesignerMessage {

    private final DesignerElementReference elmRef;
    private String subLocation;
    private String message;

    private String node;

    private String location;

    private String property;

    public DesignerMessage(IDesignElement elm, String message, String node,
        Object location, String property) {
        elmRef = new DesignerElementReference(elm);
        this.message = message;
        if (node == null && elm != null) {
            // Example: a relative path of a/b/c becomes the label a.b.c; with a null element there
            // is no path, so node stays null.
            node = elmRef.getRelativePath().replace('/', '.');
        }
        this.node = node;
        this.location = locationToString(location);
        this.property = property;
    }

    public DesignerMessage(DesignerElementReference elm,
        String message,
        String node,
        String location,
        String property
        ) {
        this.elmRef = elm;
        this.message = message;
        // The label is derived from the given reference's path whenever node is null.
        if (node == null) {
            node = elmRef.getRelativePath().replace('/', '.');
        }
        this.node = node;
        this.location = locationToString(location);
        this.property = property;
    }

    /**
     * Leaves node, location and property null, so toMessage prints null for the node label.
     */
    public DesignerMessage(IDesignElement elm, String message) {
        this.elmRef = new DesignerElementReference(elm);
        this.message = message;
    }



    /**
     * Converts a String or ILocation to its location name.
     * @param locObj
     * @return the location name, or null for any other object
     */
    public static String locationToString(Object locObj) {
            // A String passes through and an ILocation is reduced to its name; null or any other
            // type gives null.
            if (locObj != null) {
                if (locObj instanceof String) {
                    return (String) locObj;
                }
                else if (locObj instanceof ILocation) {
                    return ( (ILocation) locObj).getLocationName();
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

    /**
     * Returns the same stored name as getLocationString, because the location is kept only as a
     * string.
     */
    public Object getLocation() {
        return location;
    }

    public String getLocationString() {
        return location;
    }

    public String getProperty() {
        return property;
    }



    /**
     * Checks whether this message is at the given location.
     *
     * @param locObj
     * @return
     */
    public boolean isLocation(Object locObj) {
        return isLocationEquals(this.location, locObj);
    }

    /**
     * First compares the raw objects, then compares again after replacing any ILocation with its
     * name, so an ILocation and its name string count as equal; two nulls are also equal.
     */
    public static boolean isLocationEquals(Object obj1, Object obj2) {
        if (obj1 == obj2 || (obj1 != null && obj1.equals(obj2))) {
            return true;
        }
        obj1 = toLocationString(obj1);
        obj2 = toLocationString(obj2);
        if (obj1 == obj2 || (obj1 != null && obj1.equals(obj2))) {
            return true;
        }

        return false;
    }

    private static Object toLocationString(Object obj1) {
        if (obj1 instanceof ILocation) {
            obj1 = ( (ILocation) obj1).getLocationName();
        }
        return obj1;
    }

    /**
     * Trims the slash-separated relative path with StringUtils.lastRightStr on '/'; null when
     * there is no reference or no path.
     */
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
     * Root names come from file names for file roots, so they are trimmed on the platform
     * File.separator rather than on '/'.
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
     * Format is [entity]node: message; StringBuffer appends any null part as the text null.
     */
    public String toMessage() {
        String name = node;
        StringBuffer toPrint = new StringBuffer();
        toPrint.append("[");
        toPrint.append(getEntityName());
        toPrint.append("]");
        toPrint.append(name);
        toPrint.append(": ");
        toPrint.append(message);
        return toPrint.toString();
    }

    /**
     * Walks parent links upward, prepending each name with a dot. Example: Item under Body under
     * Doc gives Doc.Body.Item; a null element gives null.
     */
    public static String getQualifiedElementName(IDesignElement elm) {
        String name = null;
        while (elm != null) {
            name = elm.getName() + (name == null ? "" : "." + name);
            elm = elm.getParent();
        }
        return name;
    }

    /**
     * A resource that identifies this object for display.
     */
    private String iconResource;

    public String getIconResource() {
        return iconResource;
    }

    public void setIconResource(String iconResource) {
        this.iconResource = iconResource;
    }

    public String getSubLocation() {
        return subLocation;
    }

    public void setSubLocation(String subLocation) {
        this.subLocation = subLocation;
    }

}
