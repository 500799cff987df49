package com.qq.e.ads.banner2;

/** Stand-in for the GDT banner listener: only the call the stand-in banner makes. */
public interface UnifiedBannerADListener {
    void onADReceive();
}
