/*
 * An Android screen that shows a rear-camera preview, lets the user take a photo or pick an image
 * from the gallery, and returns the image's file path to the caller. onCreate makes the window
 * full screen, binds the views, reads the caller's text extras and registers the gallery picker.
 * It then sizes the viewfinder margin and starts the camera, or asks for the camera permission
 * first. Capture and pick both finish with RESULT_TAKE_PHOTO and the path under
 * RESULT_IMG_PATH_KEY; a refused permission finishes with RESULT_PERMISSION_DENIED. startCamera
 * fills imageCapture, the taking flag stops overlapping captures, and flashMode is read when a
 * photo is taken.
 */
package com.neusoft.airmacau.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.neusoft.airmacau.R;
import com.neusoft.airmacau.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class IdCardCameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // System bars are hidden before the layout is set. On Android P and later the content may
        // also extend into a short-edge display cutout.
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).hide(WindowInsetsCompat.Type.systemBars());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        setContentView(R.layout.id_card_camera);

        // View lookup must come before resetViewClickListener, because listeners are attached only
        // to views that were found.
        resetViewProperties();
        resetViewClickListener();

        initEventMessage();
        // registerForActivityResult has to be called while the activity is being created, before
        // it is started, so the picker launcher is set up here rather than on click.
        initActivityRequest();

        selfAdaption();

        // The camera is bound only once CAMERA is granted; otherwise onRequestPermissionsResult
        // starts it or closes the screen.
        if(allPermissionsGranted()){
            startCamera();
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION);
        }
    }

    private void initActivityRequest() {
        // A non-null URI is copied into app cache so the caller gets a plain file path, just as
        // with a captured photo. A null URI means the user backed out, and the screen stays open.
        pickMediaRequest = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            if (uri != null) {
                Log.d("PhotoPicker", "Selected URI: " + uri);
                String cachedPath = copyToCache(uri);
                // A pick that cannot be copied is reported like a failed photo, and the screen stays open.
                if (cachedPath == null) {
                    Toast.makeText(IdCardCameraActivity.this, ON_TAKE_ERROR_MSG, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent returnIntent = new Intent();
                returnIntent.putExtra(RESULT_IMG_PATH_KEY, cachedPath);
                setResult(RESULT_TAKE_PHOTO, returnIntent);
                finish();
            } else {
                Log.d("PhotoPicker", "No media selected");
            }
        });
    }

    /**
     * Streams the picked content in 8 KB chunks into a cache file named with the current time in
     * milliseconds. Returns its absolute path, or null if opening, reading or writing throws.
     */
    private String copyToCache(Uri uri) {
        try {
            File cacheDir = getCacheDir();
            File outputFile = new File(cacheDir, "picker_" + System.currentTimeMillis() + ".jpg");

            // Try-with-resources closes both streams whether the copy succeeds or throws.
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 FileOutputStream outputStream = new FileOutputStream(outputFile)) {

                byte[] buffer = new byte[8192];
                int length;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            }

            // The path is returned only after both streams are closed, so the file is complete
            // when the caller reads it.
            return outputFile.getAbsolutePath();

        } catch (Exception e) {
            Log.d(TAG, "copyToCache: " + e.getMessage(), e);
            return null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked, since CAMERA is the only permission requested.
        boolean granted = false;
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            granted = true;
        }

        switch (requestCode){
            case REQUEST_CODE_PERMISSION:
                if(granted){
                    startCamera();
                }else {
                    // On denial the screen closes with no result intent, just the
                    // RESULT_PERMISSION_DENIED code.
                    setResult(RESULT_PERMISSION_DENIED);
                    finish();
                }
                break;
        }
    }

    private static final String TAG = "com.neusoft.airmacau.avtivity.CameraActivity";
    /**
     * RESULT_TAKE_PHOTO is used for both a captured and a picked image; the caller can't tell them
     * apart from the code.
     */
    public static final int RESULT_TAKE_PHOTO = 200;
    public static final int RESULT_PERMISSION_DENIED = 500;
    public static final String REQUEST_INTENT_KEY_ON_TAKE_ERROR_MSG = "REQUEST_INTENT_KEY_ON_TAKE_ERROR_MSG";
    public static final String REQUEST_INTENT_KEY_TIPS_CONTENT = "INTENT_KEY_TIPS_CONTENT";
    /**
     * Extra key under which the absolute path of the image file is returned.
     */
    public static final String RESULT_IMG_PATH_KEY = "img";

    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_PERMISSION = 10;

    private PreviewView mPreviewView;
    private Button mBtnAction;
    private ImageView mBtnFlashlight;
    private ImageView mBtnAlbum;

    /**
     * Null until the camera-provider listener in startCamera builds it; takePhoto refuses to run
     * while it is null.
     */
    private ImageCapture imageCapture;

    private boolean taking  = false;
    /**
     * Toggled by the flashlight button and applied to imageCapture on each capture.
     */
    private boolean flashMode = false;

    private void resetViewProperties() {
        mPreviewView = findViewById(R.id.previewView);
        mBtnAction = findViewById(R.id.action);
        mBtnFlashlight = findViewById(R.id.flashlight);
        mBtnAlbum = findViewById(R.id.album);
    }

    /**
     * Message toasted when a capture fails or a picked image can't be copied.
     */
    private String ON_TAKE_ERROR_MSG;

    private void initEventMessage() {
        Intent intent = getIntent();
        ON_TAKE_ERROR_MSG = intent.getStringExtra(REQUEST_INTENT_KEY_ON_TAKE_ERROR_MSG);
        // A missing or empty extra falls back to a built-in default message; the tips text below
        // is handled the same way.
        if(ON_TAKE_ERROR_MSG == null || ON_TAKE_ERROR_MSG.isEmpty()){
            ON_TAKE_ERROR_MSG = "保存图片失败";
        }

        String tips = intent.getStringExtra(REQUEST_INTENT_KEY_TIPS_CONTENT);
        if(tips == null || tips.isEmpty()){
            tips = "请将证件放入框内";
        }
        TextView labelTips = findViewById(R.id.tips);
        labelTips.setText(tips);
    }

    private boolean allPermissionsGranted() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void selfAdaption() {
        final View availableView = findViewById(R.id.availableView);
        // Sizes can only be read after layout, so the work waits for the first global layout. The
        // listener removes itself, so it runs once.
        availableView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                availableView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int availableViewHeight = availableView.getHeight();
                int availableViewWidth = availableView.getWidth();

                // 按宽高比 1.58 计算取景区宽度，剩余部分作为右侧留白
                int viewfinderWidth = (int)(availableViewHeight * 1.58);
                // Example: a 1000 px high, 2000 px wide area gives a viewfinder of 1580 px and a
                // right margin of 2000 - 1580 + 2 = 422 px.
                int width = availableViewWidth - viewfinderWidth + 2;
                // If the area is too narrow for the viewfinder, the margin view keeps its layout
                // width.
                if(width <= 0){
                    Log.d(TAG, "selfAdaption (targetWidth <= 0) is true");
                    return;
                }

                final LinearLayout viewMarginRight = findViewById(R.id.availableViewMarginRight);
                int from = viewMarginRight.getWidth();
                int to = width;

                // The margin grows or shrinks from its current width to the target over one
                // second, one layout update per frame.
                ValueAnimator animator = ValueAnimator.ofInt(from, to);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        // 获取视图的 LayoutParams 对象
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewMarginRight.getLayoutParams();
                        // 设置视图的宽度
                        params.width = animatedValue;
                        // 将 LayoutParams 设置到视图中
                        viewMarginRight.setLayoutParams(params);
                    }
                });

                // 设置动画时长
                animator.setDuration(1000);
                // 开始动画
                animator.start();
            }
        });
    }

    private void startCamera() {

        // The provider arrives asynchronously, and the listener runs on the main thread, where
        // CameraX binding and view access belong.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(new Runnable() {

            @Override
            public void run() {

                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

                    ImageCapture.Builder builder = new ImageCapture.Builder();
                    // The capture use case starts with the flash state at the time of binding;
                    // takePhoto sets it again before each shot.
                    builder.setFlashMode(flashMode ? ImageCapture.FLASH_MODE_ON : ImageCapture.FLASH_MODE_OFF);
                    imageCapture = builder.build();
                    CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;

                    // Unbinding first means a repeated call doesn't leave earlier use cases bound.
                    // Binding to this activity ties the camera to its lifecycle.
                    cameraProvider.unbindAll();
                    cameraProvider.bindToLifecycle(IdCardCameraActivity.this, cameraSelector, preview, imageCapture);
                } catch (Exception e) {
                    // Failures are only logged, and the preview stays blank.
                    Log.d(TAG, "startCamera: " + e.getMessage(), e);
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void takePhoto() {

        // imageCapture stays null until the camera is bound in startCamera; taking blocks a
        // second capture while one is still pending.
        if(imageCapture == null || taking){
            Log.d(TAG, "takePhoto (imageCapture == null || taking) is true");
            return;
        }
        // Every exit path (saved, error, exception) clears taking again, otherwise the shutter
        // button would stay inert.
        taking = true;

        try {
            // createTempFile reserves a unique name in the cache directory. The empty file is then
            // deleted so the capture writes a new file at that path.
            File tempFile = File.createTempFile("temp", null, getCacheDir());
            if(tempFile.exists()){
                tempFile.delete();
            }

            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(tempFile).build();
            // Applies the current toggle, so a flash change made after binding affects this shot.
            imageCapture.setFlashMode(!flashMode ? ImageCapture.FLASH_MODE_OFF : ImageCapture.FLASH_MODE_ON);
            imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                    taking = false;
                    // The output is a File, so the path of the saved URI is the temp file's path
                    // handed back to the caller.
                    Log.d(TAG, "takePhoto onImageSaved: " + outputFileResults.getSavedUri().getPath());
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(RESULT_IMG_PATH_KEY, outputFileResults.getSavedUri().getPath());
                    setResult(RESULT_TAKE_PHOTO, returnIntent);
                    finish();
                }

                @Override
                public void onError(@NonNull ImageCaptureException exception) {
                    taking = false;
                    Log.d(TAG, "takePhoto onError: " + exception.getMessage(), exception);
                    // After an error the screen stays open with taking cleared, so the user can
                    // press the shutter again.
                    Toast.makeText(IdCardCameraActivity.this, ON_TAKE_ERROR_MSG, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e){
            // Reached when the temp file can't be created or takePicture throws synchronously; no
            // message is shown in this case.
            taking = false;
            Log.d(TAG, "takePhoto Exception: " + e.getMessage(), e);
        }
    }

    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaRequest;

    private void resetViewClickListener() {
        if(mBtnAction != null){
            mBtnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            });
        }

        if(mBtnFlashlight != null){
            mBtnFlashlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the flag and the icon change here; the camera picks up the new mode on
                    // the next takePhoto.
                    flashMode = !flashMode;

                    Log.d(TAG, "onClickFlashlight: " + flashMode);
                    int resId;
                    if(flashMode){
                        resId = R.mipmap.flashlight_active;
                    }else {
                        resId = R.mipmap.flashlight;
                    }
                    mBtnFlashlight.setImageResource(resId);
                }
            });
        }

        if(mBtnAlbum != null){
            mBtnAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the system picker for images only; the result goes to the callback
                    // registered in initActivityRequest.
                    pickMediaRequest.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }
            });
        }
    }
}
