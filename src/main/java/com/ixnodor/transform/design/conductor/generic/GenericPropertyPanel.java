/*
 * Holds a nested panel's layout settings (horizontal and vertical gap, border,
 * horizontal-or-vertical orientation and title style) together with an ordered list of child
 * elements, so a panel can contain properties and further panels. Settings start from the class
 * defaults and change only through the setters, and clone produces a copy whose child list is
 * independent of the original.
 */
package com.ixnodor.transform.design.conductor.generic;

import java.util.ArrayList;
import java.util.List;

public class GenericPropertyPanel extends GenericElement implements GenericContainer {
    /**
     * These are the defaults for a new panel: the border and gap fields below start from them, and
     * a panel keeps them unless a setter replaces them.
     */
    private static final double BORDER = 10.0;
    private static final double FILL = -1;
    private static final double PREFERRED = -2;
    private static final double HORIZONTALGAP = 5;
    private static final double VERTICALGAP = 10.0;

    public GenericPropertyPanel() {
    }

    double horizontalGap = HORIZONTALGAP;

    public double getHorizontalGap() {
        return horizontalGap;
    }

    public void setHorizontalGap(double horizontalGap) {
        this.horizontalGap = horizontalGap;
    }

    public double getVerticalGap() {
        return verticalGap;
    }

    public void setVerticalGap(double verticalGap) {
        this.verticalGap = verticalGap;
    }

    public double getBorder() {
        return border;
    }

    public void setBorder(double border) {
        this.border = border;
    }

    public boolean isHorizontalLayout() {
        return horizontalLayout;
    }

    public void setHorizontalLayout(boolean horizontalLayout) {
        this.horizontalLayout = horizontalLayout;
    }

    public String getTitleStyle() {
        return titleStyle;
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    double verticalGap = VERTICALGAP;
    double border = BORDER;
    boolean horizontalLayout = false;
    private String titleStyle;
    private String label;

    /**
     * Children stay in insertion order. addChild appends, and getChildElements returns this same
     * list, so a caller that changes the returned list changes the panel.
     */
    List childElements = new ArrayList();

    // ****************************************
    // GenericContainer implementation
    // ****************************************
    public void addChild(GenericElement child) {
        childElements.add(child);
    }

    public List getChildElements() {
        return childElements;
    }

    public Object clone() {
        // super.clone copies fields shallowly, so the clone would share this child list. It is
        // replaced by a fresh list filled with a clone of each child, which deep-copies the whole
        // panel tree.
        GenericPropertyPanel clone = (GenericPropertyPanel) super.clone();
        clone.childElements = new ArrayList();
        for (int i = 0; i < childElements.size(); i++) {
            GenericElement element = (GenericElement) childElements.get(i);
            clone.childElements.add(element.clone());

        }
        return clone;
    }

}
