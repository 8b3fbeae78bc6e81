/*
 * Checks the device bridge ("nDeviceInterface") and the file bridge ("nFileInterface") of the
 * launched main activity. File answers are JSON objects with a code (1 for success, -1 for
 * failure) and an optional data member, and assertAnswer compares both. Icon switches are only
 * applied once the activity is stopped, and a saved startup URL only takes effect on the next
 * launch, so those tests drive the ActivityController or relaunch.
 */
package com.neusoft.airmacau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.neusoft.airmacau.utils.AppIconUtil;
import com.neusoft.airmacau.webcallback.DeviceCallBack;
import com.neusoft.airmacau.webcallback.FileIOCallBack;

import org.junit.Test;

public class DeviceFileBridgeTest extends AppHost {
    /**
     * The page main loads when no startup URL is saved.
     */
    private static final String ROOT = "https://img.carrier.example/app_h5/index.html";

    private DeviceCallBack device() {
        return bridge("nDeviceInterface");
    }

    private FileIOCallBack files() {
        return bridge("nFileInterface");
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Data is compared as JSON text, so string data keeps its quotes ("\"ok\""), and a missing
     * data member compares as null.
     */
    private static void assertAnswer(int code, String data, String answer) {
        JsonObject result = json(answer);
        assertEquals(answer, code, result.get("code").getAsInt());
        assertEquals(answer, data, result.has("data") ? result.get("data").toString() : null);
    }

    @Test
    public void deviceFacts() {
        // checkCameraHardware answers "1" or "0" from the package manager's camera feature, so the
        // test flips it both ways.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        assertEquals("1", device().checkCameraHardware());
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        assertEquals("0", device().checkCameraHardware());
        assertEquals("com.neusoft.airmacau", device().bundleId());
        assertEquals("HUAWEI", device().publishChannel());
    }

    @Test
    public void appIconSwitchesOnceTheAppIsInTheBackground() {
        device().allAppIcon("{\"callbackFn\":\"onIcons\"}");
        device().currentAppIcon("{\"callbackFn\":\"onIcon\"}");
        device().switchAppIcon("{\"icon\":\"Icon_New\",\"callbackFn\":\"onSwitch\"}");
        idle();
        // The list of aliases is JSON; the current alias, a quoted string, starts as Icon_Default.
        assertEquals("[\"Icon_2025\",\"Icon_Default\"]", calledWith("onIcons"));
        assertEquals("\"Icon_Default\"", calledWith("onIcon"));
        // An icon name that is not an alias is refused with code -1 and "error".
        assertAnswer(-1, "\"error\"", calledWith("onSwitch"));

        device().switchAppIcon("{\"icon\":\"Icon_2025\",\"callbackFn\":\"onSwitch\"}");
        idle();
        assertAnswer(1, "\"ok\"", calledWith("onSwitch"));
        // The switch is accepted, but while the activity is in the foreground the current icon is
        // still the old one.
        assertEquals(AppIconUtil.IconAlias.Icon_Default, AppIconUtil.getCurrentIcon(main));

        // Once stopped, the new alias is in force and the MainActivity component itself is
        // disabled.
        controller.pause().stop();
        assertEquals(AppIconUtil.IconAlias.Icon_2025, AppIconUtil.getCurrentIcon(main));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, main.getPackageManager().getComponentEnabledSetting(
                new ComponentName(main, "com.neusoft.airmacau.activity.MainActivity")));
        // Returns the activity to resumed before AppHost's teardown pauses, stops and destroys it.
        controller.start().resume();
    }

    @Test
    public void startupUrlIsLoadedOnTheNextStart() {
        String test = "https://img.carrier.example/app_h5_test/index.html";
        device().setStartupURL(test);
        // An empty URL leaves the saved one in place.
        device().setStartupURL("");
        // The saved URL is read when the app starts, so a relaunch is needed to see it.
        launch(null);
        assertEquals(test, RecordingWebView.pageUrl);
        // A page start at ROOT does not pull the page back; the startup URL stays the page being
        // pinned.
        main.mainWebViewClient.onPageStarted(main.mWebView, ROOT, null);
        assertEquals(test, RecordingWebView.pageUrl);

        device().resetStartupURL();
        launch(null);
        // After a reset, the next launch loads ROOT again.
        assertEquals(ROOT, RecordingWebView.pageUrl);
    }

    @Test
    public void filesAreWrittenReadListedAndDeleted() {
        assertAnswer(1, null, files().write("{\"fileName\":\"trip.txt\",\"data\":\"MFM\"}"));
        // With "append":true the data is added after the existing text, so reading gives
        // "MFM-PEK".
        assertAnswer(1, null, files().write("{\"fileName\":\"trip.txt\",\"data\":\"-PEK\",\"append\":true}"));
        assertAnswer(1, "\"MFM-PEK\"", files().read("trip.txt"));
        assertAnswer(1, "true", files().mkdir("cards"));
        assertAnswer(1, "true", files().isDir("cards"));
        assertAnswer(1, "false", files().isDir("trip.txt"));
        // The listing order is not fixed, so the "cards" entry is cut out from either position
        // before comparing.
        assertAnswer(1, "[\"trip.txt\"]", files().list("").replace("\"cards\",", "").replace(",\"cards\"", ""));
        assertAnswer(1, null, files().del("trip.txt"));
        assertAnswer(-1, "\"FILE_NOT_FOUND\"", files().read("trip.txt"));
    }

    @Test
    public void fileErrorsAndPathsThatEscapeTheFilesFolder() {
        files().mkdir("cards");
        files().write("{\"fileName\":\"note.txt\",\"data\":\"x\"}");
        // Any path that climbs out of the files folder with ".." is refused as PARAMS_VALID, as is
        // an empty name.
        assertAnswer(-1, "\"PARAMS_VALID\"", files().read("../shared_prefs/app_config.xml"));
        assertAnswer(-1, "\"PARAMS_VALID\"", files().write("{\"fileName\":\"../escape.txt\",\"data\":\"x\"}"));
        assertAnswer(-1, "\"PARAMS_VALID\"", files().del("cards/../../x"));
        assertAnswer(-1, "\"PARAMS_VALID\"", files().mkdir(""));
        assertAnswer(-1, "\"PARAMS_VALID\"", files().list("../"));
        // isDir does not refuse an escaping path; it answers false even though the cache dir
        // exists.
        assertAnswer(1, "false", files().isDir("../" + main.getCacheDir().getName()));
        // write takes a JSON object, so a bare file name fails to decode.
        assertAnswer(-1, "\"JSON_DECODE\"", files().write("note.txt"));
        assertAnswer(-1, "\"IS_NOT_FILE\"", files().read("cards"));
        assertAnswer(-1, "\"IS_DIR\"", files().write("{\"fileName\":\"cards\",\"data\":\"x\"}"));
        assertAnswer(-1, "\"IS_NOT_DIR\"", files().list("note.txt"));
        assertAnswer(-1, "\"EXISTSED\"", files().mkdir("cards"));
    }
}
