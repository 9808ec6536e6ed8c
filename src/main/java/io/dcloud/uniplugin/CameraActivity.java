/*
 * Full-screen photo screen: it asks for camera permission, styles its buttons, shadows and crop
 * frame from an "options" map in the launching intent, then binds a back-camera preview and still
 * capture once the views are attached. A tap captures a photo, cuts it to the on-screen frame,
 * shrinks it, and stores it as Base64 JPEG in CameraModule.result before finishing with RESULT_OK.
 * Capture errors and the back button finish with RESULT_CANCELED, and a refused permission
 * finishes with RESULT_CODE_NO_PERMISSION. Capture callbacks run on a single-thread executor.
 */
package io.dcloud.uniplugin;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uni.dcloud.io.uniplugin_module.R;

public class CameraActivity extends FragmentActivity {

    /**
     * CameraModule forwards this value to the script as the "code" field, so the caller can tell a
     * refusal apart from a cancel.
     */
    public static final int RESULT_CODE_NO_PERMISSION = 10086;
    /**
     * Passed to requestPermissions only; the result handler below does not check it.
     */
    private static final int  PERMISSION_REQUEST_CODE = 100;
    /**
     * These reference ratios are compared against the screen's long side divided by its short
     * side, to pick the closest camera aspect ratio.
     */
    private static final double RATIO_4_3 = 4.0 / 3.0;
    private static final double RATIO_16_9 = 16.0 / 9.0;


    private PreviewView previewView;
    private CropView cropView;
    private Button backButton;
    private ImageView arrowIv;
    private Button takePhotoButton;
    /**
     * Receives the capture callbacks and is shut down in onDestroy.
     */
    private ExecutorService cameraExecutor;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Stays null until bindCapture runs inside the provider listener.
     */
    private ImageCapture imageCapture;
    private View startShadowView;
    private View topShadowView;
    private View endShadowView;
    private View bottomShadowView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Runtime permission requests exist only from API 23. The request is asynchronous, so
        // setup continues and the result handler finishes the activity if the user refuses.
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            checkCameraPermission();
        }
        setContentView(R.layout.activity_camera);
        cameraExecutor = Executors.newSingleThreadExecutor();
        // initView must run before handleConfig, which dereferences the view fields it fills.
        initView();
        handleConfig();
        // Posting defers camera setup until the view hierarchy is attached, so
        // previewView.getDisplay() in the bind methods is not null.
        arrowIv.post(new Runnable() {
            @Override
            public void run() {
                cameraProviderFuture = ProcessCameraProvider.getInstance(CameraActivity.this);
                cameraProviderFuture.addListener(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The listener runs only after the future completes, so get() returns
                            // at once here.
                            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();

                            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                            int width = metrics.widthPixels;
                            int height = metrics.heightPixels;

                            // Example: 1080x2340 gives about 2.167, which is 0.389 from 16:9 and
                            // 0.833 from 4:3, so 16:9 wins; 1536x2048 gives exactly 4:3.
                            double screenAspectRatio = (double) Math.max(width, height) / Math.min(width, height);
                            boolean isRatio43 = Math.abs(screenAspectRatio - RATIO_4_3) <= Math.abs(screenAspectRatio - RATIO_16_9);
                            int ratio = isRatio43 ? AspectRatio.RATIO_4_3 : AspectRatio.RATIO_16_9;

                            // Clearing any earlier bindings first means the two bind calls below
                            // leave exactly the preview and the capture use case bound.
                            cameraProvider.unbindAll();
                            bindPreview(cameraProvider, ratio);
                            bindCapture(cameraProvider, ratio);
                        } catch (ExecutionException | InterruptedException ignored) {
                        }
                    }
                }, ContextCompat.getMainExecutor(CameraActivity.this));

                // imageCapture is assigned only once the provider listener above has bound the
                // use cases. A tap before that does nothing.
                takePhotoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (imageCapture == null) {
                            return;
                        }
                        // Capture callbacks run on cameraExecutor, not the main thread. That is
                        // why handleCaptureResult and onError post their finish back through a view.
                        imageCapture.takePicture(cameraExecutor, new ImageCapture.OnImageCapturedCallback() {
                            @Override
                            public void onCaptureSuccess(@NonNull ImageProxy image) {
                                super.onCaptureSuccess(image);
                                handleCaptureResult(image);
                                // The frame is closed only after handleCaptureResult returns; by
                                // then its bytes have been copied out, so the ImageProxy must not
                                // be kept past that call.
                                image.close();
                            }

                            @Override
                            public void onError(@NonNull ImageCaptureException exception) {
                                super.onError(exception);
                                takePhotoButton.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(RESULT_CANCELED);
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * 处理配置
     */
    private void handleConfig() {
        // CameraModule puts its options JSONObject here. That object is a Map and is Serializable,
        // which is what the cast below relies on.
        Serializable data = getIntent().getSerializableExtra("options");
        if (data == null) {
            return;
        }
        // Keys are matched to Config's public fields; absent keys keep the field defaults, so
        // alpha stays 0.3 when none is given.
        JSONObject jsonObject = new JSONObject((Map<String, Object>) data);
        Config config;
        try {
            config = jsonObject.toJavaObject(Config.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        backButton.setBackground(config.getBackButtonBg(this));
        backButton.setTextColor(config.getBackTitleColor());
        // An empty title keeps the text set in the layout.
        if (!TextUtils.isEmpty(config.backTitle)) {
            backButton.setText(config.backTitle);
        }
        takePhotoButton.setBackground(config.getSureButtonBg(this));
        takePhotoButton.setTextColor(config.getSureTitleColor());
        if (!TextUtils.isEmpty(config.sureTitle)) {
            takePhotoButton.setText(config.sureTitle);
        }

        //  设置选择框顶部距离
        if (config.SelectedTop > 0) {
            // The params object is changed in place; the requestLayout call at the end makes the
            // new margin take effect.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cropView.getLayoutParams();
            params.topMargin = config.SelectedTop;
        }
        //   设置选择框高度
        if (config.Selectedhieght > 0) {
            cropView.setHeight(config.Selectedhieght);
        }
        if (config.SelectedLeft > 0) {
            // The frame is centered with SelectedLeft on each side; for example, a 1080-pixel
            // width and a value of 60 give a width of 960.
            int screenWidth = ViewUtils.getScreenWidth(this);
            cropView.setTotalWidth(screenWidth - config.SelectedLeft * 2);
        }
        //   阴影透明度
        if (config.alpha > 0) {
            startShadowView.setAlpha(config.alpha);
            topShadowView.setAlpha(config.alpha);
            endShadowView.setAlpha(config.alpha);
            bottomShadowView.setAlpha(config.alpha);
        }
        //  背景图片
        Glide.with(arrowIv).load(config.imageURL)
                .into(arrowIv);
        //  设置边框颜色
        cropView.setLineColor(config.getLineColor());
        cropView.setHornColor(config.getHornColor());
        cropView.requestLayout();
    }

    /**
     * Must run after setContentView; before that, findViewById finds none of these views.
     */
    private void initView() {
        arrowIv = findViewById(R.id.arrowIv);
        backButton = findViewById(R.id.backButton);
        cropView = findViewById(R.id.cropView);
        previewView = findViewById(R.id.previewView);
        takePhotoButton = findViewById(R.id.takePhotoButton);
        startShadowView = findViewById(R.id.startShadowView);
        topShadowView = findViewById(R.id.topShadowView);
        endShadowView = findViewById(R.id.endShadowView);
        bottomShadowView = findViewById(R.id.bottomShadowView);
    }

    private void checkCameraPermission() {
        String[] permission;
        // Write access to storage is also requested up to API 28; later versions ask for the
        // camera only.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permission = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            permission = new String[] {Manifest.permission.CAMERA};
        }

        // The dialog appears only when at least one of the permissions is missing.
        if (!checkPermission(permission)) {
            requestPermissions(permission, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults array leaves this true, so the activity stays open.
        boolean isAllGranted = true;

        // 判断是否所有的权限都已经授予了
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
                break;
            }
        }
        if (!isAllGranted) {
            setResult(CameraActivity.RESULT_CODE_NO_PERMISSION);
            finish();
        }
    }

    /**
     * Returns false at the first missing permission, and true for an empty array.
     */
    private boolean checkPermission(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Runs on cameraExecutor. It maps the crop frame from preview-view pixels into photo pixels,
     * assuming the preview shows the photo's centered region at the smaller of the two scales.
     */
    private void handleCaptureResult(ImageProxy image) {
        Bitmap bitmap = BitmapUtil.convertImageProxy(image);
        // 旋转相片
        Bitmap rotateBitmap = BitmapUtil.rotateBitmap(bitmap, image.getImageInfo().getRotationDegrees());

        float scaleX = (float) rotateBitmap.getWidth() / previewView.getWidth();
        float scaleY = (float) rotateBitmap.getHeight() / previewView.getHeight();
        // Example: a 3024x4032 photo and a 1080x1920 preview give scaleX 2.8 and scaleY 2.1, so
        // scale is 2.1, px is 378 and py is 0.
        float scale = Math.min(scaleX, scaleY);
        int px = (int) ((rotateBitmap.getWidth() - previewView.getWidth() * scale) / 2);
        int py = (int) ((rotateBitmap.getHeight() - previewView.getHeight() * scale) / 2);

        Rect cropRect = cropView.getCropRect();
        // A frame dragged past the preview's edges is cut at them, so the crop stays in the photo.
        cropRect.intersect(0, 0, previewView.getWidth(), previewView.getHeight());
        // Continuing the example, a frame at left 90 and top 600, sized 900x500, becomes a
        // 1890x1050 cut at x 567 and y 1260.
        Bitmap cropBitmap = Bitmap.createBitmap(rotateBitmap, (int) (px + cropRect.left * scale), (int) (py + cropRect.top * scale), (int) (cropRect.width() * scale), (int) (cropRect.height() * scale));
        // The intent carries no extras; the image reaches the caller only through
        // CameraModule.result.
        Intent intent = new Intent();
        Bitmap compressBitmap = BitmapUtil.compressBitmap(cropBitmap);
        byte[] bytes = BitmapUtil.bitmapToBytes(compressBitmap);
        // The field is written before the finish is posted, so it is already set when
        // CameraModule's onActivityResult reads it.
        CameraModule.result = Base64.encodeToString(bytes, Base64.DEFAULT);
        takePhotoButton.post(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }



    private void bindCapture(ProcessCameraProvider cameraProvider, int ratio) {
        // The target rotation comes from the display, so getRotationDegrees on each captured frame
        // tells handleCaptureResult how far to turn it.
        imageCapture = new ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetAspectRatio(ratio)
                .setTargetRotation(previewView.getDisplay().getRotation())
                .build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();

        // This use case is bound separately from the preview, to the same lifecycle owner and back
        // camera; both stay bound together.
        cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture);
    }

    private void bindPreview(ProcessCameraProvider cameraProvider, int ratio) {
        Preview preview = new Preview.Builder()
                .setTargetAspectRatio(ratio)
                .setTargetRotation(previewView.getDisplay().getRotation())
                .build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();
        // The surface provider is what routes camera frames into the on-screen PreviewView.
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a capture callback that is already queued finish, but refuses new tasks.
        cameraExecutor.shutdown();
    }
}
