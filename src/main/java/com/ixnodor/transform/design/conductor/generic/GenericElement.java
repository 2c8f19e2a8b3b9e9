/*
 * Stores the name and label shared by every entry of the layout, and gives subclasses a clone
 * through Object.clone.
 */
package com.ixnodor.transform.design.conductor.generic;

/**
 * An entry of a generic activity's property layout: a property or a panel of entries, each with a
 * name and a label.
 */
public class GenericElement implements Cloneable {
    String name;
    String label;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Object.clone copies every field of the runtime class, so a cloned GenericProperty keeps its
     * settings but shares the values array with the original.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
