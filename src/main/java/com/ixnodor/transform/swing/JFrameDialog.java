package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JFrame;

/**
 * A JFrame used as a dialog: it takes the icon of its parent frame and,
 * when it has a parent window, is shown modally through ModalFrameUtil.
 */
public class JFrameDialog extends JFrame{
    protected Window parentFrame;

    public JFrameDialog(Component owner, String title) {
        // Uses the graphics configuration of the owner's nearest Frame, counting the owner itself.
        super(SwingUtils.getGraphicsConfiguration((Frame)SwingUtils.getAncestorOfClassInclusive(Frame.class, owner)));
        setTitle(title);
        init(owner);
    }

    private void init(Component owner) {
        // The nearest Window at or above owner, or null when owner is null or not inside a window.
        // Only a Frame parent supplies an icon.
        parentFrame = getRootParent(owner);
        if (parentFrame instanceof Frame){
            final Frame frame = (Frame) parentFrame;
            setIconImage(frame.getIconImage());
        } else if (parentFrame instanceof Dialog){
            final Dialog dialog = (Dialog) parentFrame;
        }
    }


    /**
     * Starts at the component itself, so a Window is returned unchanged. Null gives null.
     */
    public static Window getRootParent(Component component){
        Component parent=component;
        while(parent!=null && !(parent instanceof Window))
            parent=parent.getParent();
        return (Window)parent;
    }



    /**
     * Packs and centers the frame, then shows it modally over the parent window
     * if there is one, otherwise just makes it visible.
     */
    public void showDialogImpl(){
        pack();

        // With no parent window, falls back to getParent. If that is null too,
        // setLocationRelativeTo centers the frame on the screen.
        Component parent = parentFrame;
        if(parent==null){
            parent=getParent();
        }

        setLocationRelativeTo(parent);
        // Modal only when there is a parent window; otherwise shown as an ordinary frame.
        if(parentFrame!=null){
            ModalFrameUtil.showAsModal(this, parentFrame);
        }else{
            setVisible(true);
        }
    }

}
