/*
 * Loads a banner express ad for a code id into a FrameLayout the caller supplies, and keeps the
 * single ad currently shown. loadExpressAd clears the container, requests ads through a TTAdNative
 * created from TTAdManagerHolder's manager, keeps the first result and renders it. bindAdListener
 * puts the rendered view into the container and wires a dislike callback that empties the
 * container once a reason is picked. release destroys the held ad when the host is done with it.
 */
package com.dralario.camerascanner.csjutils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

public class CsjAdUtil {

    private Activity activity;
    /**
     * The application context, used to create the TTAdNative and the custom dislike dialog. The
     * Activity is kept separately for the default dislike callback.
     */
    private Context context;
    private FrameLayout mExpressContainer;

    private TTAdNative mTTAdNative;
    private TTNativeExpressAd mTTAd;

    /**
     * Set just before rendering starts, so the render success and failure logs show the elapsed
     * milliseconds.
     */
    private long startTime = 0;
    private boolean mHasShowDownloadActive = false;
    private boolean isExitAd = false;

    public CsjAdUtil(Activity activity, FrameLayout mExpressContainer) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.mExpressContainer = mExpressContainer;
        mTTAdNative = TTAdManagerHolder.get().createAdNative(context);
    }


    /**
     *  加载banner广告
     * */
    public void loadExpressAd(String mCodeId) {
        // Clears any earlier banner at once, so the container stays empty until the new ad
        // renders.
        mExpressContainer.removeAllViews();

        // Asks for up to three ads at an accepted express size of 600 by 150; only the first one
        // is kept below.
        AdSlot adSlot = new AdSlot.Builder()
                //广告位id
                .setCodeId(mCodeId)
                //支持DeepLink
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(600,150)
                .build();

        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // On a load error the container is simply left empty.
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if(ads == null || ads.size() == 0) {
                    //没有广告请求，或者其他异常的情况
                    return;
                }
                // only the first ad is shown: the earlier one and the extras are freed
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                for (int i = 1; i < ads.size(); i++) {
                    ads.get(i).destroy();
                }
                mTTAd = ads.get(0);

                mTTAd.setSlideIntervalTime(30 * 1000);
                // Listeners are bound before render is called, so the render callbacks reach them.
                bindAdListener(mTTAd);

                startTime = System.currentTimeMillis();
                //调用render开始渲染广告
                mTTAd.render();
            }
        });
    }

    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

            }

            @Override
            public void onAdShow(View view, int type) {

            }

            @Override
            public void onRenderFail(View viewk, String msg, int code) {
                Log.e("ExpressView","render fail:"+(System.currentTimeMillis() - startTime));
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Log.e("ExpressView","render suc:"+(System.currentTimeMillis() - startTime));
                // Removing the old views first keeps at most one banner view in the container,
                // even if rendering succeeds more than once.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);

            }
        });
        //dislike 设置
        bindDislike(ad,false);
        // 4：下载类广告
        if (ad.getInteractionType() != 4){
            // Ads that are not of interaction type 4 stop here, so the download listener below is
            // only set for that type.
            return;
        }
        //设置下载状态回调
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (!mHasShowDownloadActive){
                    mHasShowDownloadActive =  true;
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    private void bindDislike(TTNativeExpressAd ad, boolean customStyle) {
       // This class only ever calls this method with false, so the custom DislikeDialog path is
       // not taken from here.
       if (customStyle){
           //使用自定义样式
           DislikeInfo dislikeInfo = ad.getDislikeInfo();
           // The custom dialog needs at least one filter word. Without any, no dislike handling is
           // attached at all.
           if (dislikeInfo == null || dislikeInfo.getFilterWords() == null || dislikeInfo.getFilterWords().isEmpty()){
               return;
           }
           final DislikeDialog dislikeDialog = new DislikeDialog(context,dislikeInfo);
           dislikeDialog.setOnDislikeItemClick(new DislikeDialog.OnDislikeItemClick() {
               @Override
               public void onItemClick(FilterWord filterWord) {
                   //用户选择不喜欢原因后，移除广告展示
                   mExpressContainer.removeAllViews();
               }
           });
           dislikeDialog.setOnPersonalizationPromptClick(new DislikeDialog.OnPersonalizationPromptClick() {
               @Override
               public void onClick(PersonalizationPrompt personalizationPrompt) {

               }
           });
           ad.setDislikeDialog(dislikeDialog);
           // Returning here keeps the default callback below from replacing the custom dialog.
           return;
       }
       //使用默认模板中默认Dislike弹出样式
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                //用户选择不喜欢原因后，移除广告展示
                mExpressContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onRefuse() {

            }

            @Override
            public void onShow() {

            }
        });


    }

    /**
     * 释放广告资源
     */
    public void release() {
        // Earlier and extra ads were destroyed on load, so only the current one is left.
        if (mTTAd != null) {
            mTTAd.destroy();
        }
    }
}
