/*
 * Runs a full-screen capture screen that takes one picture with the back camera or from the system
 * photo picker, then returns the image's file path to the caller. onCreate looks up the views,
 * wires the buttons, reads the caller's texts, registers the picker and sizes the frame, then
 * starts the camera once the CAMERA permission is held. The flash flag is shared between the flash
 * button, startCamera and takePhoto. A finished shot or picked image ends the activity with
 * RESULT_TAKE_PHOTO and the path under RESULT_IMG_PATH_KEY. A refused permission ends it with
 * RESULT_PERMISSION_DENIED.
 */
package com.neusoft.airmacau.avtivity;

import static androidx.camera.core.ImageCapture.FLASH_MODE_OFF;
import static androidx.camera.core.ImageCapture.FLASH_MODE_ON;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;
import com.neusoft.airmacau.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

public class IdCardCameraActivity extends AppCompatActivity {
    private static final String TAG = "com.neusoft.airmacau.avtivity.CameraActivity";

    private final int REQUEST_CODE_PERMISSION = 10;

    // 拍照错误提示语
    private String ON_TAKE_ERROR_MSG;

    public static final String REQUEST_INTENT_KEY_TIPS_CONTENT = "INTENT_KEY_TIPS_CONTENT";
    public static final String REQUEST_INTENT_KEY_ON_TAKE_ERROR_MSG = "REQUEST_INTENT_KEY_ON_TAKE_ERROR_MSG";
    public static final String RESULT_IMG_PATH_KEY = "img";

    public final static int RESULT_TAKE_PHOTO = 200;
    public final static int RESULT_PERMISSION_DENIED = 500;

    private PreviewView mPreviewView;
    private Button mBtnAction;
    private ImageView mBtnFlashlight;
    private ImageView mBtnAlbum;

    private ImageCapture imageCapture;
    /**
     * Guards against overlapping captures: set when takePhoto starts and cleared on every exit
     * path, including save, error and exception.
     */
    private boolean taking = false;
    /**
     * User-toggled flash state, read when the capture use case is built and again before each
     * shot.
     */
    private boolean flashMode = false;

    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.id_card_camera);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // Views must be looked up before the listeners are wired, because resetViewClickListener
        // skips any button that is still null.
        resetViewProperties();

        resetViewClickListener();

        initEventMessage();

        // The picker launcher is registered during onCreate because Activity Result registration
        // must happen before the activity is started.
        initActivityRequest();

        selfAdaption();

        if (allPermissionsGranted()) {
            startCamera(); //start camera if permission has been granted by user
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_PERMISSION);
        }
    }


    private void initActivityRequest() {
        pickMediaRequest = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            // Callback is invoked after the user selects a media item or closes the
            // photo picker.
            if (uri != null) {
                Log.d("PhotoPicker", "Selected URI: " + uri);
                // 选中的图片复制到缓存目录，与拍照结果一样返回文件路径
                File photoFile = new File(getCacheDir(), "picker_" + System.currentTimeMillis() + ".jpg");
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    Files.copy(inputStream, photoFile.toPath());
                } catch (Exception exception) {
                    Log.d(TAG, "pickMedia copy: " + exception.getMessage(), exception);
                    Toast.makeText(IdCardCameraActivity.this, ON_TAKE_ERROR_MSG, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(RESULT_IMG_PATH_KEY, photoFile.getAbsolutePath());
                setResult(RESULT_TAKE_PHOTO, intent);
                finish();
            } else {
                // Closing the picker without a choice leaves the camera screen open.
                Log.d("PhotoPicker", "No media selected");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only CAMERA is requested, so the first grant result decides the outcome, and an empty
        // result array counts as denied.
        boolean grantedOperation = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (grantedOperation) {
                startCamera(); //start camera if permission has been granted by user
            } else {
                setResult(RESULT_PERMISSION_DENIED);
                finish();
            }
        }
    }

    private void resetViewProperties() {
        mPreviewView = findViewById(R.id.previewView);
        mBtnAction = findViewById(R.id.action);
        mBtnFlashlight = findViewById(R.id.flashlight);
        mBtnAlbum = findViewById(R.id.album);
    }

    private void initEventMessage() {
        Intent intent = getIntent();

        String takeErrMsg = intent.getStringExtra(REQUEST_INTENT_KEY_ON_TAKE_ERROR_MSG);
        // A missing or empty extra falls back to a built-in default message. The tips text below
        // follows the same rule.
        ON_TAKE_ERROR_MSG = takeErrMsg == null || takeErrMsg.isEmpty() ? "保存图片失败" : takeErrMsg;

        String tipsContent = intent.getStringExtra(REQUEST_INTENT_KEY_TIPS_CONTENT);
        tipsContent = tipsContent == null || tipsContent.isEmpty() ? "请将证件放入框内" : tipsContent;

        TextView tips = findViewById(R.id.tips);
        tips.setText(tipsContent);
    }

    private boolean allPermissionsGranted() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 自适应布局
     */
    private void selfAdaption() {
        View availableView = findViewById(R.id.availableView);
        availableView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the width calculation and animation run only
                // once, on the first layout pass that has real sizes.
                availableView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int height = availableView.getHeight();
                double rate = 1.58;  //设置长宽比
                int targetWidth = (int) (height * rate);
                // Example: a height of 600 px gives targetWidth 948. With a width of 1200 px,
                // spaceWidth is 1200 - 948 + 2 = 254 px, which is left over for the right-hand
                // margin view.
                int spaceWidth = availableView.getWidth() - targetWidth + 2;

                // When the frame area is too narrow for the 1.58 ratio, there is no room to give
                // away, so the layout is left as it is.
                if (spaceWidth <= 0) {
                    Log.d(TAG, "selfAdaption (targetWidth <= 0) is true");
                    return;
                }

                final LinearLayout viewMarginRight = findViewById(R.id.availableViewMarginRight);
                // Animates the right margin view's width from its current width to spaceWidth over
                // one second, which narrows the frame area toward the target ratio.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(viewMarginRight.getWidth(), spaceWidth);

                valueAnimator.setDuration(1000);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int currentWidth = (Integer) animation.getAnimatedValue();
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewMarginRight.getLayoutParams();
                        layoutParams.width = currentWidth;
                        viewMarginRight.setLayoutParams(layoutParams);
                    }
                });
                valueAnimator.start();
            }
        });
    }

    /**
     * 开启相机
     */
    private void startCamera() {
        ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The provider future completes asynchronously. The listener runs on the main executor, so
        // binding happens on the UI thread.
        cameraProviderFuture.addListener(new Runnable() {
            @Override
            public void run() {
                try {
                    ProcessCameraProvider cameraProvider = cameraProviderFuture.get();


                    Preview preview = new Preview.Builder().build();
                    preview.setSurfaceProvider(mPreviewView.getSurfaceProvider());

                    ImageCapture.Builder builder = new ImageCapture.Builder();
                    int flash = flashMode ? FLASH_MODE_ON : FLASH_MODE_OFF;
                    builder.setFlashMode(flash);
                    // The flash setting in effect at bind time is applied here. takePhoto applies
                    // the current flag again before each capture.
                    imageCapture = builder.build();

                    CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
                    // Unbinding first clears any earlier binding, so a second call, for example
                    // after the permission result, does not stack use cases.
                    cameraProvider.unbindAll();
                    cameraProvider.bindToLifecycle(IdCardCameraActivity.this, cameraSelector, preview, imageCapture);
                } catch (Exception exception) {
                    // Failures are only logged. imageCapture then stays null, so every later
                    // takePhoto call returns early.
                    Log.d(TAG, "startCamera: " + exception.getMessage(), exception);
                }
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void takePhoto() {
        if (imageCapture == null || taking) {
            Log.d(TAG, "takePhoto (imageCapture == null || taking) is true");
            return;
        }

        taking = true;
        try {
            File photoFile = File.createTempFile("temp", null, this.getCacheDir());

            // createTempFile only reserves a unique name in the cache directory. The empty file is
            // removed so the capture writes a fresh file at that path.
            if (photoFile.exists()) {
                photoFile.delete();
            }

            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
            // Reapplies the flag so a flash toggle made after binding still takes effect for this
            // shot.
            int flash = !flashMode ? FLASH_MODE_OFF : FLASH_MODE_ON;
            imageCapture.setFlashMode(flash);
            imageCapture.takePicture(outputFileOptions, ContextCompat.getMainExecutor(this), new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                    taking = false;
                    Log.d(TAG, "takePhoto onImageSaved: " + outputFileResults.getSavedUri().getPath());

                    Intent intent = new Intent();
                    // The saved file URI's path is returned, so the result is a filesystem path
                    // just like the picker branch produces.
                    intent.putExtra(RESULT_IMG_PATH_KEY, outputFileResults.getSavedUri().getPath());
                    setResult(RESULT_TAKE_PHOTO, intent);

                    finish();
                }

                @Override
                public void onError(ImageCaptureException exception) {
                    taking = false;
                    Log.d(TAG, "takePhoto onError: " + exception.getMessage(), exception);
                    // On a capture error the activity stays open and taking is already cleared, so
                    // the user can press the button again.
                    Toast.makeText(IdCardCameraActivity.this, ON_TAKE_ERROR_MSG, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception exception) {
            taking = false;
            Log.d(TAG, "takePhoto Exception: " + exception.getMessage(), exception);
        }
    }

    private void resetViewClickListener() {
        if (mBtnAction != null) {
            mBtnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            });
        }

        if (mBtnFlashlight != null) {
            mBtnFlashlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the flag and the icon change here. The camera picks up the new mode at
                    // the next takePhoto.
                    flashMode = !flashMode;
                    Log.d(TAG, "onClickFlashlight: " + flashMode);
                    int icon = flashMode ? R.mipmap.flashlight_active : R.mipmap.flashlight;
                    mBtnFlashlight.setImageResource(icon);
                }
            });
        }

        if (mBtnAlbum != null) {
            mBtnAlbum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is limited to images. Its result is handled by the callback
                    // registered in initActivityRequest.
                    pickMediaRequest.launch(new PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                            .build());
                }
            });
        }
    }
}
