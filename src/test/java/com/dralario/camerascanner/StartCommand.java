package com.dralario.camerascanner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralario.camerascanner.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command, not a test (surefire leaves it out): starts the stub server, then
 * the launcher under Robolectric with the real MyApplication as a user would, walks the first-run
 * agreement both ways, opens the banner's dislike choice, writes a PNG of each screen to
 * target/screens and prints the texts each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartCommand.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(String name, View root) throws Exception {
        idle();
        int width = root.getWidth() > 0 ? root.getWidth() : 720;
        int height = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + file + ")");
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(classOf(next), next).setup().get();
        idle();
        return screen;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File("stubs/data"), new File("target/stub-store"));
        server.start(8765);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog agreement = ShadowDialog.getLatestDialog();
            show("1-agreement", agreement.getWindow().getDecorView());
            agreement.findViewById(R.id.tv_yes).performClick();
            Activity main = follow(splash);
            show("2-main", main.getWindow().getDecorView());

            FrameLayout banner = main.findViewById(R.id.bannerContainer);
            if (banner != null && banner.getChildCount() > 0) {
                banner.getChildAt(0).performClick();
                show("3-banner-dislike", ShadowDialog.getLatestDialog().getWindow().getDecorView());
                ShadowDialog.getLatestDialog().dismiss();
            }

            RuntimeEnvironment.getApplication().getSharedPreferences("my_config", 0).edit().clear().commit();
            splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick();
            Activity browse = follow(splash);
            show("4-browse-mode", browse.getWindow().getDecorView());
        } finally {
            server.stop();
        }
    }
}
