/*
 * Registers one high-importance, silent check-in channel with a name localized through I18nMsg; it
 * does nothing below Android 8.0.
 */
package com.neusoft.airmacau.notifiers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.neusoft.airmacau.i18n.I18nMsg;

public class NotificationChannels {
	public static final String CHANNEL_ID_FLIGHT_CHECK_IN = "flight_check_in";

	public static void createAllChannel(Context ctx, String language) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

		NotificationChannel channelBasic = new NotificationChannel(
				CHANNEL_ID_FLIGHT_CHECK_IN,
				I18nMsg.get(language, "航班动态"),
				NotificationManager.IMPORTANCE_HIGH);
		channelBasic.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		// A null sound makes the channel silent; Android fixes the sound and importance once a
		// channel exists.
		channelBasic.setSound(null, null);

		NotificationManager nm = ctx.getSystemService(NotificationManager.class);
		nm.createNotificationChannel(channelBasic);
	}
}
