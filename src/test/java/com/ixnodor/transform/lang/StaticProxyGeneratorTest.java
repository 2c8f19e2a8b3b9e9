/*
 * Generates Java source for a Runnable proxy, compiles it with the JDK's own compiler into
 * target/generated-classes, loads it through a child class loader and hands it to StaticProxyImpl.
 * A call listener records every call, so the test can check the order of start and end events and
 * see that one pooled object serves both calls.
 */
package com.ixnodor.transform.lang;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Test;

public class StaticProxyGeneratorTest {

    /**
     * The generated proxy compiles, and StaticProxyImpl serves calls through it: each call takes
     * a pooled object, runs it, tells the listener of start and end, and gives the object back.
     */
    @Test
    public void generatedProxyDelegatesToPooledObjects() throws Exception {
        // The second argument names the proxy class, and its package becomes the directory
        // target/generated/proxy, where a RunnableRemote source also appears that has to be
        // compiled with the proxy.
        StaticProxyGenerator.main(new String[] { "java.lang.Runnable", "target.generated.proxy.RunnableProxy" });
        File source = new File("target/generated/proxy/RunnableProxy.java");
        File remote = new File("target/generated/proxy/RunnableRemote.java");
        File classes = new File("target/generated-classes");
        classes.mkdirs();
        // getSystemJavaCompiler returns null on a runtime that has no compiler, so this test needs
        // a JDK.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // The test's class path is passed so the generated code can refer to the runtime classes;
        // a result of 0 means compilation succeeded.
        int result = compiler.run(null, null, null, "-d", classes.getPath(), "-cp", System.getProperty("java.class.path"),
                source.getPath(), remote.getPath());
        assertEquals(0, result);

        // The child loader delegates to the test's loader, so the proxy sees the same Runnable and
        // the same runtime classes as the test.
        ClassLoader loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
        Class proxyClass = loader.loadClass("target.generated.proxy.RunnableProxy");
        StaticProxyImpl poolingProxy = new StaticProxyImpl(Thread.class, Runnable.class, proxyClass);
        final List<String> calls = new ArrayList<String>();
        poolingProxy.addCallListener(new CallListener() {
            public void onCallStart(Object reference, Object instance, Object method) {
                calls.add("start " + ((java.lang.reflect.Method) method).getName());
            }

            public void onCallEnd(Object reference, Object instance, Object method) {
                calls.add("end " + ((java.lang.reflect.Method) method).getName());
            }
        }, this);

        Runnable proxy = (Runnable) poolingProxy.getProxy();
        // getProxy must return an instance of exactly the compiled class.
        assertEquals(proxyClass, proxy.getClass());
        proxy.run();
        proxy.run();
        // Each call is wrapped in its own start and end, and the two calls do not overlap.
        assertEquals("[start run, end run, start run, end run]", calls.toString());
        // Two calls one after the other reuse one object: it is created once and is back in the
        // pool after each call.
        assertEquals(1, poolingProxy.getObjectCount());
        assertEquals(1, poolingProxy.getFreeObjectCount());
    }
}
