package com.dralario.camerascanner1.wxapi;

/**
 * 微信回调
 */
public class WXEntryActivity extends com.dralario.camerascanner.wxapi.WXEntryActivity {
}
