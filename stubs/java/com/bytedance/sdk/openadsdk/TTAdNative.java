package com.bytedance.sdk.openadsdk;

import java.util.List;

/** Stand-in for the Pangle (CSJ) ad SDK, which no registry serves: only the members the app calls; it loads no ad over the network. */
public interface TTAdNative {
    void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
