package com.dralario.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.dralario.camerascanner.activity.MainActivity;
import com.dralario.camerascanner.activity.SplashActivity;
import com.dralario.camerascanner.browsemode.BrowseMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent firstStart(int button) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("agreement dialog", dialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void agreeingOpensMainActivityWithItsTabs() {
        Intent next = firstStart(R.id.tv_yes);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences sp = org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("my_config", 0);
        assertTrue(sp.getBoolean("agree_agreement", false));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设备", ((TextView) main.findViewById(R.id.tv_devices)).getText().toString());
        assertNotNull(main.findViewById(R.id.btn_check));
        // the scanner tab opens the lens check
        main.findViewById(R.id.layout_scanner).performClick();
        assertEquals("com.dralario.camerascanner.activity.LensDetectActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusingOpensBrowseModeAndLaterStartsKeepIt() {
        Intent next = firstStart(R.id.tv_cancle);
        assertEquals(BrowseMainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(BrowseMainActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences sp = again.get().getSharedPreferences("my_config", 0);
        assertFalse(sp.getBoolean("agree_agreement", false));
    }
}
