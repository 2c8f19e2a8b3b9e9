/*
 * Couples two objects in one mutable holder, and either may be null. equals and hashCode are not
 * overridden, so two pairs holding the same values are still different map keys.
 */
package com.ixnodor.transform.util;

/**
 * Two values kept together, such as a name and its value.
 */
public class Pair {

    private Object first;

    private Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public void setFirst(Object first) {
        this.first = first;
    }

    public Object getSecond() {
        return second;
    }

    public void setSecond(Object second) {
        this.second = second;
    }
}
