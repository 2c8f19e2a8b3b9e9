/*
 * Stores one editable name/value option and compares it with an option on another element, passing
 * any difference to a listener through DiffHelper; clone copies both fields.
 */
package com.ixnodor.transform.design.conductor;

import com.ixnodor.transform.design.DiffHelper;
import com.ixnodor.transform.design.DiffMessageListener;

/**
 * One name/value option of a flow element's transform context. A name that starts with the
 * formula marker is evaluated as a formula.
 */
public class TransformContextProperty implements Cloneable {
    String name;
    String value;

    public TransformContextProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Reports a changed value of the property of the same name on the other element.
     */
    public void diff(TransformContextProperty other, TransformContextPropertiesSupport owner,
            TransformContextPropertiesSupport otherOwner, DiffMessageListener listener) {
        // Only the values are compared and the other property's name is never checked, so the
        // caller must pair properties by name; the report label comes from this name, so "timeout"
        // gives "Option - timeout".
        DiffHelper.diffString(value, other.value, owner, otherOwner, "Option - " + name, listener, false);
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public String toString() {
        // Renders as name=value, so name "timeout" and value "30" give "timeout=30", and a null
        // field prints as "null".
        return name + "=" + value;
    }
}
