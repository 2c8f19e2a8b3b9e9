/*
 * Static helpers that read and write the private and excluded flags and the extra properties of
 * design elements. Only elements implementing StandAloneElement carry these settings; for any
 * other element the reads return false or null and the writes do nothing. The inherited checks
 * walk the getParent chain until an element has the flag set, the chain ends, or MAX_PARENT_DEPTH
 * elements have been checked. canElementBeAccessed builds on isPrivate to compare the cartridges
 * at the roots of two elements.
 */
package com.ixnodor.transform.design;

import java.util.Properties;

public class StandAloneElementHelper {

    /**
     * Caps the parent walks at 100 steps, which also ends the loop if parent links ever form a
     * cycle.
     */
    public static final double MAX_PARENT_DEPTH = 100;

    public static boolean isElementExcluded(IDesignElement element) {
        if (element instanceof StandAloneElement) {
            return ((StandAloneElement) element).getStandAloneElementProperties().isExcluded();
        }
        return false;
    }

    public static void setExcluded(IDesignElement element, boolean b) {
        if (element instanceof StandAloneElement) {
            ((StandAloneElement) element).getStandAloneElementProperties().setExcluded(b);
            // The node is flagged as modified only when the setting actually applies to a
            // stand-alone element.
            element.setNodeModified(true);
        }
    }

    public static boolean isExcluded(IDesignElement element) {
        int i = 0;
        IDesignElement parent = element;
        // Starts at the element itself, so a flag set on the element or on any of its first 99
        // ancestors counts.
        while (i < MAX_PARENT_DEPTH && parent != null) {
            if (isElementExcluded(parent))
                return true;
            parent = parent.getParent();
            i++;
        }
        return false;
    }

    public static boolean isExcludedInherited(IDesignElement element) {
        // Starts one level up, so only ancestors count and the element's own flag is ignored.
        IDesignElement parent = element.getParent();
        int i = 0;
        while (i < MAX_PARENT_DEPTH && parent != null) {
            if (isElementExcluded(parent))
                return true;
            parent = parent.getParent();
            i++;
        }
        return false;
    }

    /***************************************************************************************************************************
     * private/public element functions & utilities
     ***************************************************************************************************************************/
    public static boolean isPrivateInherited(IDesignElement element) {
        if (isElementPrivate(element))// an element that is itself private does not count as inheriting it
            return false;
        // The element is not private itself at this point, so a true result means some ancestor is
        // private.
        if (isPrivate(element))
            return true;
        return false;
    }

    public static Properties getElementAdditionalProperties(IDesignElement element) {
        if (element instanceof StandAloneElement) {
            // Returns the live Properties object after normalizing it, so changes made by the
            // caller are stored on the element.
            return ((StandAloneElement) element).getStandAloneElementProperties().getProperties();
        }
        return null;
    }

    public static void setElementAdditionalProperty(IDesignElement element, String name, String value) {
        // Unlike setPrivate and setExcluded, this does not mark the node as modified.
        if (element instanceof StandAloneElement) {
            ((StandAloneElement) element).getStandAloneElementProperties().setProperty(name, value);
        }
    }

    public static boolean isElementPrivate(IDesignElement element) {
        if (element instanceof StandAloneElement) {
            return ((StandAloneElement) element).getStandAloneElementProperties().isPrivate();
        }
        return false;
    }

    public static void setPrivate(IDesignElement element, boolean b) {
        if (element instanceof StandAloneElement) {
            ((StandAloneElement) element).getStandAloneElementProperties().setPrivate(b);
            element.setNodeModified(true);
        }
    }

    public static boolean isPrivate(IDesignElement element) {
        int i = 0;
        IDesignElement parent = element;
        while (i < MAX_PARENT_DEPTH && parent != null) {
            if (isElementPrivate(parent))
                return true;
            parent = parent.getParent();
            i++;
        }
        return false;
    }

    /**
     * Check if element can be accessed by the specified element That can happen only if the accessed element is public or if
     * the accessed element is private but the accessing element is in the same cartridge.
     */
    public static boolean canElementBeAccessed(IDesignElement calledElement, IDesignElement callingElement) {
        if (isPrivate(calledElement)) {
            // Both root ancestors are cast to Cartridge and compared by identity; privacy counts
            // whether it is set on the called element or inherited from an ancestor.
            Cartridge accessedElementCartridge = (Cartridge) calledElement.getRootAncestor();
            Cartridge callingElementCartridge = (Cartridge) callingElement.getRootAncestor();
            if (accessedElementCartridge == callingElementCartridge)
                return true;
            else
                return false;
        }
        return true;
    }

}
