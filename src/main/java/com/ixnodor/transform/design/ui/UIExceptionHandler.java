/*
 * Handles uncaught exceptions by beeping, logging the exception and sometimes showing an error
 * dialog. The full stack trace is rendered to a string so that it can be searched for marker text.
 * A dialog appears only when the trace contains one of two markers and info logging is enabled,
 * and at most once in each two-hour window per handler instance, tracked by lastError. The dialog
 * is built on the event dispatch thread because it is Swing UI.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.swing.DetailMessagePane;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Toolkit;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.FocusManager;

public class UIExceptionHandler implements Thread.UncaughtExceptionHandler
{
    static Log log;
    
    long lastError = 0;
    /**
     * Minimum gap between dialogs in milliseconds: 2 * 60 * 60 * 1000 = 7,200,000.
     */
    long timeDiff = 2 * 60 * 60 * 1000;         //2hrs

    static Class loggerClass;

    static {
        // Caches the class object in loggerClass and uses it to name the logger.
        Class c = loggerClass;
        if (c == null) {
            try {
                c = Class.forName("com.ixnodor.transform.design.ui.UIExceptionHandler");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            loggerClass = c;
        }
        log = LogFactory.getLog(c);
    }

    public void uncaughtException(Thread t, Throwable e) 
    {
        handle(e);
    }
    
    public  void handle(final Throwable thrown) 
    {
        String stackTrace = prepareTrace(thrown);
         
        long current = System.currentTimeMillis();
        
        Toolkit.getDefaultToolkit().beep();
        
        log.error(new StringBuffer("Error during UI event dispatching. ").append(thrown.getClass().getName()).append(":").append(thrown.getMessage()).toString());
        log.debug("Stack Trace : ", thrown);
        
        // Because lastError starts at 0, the first matching error always passes the time check;
        // another one within 7,200,000 ms is only logged.
        if ((current - lastError) > timeDiff && (stackTrace.indexOf("tplus") != -1 || stackTrace.indexOf("volante") != -1)) {
            // The timestamp is updated before the info-level check, so the two-hour window
            // restarts even when no dialog is shown.
            lastError = current;
            if(log.isInfoEnabled()) {
                SwingUtils.invokeInDispatchThread(new Runnable() {
                    public void run() {
                        Window window = FocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
                        DetailMessagePane.showDetailErrorMessage(window, "Unexpected runtime error. Report this bug with stack trace to Examplesoft", "Error", thrown);
                    }
                });
            }
        }
    }
    
    private String prepareTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
