/*
 * Holds one difference found between two compared designs: the element, value and location on each
 * side, plus whether the item is new, deleted or modified. The first side's element, node name and
 * location also go to the parent message, so code reading it as a plain designer message sees the
 * first side. getDesignElement and getLocation fall back to the second side when the first is
 * null, as it is for a new item. swap mirrors the message when the two designs trade places.
 */
package com.ixnodor.transform.design;

public class DiffMessage extends DesignerMessage {
    DiffType diffType;
    Object diffValue1;
    Object diffValue2;
    Object location1;
    Object location2;

    IDesignElement elm1;
    IDesignElement elm2;
    String node2;


    public DiffMessage(DiffType diffType, IDesignElement elm1, IDesignElement elm2,
            String property, Object diffText1, Object diffText2, String node1, String node2,
            Object location1, Object location2) {
        // The parent gets no message text; the two diff values are kept in their own fields below.
        super(elm1, null, node1, location1, property);

        this.diffType = diffType;
        this.elm1 = elm1;
        this.diffValue1 = diffText1;
        this.location1 = location1;

        this.elm2 = elm2;
        this.diffValue2 = diffText2;
        this.node2 = node2;
        this.location2 = location2;
    }

    public DiffType getDiffType() {
        return diffType;
    }

    /**
     * True when the given location matches the location on either side, using the inherited
     * isLocationEquals check.
     */
    public boolean isLocation(Object location) {
        if (isLocationEquals(location1, location)) {
            return true;
        }
        if (isLocationEquals(location2, location)) {
            return true;
        }
        return false;
    }


    public IDesignElement getDesignElement() {
        return (getDesignElement1() != null) ? getDesignElement1() : getDesignElement2();
    }

    public IDesignElement getDesignElement1() {
        return elm1;
    }

    public IDesignElement getDesignElement2() {
        return elm2;
    }

    public Object getDiffValue1() {
        return diffValue1;
    }

    public Object getDiffValue2() {
        return diffValue2;
    }


    public Object getLocation() {
        return (location1 != null) ? location1 : location2;
    }

    public Object getLocation1() {
        return location1;
    }

    public Object getLocation2() {
        return location2;
    }


    public void swap() {
        IDesignElement temp = this.elm1;
        this.elm1 = this.elm2;
        this.elm2 = temp;

        Object tempValue = this.diffValue1;
        this.diffValue1  = this.diffValue2;
        this.diffValue2 = tempValue;

        tempValue = this.location1;
        this.location1 = this.location2;
        this.location2 = tempValue;

        // Mirrors the type: NEW becomes DELETED, DELETED becomes NEW, and any other value,
        // including null, becomes MODIFIED.
        diffType = (diffType == DiffType.DELETED) ? DiffType.NEW 
                        : ((diffType == DiffType.NEW) ? DiffType.DELETED : DiffType.MODIFIED);
    }


}
