package com.javtech.appia.middleware.inproc;

import java.lang.reflect.Method;
import java.util.Arrays;

/*
 * Stand-in for the commercial FIX engine's in-process launcher (not served by any registry here):
 * args[0] names a class whose static cmtmain(String[]) starts the engine's client in this process;
 * it is called with the remaining arguments. Only the members the project uses.
 */
public class AppiaInProcLauncher {

    public static void main(String[] args) {
        try {
            Method cmtmain = Class.forName(args[0]).getMethod("cmtmain", String[].class);
            cmtmain.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot launch " + args[0], e);
        }
    }
}
