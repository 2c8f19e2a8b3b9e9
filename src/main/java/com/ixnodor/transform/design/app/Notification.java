/*
 * A mutable, serializable notification. Title and message come from the constructor and everything
 * else from setters. The time and the time to kill together give the moment it expires.
 */
package com.ixnodor.transform.design.app;

import java.io.Serializable;

import javax.swing.Icon;

/**
 * One message shown to the user in the notification popups and the notification window. The
 * subsystem, classification and id identify it: NotificationManager replaces a notification with
 * the same three values, and the subsystem named here handles a click on its link.
 * NotificationManager saves the list with Java serialization, so the icon should be a serializable
 * one such as an ImageIcon.
 */
public class Notification implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Seven days: NotificationManager.clean() drops a notification this long after its time.
     */
    public static final int DEFAULT_TIME_TO_KILL = 7 * 24 * 60 * 60 * 1000;

    /**
     * Title and message have no setters, so the constructor's values are kept for the object's
     * whole life.
     */
    private String title;
    private String message;
    private Icon icon;
    private String subsystem;
    private String notificationClassification;
    /**
     * Subsystem, classification and id all start null until their setters are called.
     */
    private String notificationId;
    private String link;
    private long time = System.currentTimeMillis();
    /**
     * Has no setter, so every notification keeps the seven-day span: one with time t expires at t
     * + 604,800,000.
     */
    private int timeToKill = DEFAULT_TIME_TO_KILL;
    /**
     * False unless setShowAsPopup(true) is called.
     */
    private boolean showAsPopup;

    /**
     * The time is the moment of creation until setTime changes it.
     */
    public Notification(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public String getNotificationClassification() {
        return notificationClassification;
    }

    public void setNotificationClassification(String notificationClassification) {
        this.notificationClassification = notificationClassification;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    /**
     * Milliseconds since the epoch.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Milliseconds after getTime() at which the notification expires.
     */
    public int getTimeToKill() {
        return timeToKill;
    }

    public boolean isShowAsPopup() {
        return showAsPopup;
    }

    public void setShowAsPopup(boolean showAsPopup) {
        this.showAsPopup = showAsPopup;
    }
}
