package p2;

import android.graphics.Bitmap;
import android.util.Base64;

import com.dralario.camerascanner.activity.ImageScanActivity;
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.httphelper.HttpClientHelper;

import org.json.JSONObject;

/**
 * Sends the picture to the server's recognition page, at most 256 pixels on its longer side as
 * plain RGB bytes, and shows the server's answer. A used-up quota opens the upgrade dialog.
 */
public class RecognitionRunnable implements Runnable {
    private static final int MAX_SIDE = 256;
    private final ImageScanActivity activity;
    private final Bitmap bitmap;
    private final boolean grid;
    private final int code;

    public RecognitionRunnable(ImageScanActivity activity, Bitmap bitmap, boolean grid, int code) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.grid = grid;
        this.code = code;
    }

    @Override
    public void run() {
        JSONObject answer = null;
        try {
            int step = Math.max(1, (Math.max(bitmap.getWidth(), bitmap.getHeight()) + MAX_SIDE - 1) / MAX_SIDE);
            int width = bitmap.getWidth() / step;
            int height = bitmap.getHeight() / step;
            byte[] rgb = new byte[width * height * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = bitmap.getPixel(x * step, y * step);
                    int i = (y * width + x) * 3;
                    rgb[i] = (byte) (pixel >> 16);
                    rgb[i + 1] = (byte) (pixel >> 8);
                    rgb[i + 2] = (byte) pixel;
                }
            }
            JSONObject request = new JSONObject().put("token", activity.scanService.getSessionToken())
                    .put("width", width).put("height", height).put("grid", grid)
                    .put("pixels", Base64.encodeToString(rgb, Base64.NO_WRAP));
            String text = HttpClientHelper.submitPosJson(MyApplication.getInstance().hostAddress + "recognize.php", request.toString());
            if (text != null) {
                answer = new JSONObject(text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
        final JSONObject result = answer;
        activity.runOnUiThread(() -> show(result));
    }

    private void show(JSONObject answer) {
        activity.updateRecognizeButton();
        if (answer == null) {
            activity.resultView.setText("识别失败，请检查网络后重试");
        } else if (answer.optInt("erronum", -1) == 0) {
            JSONObject data = answer.optJSONObject("data");
            activity.resultView.setText(data.optString("result"));
            activity.applyQuota(data.optJSONObject("quota"));
        } else if (answer.optInt("erronum") == 2) {
            activity.remainCount = 0;
            activity.showUpgradeDialog(activity.isVip);
        } else {
            activity.resultView.setText(answer.optString("msg", "识别失败"));
        }
        activity.resultView.setVisibility(android.view.View.VISIBLE);
    }
}
