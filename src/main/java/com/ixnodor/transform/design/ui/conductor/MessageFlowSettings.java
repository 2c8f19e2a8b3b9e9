package com.ixnodor.transform.design.ui.conductor;

/**
 * Holds the graphics settings of a message flow.
 */
public class MessageFlowSettings {

    /**
     * Retrieves the current layout vertical separation
     *
     * @return current layout vertical separation
     */
    public int getLayoutVerticalSeparation() {
        // Defaults are set in the field declarations at the end of the class.
        return layoutVerticalSeparation;
    }

    /**
     * Sets the layout vertical separation
     *
     * @param vSeparation the new layout vertical separation
     */
    public void setLayoutVerticalSeparation(int vSeparation) {
        layoutVerticalSeparation = vSeparation;
    }

    /**
     * Retrieves the current layout horizontal separation
     *
     * @return current layout horizontal separation
     */
    public int getLayoutHorizontalSeparation() {
        return layoutHorizontalSeparation;
    }

    /**
     * Sets the layout horizontal separation
     *
     * @param hSeparation the new layout horizontal separation
     */
    public void setLayoutHorizontalSeparation(int hSeparation) {
        layoutHorizontalSeparation = hSeparation;
    }

    /**
     * Determines if exception handlers are shown or not
     *
     * @return true if the exception handlers are shown, false otherwise
     */
    public boolean isShowExceptionHandlers() {
        return showExceptionHandlers;
    }

    /**
     * Sets whether or not to show the exception handlers
     *
     * @param showExceptionHandlers
     */
    public void setShowExceptionHandlers(boolean showExceptionHandlers) {
        this.showExceptionHandlers = showExceptionHandlers;
    }

    /**
     * Determines if unused exception ports are shown or not
     *
     * @return true if unused exception ports are shown, false otherwise
     */
    public boolean isShowUnusedExceptionPorts() {
        return showUnusedExceptionPorts;
    }

    /**
     * Sets whether or not to show unused exception ports
     *
     * @param showUnusedExceptionPorts
     */
    public void setShowUnusedExceptionPorts(boolean showUnusedExceptionPorts) {
        this.showUnusedExceptionPorts = showUnusedExceptionPorts;
    }

    /**
     * Determines if unused output ports are shown or not
     *
     * @return true if unused output ports are shown, false otherwise
     */
    public boolean isShowUnusedOutputPorts() {
        return showUnusedOutputPorts;
    }

    /**
     * Sets whether or not to show unused output port
     *
     * @param showUnusedOutputPorts
     */
    public void setShowUnusedOutputPorts(boolean showUnusedOutputPorts) {
        this.showUnusedOutputPorts = showUnusedOutputPorts;
    }
    
    public int getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(int zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    /**
     * Everything is shown by default.
     */
    boolean showExceptionHandlers = true;
    boolean showUnusedExceptionPorts = true;
    boolean showUnusedOutputPorts = true;
    /**
     * Separations start at 25 vertical and 120 horizontal. The setters accept any int without
     * range checks.
     */
    private int layoutVerticalSeparation = 25;
    private int layoutHorizontalSeparation = 120;
    /**
     * Zoom starts at 100. setZoomFactor does not check the value.
     */
    int zoomFactor = 100;
}
