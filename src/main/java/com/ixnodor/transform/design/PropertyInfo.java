/*
 * An abstract descriptor whose name, display name and category are fixed at construction, while
 * the description is set later through a chaining setter; subclasses provide getValue to read the
 * property from an object.
 */
package com.ixnodor.transform.design;

/**
 * Describes one property of a design object, such as the name or type of a field: its name, the
 * name shown for it, its category and description, and how its value is read from an object.
 */
public abstract class PropertyInfo {
    private final String name;
    private final String displayName;
    private final String category;
    /**
     * Neither final nor a constructor argument, so it stays null until setDescription is called.
     */
    private String description;

    public PropertyInfo(String name, String displayName, String category) {
        this.name = name;
        this.displayName = displayName;
        this.category = category;
    }

    /**
     * @return the value of this property of the object
     */
    public abstract Object getValue(Object obj);

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    /**
     * @return this, so that the description can be set where the property is declared
     */
    public PropertyInfo setDescription(String description) {
        this.description = description;
        return this;
    }

    /**
     * Shows the display name, not the internal name.
     */
    public String toString() {
        return displayName;
    }
}
