/*
 * Top-level window hosting one DesignerPanel. Several such frames can be open, and the JVM exits
 * once the last visible one has closed. Closing goes through close(boolean): the panel may refuse,
 * and the frame is disposed only when forced or when another visible designer frame remains. The
 * panel's and the frame's contents are destroyed about three seconds later on the event thread.
 * windowClosed then clears the panel and calls checkAndExitApplication, which counts the visible
 * DesignerHostFrames. openNewFrame builds another frame from this frame's panel and initializes
 * it.
 */
package com.ixnodor.transform.design.ui;

import com.ixnodor.transform.design.app.DesignerConstants;
import com.ixnodor.transform.swing.FrameInfoProvider;
import com.ixnodor.transform.swing.ImageUtils;
import com.ixnodor.transform.swing.SwingUtils;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.log.Log;
import com.ixnodor.transform.util.log.LogFactory;

import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The Frame of the Designer.
 */
public class DesignerHostFrame extends JFrame implements DesignerHost, FrameInfoProvider {
    private static Log log = LogFactory.getLog("com.ixnodor.transform.design.ui");

    DesignerPanel designerPanel;

    public DesignerHostFrame() {
        this((DesignerPanel)null);
    }
    
    public DesignerHostFrame(GraphicsConfiguration gc) {
        this( gc, null, true);
    }

    public DesignerHostFrame(DesignerPanel basedOn) {
        this(basedOn, true);
    }

    public DesignerHostFrame(DesignerPanel basedOn, boolean maximize) {
        this((Frame)null, basedOn, maximize);
    }
    
    public DesignerHostFrame(Frame callerFrame, DesignerPanel basedOn, boolean maximize) {
        // Derives the graphics configuration from the caller frame, which is null when reached
        // through the panel-only constructors.
        this(SwingUtils.getGraphicsConfiguration(callerFrame), basedOn, maximize);
    }

    public DesignerHostFrame(GraphicsConfiguration gc, DesignerPanel basedOn, boolean maximize) {
        super(gc);
        // A close request from the window manager does nothing by itself; windowClosing routes it
        // to close(true) so the panel can still refuse.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter(){
            public void windowClosing (WindowEvent e) {
                // Forced close: closing this window closes it even when it is the last designer
                // frame, as long as the panel agrees.
                close(true);
            }
            
            public void windowClosed(WindowEvent e) {
                // Clears the panel, then checks whether any visible designer frame is left; with
                // none the JVM exits.
                designerPanel = null;
                checkAndExitApplication();
            }
        });
        
        // Icons of several sizes let the platform pick the best fit for each place it shows a
        // window icon.
        List images = new ArrayList();
        // Try to find images of various sizes
        
        images.add( ImageUtils.getFrameImage("/images/volante16logo.png", this));
        images.add( ImageUtils.getFrameImage("/images/volante20.png", this));
        images.add( ImageUtils.getFrameImage("/images/volante32.png", this));
        images.add( ImageUtils.getFrameImage("/images/volante48.png", this));
        images.add( ImageUtils.getFrameImage("/images/volante64.png", this));
        images.add( ImageUtils.getFrameImage("/images/volante128.png", this));
        setIconImages(images);
        
        // basedOn is null for a standalone frame and is the opening frame's panel when the frame
        // is created by openNewFrame.
        designerPanel = new DesignerPanel(this, basedOn);
        getContentPane().add( designerPanel);
        SwingUtils.maximizeWindow(this);
    }

    public String getDesignerHome() {
        return HomeUtils.getHome("designer");
    }
    
    public String getDesignerUserHome() {
        // Falls back to the designer home when no user home is configured.
        String userHome = HomeUtils.getUserHome("designer");
        if (userHome == null) {
            userHome = getDesignerHome();
        }
        return userHome;
    }

    public DesignerPanel getDesignerPanel() {
        return designerPanel;
    }

    public Frame getFrame() {
        return this;
    }
    
    /**
     * This closes the Designer Frame only if other designer frames
     * are visible.
     * @see #close(boolean)
     */
    public boolean close() {
        // Not forced: the frame stays open when it is the only visible designer frame, yet true is
        // still returned if the panel accepts.
        return this.close(false);
        
    }
    /**
     * 
     * @param classCloseFrame if this is <code>true</code> close the frame
     * force the close of the frame irrespective of the number of frames
     * open.
     * @return <code>false</code> if the designer panel refused to close.
     */
    public boolean close(boolean classCloseFrame) {
        // Returns false when the panel is already gone or refuses onClose. Returns true whenever
        // the panel accepts, whether or not the frame was disposed.
        if( designerPanel != null) {
            if (designerPanel.onClose()) {
                if (classCloseFrame || getVisibleDesignerFrameCount() > 1) {
                    this.designerPanel.onClosed();
                    // Clean up the panel and the frame after a delay.
                    final DesignerPanel dPanel = this.designerPanel;
                    new Thread(){
                        public void run() {
                            try {
                                // Cleanup waits three seconds, then runs through invokeNowOrLater
                                // so the Swing teardown happens on the event thread; an interrupt
                                // skips the cleanup.
                                Thread.sleep(3000);
                                SwingUtils.invokeNowOrLater( new Runnable() {
                                    public void run() {
                                        dPanel.destroyContents();
                                        destroyContents();
                                    }
                                });
                            }
                            catch ( InterruptedException ex) {
                            }
                        }
                    }.start();
                    // With the panel cleared, later close calls return false and getFrameInfo
                    // returns null.
                    designerPanel = null;
                    dispose();
                }
                return true;
            }
            return false;
        }
        else
            return false;
    }
    
    void checkAndExitApplication() {
        log.info("Designer exiting.");
        // Runs after dispose, when this frame is no longer visible, so a count of zero means no
        // visible designer frame remains.
        if( getVisibleDesignerFrameCount() == 0) {
            System.exit(0);
        }
    }
    
    int getVisibleDesignerFrameCount() {
        int count = 0;
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            Frame frame = frames[i];
            if (frame.isVisible() && frame instanceof DesignerHostFrame) {
                count++;
            }
        }        
        return count;
    }
    
    public void exitApplication() {
        // Force-closes every visible designer frame, this one first, so the last windowClosed ends
        // the JVM.
        Frame[] frames = getOrdereredFrames();
        for (int i = 0; i < frames.length; i++) {
            Frame frame = frames[i];
            if (frame instanceof DesignerHostFrame) {
                DesignerHostFrame designerHostFrame = (DesignerHostFrame)frame;
                designerHostFrame.close(true);
            }            
        }
    }
    
    Frame[] getOrdereredFrames() {
        Frame[] frames = Frame.getFrames();
        List frameList = new ArrayList();
        for (int i = 0; i < frames.length; i++) {
            Frame frame = frames[i];
            if (frame.isVisible() && frame instanceof DesignerHostFrame) {
                DesignerHostFrame designerHostFrame = (DesignerHostFrame)frame;
                frameList.add(designerHostFrame);
            }            
        }

        // Moves this frame to the front of the list; if it is not visible, it is not in the list
        // and is not closed here.
        if (frameList.contains(this)) {
            frameList.remove(this);
            frameList.add(0, this);
        }

        return (Frame[])frameList.toArray(new Frame[frameList.size()]);
    }

    /**
     * Sharing is done by passing the DesignerPanel to the constructor and 
     * delegating the call to new panel.
     */
    public DesignerPanel openNewFrame() {
        // Passes this frame as caller and this frame's panel as the base, with false for maximize.
        DesignerHostFrame topFrame = new DesignerHostFrame(getFrame(), getDesignerPanel(), false);
        
        topFrame.init();
        return topFrame.getDesignerPanel();
    }
    
    void init() {
        log.info("Initializing " + DesignerConstants.APPLICATION_NAME +".");
        // The local variable shadows the field; the panel created in the constructor must exist
        // before init is called.
        DesignerPanel designerPanel = getDesignerPanel();
        designerPanel.init();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            }
        });
        log.info("Initializing " + DesignerConstants.APPLICATION_NAME +" done.");
          
    }
    
    void destroyContents() {
        SwingUtils.destroyContents( this);
    }

    /* (non-Javadoc)
     * @see com.ixnodor.transform.swing.FrameInfoProvider#getFrameInfo()
     */
    public FrameInfo getFrameInfo() {
        // Returns null once the frame has closed and its panel has been cleared.
        DesignerPanel panel = getDesignerPanel();
        if( panel != null) {
            return panel.getFrameInfo();
        }
        return null;
    }
    
}
