/*
 * Panel hosting a SingleProcessConsoleImpl and its controller. The shell process starts only when
 * onVisible runs, and dispose ends it.
 */
package com.ixnodor.transform.swing.console;

import com.ixnodor.transform.util.IConfiguration;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.Timer;

public class SingleProcessShellConsole extends JPanel {
    SingleProcessConsoleImpl console;
    SingleProcessShellConsoleController controller;

    public SingleProcessShellConsole(IConfiguration config) {

        controller = new SingleProcessShellConsoleController(config);
        console = new SingleProcessConsoleImpl(controller);
        setLayout(new BorderLayout());
        add(console);
    }

    public void setCurrentDirectory(String dir) {
        controller.setCurrentDirectory(dir);
        // Clearing and redrawing wait 750 milliseconds on a one-shot Swing timer, whose listener
        // runs on the event dispatch thread.
        Timer timer = new Timer(750, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                console.clearWithPrompt();
                console.displayPrompt();
            }
        });

        timer.setRepeats(false);
        timer.start();

    }

    public ConsoleImpl getConsole() {
        return console;
    }

    public boolean save() {
        return true;
    }

    public boolean checkValid() throws IllegalStateException {
        return true;
    }

    public void setShellCommand(String shellCommand) {
        controller.setShellCommand(shellCommand);

    }

    public void start() {

    }

    /**
     * Starts the process the first time this is called, or again after dispose, and otherwise does
     * nothing.
     */
    public void onVisible() {
        if (!console.isStarted()) {
            console.start();
        }

    }

    /**
     * Stops the process and interrupts both readers if a process is running.
     */
    public void dispose() {
        console.dispose();
    }

    /**
     * start() does nothing here; the shell starts in onVisible once the frame shows.
     */
    public static void main(String[] args) {
        // Runs the console in a 700 by 600 frame with no configuration. The frame exits the JVM
        // when closed.
        SingleProcessShellConsole shellConsole = new SingleProcessShellConsole(null);
        shellConsole.start();
        JFrame jFrame =new JFrame();
        jFrame.add(shellConsole);
        jFrame.setSize(700,600);
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jFrame.setVisible(true);
        shellConsole.onVisible();


    }

}
