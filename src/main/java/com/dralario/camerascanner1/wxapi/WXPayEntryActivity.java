package com.dralario.camerascanner1.wxapi;

/**
 * 微信支付回调 — 包名 com.dralario.camerascanner1
 */
public class WXPayEntryActivity extends com.dralario.camerascanner.wxapi.WXPayEntryActivity {
}
