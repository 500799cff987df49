package com.dralario.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralario.camerascanner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void devicesTabBannerShowsPlaceholderAndDislikeRemovesIt() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout banner = main.findViewById(R.id.bannerContainer);
        assertEquals(1, banner.getChildCount());
        assertTrue(((TextView) banner.getChildAt(0)).getText().toString().startsWith("广告"));

        banner.getChildAt(0).performClick();
        AlertDialog dislike = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dislike.isShowing());
        shadowOf(dislike).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, banner.getChildCount());
    }
}
