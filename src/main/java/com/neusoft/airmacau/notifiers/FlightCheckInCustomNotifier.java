/*
 * Builds a flight check-in notification from a custom RemoteViews layout, then posts, updates or
 * cancels it through the system NotificationManager. Callers chain the setters, which store the
 * texts (null turned into empty) and the QR options in fields, and then call notifyOrUpdate or
 * build. Each build copies every field into a fresh RemoteViews and uses that one layout as both
 * the collapsed and the expanded content. The id lives in a field: the first build without a set
 * id takes one from the clock and keeps it, so later notifyOrUpdate calls on the same instance
 * replace the same notification.
 */
package com.neusoft.airmacau.notifiers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.neusoft.airmacau.R;
import com.neusoft.airmacau.utils.StringUtil;

/**
 *    自定义布局
 */
public class FlightCheckInCustomNotifier {
    /**
     * Application context, so the notifier holds no Activity; it supplies the package name, the
     * resources and the system services.
     */
    private final Context appCtx;
    private String tvStatus = "";           //tv_status 已登机
    private String tvStatusSecond = "";     //tv_status_second 广播
    private String tvDepartTime = "";       //tv_depart_time 09:00
    private String tvDepartAirport = "";    //tv_depart_airport MFM
    private String tvArriveTime = "";       //tv_arrive_time 09:00
    private String tvArriveAirport = "";    //tv_arrive_airport MFM
    private String tvQrCodeText = "";       //tv_qrcode_text 3251 1254 1564 1156
    /**
     * The QR container is shown only when this is true; enableQrCode sets it and disableQrCode
     * clears it.
     */
    private boolean _enableQrCode = false;
    /**
     * Attached as the container's click action whenever it is non-null, whatever the enabled flag
     * says.
     */
    private PendingIntent onClickQrCodePendingIntent = null;

    public FlightCheckInCustomNotifier(Context context) {
        appCtx = context.getApplicationContext();
    }

    /**
     * -1 means unset, and build replaces it with a generated id, which is never -1 because
     * generated ids are non-negative.
     */
    private int notificationId = -1;
    public FlightCheckInCustomNotifier setNotificationId(int notificationId) {
        this.notificationId = notificationId;
        return this;
    }

    public FlightCheckInCustomNotifier setStatus(String text) {
        tvStatus = safe(text);
        return this;
    }

    public FlightCheckInCustomNotifier setStatusSecond(String text) {
        tvStatusSecond = safe(text);
        return this;
    }

    public FlightCheckInCustomNotifier setDepartTime(String text) {
        tvDepartTime = safe(text);
        return this;
    }

    public FlightCheckInCustomNotifier setDepartAirport(String text) {
        tvDepartAirport = safe(text);
        return this;
    }

    public FlightCheckInCustomNotifier setArriveTime(String text) {
        tvArriveTime = safe(text);
        return this;
    }

    public FlightCheckInCustomNotifier setArriveAirport(String text) {
        tvArriveAirport = safe(text);
        return this;
    }

    public FlightCheckInCustomNotifier setQrCodeText(String text) {
        tvQrCodeText = safe(text);
        return this;
    }

    /**
     * Stores the click intent and turns the QR container on in one step; a null intent shows the
     * container with no click action.
     */
    public FlightCheckInCustomNotifier enableQrCode(PendingIntent onClickQrCodePendingIntent) {
        this.onClickQrCodePendingIntent = onClickQrCodePendingIntent;
        this._enableQrCode = true;
        return this;
    }

    public FlightCheckInCustomNotifier disableQrCode() {
        this._enableQrCode = false;
        return this;
    }

    /**
     * Sets five of the text fields at once; the second status and the QR text keep their current
     * values.
     */
    public FlightCheckInCustomNotifier setFlightInfo(
            String tvStatus,
            String tvDepartTime,
            String tvDepartAirport,
            String tvArriveTime,
            String tvArriveAirport
    ) {
        this.tvStatus = safe(tvStatus);
        this.tvDepartTime = safe(tvDepartTime);
        this.tvDepartAirport = safe(tvDepartAirport);
        this.tvArriveTime = safe(tvArriveTime);
        this.tvArriveAirport = safe(tvArriveAirport);
        return this;
    }

    /**
     * Turns null into an empty string so every text field stays non-null for setTextViewText and
     * for the empty check in build.
     */
    private String safe(String s) { return s == null ? "" : s; }

    /**
     * 构建并返回 Notification 对象。
     * 若需求是“纯构建”，可自行持有该对象做进一步处理。
     */
    public Notification build() {
        // Returns null below Android 8.0 (API 26), where notification channels do not exist;
        // notifyOrUpdate turns that null into -1.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
        if (this.notificationId == -1) {
            this.notificationId = generateId();
        }
        // A new RemoteViews is made per build, so visibility set by an earlier build does not
        // carry over.
        RemoteViews views = new RemoteViews(appCtx.getPackageName(), R.layout.notification_flight_check_in_big);

        views.setTextViewText(R.id.tv_status, this.tvStatus);
        views.setTextViewText(R.id.tv_status_second, this.tvStatusSecond);
        views.setTextViewText(R.id.tv_depart_time, this.tvDepartTime);
        views.setTextViewText(R.id.tv_depart_airport, this.tvDepartAirport);
        views.setTextViewText(R.id.tv_arrive_time, this.tvArriveTime);
        views.setTextViewText(R.id.tv_arrive_airport, this.tvArriveAirport);
        views.setTextViewText(R.id.tv_qrcode_text, this.tvQrCodeText);

        views.setViewVisibility(R.id.tv_qrcode_container, this._enableQrCode ? View.VISIBLE : View.GONE);
        // Empty QR text hides only the text row; for example, enabled with "" shows the container
        // without any digits.
        if (StringUtil.isNullOrEmpty(this.tvQrCodeText)) {
            views.setViewVisibility(R.id.tv_qrcode_text, View.GONE);
        }
        if (this.onClickQrCodePendingIntent != null) {
            views.setOnClickPendingIntent(R.id.tv_qrcode_container, this.onClickQrCodePendingIntent);
        }

        // 构建通知
        return new NotificationCompat.Builder(appCtx, NotificationChannels.CHANNEL_ID_FLIGHT_CHECK_IN)
                .setSmallIcon(R.mipmap.logo)
                .setContent(views)
                .setCustomBigContentView(views)
                .setAutoCancel(false)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build();
    }

    /**
     * Posts under the stored id, so a second call on the same instance replaces the notification
     * already shown; returns that id, or -1 when build gave null.
     */
    public int notifyOrUpdate() {
        Notification notification = this.build();
        if (notification == null) return -1;
        NotificationManager nm = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notificationId, notification);
        return notificationId;
    }

    public int update(int notificationId) {
        this.notificationId = notificationId;
        return notifyOrUpdate();
    }

    /**
     * Uses the given id, not the stored one, and cancels the untagged notification with that id.
     */
    public void cancel(int notificationId) {
        NotificationManager nm = (NotificationManager) appCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(notificationId);
    }

    /**
     * Keeps the low 28 bits of the clock, giving 0 to 268,435,455; the values repeat every
     * 268,435,456 ms, about 3.1 days.
     */
    private int generateId() {
        // 生成一个 int 级别的 ID
        return (int) (System.currentTimeMillis() & 0x0FFFFFFFL);
    }

}
