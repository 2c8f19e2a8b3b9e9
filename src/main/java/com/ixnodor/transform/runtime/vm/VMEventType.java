/*
 * Fixed set of event kinds, built as a serializable typesafe enumeration in which each kind has a
 * name and an ordinal that orders it. Deserialization maps a received copy back to the local
 * constant through its ordinal.
 */
package com.ixnodor.transform.runtime.vm;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The kinds of event that the VM raises, from the coarsest to the finest. A listener's threshold
 * is one of these: the VM reports events once the threshold reaches STATEMENT.
 */
public final class VMEventType implements Serializable {
    public static final VMEventType VM_START = new VMEventType("VM_START", 0);
    public static final VMEventType VM_EXIT = new VMEventType("VM_EXIT", 1);
    public static final VMEventType OPERATION_ENTERED = new VMEventType("OPERATION_ENTERED", 2);
    public static final VMEventType OPERATION_EXITED = new VMEventType("OPERATION_EXITED", 3);
    public static final VMEventType STATEMENT = new VMEventType("STATEMENT", 4);
    public static final VMEventType SUB_STATEMENT = new VMEventType("SUB_STATEMENT", 5);

    /**
     * Ordered by ordinal, so VALUES[ordinal] is that instance; a new type must go in at the index
     * equal to its ordinal, or readResolve returns the wrong constant.
     */
    private static final VMEventType[] VALUES = {
        VM_START, VM_EXIT, OPERATION_ENTERED, OPERATION_EXITED, STATEMENT, SUB_STATEMENT
    };

    private final String name;
    private final int ordinal;

    private VMEventType(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
    }

    /**
     * Ordinals grow from coarse to fine, so thresholds compare by number, e.g. STATEMENT is 4 and
     * SUB_STATEMENT is 5.
     */
    public int getOrdinal() {
        return ordinal;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    /**
     * Keeps one instance per type across RMI, so that types still compare with ==.
     */
    private Object readResolve() throws ObjectStreamException {
        return VALUES[ordinal];
    }
}
