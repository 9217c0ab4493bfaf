/*
 * Static pass-throughs that ask a NotificationManager whether this app may post notifications and
 * what importance level applies.
 */
package unnamed;

import android.app.NotificationManager;

public abstract class NotificationStatusHelper {
    public static boolean areNotificationsEnabled(NotificationManager notificationManager) {
        return notificationManager.areNotificationsEnabled();
    }

    public static int getImportance(NotificationManager notificationManager) {
        return notificationManager.getImportance();
    }
}
