/*
 * Runs a comparison of two design elements and presents the outcome. setApplication must run
 * before any other instance method, since it caches the application, the designer and the main,
 * explorer, output-tab and output windows that they read. diffElements streams messages to the
 * output tab through a DiffMessageListenerImpl and returns that listener as the
 * DiffMessageManager. diffElementsShowUI then reports the diff count on the status bar and opens a
 * near-full-screen DiffFrame over the same results. A nested delegating DesignElementUIManager is
 * also defined here.
 */
package com.ixnodor.transform.design.ui.diff;

import com.ixnodor.transform.design.DiffMessageListenerImpl;
import com.ixnodor.transform.design.DiffMessageManager;
import com.ixnodor.transform.design.IDesignElement;
import com.ixnodor.transform.design.app.Designer;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IExplorerWindow;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IOutputTab;
import com.ixnodor.transform.design.app.ext.IOutputWindow;
import com.ixnodor.transform.design.ui.DesignElementUI;
import com.ixnodor.transform.design.ui.DesignElementUIManager;
import com.ixnodor.transform.design.ui.DesignerUI;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.help.HelpManager;
import com.ixnodor.transform.util.IConfiguration;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.PrintWriter;

import javax.swing.ImageIcon;

public class DiffUtility
{
    public static final String DIFF_ELEMENTS = "DIFF_ELEMENTS";
    private IConfiguration config;
    protected IApplication app;

    protected IExplorerWindow explorer;
    private IOutputTab messageTab;
    protected IMainWindow mainWindow;
    IOutputWindow outputWindow;
    DesignerUI designerUI;

    /**
     * Wraps another DesignElementUIManager so that both lookup methods build a new UI through the
     * delegate's create method; the cache-clearing, destroy and root methods do nothing here.
     */
    static class DesignElementUIManagerNewInst implements DesignElementUIManager
    {
        DesignElementUIManager delegate;

        DesignElementUIManagerNewInst(DesignElementUIManager delegate)
        {
            this.delegate = delegate;
        }

        public DesignElementUI createDesignElementUI(IDesignElement elm)
        {
            return delegate.createDesignElementUI(elm);
        }


        /**
         * Calls create rather than the delegate's get, so no UI instance is reused between calls.
         */
        public DesignElementUI getDesignElementUI(IDesignElement elm)
        {
            return delegate.createDesignElementUI(elm);
        }



        public void clearElementCache()
        {
        }

        public void clear()
        {
        }

        public void clearElementTypeCache()
        {
        }

        public void destroyContents()
        {
        }

        public void setRoot(IDesignElement rootElement)
        {
        }
    }

    /**
     * The Designer argument must actually be a DesignerUI, or the cast throws ClassCastException;
     * the cached windows are all taken from app.getMainWindow() at this moment.
     */
    public void setApplication(IApplication app, Designer designerUI)
    {
        this.app = app;
        this.designerUI = (DesignerUI)designerUI;

        config = app.getConfig();
        mainWindow = app.getMainWindow();
        explorer = mainWindow.getExplorerWindow();
        messageTab = mainWindow.getOutputTab();
        outputWindow = mainWindow.getOutputWindow();
    }

    public Frame getFrameWindow()
    {
        return app.getMainWindow().getFrameWindow();
    }

    public DiffMessageManager diffElements(IDesignElement elm1, IDesignElement elm2)
    {
        // The same writer is passed as both output streams, so every diff message lands in the
        // output tab.
        PrintWriter outputStream = messageTab.getAsWriter();
        DiffMessageListenerImpl listener = new DiffMessageListenerImpl(elm1, outputStream, outputStream);

        // diffAll runs between setCurrentElement and unsetCurrentElement on the same pair, and
        // runPhase2 follows only once that traversal has been reported to the listener.
        listener.setCurrentElement(elm1, elm2);

        elm1.diffAll(elm2, listener);

        listener.unsetCurrentElement(elm1, elm2);

        listener.runPhase2();

        return listener;
    }

    public DiffFrame diffElementsShowUI(IDesignElement elm1, IDesignElement elm2)
    {
        DiffMessageManager listener = diffElements(elm1, elm2);

        return diffElementsShowUI(elm1, elm2, listener);
    }

    public DiffFrame diffElementsShowUI(IDesignElement elm1, IDesignElement elm2,
        DiffMessageManager listener)
    {
        listener.getDiffs(); // Make sure listener is done.

        // With no diffs, the status bar and output window are left untouched, but a frame still
        // opens. For 1 diff the text reads "Diff completed. 1 Diff"; for 3 the suffix becomes "3
        // Diffs".
        int matchesCount = listener.getDiffCount();
        if (matchesCount != 0) {
            String matchStr = new StringBuffer(String.valueOf(matchesCount)).append(" Diff").toString();

            if (matchesCount > 1) {
                matchStr = new StringBuffer(String.valueOf(matchStr)).append("s").toString();
            }

            mainWindow.setStatusText("Diff completed. " + matchStr, getImage("/images/ok.gif"));

            mainWindow.getOutputWindow().setWindowVisible("Diff", true);
        }

        return createDiffFrame(listener, elm1, elm2);
    }

    DiffFrame createDiffFrame(DiffMessageManager matchResults, IDesignElement elm1, IDesignElement elm2)
    {
        DiffFrame diffFrame = new DiffFrame(app, designerUI, matchResults, elm1, elm2);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

        // Fills the screen width and all but 30 pixels of its height; the frame is made visible
        // before its help id is registered on the root pane.
        diffFrame.setSize(screen.width, screen.height - 30);
        diffFrame.setTitle("Diff");
        diffFrame.setVisible(true);
        HelpManager.getHelpManager().setMainHelpId(diffFrame.getRootPane(), "Diff");

        return diffFrame;
    }

    protected static ImageIcon getImage(String name)
    {
        // Resolves the image path relative to the DiffAddin class.
        return ImageUtils.getImage(name, DiffAddin.class);
    }
}
