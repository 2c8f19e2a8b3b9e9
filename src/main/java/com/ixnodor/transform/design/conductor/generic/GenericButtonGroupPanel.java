/*
 * Declares a GenericPropertyPanel subtype that adds no members.
 */
package com.ixnodor.transform.design.conductor.generic;

public class GenericButtonGroupPanel extends GenericPropertyPanel {
}
