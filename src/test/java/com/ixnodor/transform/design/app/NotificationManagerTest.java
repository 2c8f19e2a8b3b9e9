/*
 * Checks NotificationManager's list order and cleanup. Adding a notification with an id already
 * held replaces the old entry and puts the new one first. clean removes only notifications older
 * than their time to kill.
 */
package com.ixnodor.transform.design.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NotificationManagerTest {

    /**
     * Subsystem and classification are fixed so that notifications differ only in title and id.
     */
    private static Notification notification(String title, String id) {
        Notification notification = new Notification(title, "message");
        notification.setSubsystem("Updates");
        notification.setNotificationClassification("Notification");
        notification.setNotificationId(id);
        return notification;
    }

    @Test
    public void aNewerNotificationReplacesTheOneWithTheSameIdAndComesFirst() {
        NotificationManager manager = new NotificationManager();
        manager.add(notification("old", "1"));
        Notification other = notification("other", "2");
        manager.add(other);
        Notification newer = notification("new", "1");
        manager.add(newer);

        // Ids 1 and 2 leave two entries: "new" first, then "other", with "old" gone.
        assertEquals(2, manager.getNotificationList().size());
        assertSame(newer, manager.getNotificationList().get(0));
        assertSame(other, manager.getNotificationList().get(1));
    }

    @Test
    public void cleanDropsOnlyExpiredNotifications() {
        NotificationManager manager = new NotificationManager();
        Notification expired = notification("expired", "1");
        // The time is set one second beyond the kill time, so the notification counts as expired
        // whatever the clock's resolution.
        expired.setTime(System.currentTimeMillis() - expired.getTimeToKill() - 1000);
        Notification current = notification("current", "2");
        manager.add(expired);
        manager.add(current);

        manager.clean();

        assertEquals(1, manager.getNotificationList().size());
        assertSame(current, manager.getNotificationList().get(0));
    }
}
