/*
 * Holds a list of notifications, newest first, shared through a lazily created singleton. The list
 * is persisted by Java serialization to notification/notifications.ser under the designer config
 * directory. Adding a notification first removes entries matching its subsystem, classification
 * and id, where a null field matches anything, then inserts it at the front. clean drops entries
 * whose time plus time-to-kill lies in the past. The instance methods other than
 * getNotificationList are synchronized, and that method hands out a copy that callers may change
 * freely.
 */
package com.ixnodor.transform.design.app;

import com.ixnodor.transform.io.SafeFile;
import com.ixnodor.transform.util.HomeUtils;
import com.ixnodor.transform.util.IConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The class manages all notifications.
 */
public class NotificationManager {

    List notificationList = new ArrayList();

    public List getNotificationList() {
        // A copy, so changes to the returned list do not reach the manager.
        return new ArrayList(notificationList);
    }

    public synchronized void add( Notification notification) {
         // Removes earlier entries with the same subsystem, classification and id, so that key
         // keeps only the newest notification, placed at index 0.
         clearNotifications( notification.getSubsystem(),
         					 notification.getNotificationClassification(),
         					 notification.getNotificationId());
         notificationList.add( 0, notification);
    }

    public synchronized void remove( Notification notification) {
        notificationList.remove( notification);
    }

    public synchronized void clearAll() {
        notificationList.clear();
    }

    public synchronized void clean() {
        long current = System.currentTimeMillis();
        // Iterate all the notifications and find the expired notifications.

        Iterator iterator = notificationList.iterator();
        while (iterator.hasNext()) {
            Notification notification = (Notification) iterator.next();

            long time = notification.getTime();
            int timeToKill = notification.getTimeToKill();

            // Time and time-to-kill are added and compared with currentTimeMillis; with time 1000
            // and timeToKill 500, an entry is removed at 1600 but kept at 1500.
            if ( time+timeToKill < current) {
                iterator.remove();
            }
        }
    }

    public synchronized void save() {
        // Save the notifications list
        try {
            // The notification directory is created if absent, and an existing one is reused; an
            // IOException is printed, not rethrown.
            String config = HomeUtils.getConfig("designer");
            File notificationDir = new SafeFile(config, "notification");
            notificationDir.mkdir();
            File file = new File(notificationDir, "notifications.ser");
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    new FileOutputStream(file));
            objectOutputStream.writeObject(notificationList);
            objectOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void read() throws IOException,
            ClassNotFoundException {
        // Read previously stored notifications
        String config = HomeUtils.getConfig("designer");
        File notificationDir = new SafeFile(config, "notification");
        notificationDir.mkdir();
        File file = new File(notificationDir, "notifications.ser");
        // A missing file leaves the current list as is; otherwise the list is replaced wholesale
        // by the stored one.
        if (file.exists()) {
            ObjectInputStream objectInputStream = new ObjectInputStream(
                    new FileInputStream(file));
            notificationList = (List) objectInputStream.readObject();
            objectInputStream.close();
        }
    }

    // Starting of singleton
    static NotificationManager instance;

    public static NotificationManager create(IConfiguration config) {
        if (instance == null) {
            instance = new NotificationManager();
        }
        // Reads on every call, even for an existing instance, so the in-memory list is replaced by
        // the saved one; read failures leave the previous list.
        try {
            instance.read();
        } catch (ClassNotFoundException | IOException e) {
            // Nothing to do
        }
        return instance;
    }

    public static NotificationManager getInstance() {
        // The first call creates the instance and loads the saved list; later calls return it
        // unchanged.
        if (instance == null) {
            create(null);
        }
        return instance;
    }
    //end of singleton

    public synchronized void clearNotifications( String subsystemName,
    										     String notificationClassification,
    											 String notificationId) {
        // Each null argument acts as a wildcard, so passing three nulls clears every notification.
        Iterator iterator = notificationList.iterator();
        while (iterator.hasNext()) {
            Notification notification = (Notification) iterator.next();
            if ((subsystemName != null) && !subsystemName.equals(notification.getSubsystem())) {
            	continue;
            }
            if ((notificationClassification != null) && !notificationClassification.equals(notification.getNotificationClassification())) {
            	continue;
            }
            if ((notificationId != null) && !notificationId.equals(notification.getNotificationId())) {
            	continue;
            }
            iterator.remove();
        }
    }


}
