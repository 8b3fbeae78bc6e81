/*
 * Checks how the activity reacts to new images in MediaStore. Images judged to be screenshots are
 * passed to the page as base64 JPEG through window.onScreenshot, and other images are not.
 * saveImage writes a real PNG to the cache dir, inserts a row pointing at it through the
 * HostMediaProvider registered before each test, then drains the looper so content observers run.
 * In the default mode (canvas mode, in the test's name) the page capture is scaled by
 * WebConfig.ScreenshotCompressScale. File mode sends the saved file once READ_MEDIA_IMAGES is
 * granted. The web bridge's getLatestScreenshot is checked against the Uri the insert returns.
 */
package com.neusoft.airmacau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.neusoft.airmacau.config.WebConfig;
import com.neusoft.airmacau.enums.CommonRequestCode;
import com.neusoft.airmacau.webcallback.WebCallBack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotTest extends AppHost {

    /**
     * Inserts into MediaStore.AUTHORITY need a provider behind that authority; a fresh one is
     * registered before each test.
     */
    @Before
    public void mediaProvider() {
        Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** The system saves a picture into MediaStore's images, as a screenshot or a photo does. */
    private Uri saveImage(String name, String folder, int color) throws IOException {
        // A solid 120x80 picture lets file mode check both the size and the colour of what is
        // sent.
        Bitmap picture = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        File file = new File(main.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        // DATA holds the file path, which is where file mode reads the picture from.
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        Uri image = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Content observers are notified through the main looper, so the queue is drained before
        // anything is counted.
        idle();
        return image;
    }

    private static int screenshotsSent() {
        // Splitting with limit -1 keeps trailing empty pieces, so the count is pieces minus one;
        // two calls in the script text give three pieces and a count of 2.
        return scripts().split("window.onScreenshot\\(", -1).length - 1;
    }

    /** The last picture sent to window.onScreenshot, decoded. */
    private static Bitmap lastSent() {
        // The argument arrives as a JavaScript string literal, so the quotes are stripped and \/
        // is turned back into /, which base64 uses, before NO_WRAP decoding.
        String base64 = calledWith("onScreenshot").replace("\"", "").replace("\\/", "/");
        byte[] jpeg = Base64.decode(base64, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Test
    public void canvasModeSendsTheDrawnPageOnceAndIgnoresOtherImages() throws IOException {
        // An image in the camera folder produces no send.
        saveImage("IMG_0001.jpg", "DCIM/Camera/", Color.RED);
        assertEquals(0, screenshotsSent());

        saveImage("Screenshot_20261217_101500.png", "Pictures/Screenshots/", Color.RED);
        assertEquals(1, screenshotsSent());
        Bitmap sent = lastSent();
        // The width of the sent picture is the WebView's width times the compress scale, rounded.
        assertEquals(Math.round(main.mWebView.getWidth() * WebConfig.ScreenshotCompressScale), sent.getWidth());

        // A further image in a differently cased folder with a non-screenshot name leaves the
        // count at 1.
        saveImage("capture.png", "Pictures/ScreenShots/", Color.BLUE);
        assertEquals(1, screenshotsSent());
    }

    @Test
    public void fileModeSendsTheScreenshotFileOnceReadAccessIsGranted() throws IOException {
        // Static config, restored in finally so other tests keep the default mode.
        String mode = WebConfig.ScreenshotMode;
        WebConfig.ScreenshotMode = "file";
        try {
            saveImage("Screenshot_1.png", "Pictures/Screenshots/", Color.GREEN);
            answerPermissions(main, CommonRequestCode.READ_MEDIA_DATA.getCode(), Manifest.permission.READ_MEDIA_IMAGES,
                    PackageManager.PERMISSION_GRANTED);
            assertEquals(1, screenshotsSent());
            Bitmap sent = lastSent();
            // The 120-wide file arrives 60 wide. JPEG is lossy, so the centre pixel is checked
            // with thresholds rather than for exact green.
            assertEquals(60, sent.getWidth());
            assertTrue(Color.green(sent.getPixel(30, 20)) > 200 && Color.red(sent.getPixel(30, 20)) < 50);

            saveImage("Screenshot_2.png", "Pictures/Screenshots/", Color.GREEN);
            // A permission result with empty arrays, as delivered when a request is interrupted,
            // must not send the second screenshot.
            main.onRequestPermissionsResult(CommonRequestCode.READ_MEDIA_DATA.getCode(), new String[0], new int[0]);
            idle();
            assertEquals(1, screenshotsSent());
        } finally {
            WebConfig.ScreenshotMode = mode;
        }
    }

    @Test
    public void latestScreenshotIsThePathOfTheLastOneSeen() throws IOException {
        WebCallBack web = bridge("javascriptInterface");
        Uri first = saveImage("Screenshot_A.png", "Pictures/Screenshots/", Color.RED);
        saveImage("IMG_0002.jpg", "DCIM/Camera/", Color.RED);
        assertNotNull(first);
        // Returns the path of the last screenshot's content Uri; the camera image inserted after
        // it does not replace it.
        assertEquals(first.getPath(), web.getLatestScreenshot());
        assertTrue(web.getLatestScreenshot().startsWith("/external/images/media/"));
    }
}
