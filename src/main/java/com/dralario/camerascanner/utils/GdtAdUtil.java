package com.dralario.camerascanner.utils;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;

/**
 * Puts a GDT banner into the given container.
 */
public class GdtAdUtil {
    private Activity activity;
    private FrameLayout container;
    private UnifiedBannerView bannerView;

    public GdtAdUtil(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
    }

    public UnifiedBannerView getBanner(String posId) {
        release();
        bannerView = new UnifiedBannerView(activity, posId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
            }
        });
        container.removeAllViews();
        container.addView(bannerView);
        return bannerView;
    }

    public void release() {
        if (bannerView != null) {
            container.removeView(bannerView);
            bannerView.destroy();
            bannerView = null;
        }
    }

    /** The banner keeps its width on rotation by being laid out again. */
    public void configurationChanged() {
        if (bannerView != null) {
            bannerView.requestLayout();
        }
    }
}
