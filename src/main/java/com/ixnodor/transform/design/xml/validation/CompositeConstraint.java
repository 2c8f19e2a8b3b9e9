package com.ixnodor.transform.design.xml.validation;

import com.ixnodor.transform.design.xml.Compositor;

import java.util.List;

/**
 * Represent XML Schema Compositor(Sequence and Choice).
 */
public interface CompositeConstraint
{
    /**
     * Get the name of this Composite.
     * @return composite Element Name String.
     */
    public String getName();

    /**
     * Get the Compositor of this object.
     * @return composite Element Compositor.
     */
    public Compositor getCompositor();

    /**
     * Indicates whether there is any child elements or not. 
     * @return true if child is present otherwise false. 
     */
    public boolean hasValues();

    /**
     * Get the child elements of this Composite.
     * @return values list of child elements present.
     */
    public List getValues();

    /**
     * add childConstraint for the Composite.
     * @param field child constraint object. 
     */
    public void addChild(Object field );

    /**
     * add all values of the given list to the child list of Composite. 
     * @param values list of values to be added.
     */
    public void addAll(List values);
}
