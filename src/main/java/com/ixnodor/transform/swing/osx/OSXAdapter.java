/*
 * Installs handlers on java.awt.Desktop that call a method of the application by reflection when
 * the platform raises quit, about, preferences or open-file events. Every handler goes through
 * invoke, which makes the method accessible and unwraps what it throws. The handler Method must
 * take no parameters, except the file handler's, which takes one String.
 */
package com.ixnodor.transform.swing.osx;

import java.awt.Desktop;
import java.awt.desktop.OpenFilesEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Routes the macOS application menu and Finder events (Quit, About, Preferences, Open File) to
 * methods of the application, which are handed in as reflective Methods of a target object.
 */
public class OSXAdapter {

    /**
     * Only static methods; no instances.
     */
    private OSXAdapter() {
    }

    /**
     * The handler returns when the user chose not to quit, so the quit is then cancelled.
     */
    public static void setQuitHandler(final Object target, final Method handler) {
        // Desktop throws UnsupportedOperationException where the platform lacks an action, so
        // these setters are meant for macOS.
        Desktop.getDesktop().setQuitHandler((event, response) -> {
            invoke(target, handler);
            // The quit is cancelled after every return of the handler, so a quit that goes ahead
            // must end the process inside the handler.
            response.cancelQuit();
        });
    }

    public static void setAboutHandler(final Object target, final Method handler) {
        Desktop.getDesktop().setAboutHandler(event -> invoke(target, handler));
    }

    public static void setPreferencesHandler(final Object target, final Method handler) {
        Desktop.getDesktop().setPreferencesHandler(event -> invoke(target, handler));
    }

    /**
     * The handler takes the path of each opened file in turn.
     */
    public static void setFileHandler(final Object target, final Method handler) {
        Desktop.getDesktop().setOpenFileHandler((OpenFilesEvent event) -> {
            for (File file : event.getFiles()) {
                // One reflective call per file, each passing the absolute path as a String.
                invoke(target, handler, file.getAbsolutePath());
            }
        });
    }

    /**
     * args must match the handler's parameters: none for quit, about and preferences, one for
     * files.
     */
    private static void invoke(Object target, Method handler, Object... args) {
        try {
            // Lets non-public handler methods be called as well.
            handler.setAccessible(true);
            handler.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // A RuntimeException thrown by the handler passes on as it is; checked exceptions and
            // errors are wrapped in IllegalStateException.
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
