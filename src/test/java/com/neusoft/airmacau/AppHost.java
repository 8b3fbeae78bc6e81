package com.neusoft.airmacau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.neusoft.airmacau.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the tests: the app launched as Android would, the page's side of the WebView
 * (RecordingWebView), and the activities the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public abstract class AppHost {
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    private final List<ActivityController<?>> others = new ArrayList<>();

    @Before
    public void launchApp() {
        launch(null);
    }

    @After
    public void closeApp() {
        for (ActivityController<?> other : others) {
            other.pause().stop().destroy();
        }
        controller.pause().stop().destroy();
        RecordingWebView.reset();
    }

    protected void launch(Intent intent) {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        RecordingWebView.reset();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        idle();
    }

    /** Starts an activity the app asked for, as Android would, and closes it after the test. */
    protected <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> other = Robolectric.buildActivity(type, intent).setup();
        others.add(other);
        idle();
        return other.get();
    }

    @SuppressWarnings("unchecked")
    protected <T> T bridge(String mount) {
        return (T) shadowOf(main.mWebView).getJavascriptInterface(mount);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every script the app sent to the page since the last launch, one a line. */
    protected static String scripts() {
        return String.join("\n", RecordingWebView.SCRIPTS);
    }

    /** The argument of the page's last window.fn(…) call, as the app wrote it. */
    protected static String calledWith(String fn) {
        for (int i = RecordingWebView.SCRIPTS.size() - 1; i >= 0; i--) {
            String script = RecordingWebView.SCRIPTS.get(i);
            if (script.startsWith("window." + fn + "(")) {
                return script.substring(fn.length() + 8, script.lastIndexOf(')'));
            }
        }
        throw new AssertionError(fn + " not called in " + RecordingWebView.SCRIPTS);
    }

    /** The user's answer to the activity's pending permission request, delivered as Android does. */
    protected static void answerPermissions(Activity activity, int requestCode, String permission, int grant) {
        Intent result = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{grant});
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, requestCode), ReflectionHelpers.ClassParameter.from(Intent.class, result));
        idle();
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
