/*
 * Stand-in for com.mmsindia.java.classreader.ClassFileReader, a class file reader that no package
 * registry serves. Only the members the project calls: it reads a .class file, handing the parsing
 * on to ASM's ClassReader, and makes from it an APTInterface with the class's methods and
 * constructors, their modifiers, parameter types and return types.
 */
package com.mmsindia.java.classreader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

import com.mmsindia.java.ast.APTConstructor;
import com.mmsindia.java.ast.APTInterface;
import com.mmsindia.java.ast.APTMethod;
import com.mmsindia.java.ast.ASTTypeSignature;

public class ClassFileReader {

    private final InputStream in;
    private String className;
    private final List<Object[]> methods = new ArrayList<Object[]>();

    public ClassFileReader(InputStream in) {
        this.in = in;
    }

    /** Parses the class file; a stream that is no class file throws an IOException. */
    public void read() throws IOException {
        ClassReader reader;
        try {
            reader = new ClassReader(in);
        } catch (IllegalArgumentException e) {
            throw new IOException("Not a readable class file: " + e.getMessage(), e);
        }
        methods.clear();
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            public void visit(int version, int access, String name, String signature,
                    String superName, String[] interfaces) {
                className = Type.getObjectType(name).getClassName();
            }

            public MethodVisitor visitMethod(int access, String name, String descriptor,
                    String signature, String[] exceptions) {
                if ((access & (Opcodes.ACC_SYNTHETIC | Opcodes.ACC_BRIDGE)) == 0
                        && !name.equals("<clinit>")) {
                    methods.add(new Object[] { Integer.valueOf(access), name, descriptor });
                }
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /**
     * The class that read() found, with its methods in file order; constructors take the simple
     * name of the class. The project passes null for the outer class, and nothing here reads it.
     */
    public APTInterface makeClass(APTInterface outer) {
        if (className == null) {
            throw new IllegalStateException("read() has not been called");
        }
        APTInterface cls = new APTInterface(className);
        for (Object[] m : methods) {
            int access = ((Integer) m[0]).intValue();
            String name = (String) m[1];
            String descriptor = (String) m[2];
            List<ASTTypeSignature> params = new ArrayList<ASTTypeSignature>();
            for (Type t : Type.getArgumentTypes(descriptor)) {
                params.add(new ASTTypeSignature(t.getClassName()));
            }
            if (name.equals("<init>")) {
                cls.addMethod(new APTConstructor(cls, cls.getSimpleName(), access, params));
            } else {
                ASTTypeSignature returnType = new ASTTypeSignature(Type.getReturnType(descriptor).getClassName());
                cls.addMethod(new APTMethod(cls, name, access, params, returnType));
            }
        }
        return cls;
    }
}
