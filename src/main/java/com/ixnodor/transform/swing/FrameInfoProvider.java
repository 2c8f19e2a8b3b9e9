/*
 * Lets frames describe themselves for a window menu. Each provider returns a FrameInfo holding its
 * frame, a host object, a short title, a full path and an icon. getAllFrameInfos gathers these
 * from visible provider frames, and updateWindowMenu replaces the menu's previous window entries
 * with one item per gathered frame. Entries are tagged with the WINDOWS_CLIENT_PROP client
 * property, so the next rebuild can find and drop them without touching other menu items.
 */
package com.ixnodor.transform.swing;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * This interface is implemented by frames and provides some information about
 * the frame. This information is used to update the window menu.
 */ 
public interface FrameInfoProvider { 

    public FrameInfo getFrameInfo();

    public static class FrameInfo {

        public static final String WINDOWS_CLIENT_PROP = "windows";

        private Object host;
        private Frame frame;
        String shortTitle;
        private String fullPath;
        Icon icon;

        public FrameInfo(Object host, Frame frame, String shortTitle, String fullPath, Icon icon) {
            this.host = host;
            this.frame = frame;
            this.shortTitle = shortTitle;
            this.fullPath = fullPath;
            this.icon = icon;
        }

        public Object getHost() {
            return host;
        }

        public Frame getFrame() {
            return frame;
        }

        public String getShortTitle() {
            return shortTitle;
        }

        public Icon getIcon() {
            return icon;
        }

        public String getFullPath() {
            return fullPath;
        }


        /**
         * Returning the short title makes default renderers display that title for this object.
         */
        public String toString() {
            return shortTitle;
        }

        public static List getAllFrameInfos() {
            List frameInfos = new ArrayList();
            // Frame.getFrames lists every frame the application created, hidden ones included, so
            // only visible frames that implement the interface and return non-null info are kept,
            // in getFrames order.
            Frame[] frames = Frame.getFrames();
            for (int i=0; i<frames.length; i++) {
                Frame frame = frames[i];
                if (frame != null && frame.isVisible() && frame instanceof FrameInfoProvider) {
                    FrameInfoProvider frameInfoProvider = (FrameInfoProvider)frame;
                    FrameInfo frameInfo = frameInfoProvider.getFrameInfo();
                    if (frameInfo != null) {
                        frameInfos.add(frameInfo);
                    }
                }
            }

            return frameInfos;
        }

        public static void updateWindowMenu(JMenu windowMenu) {
            if (windowMenu == null) {
                return;
            }

            for (int i=0; i<windowMenu.getMenuComponentCount();i++) {
                Component menuComponent = windowMenu.getMenuComponent(i);
                if (menuComponent instanceof JComponent) {
                    JComponent jComponent = (JComponent)menuComponent;
                    if (jComponent.getClientProperty(WINDOWS_CLIENT_PROP) != null) {
                        // Removing a component shifts later ones down by one, so i is stepped back
                        // to examine the component that moved into this slot.
                        windowMenu.remove(i);
                        i--;
                    }
                }
            }

            List allFrameInfos = getAllFrameInfos();
            for (int i=0; i<allFrameInfos.size(); i++) {
                FrameInfo frameInfo = (FrameInfo)allFrameInfos.get(i);
                final Frame frame  = frameInfo.getFrame();
                final ExtendedAction action = new ExtendedAction(frameInfo.getShortTitle(), frameInfo.getIcon(), (char)0) {
                    public void actionPerformed(ActionEvent e) {
                        SwingUtils.bringToFront(frame);
                    }
                };
                
                JMenuItem item = action.createMenuItem();
                // The frame that currently has a focus owner is shown in bold, marking the active
                // window.
                if (frame.getFocusOwner() != null) { 
                    item.setFont(item.getFont().deriveFont(Font.BOLD)); 
                } 
                // Tags the item so the cleanup loop above removes it on the next call.
                item.putClientProperty(WINDOWS_CLIENT_PROP, WINDOWS_CLIENT_PROP);
                windowMenu.add(item);
            }
        }

    }
}
