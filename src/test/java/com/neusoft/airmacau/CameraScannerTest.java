/*
 * Drives the camera and PDF417 scanner screens the way the page and Android would: the page calls
 * the "javascriptInterface" bridge, the test takes the intent the app started, opens and works
 * that screen, then hands the screen's result code and intent back to the main activity with the
 * same request. The page's side is checked through the window callbacks the app writes, and photos
 * through getResult. The pick helper needs the media provider registered before each test and the
 * screen's album button clicked first, so that a request for a result is pending.
 */
package com.neusoft.airmacau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.pdf417.PDF417Writer;
import com.neusoft.airmacau.activity.IdCardCameraActivity;
import com.neusoft.airmacau.activity.Pdf417CaptureActivity;
import com.neusoft.airmacau.webcallback.WebCallBack;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraScannerTest extends AppHost {

    /**
     * Looked up on each call because launch replaces main and its WebView.
     */
    private WebCallBack web() {
        return bridge("javascriptInterface");
    }

    /**
     * JUnit runs AppHost's launchApp first, so the provider is registered after the app is up but
     * before any screen queries media.
     */
    @Before
    public void mediaProvider() {
        Robolectric.setupContentProvider(HostMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** The user picks the picture in the image picker that the screen opened; the picker answers with a content URI. */
    private static void pick(Activity screen, Bitmap picture) throws IOException {
        // Kept in the app's cache dir so HostMediaProvider.openFile can open it by path later.
        File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect and the picked pixels reach the
            // screen unchanged.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues image = new ContentValues();
        // DATA is the "_data" column that HostMediaProvider.openFile reads to find the file.
        image.put(MediaStore.Images.Media.DATA, file.getPath());
        // The provider answers with the external images URI plus the new row id, which is what a
        // real picker returns.
        Uri uri = screen.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        // Takes the screen's pending request, which the album click must have made, and answers it
        // with RESULT_OK and the URI as data.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(uri));
    }

    /** The photo the page fetches with getResult(uuid): a JPEG, given once. */
    private void assertPhotoForPage() {
        // The app writes the argument as a JSON string, for example "\"abc\"", so the quotes are
        // stripped to get the bare uuid.
        String uuid = calledWith("onIdCard").replace("\"", "");
        // The result comes as NO_WRAP Base64; it counts as a photo only if BitmapFactory can
        // decode the bytes.
        byte[] jpeg = Base64.decode(web().getResult(uuid), Base64.NO_WRAP);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        // A second fetch with the same uuid gives null, so the page can read each result only
        // once.
        assertNull(web().getResult(uuid));
    }

    @Test
    public void shutterReturnsThePhotoToThePage() {
        // Granted up front so the screen opens the camera without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        web().openIdCardCamera("{\"tips\":\"Card in the frame\",\"callbackFn\":\"onIdCard\",\"onErrorMsg\":\"Try again\"}");
        // This same intent is later passed to receiveResult, so main matches the answer to the
        // request it made.
        Intent request = nextStarted();
        IdCardCameraActivity camera = open(IdCardCameraActivity.class, request);
        assertEquals("Card in the frame", ((TextView) camera.findViewById(R.id.tips)).getText().toString());

        camera.findViewById(R.id.action).performClick();
        // The capture finishes on the main looper, so the result is set only after idling.
        idle();
        assertEquals(IdCardCameraActivity.RESULT_TAKE_PHOTO, shadowOf(camera).getResultCode());
        Intent photo = shadowOf(camera).getResultIntent();
        // "img" holds a file path, and the saved photo must not be empty.
        assertTrue(new File(photo.getStringExtra("img")).length() > 0);

        shadowOf(main).receiveResult(request, shadowOf(camera).getResultCode(), photo);
        idle();
        assertPhotoForPage();
    }

    @Test
    public void albumPickIsCopiedAndReturnedLikeAPhoto() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        web().openIdCardCamera("{\"callbackFn\":\"onIdCard\"}");
        Intent request = nextStarted();
        IdCardCameraActivity camera = open(IdCardCameraActivity.class, request);
        camera.findViewById(R.id.album).performClick();
        Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        pick(camera, picked);

        Intent photo = shadowOf(camera).getResultIntent();
        assertEquals(IdCardCameraActivity.RESULT_TAKE_PHOTO, shadowOf(camera).getResultCode());
        // The picked image is copied into the screen's cache dir rather than handed on as the
        // content URI.
        assertTrue(photo.getStringExtra("img").startsWith(camera.getCacheDir().getAbsolutePath()));
        shadowOf(main).receiveResult(request, IdCardCameraActivity.RESULT_TAKE_PHOTO, photo);
        idle();
        assertPhotoForPage();
    }

    @Test
    public void otherCameraVersionReturnsThePickedImageAsAFile() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The IdCardCameraActivity in the avtivity package, opened directly with an empty intent;
        // its result code is compared with the activity package's RESULT_TAKE_PHOTO.
        Activity camera = open(com.neusoft.airmacau.avtivity.IdCardCameraActivity.class, new Intent());
        camera.findViewById(R.id.album).performClick();
        pick(camera, Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        assertEquals(IdCardCameraActivity.RESULT_TAKE_PHOTO, shadowOf(camera).getResultCode());
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra("img")).length() > 0);
    }

    @Test
    public void denialCancelAndFailureAnswers() {
        // No permission is granted here, so the screen asks for CAMERA when it opens.
        web().openIdCardCamera("{\"callbackFn\":\"onIdCard\"}");
        Intent request = nextStarted();
        IdCardCameraActivity camera = open(IdCardCameraActivity.class, request);
        // With no "tips" in the request, the screen keeps its built-in Chinese tip.
        assertEquals("请将证件放入框内", ((TextView) camera.findViewById(R.id.tips)).getText().toString());
        ImageView flashlight = camera.findViewById(R.id.flashlight);
        // Each click swaps the flashlight icon between the active and plain mipmaps.
        flashlight.performClick();
        assertEquals(R.mipmap.flashlight_active, shadowOf(flashlight.getDrawable()).getCreatedFromResId());
        flashlight.performClick();
        assertEquals(R.mipmap.flashlight, shadowOf(flashlight.getDrawable()).getCreatedFromResId());

        assertEquals(Manifest.permission.CAMERA, shadowOf(camera).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 10 is the one the screen used; a denial finishes it with
        // RESULT_PERMISSION_DENIED.
        answerPermissions(camera, 10, Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertTrue(camera.isFinishing());
        assertEquals(IdCardCameraActivity.RESULT_PERMISSION_DENIED, shadowOf(camera).getResultCode());
        shadowOf(main).receiveResult(request, IdCardCameraActivity.RESULT_PERMISSION_DENIED, null);
        idle();
        // Main turns that code into the string "Permission" for the page's callbackFn.
        assertEquals("\"Permission\"", calledWith("onIdCard"));

        // Clears the recorded scripts so the cancel check sees only what follows.
        RecordingWebView.reset();
        shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        idle();
        // A cancel sends nothing at all to the page.
        assertEquals("", scripts());
        // A code main does not know, here 300 with an empty intent, reaches the page as "Failed".
        shadowOf(main).receiveResult(request, 300, new Intent());
        idle();
        assertEquals("\"Failed\"", calledWith("onIdCard"));
    }

    @Test
    public void pdf417AlbumDecodeAndScanResultsReachThePage() throws Exception {
        web().openPdf417Capture("{\"callback\":\"onScan\",\"topText\":\"Boarding pass\",\"bottomText\":\"Hold steady\"}");
        Intent request = nextStarted();
        Pdf417CaptureActivity scanner = open(Pdf417CaptureActivity.class, request);
        assertEquals("Boarding pass", ((TextView) scanner.findViewById(R.id.layout_pdf417_top_text)).getText().toString());
        assertEquals("Hold steady", ((TextView) scanner.findViewById(R.id.layout_pdf417_buttom_text)).getText().toString());

        // Builds a real PDF417 barcode so the album path has to decode it.
        BitMatrix matrix = new PDF417Writer().encode("M1PASSENGER/TEST NX001", BarcodeFormat.PDF_417, 600, 200);
        // The bitmap is 40 pixels larger each way and the code is drawn 20 pixels in, leaving a
        // white quiet zone round it.
        Bitmap code = Bitmap.createBitmap(matrix.getWidth() + 40, matrix.getHeight() + 40, Bitmap.Config.ARGB_8888);
        code.eraseColor(Color.WHITE);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                if (matrix.get(x, y)) {
                    code.setPixel(x + 20, y + 20, Color.BLACK);
                }
            }
        }
        scanner.findViewById(R.id.layout_pdf417_album).performClick();
        pick(scanner, code);
        assertEquals(Pdf417CaptureActivity.RESULT_ALBUM, shadowOf(scanner).getResultCode());
        shadowOf(main).receiveResult(request, Pdf417CaptureActivity.RESULT_ALBUM, shadowOf(scanner).getResultIntent());
        idle();
        // The scan answer is written with single quotes, with content and a success flag.
        assertEquals("{'content': 'M1PASSENGER/TEST NX001', 'success': true}", calledWith("onScan"));

        web().openPdf417Capture("{\"callback\":\"onScan\",\"topText\":null,\"bottomText\":null}");
        request = nextStarted();
        Pdf417CaptureActivity blank = open(Pdf417CaptureActivity.class, request);
        blank.findViewById(R.id.layout_pdf417_album).performClick();
        Bitmap white = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        pick(blank, white);
        shadowOf(main).receiveResult(request, shadowOf(blank).getResultCode(), shadowOf(blank).getResultIntent());
        idle();
        // A blank white image yields no code, so content is the text 'null' and success is false.
        assertEquals("{'content': 'null', 'success': false}", calledWith("onScan"));

        web().openPdf417Capture("{\"callback\":\"onScan\",\"topText\":\"\",\"bottomText\":\"\"}");
        request = nextStarted();
        // Answers the request without opening the screen: a RESULT_OK with SCAN_RESULT is taken as
        // a camera scan.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CAMERA-SCAN"));
        idle();
        assertEquals("{'content': 'CAMERA-SCAN', 'success': true}", calledWith("onScan"));
        web().openPdf417Capture("{\"callback\":\"onScan\",\"topText\":\"\",\"bottomText\":\"\"}");
        shadowOf(main).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DAQ123\nDCSDOE"));
        idle();
        // A newline in the scanned text reaches the page as an escaped \n.
        assertEquals("{'content': 'DAQ123\\nDCSDOE', 'success': true}", calledWith("onScan"));
        web().openPdf417Capture("{\"callback\":\"onScan\",\"topText\":\"\",\"bottomText\":\"\"}");
        request = nextStarted();
        Pdf417CaptureActivity back = open(Pdf417CaptureActivity.class, request);
        back.findViewById(R.id.layout_pdf417_back).performClick();
        shadowOf(main).receiveResult(request, shadowOf(back).getResultCode(), shadowOf(back).getResultIntent());
        idle();
        // The screen's back button gives a result that main reports as 'Cancelled' with success
        // false.
        assertEquals("{'content': 'Cancelled', 'success': false}", calledWith("onScan"));
    }
}
