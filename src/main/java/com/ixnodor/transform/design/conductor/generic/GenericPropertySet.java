/*
 * Describes one activity: metadata strings (type, name, description, image, category, class name,
 * runtime jar) plus two Parameters trees, one for inputs and one for outputs. Each Parameters
 * holds properties and panels in order, and getAllProperties flattens that tree into only the
 * properties. Cloning copies both trees deeply, so a clone's parameters can be changed without
 * touching the original.
 */
package com.ixnodor.transform.design.conductor.generic;

import com.ixnodor.transform.lang.Cloneable2;
import com.ixnodor.transform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GenericPropertySet implements Cloneable2 {

    // ****************************************
    // Attributes
    // ****************************************
    String type;
    String description;
    String image;
    String category;
    String name;
    String className;
    String runtimeJar;

    /**
     * Both trees are created with the object and replaced only in clone. Callers fill them through
     * the references the getters return, as the XML reader does.
     */
    Parameters inputParameters = new Parameters();
    Parameters outputParameters = new Parameters();

    /**
     * An activity counts as undefined when its type is empty according to StringUtils.isEmpty. No
     * other field is consulted.
     */
    public boolean isUndefined() {
        return StringUtils.isEmpty(type);
    }

    public Parameters getInputParameters() {
        return inputParameters;
    }

    public Parameters getOutputParameters() {
        return outputParameters;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String displayName) {
        this.name = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getRuntimeJar() {
        return runtimeJar;
    }

    public void setRuntimeJar(String runtimeJar) {
        this.runtimeJar = runtimeJar;
    }

    // ****************************************
    // Cloneable2 implementation
    // ****************************************
    public Object clone() {
        try {
            // super.clone gives a shallow copy, so both parameter trees are cloned next to keep
            // the copy from sharing child lists. The string fields are immutable and can stay
            // shared.
            GenericPropertySet clone = (GenericPropertySet) super.clone();
            clone.inputParameters = (Parameters) inputParameters.clone();
            clone.outputParameters = (Parameters) outputParameters.clone();
            return clone;
        } catch (CloneNotSupportedException e) {

        }
        // Reached only if super.clone threw CloneNotSupportedException, which the empty catch
        // swallows.
        throw new InternalError();
    }

    // ****************************************
    // Parameters
    // ****************************************
    public static class Parameters implements GenericContainer, Cloneable2 {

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

        /**
         * Returns a new list holding every GenericProperty in this tree, depth-first in child
         * order. For children [A, panel{B, panel{C}}, D] the result is [A, B, C, D].
         */
        public List getAllProperties() {
            List lld = new ArrayList();
            getAllProperties(this, lld);
            return lld;
        }

        /**
         * Appends to lld and returns that same list. Each panel is walked fully before the loop
         * moves to the next sibling, and children that are neither panels nor properties are
         * skipped.
         */
        public List getAllProperties(GenericContainer panel, List lld) {
            List childElements = panel.getChildElements();
            for (int i = 0; i < childElements.size(); i++) {
                GenericElement element = (GenericElement) childElements.get(i);
                if (element instanceof GenericPropertyPanel) {
                    getAllProperties((GenericContainer) element, lld);
                } else if (element instanceof GenericProperty) {
                    lld.add(element);
                }
            }
            return lld;
        }

        // ****************************************
        //  Cloneable2 implementation
        // ****************************************

        public Object clone() {
            try {
                // The fresh list keeps the clone from sharing children with the original, and each
                // element is cloned on its own.
                Parameters clone = (Parameters) super.clone();
                clone.childElements = new ArrayList();
                for (int i = 0; i < childElements.size(); i++) {
                    GenericElement element = (GenericElement) childElements.get(i);
                    clone.childElements.add(element.clone());

                }
                return clone;
            } catch (CloneNotSupportedException e) {
                // not possible
            }
            // Reached only when super.clone throws CloneNotSupportedException.
            throw new InternalError();
        }
    }


}
