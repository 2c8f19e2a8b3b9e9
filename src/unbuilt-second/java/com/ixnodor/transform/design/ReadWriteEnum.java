package com.ixnodor.transform.design;

import com.ixnodor.transform.util.EnumObject;

public class ReadWriteEnum extends EnumObject {
    private ReadWriteEnum(String name, int ordinal) {
        super(name, ordinal);
    }

    private ReadWriteEnum(String name) {
        super(name);
    }

    public static ReadWriteEnum[] values() {
        return (ReadWriteEnum[])objInfo.values();
    }

    public static String[] names() {
        return objInfo.names();
    }

    public static ReadWriteEnum valueOf(String name) {
        return (ReadWriteEnum)objInfo.valueOf(name);
    }

    public static ReadWriteEnum valueOf(int ordinal) {
        return (ReadWriteEnum)objInfo.valueOf(ordinal);
    }

    protected EnumObject.EnumClassObjectInfo getEnumClassObjectInfo() {
        return objInfo;
    }

    /**
     * objInfo must stay above the constants, since static fields initialize in declaration order.
     * Each instance's name is its lower-case string rather than its field name, e.g. READ_WRITE is
     * named "read-write". Constructors are private, so these three are the only instances.
     */
    private static final EnumObject.EnumClassObjectInfo objInfo = new EnumObject.EnumClassObjectInfo(ReadWriteEnum.class);
    /**
     * The value of the field can be read from the source.
     */
    public static final ReadWriteEnum READ = new ReadWriteEnum("read");
    /**
     * The value of the field can be both read from the source
     * and written to the target.
     */
    public static final ReadWriteEnum READ_WRITE = new ReadWriteEnum("read-write");
    /**
     * The read-write property of the field is inherited from
     * the parent.
     */
    public static final ReadWriteEnum INHERITED = new ReadWriteEnum("inherited");
}
