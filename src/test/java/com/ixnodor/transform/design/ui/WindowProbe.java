/*
 * The main runs the target main on a daemon thread and, on its own thread, checks every window
 * every 200 ms until the deadline. The first showing dialog or frame whose title equals the
 * requested one is printed as a WINDOW line, followed by one line per non-blank text of its
 * labels, buttons and text components in depth-first order. After printing, the process ends with
 * status 0, or keeps running when "stay" is given. If no such window appears in time, it prints a
 * NO WINDOW line and ends with status 2.
 */
package com.ixnodor.transform.design.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

/**
 * Runs a program's main in this JVM, as the tests' child process, and prints the texts of the
 * window whose title it waits for; then ends the process, or, with "stay", keeps it running.
 * Arguments: main class, window title, milliseconds to wait, "stay" or "exit", the main's
 * arguments.
 */
public class WindowProbe {

    private static void print(Container container, StringBuilder out) {
        for (Component child : container.getComponents()) {
            // Labels, buttons and text components are the only sources of text; newlines become
            // spaces so each text fills exactly one output line, and blank texts are skipped.
            String text = child instanceof JLabel ? ((JLabel) child).getText()
                    : child instanceof AbstractButton ? ((AbstractButton) child).getText()
                    : child instanceof JTextComponent ? ((JTextComponent) child).getText() : null;
            if (text != null && text.trim().length() > 0) {
                out.append(text.replace('\n', ' ')).append('\n');
            }
            // Recurses into every child that is a Container, which includes every Swing component,
            // so nested panels are printed in depth-first order.
            if (child instanceof Container) {
                print((Container) child, out);
            }
        }
    }

    private static String title(Window window) {
        // Only dialogs and frames have a title here; any other window gives null and so never
        // matches.
        return window instanceof Dialog ? ((Dialog) window).getTitle()
                : window instanceof Frame ? ((Frame) window).getTitle() : null;
    }

    public static void main(final String[] args) throws Exception {
        // Everything from index 4 on is passed to the target main; with exactly four arguments
        // that is an empty array.
        final String[] mainArgs = Arrays.copyOfRange(args, 4, args.length);
        Thread program = new Thread(() -> {
            try {
                Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) mainArgs);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
        // The program thread is a daemon, so it cannot keep the JVM alive; the probe ends the
        // process with halt in any case.
        program.setDaemon(true);
        program.start();
        long end = System.currentTimeMillis() + Long.parseLong(args[2]);
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && args[1].equals(title(window))) {
                    // The texts are read half a second after the window first shows, from this
                    // thread rather than the event thread.
                    Thread.sleep(500);
                    StringBuilder out = new StringBuilder("WINDOW " + args[1] + "\n");
                    print(window, out);
                    System.out.println(out);
                    System.out.flush();
                    if (args[3].equals("stay")) {
                        // With "stay", this thread sleeps for good, so the process lives until it
                        // is killed from outside.
                        Thread.sleep(Long.MAX_VALUE);
                    }
                    Runtime.getRuntime().halt(0);
                }
            }
            Thread.sleep(200);
        }
        System.out.println("NO WINDOW " + args[1]);
        Runtime.getRuntime().halt(2);
    }
}
