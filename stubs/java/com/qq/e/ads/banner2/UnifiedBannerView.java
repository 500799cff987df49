package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** Stand-in for the GDT (Tencent ads) banner, which no registry serves: it shows a plain labelled box and loads nothing. */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("广告 " + posId);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.rgb(0x79, 0x55, 0x48));
        label.setGravity(Gravity.CENTER);
        label.setPadding(16, 24, 16, 24);
        addView(label);
        if (listener != null) {
            listener.onADReceive();
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
