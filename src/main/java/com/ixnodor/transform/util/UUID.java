/*
 * Wraps java.util.UUID so that instances are made only through randomUUID. Text, equality and
 * hashing come from the wrapped value.
 */
package com.ixnodor.transform.util;

/**
 * A random (version 4) universally unique identifier, written in its usual 36-character form.
 */
public final class UUID {

    private final java.util.UUID uuid;

    private UUID(java.util.UUID uuid) {
        this.uuid = uuid;
    }

    public static UUID randomUUID() {
        return new UUID(java.util.UUID.randomUUID());
    }

    public String toString() {
        return uuid.toString();
    }

    /**
     * Equals only another instance of this class, never a java.util.UUID holding the same value.
     */
    public boolean equals(Object obj) {
        return obj instanceof UUID && uuid.equals(((UUID) obj).uuid);
    }

    public int hashCode() {
        return uuid.hashCode();
    }
}
