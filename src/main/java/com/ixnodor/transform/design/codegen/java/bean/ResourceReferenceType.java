/*
 * Defines a fixed set of resource kinds as typed constants on top of EnumObject, each pairing a
 * display name with the name of the Java interface the resource is looked up as. Every constant
 * registers with the shared objInfo registry when it is built, and the static values, names and
 * valueOf lookups all go through that registry.
 */
package com.ixnodor.transform.design.codegen.java.bean;

import com.ixnodor.transform.util.EnumObject;

public class ResourceReferenceType extends EnumObject {
    // must be initialized before the constants below, which register with it
    private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(ResourceReferenceType.class);
    public static final ResourceReferenceType DATA_SOURCE = new ResourceReferenceType("Data Source",
            "javax.sql.DataSource");
    public static final ResourceReferenceType QUEUE_CONNECTION_FACTORY = new ResourceReferenceType(
            "Queue Connection Factory", "javax.jms.QueueConnectionFactory");
    public static final ResourceReferenceType QUEUE = new ResourceReferenceType("Queue", "javax.jms.Queue");
    public static final ResourceReferenceType TOPIC_CONNECTION_FACTORY = new ResourceReferenceType(
            "Topic Connection Factory", "javax.jms.TopicConnectionFactory");
    public static final ResourceReferenceType TOPIC = new ResourceReferenceType("Topic", "javax.jms.Topic");
    public static final ResourceReferenceType SOURCE_QUEUE = new ResourceReferenceType("Source Queue", "");
    String className;

    private ResourceReferenceType(String name, int ordinal) {
        super(name, ordinal);
    }

    /**
     * Used by all six constants: only the display name reaches EnumObject, and the interface name
     * stays local to this class.
     */
    private ResourceReferenceType(String name, String className) {
        super(name);
        this.className = className;
    }

    public static ResourceReferenceType[] values() {
        return (ResourceReferenceType[]) objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static ResourceReferenceType valueOf(String name) {
        return (ResourceReferenceType) objInfo.valueOf(name);
    }

    public static ResourceReferenceType valueOf(int ordinal) {
        return (ResourceReferenceType) objInfo.valueOf(ordinal);
    }

    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * Get the class name associated with this type
     *
     * @return the class name associated with this type
     */
    public String getClassName() {
        // Only the two-argument constructor sets this field, so an instance made through the
        // name-and-ordinal constructor would return null here.
        return className;
    }
}
