package p2;

import android.view.SurfaceHolder;

import com.dralario.camerascanner.activity.LensDetectActivity;

/** Shows the lens check's camera on its surface once the surface is there. */
public class SurfaceCallback implements SurfaceHolder.Callback {
    private final LensDetectActivity activity;
    private final int code;

    public SurfaceCallback(LensDetectActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void startPreview(SurfaceHolder holder) {
        if (activity.camera == null) {
            return;
        }
        try {
            activity.camera.stopPreview();
            activity.camera.setPreviewDisplay(holder);
            activity.camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
