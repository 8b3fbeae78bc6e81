/*
 * Helpers for notification intents and for finding and cancelling the app's active notifications
 * by id and tag. newBaseNotificationIntent marks an intent with a from_notification extra, which
 * isNotificationIntent reads back. notificationIdTagList takes a snapshot of
 * getActiveNotifications as IdTag pairs, which the tag lookup and the tag-based cancel overloads
 * then filter.
 */
package com.neusoft.airmacau.notifiers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class NotificationUtil {
    public static Intent newBaseNotificationIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("from_notification", true);
        return intent;
    }

    public static boolean isNotificationIntent(Intent intent) {
        if (intent == null) return false;
        // A missing extra reads as false.
        return intent.getBooleanExtra("from_notification", false);
    }

    public static class IdTag {
        private final int id;
        private final String tag;

        public IdTag(int id, String tag) {
            this.id = id;
            this.tag = tag;
        }

        public int getId() {
            return id;
        }

        public String getTag() {
            return tag;
        }

    }

    /**
     * The snapshot is taken at call time, so notifications posted or removed afterwards are not in
     * the list.
     */
    public static List<IdTag> notificationIdTagList(Context context) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();

        List<IdTag> list = new ArrayList<>();
        for(StatusBarNotification sbn: activeNotifications) {
            IdTag idTag = new IdTag(sbn.getId(), sbn.getTag());
            list.add(idTag);
        }

        return list;
    }

    /**
     * A null tagName matches nothing, because entries with a null tag are skipped and equals(null)
     * is false.
     */
    public static List<Integer> getNotificationIDByTag(Context context, String tagName) {
        return notificationIdTagList(context)
            .stream()
            .filter(s -> s.tag != null && s.tag.equals(tagName))
            .map(IdTag::getId)
            .collect(Collectors.toList());
    }

    /**
     * Cancels only the untagged notification with this id; tagged ones need one of the tag
     * overloads.
     */
    public static void cancel(Context context, int notificationId) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        nm.cancel(notificationId);
    }

    /**
     * tag must be non-null. Each match is cancelled by its tag and id.
     */
    public static void cancel(Context context, String tag) {
        for(IdTag s: notificationIdTagList(context)) {
            if (tag.equals(s.getTag())) {
                context.getSystemService(NotificationManager.class).cancel(tag, s.getId());
            }
        }
    }

    /**
     * tag must be non-null. Only an entry matching both id and tag is passed on, and it is
     * cancelled by its tag and id.
     */
    public static void cancel(Context context, int notificationId, String tag) {
        for(IdTag s: notificationIdTagList(context)) {
            // Tag and id together key an active notification, so at most one entry matches.
            if (tag.equals(s.getTag()) && notificationId == s.getId()) {
                context.getSystemService(NotificationManager.class).cancel(tag, s.getId());
            }
        }
    }
}
