/*
 * Stand-in for com.mmsindia.java.classreader.ClassFile, a class file reader that no package
 * registry serves. Only the members the project calls: it reads the name of the class that a
 * .class file defines.
 */
package com.mmsindia.java.classreader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ClassFile {

    private static final int MAGIC = 0xCAFEBABE;

    private final DataInputStream in;

    public ClassFile(InputStream is) {
        this.in = new DataInputStream(is);
    }

    /**
     * The fully qualified name of the class, such as "com.x.Order", or null when the stream is
     * not a class file. A class file that ends early throws an IOException.
     */
    public String readClassName() throws IOException {
        if (in.readInt() != MAGIC) {
            return null;
        }
        in.readUnsignedShort(); // minor version
        in.readUnsignedShort(); // major version
        int count = in.readUnsignedShort();
        String[] utf8 = new String[count];
        int[] classNameIndex = new int[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1: // Utf8
                    utf8[i] = in.readUTF();
                    break;
                case 7: // Class
                    classNameIndex[i] = in.readUnsignedShort();
                    break;
                case 8: // String
                case 16: // MethodType
                case 19: // Module
                case 20: // Package
                    in.readUnsignedShort();
                    break;
                case 15: // MethodHandle
                    in.readUnsignedByte();
                    in.readUnsignedShort();
                    break;
                case 3: // Integer
                case 4: // Float
                case 9: // Fieldref
                case 10: // Methodref
                case 11: // InterfaceMethodref
                case 12: // NameAndType
                case 17: // Dynamic
                case 18: // InvokeDynamic
                    in.readInt();
                    break;
                case 5: // Long
                case 6: // Double
                    in.readLong();
                    i++; // takes two entries
                    break;
                default:
                    return null;
            }
        }
        in.readUnsignedShort(); // access flags
        int thisClass = in.readUnsignedShort();
        if (thisClass <= 0 || thisClass >= count || classNameIndex[thisClass] <= 0
                || classNameIndex[thisClass] >= count || utf8[classNameIndex[thisClass]] == null) {
            return null;
        }
        return utf8[classNameIndex[thisClass]].replace('/', '.');
    }
}
