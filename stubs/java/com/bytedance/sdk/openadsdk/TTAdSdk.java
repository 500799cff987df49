package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/** Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: only the members the app calls; it loads no ad over the network. */
public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    /** The ad manager; before init it hands out a native that reports no ad. */
    public static TTAdManager getAdManager() {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(final Context context) {
                return new TTAdNative() {
                    @Override
                    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                        if (config == null) {
                            listener.onError(-1, "sdk not initialised");
                            return;
                        }
                        List<TTNativeExpressAd> ads = Collections.<TTNativeExpressAd>singletonList(new PlaceholderAd(context, adSlot));
                        listener.onNativeExpressAdLoad(ads);
                    }
                };
            }
        };
    }

    /** A banner that "renders" as a plain labelled box; tapping it opens the dislike choice. */
    static class PlaceholderAd implements TTNativeExpressAd {
        private final Context context;
        private final AdSlot slot;
        private ExpressAdInteractionListener listener;
        private Activity dislikeActivity;
        private TTAdDislike.DislikeInteractionCallback dislikeCallback;

        PlaceholderAd(Context context, AdSlot slot) {
            this.context = context;
            this.slot = slot;
        }

        @Override
        public void render() {
            Context viewContext = dislikeActivity != null ? dislikeActivity : context;
            TextView view = new TextView(viewContext);
            view.setText("广告 " + slot.getCodeId() + "  ✕");
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(Color.rgb(0x60, 0x7D, 0x8B));
            view.setGravity(Gravity.CENTER);
            view.setPadding(16, 24, 16, 24);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDislike();
                }
            });
            if (listener != null) {
                listener.onRenderSuccess(view, 600, 150);
                listener.onAdShow(view, getInteractionType());
            }
        }

        private void showDislike() {
            if (dislikeActivity == null || dislikeCallback == null) {
                return;
            }
            final String[] reasons = {"不感兴趣"};
            Dialog dialog = new AlertDialog.Builder(dislikeActivity)
                    .setItems(reasons, (d, which) -> dislikeCallback.onSelected(which, reasons[which]))
                    .setOnCancelListener(d -> dislikeCallback.onCancel())
                    .create();
            dialog.show();
            dislikeCallback.onShow();
        }

        @Override
        public void setSlideIntervalTime(int intervalTime) {
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getInteractionType() {
            return 2;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
        }

        @Override
        public DislikeInfo getDislikeInfo() {
            return null;
        }

        @Override
        public void setDislikeDialog(Dialog dialog) {
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            dislikeActivity = activity;
            dislikeCallback = callback;
        }

        @Override
        public void destroy() {
            listener = null;
        }
    }
}
