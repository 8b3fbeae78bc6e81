/*
 * Scans PDF417 codes: zxing's CaptureActivity drives the camera inside this app's layout, whose
 * texts come from the caller's extras, while the album button picks an image that is decoded here.
 * A camera scan returns through zxing's usual result. An album pick always ends the screen with
 * RESULT_ALBUM and an intent holding the decoded text and a success flag, even when no code was
 * found. The back button ends it with RESULT_CANCELED.
 */
package com.neusoft.airmacau.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Reader;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.neusoft.airmacau.R;

import java.io.InputStream;
import java.util.Map;

/**
 * PDF417 scanner: zxing's camera scan in the app's layout, plus decoding a picked image.
 */
public class Pdf417CaptureActivity extends CaptureActivity {

    private static final String TAG = "Pdf417CaptureActivity";
    /** The result code of an album decode; a camera scan returns through IntentIntegrator. */
    public static final int RESULT_ALBUM = 600;
    private static final int REQUEST_CODE_ALBUM = 601;

    /** Extras the caller sets; the names are the keys. */
    public enum IntentRequest {
        REQ_INTENT_KEY_TOP_TEXT,
        REQ_INTENT_KEY_BOTTOM_TEXT
    }

    /** Extras of an album result; the names are the keys. */
    public enum IntentResult {
        RESULT_INTENT_KEY_CONTENT,
        RESULT_INTENT_KEY_SUCCESS
    }

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.layout_pdf417);
        TextView topText = findViewById(R.id.layout_pdf417_top_text);
        // A missing extra gives null, which leaves the text view empty.
        topText.setText(getIntent().getStringExtra(IntentRequest.REQ_INTENT_KEY_TOP_TEXT.name()));
        TextView bottomText = findViewById(R.id.layout_pdf417_buttom_text);
        bottomText.setText(getIntent().getStringExtra(IntentRequest.REQ_INTENT_KEY_BOTTOM_TEXT.name()));
        findViewById(R.id.layout_pdf417_back).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.layout_pdf417_album).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_CODE_ALBUM);
        });
        return findViewById(R.id.zxing_barcode_scanner);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picked image is handled here; other request codes, a cancelled picker or an empty
        // result get CaptureActivity's handling alone, and the screen stays open.
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String content = null;
            boolean success = false;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                // A stream that is not an image gives a null bitmap, whose getWidth throws; like a
                // missing code, this lands in the catch with success still false.
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // Copies the ARGB pixels row by row, stride width, into the array that
                // RGBLuminanceSource turns into gray levels for the binarizer.
                int[] pixels = new int[width * height];
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
                // TRY_HARDER makes the reader search more thoroughly; an image without a readable
                // code throws, leaving content null.
                Result result = new PDF417Reader().decode(binaryBitmap, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE));
                content = result.getText();
                success = true;
            } catch (Exception e) {
                Log.d(TAG, "No PDF417 code in the picked image: " + e);
            }
            // Reached on success and failure alike, so the caller tells them apart by
            // RESULT_INTENT_KEY_SUCCESS, not by the result code.
            Intent resultIntent = new Intent();
            resultIntent.putExtra(IntentResult.RESULT_INTENT_KEY_CONTENT.name(), content);
            resultIntent.putExtra(IntentResult.RESULT_INTENT_KEY_SUCCESS.name(), success);
            setResult(RESULT_ALBUM, resultIntent);
            finish();
        }
    }
}
