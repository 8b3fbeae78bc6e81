/*
 * Drives the page-facing notification bridge mounted as "nNotificationInterface" and checks what
 * reaches Robolectric's shadow NotificationManager. Most tests go through checkIn: it calls
 * checkInNotification with a JSON object built from field snippets, asserts that
 * POST_NOTIFICATIONS was requested, then feeds the user's answer back through the activity's
 * permission callback. The bridge keeps state across calls within a test. A tag stays linked to
 * the id it was first shown under, and a cache holds the input JSON of shown notifications, which
 * getNotificationParams and cancelNotification read. The last test leaves the bridge aside and
 * posts through the two notifier classes directly.
 */
package com.neusoft.airmacau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.airmacau.enums.CommonRequestCode;
import com.neusoft.airmacau.notifiers.FlightCheckInCustomNotifier;
import com.neusoft.airmacau.notifiers.FlightCheckInProgressNotifier;
import com.neusoft.airmacau.webcallback.NotificationCallBack;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class NotificationBridgeTest extends AppHost {
    /**
     * JSON fields without braces, so callers can append more fields after a comma before checkIn
     * wraps the whole in braces; it carries just the title and text.
     */
    private static final String FLIGHT = "\"contentTitle\":\"NX001 MFM-PEK\",\"contentText\":\"Boarding at gate 5\"";

    /**
     * Fetched afresh on each use, so anything that outlives a call, such as the tag-to-id link or
     * the params cache, lives on the bridge object itself.
     */
    private NotificationCallBack notifications() {
        return bridge("nNotificationInterface");
    }

    private NotificationManager manager() {
        return main.getSystemService(NotificationManager.class);
    }

    /** The page asks for a check-in notification and the user answers the permission request. */
    private JsonObject checkIn(String fields, int grant) {
        // The bridge answers synchronously with a JSON envelope of code and data before the
        // permission is answered; that envelope is returned so callers can check the id it
        // reports.
        JsonObject answer = JsonParser.parseString(notifications().checkInNotification("{" + fields + "}")).getAsJsonObject();
        // Fails when no runtime permission request was made, which is why the SDK 32 test calls
        // the bridge directly instead of going through checkIn.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The grant or denial goes through the request code the app uses for notifications;
        // posting, or the page's denied callback, is checked only after this step.
        answerPermissions(main, CommonRequestCode.POST_NOTIFICATION.getCode(), Manifest.permission.POST_NOTIFICATIONS, grant);
        return answer;
    }

    /**
     * Every notification currently posted; the tests count these after posts and cancels.
     */
    private List<Notification> shown() {
        return shadowOf(manager()).getAllNotifications();
    }

    @Test
    public void checkInPostsTheOngoingNotificationOnceGranted() {
        // Three actions are sent, but the assertions expect two buttons with "Open" first;
        // tappingAnActionTellsThePageItsScheme shows that SCHEME and NONE both become buttons, so
        // the OTHER-typed action is the one left out.
        JsonObject answer = checkIn(FLIGHT + ",\"id\":42,\"subText\":\"Seat 12A\",\"enableChronometerCountDown\":true,"
                + "\"enableLargeIcon\":true,\"when\":4102444800000,\"actions\":[{\"title\":\"Open\",\"type\":\"SCHEME\","
                + "\"scheme\":\"airmacaub2capp://checkin\"},{\"title\":\"Later\",\"type\":\"NONE\"},{\"title\":\"Skip\",\"type\":\"OTHER\"}],"
                + "\"contentAction\":{\"type\":\"NONE\"}", PackageManager.PERMISSION_GRANTED);
        // "0000" is the success code; later tests expect "0002" for a request that has neither id
        // nor tag.
        assertEquals("0000", answer.get("code").getAsString());
        assertEquals(42, answer.getAsJsonObject("data").get("id").getAsInt());

        // Looked up by id alone because no tag was given; when is expected to pass through to
        // Notification.when unchanged.
        Notification notification = shadowOf(manager()).getNotification(42);
        assertEquals("flight_check_in", notification.getChannelId());
        assertEquals("NX001 MFM-PEK", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Boarding at gate 5", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Seat 12A", notification.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertTrue(notification.extras.getBoolean(Notification.EXTRA_CHRONOMETER_COUNT_DOWN));
        assertEquals(4102444800000L, notification.when);
        assertNotNull(notification.getLargeIcon());
        // The check-in notification is posted as an ongoing event.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(2, notification.actions.length);
        assertEquals("Open", notification.actions[0].title.toString());
        // A contentAction of type NONE still leaves a content intent on the notification.
        assertNotNull(notification.contentIntent);
    }

    @Test
    public void deniedPermissionCallsThePageAndTagReusesTheShownId() {
        // The first denial names no onPermissionDeniedFn and the second names "onDenied"; neither
        // posts anything, and the page is expected to be called as window.onDenied(...).
        checkIn(FLIGHT, PackageManager.PERMISSION_DENIED);
        checkIn(FLIGHT + ",\"onPermissionDeniedFn\":\"onDenied\"", PackageManager.PERMISSION_DENIED);
        assertTrue(shown().isEmpty());
        assertTrue(scripts().contains("window.onDenied("));

        // The second request has the same tag but no id; the bridge answers with id 7 and replaces
        // the shown notification (the count stays 1), so a tag resolves to the id it was first
        // shown under.
        checkIn(FLIGHT + ",\"id\":7,\"tag\":\"NX001\"", PackageManager.PERMISSION_GRANTED);
        JsonObject again = checkIn("\"contentTitle\":\"NX001 MFM-PEK\",\"contentText\":\"Gate closed\",\"tag\":\"NX001\"",
                PackageManager.PERMISSION_GRANTED);
        assertEquals(7, again.getAsJsonObject("data").get("id").getAsInt());
        assertEquals(1, shown().size());
        assertEquals("Gate closed", shadowOf(manager()).getNotification("NX001", 7).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void belowAndroid13CheckInPostsWithNoPermissionToAsk() {
        // SDK_INT is read at runtime, so setting it to 32, below Android 13 where
        // POST_NOTIFICATIONS is not a runtime permission, makes the bridge post without asking.
        // The finally block restores 35 even if the call throws, so later tests do not run at 32.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            notifications().checkInNotification("{" + FLIGHT + ",\"id\":3}");
            // Posting is expected to run on the main looper, so the queue is drained before the
            // notification is looked up.
            idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertNotNull(shadowOf(manager()).getNotification(3));
    }

    @Test
    public void paramsAreCachedUnderIdOrTag() {
        // The cache keeps the exact input string, compared verbatim below.
        String input = "{" + FLIGHT + ",\"id\":5,\"tag\":\"NX002\"}";
        notifications().checkInNotification(input);
        answerPermissions(main, CommonRequestCode.POST_NOTIFICATION.getCode(), Manifest.permission.POST_NOTIFICATIONS,
                PackageManager.PERMISSION_GRANTED);
        // Tag alone finds the entry. Id 1 with tag NX002 still finds it, so the tag takes
        // precedence. Id 5 alone gives the JSON literal "null", because the entry was stored under
        // the tag. An empty object gives code "0002".
        assertEquals(input, notifications().getNotificationParams("{\"tag\":\"NX002\"}"));
        assertEquals(input, notifications().getNotificationParams("{\"id\":1,\"tag\":\"NX002\"}"));
        assertEquals("null", notifications().getNotificationParams("{\"id\":5}"));
        assertEquals("0002", JsonParser.parseString(notifications().getNotificationParams("{}")).getAsJsonObject().get("code").getAsString());

        // With no tag, the entry is stored under the id.
        checkIn(FLIGHT + ",\"id\":6", PackageManager.PERMISSION_GRANTED);
        assertTrue(notifications().getNotificationParams("{\"id\":6}").contains("\"id\":6"));
    }

    @Test
    public void cacheKeepsOnlyTheInputsOfShownNotifications() {
        // Cancelling id 1 leaves its cached input in place. The next successful post trims the
        // cache to the notifications still shown, so id 1 goes then while id 2 stays.
        checkIn(FLIGHT + ",\"id\":1", PackageManager.PERMISSION_GRANTED);
        checkIn(FLIGHT + ",\"id\":2", PackageManager.PERMISSION_GRANTED);
        notifications().cancelNotification("{\"id\":1}");
        assertTrue(notifications().getNotificationParams("{\"id\":1}").contains("\"id\":1"));
        checkIn(FLIGHT + ",\"id\":3", PackageManager.PERMISSION_GRANTED);
        assertEquals("null", notifications().getNotificationParams("{\"id\":1}"));
        assertTrue(notifications().getNotificationParams("{\"id\":2}").contains("\"id\":2"));
    }

    @Test
    public void cancelByIdTagOrBoth() {
        // Cancel needs an id or a tag (an empty object gives "0002"); by id alone, tag alone, or
        // both, each call here removes exactly one notification.
        checkIn(FLIGHT + ",\"id\":1", PackageManager.PERMISSION_GRANTED);
        checkIn(FLIGHT + ",\"id\":2,\"tag\":\"NX003\"", PackageManager.PERMISSION_GRANTED);
        checkIn(FLIGHT + ",\"id\":3,\"tag\":\"NX004\"", PackageManager.PERMISSION_GRANTED);
        assertEquals(3, shown().size());
        assertEquals("0002", JsonParser.parseString(notifications().cancelNotification("{}")).getAsJsonObject().get("code").getAsString());
        assertEquals("0000", JsonParser.parseString(notifications().cancelNotification("{\"id\":1}")).getAsJsonObject().get("code").getAsString());
        assertEquals(2, shown().size());
        notifications().cancelNotification("{\"tag\":\"NX003\"}");
        assertEquals(1, shown().size());
        notifications().cancelNotification("{\"id\":3,\"tag\":\"NX004\"}");
        assertTrue(shown().isEmpty());
    }

    @Test
    public void idTagListNamesTheShownNotifications() {
        checkIn(FLIGHT + ",\"id\":8,\"tag\":\"NX005\"", PackageManager.PERMISSION_GRANTED);
        // The data field is compared as exact JSON text, so key order (id then tag) is part of
        // what the page receives.
        JsonObject list = JsonParser.parseString(notifications().allNotificationIdTagList()).getAsJsonObject();
        assertEquals("0000", list.get("code").getAsString());
        assertEquals("[{\"id\":8,\"tag\":\"NX005\"}]", list.get("data").toString());
    }

    @Test
    public void tappingAnActionTellsThePageItsScheme() {
        checkIn(FLIGHT + ",\"id\":9,\"actions\":[{\"title\":\"Open\",\"type\":\"SCHEME\",\"scheme\":\"airmacaub2capp://checkin?f=NX001\"},"
                + "{\"title\":\"Later\",\"type\":\"NONE\"}]", PackageManager.PERMISSION_GRANTED);
        Notification.Action[] actions = shadowOf(manager()).getNotification(9).actions;
        // Clears the recorded scripts so the "Later" tap can be shown to send nothing.
        RecordingWebView.reset();
        // The action's PendingIntent wraps an activity intent; getSavedIntent unwraps it and
        // newIntent delivers it to the running activity as a tap would.
        controller.newIntent(shadowOf(actions[1].actionIntent).getSavedIntent());
        idle();
        assertFalse(scripts().contains("appscheme"));
        controller.newIntent(shadowOf(actions[0].actionIntent).getSavedIntent());
        idle();
        // The scheme reaches the page twice, as window.appscheme and as the argument of
        // onAppSchemeChange, with its slashes written as \/ in the script text.
        assertTrue(scripts().contains("window.appscheme=\"airmacaub2capp:\\/\\/checkin?f=NX001\""));
        assertTrue(scripts().contains("window.onAppSchemeChange(\"airmacaub2capp:\\/\\/checkin?f=NX001\")"));
    }

    @Test
    public void customAndPreviewNotifiersPostUpdateAndCancel() {
        // The setters return the notifier for chaining; notifyOrUpdate returns the id it posted
        // under.
        FlightCheckInCustomNotifier custom = new FlightCheckInCustomNotifier(main).setNotificationId(21)
                .setFlightInfo("Boarding", "09:00", "MFM", "12:10", "PEK").setQrCodeText("3251 1254");
        assertEquals(21, custom.notifyOrUpdate());
        // bigContentView is a RemoteViews; applying it into a throwaway FrameLayout inflates the
        // expanded layout so its views can be inspected.
        View big = shadowOf(manager()).getNotification(21).bigContentView.apply(main, new FrameLayout(main));
        // Setting QR text alone leaves the QR container hidden.
        assertEquals(View.GONE, big.findViewById(R.id.tv_qrcode_container).getVisibility());

        // A second notifyOrUpdate with the same id replaces the first (the count below stays 1),
        // and enableQrCode(null) is enough to show the container.
        assertEquals(21, custom.setStatus("Gate closed").enableQrCode(null).notifyOrUpdate());
        big = shadowOf(manager()).getNotification(21).bigContentView.apply(main, new FrameLayout(main));
        assertEquals(View.VISIBLE, big.findViewById(R.id.tv_qrcode_container).getVisibility());
        assertEquals("Gate closed", ((android.widget.TextView) big.findViewById(R.id.tv_status)).getText().toString());
        assertEquals(1, shown().size());
        custom.cancel(21);
        assertTrue(shown().isEmpty());

        // Posts a sample progress notification, expected to have two actions and non-empty text.
        FlightCheckInProgressNotifier.test(main);
        assertEquals(1, shown().size());
        assertEquals(2, shown().get(0).actions.length);
        assertFalse(shown().get(0).extras.getString(Notification.EXTRA_TEXT).isEmpty());
    }
}
