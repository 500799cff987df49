/*
 * Runs the lens-reflection check. After the trigger button is tapped, camera 0 is opened with its
 * flash held on as a torch and shown on a SurfaceView, so a lens in the room shows up as a bright
 * reflection. startTorch switches the window to full screen and opens the camera. stopCamera
 * releases it and undoes those window changes, and onPause calls it, so leaving the screen turns
 * the camera and torch off.
 */
package com.dralario.camerascanner.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralario.camerascanner.R;

import callback.ActionHandler;

import p2.CameraClickListener;
import p2.SurfaceCallback;
import common.TorchClickListener;

public class LensDetectActivity extends BaseActivity {
    public static final int DEFAULT_MODE = 0;
    public Camera camera;
    public boolean torchOn = false;
    public SurfaceView previewSurface;
    public ImageButton torchButton;
    public final String[] cameraPermissions = {"android.permission.CAMERA"};
    public final String[] requestPermissions = {"android.permission.CAMERA"};
    public final ActionHandler permissionHandler = new ActionHandler(6, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lens_detect);
        setTitleBar("镜头反光检测");
        previewSurface = findViewById(R.id.surface_view);
        torchButton = findViewById(R.id.torch_button);
        TextView triggerBtn = findViewById(R.id.trigger_btn);
        LinearLayout initPrompt = findViewById(R.id.init_prompt_cl);
        // The torch button stays hidden until startTorch succeeds in opening the camera.
        torchButton.setVisibility(View.GONE);
        torchButton.setOnClickListener(new TorchClickListener(this, 2));
        triggerBtn.setOnClickListener(new CameraClickListener(this, initPrompt, 0));
        initPrompt.setVisibility(View.VISIBLE);
    }

    public final void startTorch() {
        try {
            // These window and system UI flags are undone in stopCamera, which clears the same
            // window flag and resets UI visibility to 0.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            // Opening fails if the camera is busy or permission is missing, and setting the torch
            // fails without a flash. The catch below then releases what was opened, shows a toast
            // and leaves no camera open.
            camera = Camera.open(0);
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            // Rotates the preview 90 degrees to match a portrait screen.
            camera.setDisplayOrientation(90);
            torchOn = true;
            torchButton.setImageResource(R.drawable.ic_flashlight_on);
            torchButton.setVisibility(View.VISIBLE);
            previewSurface.setVisibility(View.VISIBLE);
            // The callback is registered last, once the camera is open, and gets this activity so
            // it can use that camera when the surface changes.
            previewSurface.getHolder().addCallback(new SurfaceCallback(this, 0));
        } catch (Exception e) {
            stopCamera();
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
        }
    }

    public final void stopCamera() {
        // Safe to call repeatedly. Errors from stopping or releasing are only logged, and camera
        // is still nulled so the next startTorch opens a fresh one.
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
            torchOn = false;
        }
        if (torchButton != null) torchButton.setVisibility(View.GONE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Releasing on every pause frees the camera for other apps and switches the torch off.
        stopCamera();
    }
}
