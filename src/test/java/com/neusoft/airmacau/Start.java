/*
 * Runs as a single Robolectric test used as a launcher. It prints the launched activity, the page
 * it loaded and which of five known bridge names are mounted on AppUtil.mainWebView. Each line of
 * the calls file is then parsed, the named method is invoked reflectively on the mounted object,
 * and the main looper is drained. The return value is printed, followed by report's dump of the
 * scripts and started activities since the previous report. RecordingWebView's static script lists
 * carry the output between steps and are cleared after each report.
 */
package com.neusoft.airmacau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.neusoft.airmacau.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the app in Robolectric as Android would (the manifest's providers, then its
 * launcher activity) and plays the page's part from the calls file (-Dcalls=FILE), one
 * mount.method(argument) a line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class Start {

    @Test
    public void start() throws Exception {
        // This host has no framework credential service (nor any other sign-in provider)
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false);
        android.app.Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Each provider class is loaded by name from its manifest entry, so every declared
        // provider must be on the test classpath.
        for (ProviderInfo provider : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start and resume, so the first page is
        // requested before the first report.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Activity activity = controller.get();
        // Bridges are read from the WebView the app stores in AppUtil.mainWebView rather than from
        // the activity's view tree.
        WebView webView = AppUtil.mainWebView;
        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("loaded: " + RecordingWebView.pageUrl);
        List<String> mounts = new ArrayList<>();
        // Only these names are probed for the printed list; a call line can still reach any mount
        // by name.
        for (String mount : new String[]{"javascriptInterface", "nDeviceInterface", "nFileInterface", "nSignInInterface", "nNotificationInterface"}) {
            if (shadowOf(webView).getJavascriptInterface(mount) != null) {
                mounts.add(mount);
            }
        }
        System.out.println("bridges: " + String.join(", ", mounts));
        // Prints and clears the start-up scripts, so each later report shows only what one call
        // produced.
        report();

        String calls = System.getProperty("calls");
        // Without the calls property nothing is replayed; blank lines and lines starting with #
        // are skipped.
        for (String line : calls == null ? List.<String>of() : Files.readAllLines(Paths.get(calls))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // The first '.', the first '(' and the last ')' split the line. The argument may
            // therefore hold dots and parentheses, but the mount name may not hold a dot. For
            // example, nFileInterface.open({"a":"(x)"}) gives mount nFileInterface, method open
            // and argument {"a":"(x)"}.
            int dot = line.indexOf('.');
            int open = line.indexOf('(');
            Object bridge = shadowOf(webView).getJavascriptInterface(line.substring(0, dot).trim());
            String name = line.substring(dot + 1, open).trim();
            String argument = line.substring(open + 1, line.lastIndexOf(')')).trim();
            // A quoted argument is a JSON string literal and is unescaped, so "a\nb" becomes a
            // real newline; a bare JSON object is passed as written.
            if (argument.startsWith("\"")) {
                argument = JsonParser.parseString(argument).getAsString();
            }
            Object result = null;
            // Methods match by name and by arity: none for an empty argument, one otherwise. If
            // several public methods match, each is invoked and result keeps the last; with no
            // match, result stays null.
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == (argument.isEmpty() ? 0 : 1)) {
                    result = argument.isEmpty() ? method.invoke(bridge) : method.invoke(bridge, argument);
                }
            }
            // Work the bridge posted to the main looper runs before its effects are printed.
            shadowOf(Looper.getMainLooper()).idle();
            // Array results such as a language list are printed as JSON; anything else uses its
            // string form.
            System.out.println("returned: " + (result instanceof Object[] ? new Gson().toJson(result) : result));
            report();
        }
        // Tears the activity down and clears the static recordings so nothing carries into other
        // tests in the same JVM.
        controller.pause().stop().destroy();
        RecordingWebView.reset();
    }

    /** The JavaScript sent to the page and the activities started since the last report. */
    private static void report() {
        for (String script : RecordingWebView.SCRIPTS) {
            System.out.println("js: " + script);
        }
        RecordingWebView.reset();
        Intent started;
        // Drains every activity start queued since the last report, printing its extras when it
        // has any.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("started: " + started + (started.getExtras() == null ? "" : " " + started.getExtras()));
        }
    }
}
