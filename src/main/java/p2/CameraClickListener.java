package p2;

import android.view.View;

import com.dralario.camerascanner.activity.LensDetectActivity;

import java.util.Arrays;

/** The lens check's start button: hides the prompt and opens the camera, asking for it first. */
public class CameraClickListener implements View.OnClickListener {
    private final LensDetectActivity activity;
    private final View prompt;
    private final int code;

    public CameraClickListener(LensDetectActivity activity, View prompt, int code) {
        this.activity = activity;
        this.prompt = prompt;
        this.code = code;
    }

    @Override
    public void onClick(View v) {
        prompt.setVisibility(View.GONE);
        if (activity.checkPermissions(activity.cameraPermissions)) {
            activity.startTorch();
        } else {
            activity.myCheckPermissions(activity.requestPermissions, activity.permissionHandler, 1111, false,
                    Arrays.asList(activity.cameraPermissions), true);
        }
    }
}
