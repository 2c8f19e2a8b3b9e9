package com.ixnodor.transform.design.app.ext;

public interface IFileWindow {
    /**
     * The close listener may veto closing root and is told once it closes.
     */
    public void addDesignElement(com.ixnodor.transform.design.IDesignElement root, ICloseListener closeListener);
    public java.util.List getOpenElements();
    public java.util.List getRecentFiles();
    public boolean removeAllDesignElements();
    public void updateTitle();

}
