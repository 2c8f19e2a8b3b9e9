package com.ixnodor.transform.design.ui;

import java.awt.Frame;

/**
 * The container a DesignerPanel lives in: a top-level frame, an internal frame or an applet.
 */
public interface DesignerHost {
    public boolean close();
    public void exitApplication();
    public void setTitle(String title);
    public Frame getFrame();
    public String getDesignerHome();
    public String getDesignerUserHome();
    public DesignerPanel getDesignerPanel();
    // Creates a Frame. Not DesignerInternalFrame.
    // Frame for the Applet is null.
    public DesignerPanel openNewFrame();
    
}
