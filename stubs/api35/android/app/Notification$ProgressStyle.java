package android.app;

/**
 * Stand-in for API 36's Notification.ProgressStyle on the API 35 test host (Robolectric sdk=35),
 * on the test class path only: FlightCheckInProgressNotifier names the class, and without it the
 * notifier fails verification on API 35 even behind its SDK_INT check.
 */
public class Notification$ProgressStyle extends Notification.Style {
    public boolean areNotificationsVisiblyDifferent(Notification.Style other) {
        return false;
    }
}
