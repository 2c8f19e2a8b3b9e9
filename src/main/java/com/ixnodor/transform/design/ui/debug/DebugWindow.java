/*
 * Swing panel that controls a debugger session. It holds Breakpoints, Frames and Watches tabs, a
 * vertical toolbar of run-control actions, and Run menu entries. When execution pauses, the
 * debugger's thread calls onDebugCallback and blocks on waitingObject while UI refreshes are
 * queued to the Swing thread. A go, step or stop action sends its command to the debugger and then
 * wakes that thread. The waiting flag is shared by both threads and decides which actions are
 * enabled; every action does nothing until setDebugger supplies a non-null debugger, and
 * onDebugCompleted clears it again.
 */
package com.ixnodor.transform.design.ui.debug;

import com.ixnodor.transform.design.TopLevelEntityExt;
import com.ixnodor.transform.design.app.ext.IApplication;
import com.ixnodor.transform.design.app.ext.IMainWindow;
import com.ixnodor.transform.design.app.ext.IWindow;
import com.ixnodor.transform.design.ui.AbstractWindow;
import com.ixnodor.transform.design.ui.ComposerUISettings;
import com.ixnodor.transform.runtime.vm.StackFrame;
import com.ixnodor.transform.runtime.vm.debugger.Debugger;
import com.ixnodor.transform.swing.ActionToolBar;
import com.ixnodor.transform.swing.ExtendedAction;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SimpleLineBorder;
import com.ixnodor.transform.swing.SmartTabbedPane;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.swing.help.HelpManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class DebugWindow extends AbstractWindow implements IWindow {
    JTabbedPane tabbedPane = SmartTabbedPane.createSmall(ComposerUISettings.FORMAT_TAB_PLACEMENT, false);
    BreakPointsListUI breakPointsListUI;
    StackFramesPanel stackFramesPanel;
    WatchesPanel watchesPanel;
    private IApplication application;
    ActionToolBar actionToolBar = new ActionToolBar(JToolBar.VERTICAL);
    /**
     * Monitor shared by the debugger thread parked in pauseDebugger and whichever thread calls
     * releaseDebugger; notifyAll on it ends the pause.
     */
    final Object waitingObject = new Object();
    private Debugger debugger;
    /**
     * True from the moment pauseDebugger marks a pause until releaseDebugger clears it; isWaiting
     * and enableDisableActions read it outside the monitor.
     */
    private boolean waiting;

    public static final String DEBUG = "Debug";

    private TopLevelEntityExt activeEntity;
    /**
     * The action fields are initialized before this body runs, so initToolBar can register them;
     * enableDisableActions then queues disabling the run controls because waiting starts false.
     */
    public DebugWindow(IApplication app) {
        this.application = app;
        this.stackFramesPanel = new StackFramesPanel(this);
        this.watchesPanel = new WatchesPanel(this);
        this.breakPointsListUI = new BreakPointsListUI(app);

        setLayout(new BorderLayout());
        add(tabbedPane);
        tabbedPane.addTab("Breakpoints", ImageUtils.getImage("/images/breakpoints.gif", this), breakPointsListUI);
        tabbedPane.addTab("Frames", ImageUtils.getImage("/images/frames.gif", this), stackFramesPanel);
        tabbedPane.addTab("Watches", ImageUtils.getImage("/images/watch.gif", this), watchesPanel);

        initToolBar();
        enableDisableActions();
        HelpManager.setHelpIdString(this, "Debug Window");

    }

    public String getWindowName() {
        return DEBUG;
    }

    public Icon getIcon() {
        return ImageUtils.getImage("/images/debug.gif", this);
    }

    /**
     * Selecting the Breakpoints tab first makes the list that receives the new entry visible.
     */
    public void addCurrentLocationAsBreakpoint() {
        this.tabbedPane.setSelectedComponent(this.breakPointsListUI);
        this.breakPointsListUI.addCurrentLocation();
    }

    public void toggleCurrentLocationAsBreakpoint() {
        this.tabbedPane.setSelectedComponent(this.breakPointsListUI);
        this.breakPointsListUI.toggleCurrentLocation();
    }

    public IApplication getApplication() {
        return application;
    }

    public boolean isWaiting() {
        return this.waiting;
    }

    private void initToolBar() {
        // Add and delete go on the breakpoint list's own toolbar, while the run controls go on the
        // side toolbar placed at the west edge.
        breakPointsListUI.addToolBarAction(addBreakpointAction);
        breakPointsListUI.addToolBarAction(deleteBreakpointAction);
        actionToolBar.addToolBarAction(showNullFieldsAction);
        actionToolBar.addToolBarAction(goAction);
        actionToolBar.addToolBarAction(singleStepAction);
        actionToolBar.addToolBarAction(stepOverAction);
        actionToolBar.addToolBarAction(stepOutAction);
        actionToolBar.addToolBarAction(stopAction);

        add(actionToolBar, BorderLayout.WEST);
        initTool(actionToolBar);
    }

    private void initTool(ActionToolBar actionToolBar) {
        actionToolBar.initToolbar();
        // The empty border set here is replaced three lines below by a line on the right edge
        // only, which separates the toolbar from the tabs.
        actionToolBar.setBorder(new EmptyBorder(0, 0, 0, 0));
        actionToolBar.setMargin(new Insets(0, 0, 0, 0));
        actionToolBar.setButtonMargin(new Insets(1, 0, 1, 0));
        actionToolBar.setBorder(new SimpleLineBorder(SimpleLineBorder.RIGHT, SwingUtils.getBorderLineColor()));
    }

     /**
      * Builds the Run menu as: separator, toggle breakpoint, separator, step over, step into, step
      * out, separator, show window; a new toggle action is created on each call.
      */
     public void populateDebugMenus() {
        String RUN_MENU_NAME = "Run";
        IMainWindow mainWindow = application.getMainWindow();
        ToggleBreakpointAction toggleBreakpointAction = new ToggleBreakpointAction();
        mainWindow.addSeparator(RUN_MENU_NAME);
        mainWindow.addMainMenu(toggleBreakpointAction, RUN_MENU_NAME);
        mainWindow.addSeparator(RUN_MENU_NAME);

        mainWindow.addMainMenu(stepOverAction, RUN_MENU_NAME);
        mainWindow.addMainMenu(singleStepAction, RUN_MENU_NAME);
        mainWindow.addMainMenu(stepOutAction, RUN_MENU_NAME);
        mainWindow.addSeparator(RUN_MENU_NAME);

        mainWindow.addMainMenu(showDebugWindowAction, RUN_MENU_NAME);
    }

    class ToggleBreakpointAction extends ExtendedAction {
        ToggleBreakpointAction() {
            super("Toggle Breakpoint ...",  "/images/breakpoint.gif");
            setDescription("Toggle Breakpoint");
            setHelpId("Breakpoints");
            setAccelerator("F9");
        }
        public void actionPerformed(ActionEvent event) {
            toggleCurrentLocationAsBreakpoint();
        }
    }

    public BreakPointsListUI getBreakPointsListUI() {
        return breakPointsListUI;
    }

    public StackFramesPanel getStackFrames() {
        return stackFramesPanel;
    }

    public WatchesPanel getWatchesPanel() {
        return watchesPanel;
    }

    public Component getPrimaryComponent() {
        return tabbedPane;
    }

    /**
     * True from a setDebugger call with a non-null debugger until onDebugCompleted sets the
     * reference back to null.
     */
    public boolean isDebugging() {
        if (debugger != null)
            return true;
        else
            return false;
    }

    /**
     * Turns on the debugger's single-step mode, then releases the paused thread so the run resumes
     * in that mode.
     */
    ExtendedAction singleStepAction = new ExtendedAction("Step Into", "/images/stepinto.gif") {
        {
            setDescription("Step Into");
            setHelpId("Step Into");
            setAccelerator("F11");
        }
        public void actionPerformed(ActionEvent e) {
            singleStep();
        }
    };
    ExtendedAction stepOverAction = new ExtendedAction("Step Over", "/images/stepover.gif") {
        {
            setDescription("Step Over");
            setHelpId("Step Over");
            setAccelerator("F10");
        }
        public void actionPerformed(ActionEvent e) {
            stepOver();
        }
    };

    ExtendedAction stepOutAction = new ExtendedAction("Step Out", "/images/stepout.gif") {
        {
            setDescription("Step Out");
            setHelpId("Step Out");
            setAccelerator("shift F11");
        }
        public void actionPerformed(ActionEvent e) {
            stepOut();
        }
    };

    /**
     * Each control method sends its command before releasing, so the debugger thread sees the new
     * mode when it wakes; a RemoteException is only printed and the release still happens, so a
     * failed command never leaves the thread blocked.
     */
    public void go() {
        if (debugger != null) {
            try {
                debugger.go();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            releaseDebugger();
        }
    }

    private void stop() {
        if (debugger != null) {
            try {
                debugger.stop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            releaseDebugger();
        }
    }
    private void singleStep() {
        if (debugger != null) {
            try {
                debugger.setSingleStep(true);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            releaseDebugger();
        }
    }

    private void stepOver() {
        if (debugger != null) {
            try {
                debugger.stepOver();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            releaseDebugger();
        }
    }

    private void stepOut() {
        if (debugger != null) {
            try {
                debugger.stepOut();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            releaseDebugger();
        }
    }

    /**
     * Called on the debugger's thread when execution pauses; it returns only after a control
     * action, a failed sync, onDebugCompleted or cleanState releases the pause.
     */
    public void onDebugCallback() {
        pauseDebugger();
    }

    private void releaseDebugger() {
        // Does nothing unless a pause is active. Example: pauseDebugger sets waiting true and
        // waits; F10 calls stepOver, which calls debugger.stepOver(), then this clears waiting,
        // queues the UI reset and notifyAll lets pauseDebugger return.
        if (waiting) {
            synchronized (waitingObject) {
                waiting = false;

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        releaseDebuggerOnUIThread();
                    }
                });

                waitingObject.notifyAll();
            }
        }
    }

    // Blocks the calling (debugger) thread until releaseDebugger() is called.
    private void pauseDebugger() {
        try {
            // A second callback while already paused returns at once instead of blocking a second
            // thread.
            if (!waiting) {
                synchronized (waitingObject) {
                    waiting = true;

                    // The UI work is queued before waiting so the Swing thread performs it while
                    // this thread is blocked.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            pauseDebuggerOnUIThread();
                        }
                    });

                    // wait gives up the monitor while blocked, which lets releaseDebugger,
                    // including the call made from syncStatementWithDebugger on the Swing thread,
                    // enter it without deadlock.
                    waitingObject.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the Swing thread; when the paused statement cannot be shown, the sync call has
     * already released the debugger, so the panels are not switched into paused mode.
     */
    private void pauseDebuggerOnUIThread() {
        if (!syncStatementWithDebugger())
            return;
        enableDisableActions();
        tabbedPane.setSelectedComponent(stackFramesPanel);
        stackFramesPanel.onDebug();
        watchesPanel.onDebug();
    }

    /**
     * Returns true when no debugger is attached so the panels still refresh; otherwise it fetches
     * the paused frame and asks the frames panel to navigate to its statement.
     */
    private boolean syncStatementWithDebugger() {
        try {
            if (debugger == null)
                return true;
            StackFrame frame = debugger.getPausedFrame();
            if (stackFramesPanel.goToStatement(frame)) {
                return true;
            }
            else {
                releaseDebugger(); // don't hold on if we can't go to the paused statement
                return false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            releaseDebugger(); // don't hold on if the paused frame cannot be fetched
            return false;
        }
    }

    /**
     * Runs on the Swing thread after a release; waiting is already false here, so
     * enableDisableActions disables the run controls.
     */
    private void releaseDebuggerOnUIThread() {
        enableDisableActions();
        stackFramesPanel.onReleaseDebug();
        watchesPanel.onReleaseDebug();

    }

    /**
     * The flag is read inside the queued task, so the enabled state reflects waiting when the task
     * runs rather than when it was queued; all five run controls are enabled only while paused.
     */
    private void enableDisableActions() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                goAction.setEnabled(waiting);
                stopAction.setEnabled(waiting);
                singleStepAction.setEnabled(waiting);
                stepOverAction.setEnabled(waiting);
                stepOutAction.setEnabled(waiting);
            }
        });
    }
    /**
     * A paused thread is released before the debugger reference is dropped, so it is not left
     * waiting on the monitor; then the three panels reset.
     */
    public void onDebugCompleted() {
        if (isWaiting())
            releaseDebugger();
        this.debugger = null;
        stackFramesPanel.onDebugCompleted();
        breakPointsListUI.onDebugCompleted();
        watchesPanel.onDebugCompleted();
    }

    /**
     * The breakpoint list receives the same debugger instance.
     */
    public void setDebugger(Debugger debugger) {
        this.debugger = debugger;
        breakPointsListUI.setDebugger(debugger);

    }

    public Debugger getDebugger() {
        return debugger;
    }

    ExtendedAction showDebugWindowAction = new ExtendedAction("View Debug Window",  "/images/debug.gif") {
        {
            setDescription("Debug Window");
            setHelpId("Debug Window");
            setAccelerator("alt 6");
        }
        public void actionPerformed(ActionEvent e) {
            // Toggles the window: hides it if visible, shows it otherwise.
            boolean visible = isWindowVisible();
            showWindow(! visible);
        }
    };

    ExtendedAction addBreakpointAction = new ExtendedAction("Add Breakpoint", "/images/additem.gif") {
        public void actionPerformed(ActionEvent e) {
            addCurrentLocationAsBreakpoint();
        }
    };

    ExtendedAction deleteBreakpointAction = new ExtendedAction("Delete Selected Breakpoint(s)", "/images/removeitem.gif") {
        public void actionPerformed(ActionEvent e) {
            breakPointsListUI.deleteBreakpoint();
        }
    };

    ExtendedAction showNullFieldsAction = new ExtendedAction("Show Null Fields", "/images/shownullfields.gif") {
        {
            setHelpId("Debug Window");
            // Starts checked; each click passes the current selection state to the frames panel.
            setChecked(true);
        }

        public void actionPerformed(ActionEvent e) {
            boolean newValue = isSelected();
            stackFramesPanel.setShowNullFields(newValue);
        }
    };

    ExtendedAction goAction = new ExtendedAction("Go", "/images/run.gif") {
        {
            setHelpId("Debug Window");
            setAccelerator("F5");
        }

        public void actionPerformed(ActionEvent e) {
            go();
        }
    };

    ExtendedAction stopAction = new ExtendedAction("Stop", "/images/stop.gif") {
        {
            setHelpId("Debug Window");
        }

        public void actionPerformed(ActionEvent e) {
            stop();
        }
    };

    /**
     * Empties the breakpoint list, then stops any run (stop also releases a pause when a debugger
     * is set), releases again if still waiting, finishes the session if a debugger remains, and
     * finally clears the frame and watch panels.
     */
    public void cleanState() {
        breakPointsListUI.setBreakpointList(null, new ArrayList());
        stop();
        if (isWaiting())
            releaseDebugger();
        if (debugger != null)
            onDebugCompleted();
        stackFramesPanel.cleanState();
        watchesPanel.cleanState();
    }

    public TopLevelEntityExt getActiveEntity() {
        return activeEntity;
    }

    /**
     * The frames panel is given the same entity so both stay in step.
     */
    public void setActiveEntity(TopLevelEntityExt activeEntity) {
        this.activeEntity = activeEntity;
        stackFramesPanel.setActiveEntity(activeEntity);
    }
}
