/*
 * Identifies a watch by its expression text, so sets and maps hold one watch per name.
 */
package com.ixnodor.transform.design.debug;

/**
 * An expression watched while debugging. Watches are equal when their names are.
 */
public class WatchItem {
    private final String name;

    /**
     * name must not be null, since equals and hashCode call methods on it.
     */
    public WatchItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object obj) {
        return obj instanceof WatchItem && name.equals(((WatchItem) obj).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
