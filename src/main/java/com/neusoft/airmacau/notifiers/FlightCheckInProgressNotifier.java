/*
 * Builds and posts an ongoing flight check-in notification with the standard templates: title,
 * text, sub text, a chronometer, an optional large QR icon, a tap intent and action buttons. The
 * setters store values in fields and return the instance, and build reads them all, adding a
 * ProgressStyle on API 36 (BAKLAVA) and newer. The id and tag are fields shared by notifyOrUpdate
 * and cancel, so cancel removes what was last posted under that pair. The first build without a
 * set id generates one and keeps it. test chains a sample whose actions open MainActivity with a
 * scheme extra.
 */
package com.neusoft.airmacau.notifiers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.neusoft.airmacau.R;
import com.neusoft.airmacau.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class FlightCheckInProgressNotifier {
    /**
     * Holds a button's label and intent until build turns it into a Notification.Action.
     */
    private class NotificationAction {
        public String title;
        public PendingIntent pendingIntent;
        public NotificationAction(String title, PendingIntent pendingIntent) {
            this.title = title;
            this.pendingIntent = pendingIntent;
        }
    }

    private final Context appCtx;
    private String tvContentTitle = "";
    private String tvContentText = "";
    /**
     * Base time for the chronometer; 0 or null leaves the builder's default time.
     */
    private Long tvWhen = 0L;
    private String tvSubText = "";
    /**
     * With null, the chronometer keeps counting up as build first sets it. A true or false value
     * goes to both setUsesChronometer and setChronometerCountDown, so false turns the chronometer
     * off.
     */
    private Boolean enableChronometerCountDown = null;
    private Boolean enableLargeIcon = false;
    private PendingIntent contentIntent = null;
    /**
     * Buttons are kept in the order they were added; addAction has no limit or duplicate check.
     */
    private List<NotificationAction> actions;
    private int notificationId = -1;
    /**
     * Paired with the id in both notify and cancel; null means the notification is posted
     * untagged.
     */
    private String tag = null;

    public FlightCheckInProgressNotifier(Context context) {
        appCtx = context.getApplicationContext();
        actions = new ArrayList<>();
    }

    public FlightCheckInProgressNotifier setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public FlightCheckInProgressNotifier setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public FlightCheckInProgressNotifier setContentTitle(String text) {
        tvContentTitle = safe(text);
        return this;
    }

    public FlightCheckInProgressNotifier setContentText(String text) {
        tvContentText = safe(text);
        return this;
    }

    /**
     * Accepts null, which build treats the same as 0.
     */
    public FlightCheckInProgressNotifier setWhen(Long when) {
        tvWhen = when;
        return this;
    }

    public FlightCheckInProgressNotifier enableChronometerCountDown() {
        enableChronometerCountDown = true;
        return this;
    }

    /**
     * 关闭的情况下表示正向计时器
     * */
    public FlightCheckInProgressNotifier disableChronometerCountDown() {
        enableChronometerCountDown = false;
        return this;
    }

    public FlightCheckInProgressNotifier enableLargeIcon() {
        enableLargeIcon = true;
        return this;
    }

    /**
     * 普通的内容说明文字
     * */
    public FlightCheckInProgressNotifier setSubText(String tvSubText) {
        this.tvSubText = tvSubText;
        return this;
    }

    public FlightCheckInProgressNotifier addAction(String title, PendingIntent pendingIntent) {
        actions.add(new NotificationAction(title, pendingIntent));
        return this;
    }

    public FlightCheckInProgressNotifier setContentIntent(PendingIntent pendingIntent) {
        this.contentIntent = pendingIntent;
        return this;
    }

    private String safe(String s) { return s == null ? "" : s; }

    /**
     * 构建并返回 Notification 对象。
     * 若需求是“纯构建”，可自行持有该对象做进一步处理。
     */
    public Notification build() {
        if (notificationId == -1) {
            notificationId = generateId();
        }
        Notification.Builder builder = new Notification.Builder(appCtx, NotificationChannels.CHANNEL_ID_FLIGHT_CHECK_IN)
                .setAutoCancel(false)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle(this.tvContentTitle)
                .setContentText(this.tvContentText)
                .setUsesChronometer(true)
                .setSubText(this.tvSubText)
                ;
        // Notification.ProgressStyle exists only from API 36, so older devices keep the default
        // template.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BAKLAVA) {
            builder.setStyle(buildProgressStyle());
        }
        if (this.enableLargeIcon) {
            builder.setLargeIcon(Icon.createWithResource(appCtx, R.mipmap.qrcode));
        }

        // For example, now plus 3,600,000 ms with count-down on shows about one hour left until
        // that moment.
        if (this.tvWhen != null && this.tvWhen != 0) {
            builder.setWhen(this.tvWhen);
        }

        if (this.enableChronometerCountDown != null) {
            builder.setUsesChronometer(this.enableChronometerCountDown)
                    .setChronometerCountDown(this.enableChronometerCountDown);
        }

        for(NotificationAction action: this.actions) {
            // Each action gets no icon; its title and intent come from the stored pair.
            Notification.Action notificationAction = new Notification.Action.Builder(null, action.title, action.pendingIntent).build();
            builder.addAction(notificationAction);
        }

        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }

        return builder.build();
    }

    /**
     * An empty ProgressStyle, with no segments or points set.
     */
    private Notification.ProgressStyle buildProgressStyle() {
        return new Notification.ProgressStyle();
    }

    /**
     * Posts with the tag and id, so reusing both replaces the notification already shown instead
     * of adding another.
     */
    public int notifyOrUpdate() {
        Notification notification = this.build();
        if (notification == null) return -1;
        NotificationManager nm = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(tag, notificationId, notification);
        return notificationId;
    }

    public int update(int notificationId) {
        this.notificationId = notificationId;
        return notifyOrUpdate();
    }

    /**
     * Cancels by the stored tag and id, so it finds only a notification posted by this instance or
     * one given the same pair.
     */
    public void cancel() {
        NotificationManager nm = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(tag, notificationId);
    }

    /**
     * Static, so it can be used without an instance; it keeps the low 28 bits of the clock, in the
     * range 0 to 268,435,455.
     */
    public static int generateId() {
        // 生成一个 int 级别的 ID
        return (int) (System.currentTimeMillis() & 0x0FFFFFFFL);
    }

    /**
     * Posts a sample with a long title and text, a one-hour count-down and two scheme actions.
     */
    public static void test(Context context) {
		FlightCheckInProgressNotifier notifier = new FlightCheckInProgressNotifier(context);
		notifier
			.setContentTitle("11111111111111111111111111111111111111111111111111111111111111111111111111111111111111")
			.setContentText("222222222222222222222222222222222222222222222222222222222222222222222222222222222222222")
			.setSubText("333")
			.enableLargeIcon()
			.setWhen(System.currentTimeMillis() + 60 * 60 * 1000)
			.enableChronometerCountDown()
			.addAction("Test Action", newSchemePendingIntent(context, "airmacaub2capp://testscheme?abc=def"))
			.addAction("Test Action2", newSchemePendingIntent(context, "airmacaub2capp://testscheme?abc2=def2"))
			.notifyOrUpdate();
    }

    /**
     * The request code is the scheme's hash, so different schemes get separate PendingIntents,
     * while FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same code.
     */
    private static PendingIntent newSchemePendingIntent(Context context, String scheme) {
        // The base intent carries from_notification=true, which
        // NotificationUtil.isNotificationIntent reads.
        Intent i = NotificationUtil.newBaseNotificationIntent(context, MainActivity.class);
        i.putExtra("notificationType", "checkIn");
        i.putExtra("processType", "scheme");
        i.putExtra("scheme", scheme);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(
                context,
                scheme.hashCode(),
                i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
    }
}
