/*
 * Base screen for the app's activities: it registers each instance with MyApplication, wires the
 * shared title bar, loads a banner ad of the type the application selects, and shows a reusable
 * warning dialog whose "don't show again" choice is stored in the my_config preferences under a
 * caller-given key. Permission checks are handed to a PermissionChecker, which is resumed when a
 * result arrives for request code 111 or when the screen returns from APP_SET_REQUEST_CODE.
 * Analytics sessions are recorded only once agree_agreement is set, and onDestroy dismisses
 * dialogs and releases ad helpers.
 */
package com.dralario.camerascanner.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dralario.camerascanner.R;
import com.dralario.camerascanner.csjutils.CsjAdUtil;
import com.dralario.camerascanner.entity.PermissionChecker;
import com.dralario.camerascanner.utils.GdtAdUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity {
    private List<String> unGetPermissions=new ArrayList<>();
    private List<String> needPermissions=new ArrayList<>();
    private String[] permissions;
    private Handler handler;
    private int what;
    private boolean isFirstTime=true;//权限检测是否是第一次检测
    private boolean hasCancelDo=false;//权限未通过用户选择取消是否继续后续操作;
    private Dialog openAppsetDialog;
    private static final int MY_PERMISSION_REQUEST_CODE = 11131;
    private static final int APP_SET_REQUEST_CODE = 123;

    /**
     * Public so subclasses' click handlers can dismiss it; each showWarnDialog call replaces it,
     * so only the latest dialog is tracked.
     */
    public Dialog warnDialog;
    FrameLayout bannerContainer;
    String bannerID;
    private GdtAdUtil gdtAdUtil;
    private CsjAdUtil csjAdUtil;

    /**
     * Assigned in showWarnDialog; saveCheck writes through edit, so it needs a showWarnDialog call
     * first.
     */
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    private PermissionChecker permissionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
    }
    /**
     * Needs layout_back and tv_title in the current content view, so call it after setContentView;
     * the back row just finishes the activity.
     */
    public void setTitleBar(String title){
        LinearLayout layout_back=(LinearLayout) findViewById(R.id.layout_back);
        TextView tv_title=(TextView)findViewById(R.id.tv_title);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText(title);
    }


    /**
     * 初始化广告
     *
     */
    public void showBannerAd() {
        // Nothing loads unless the application enables ads; bannerType 2 and 1 pick the two ad
        // helpers, and any other value shows no banner. The layout must contain bannerContainer.
        if(MyApplication.getInstance().showAd){
            bannerContainer = (FrameLayout) findViewById(R.id.bannerContainer);
            if(MyApplication.getInstance().bannerType == 2){
                csjAdUtil = new CsjAdUtil(this, bannerContainer);
                csjAdUtil.loadExpressAd("YOUR_CSJ_BANNER_ID");
            }else if(MyApplication.getInstance().bannerType == 1){
                gdtAdUtil = new GdtAdUtil(this, bannerContainer);
                gdtAdUtil.getBanner("YOUR_GDT_BANNER_ID").loadAD();

            }
        }
    }

    /**
     * Checkbox state of the dialog on screen: seeded from preferences in showWarnDialog, toggled
     * by the checkbox row, then persisted by saveCheck.
     */
    public boolean isCheck = false;

    /**
     * Builds a new dialog on each call; yClick is attached as given, so the caller's handler must
     * save the checkbox and dismiss. A null nClick gets a default that saves the checkbox and
     * dismisses, and cancelAble controls dismissal by the back key.
     */
    public void showWarnDialog(String warn,String y, String n,View.OnClickListener yClick
            ,View.OnClickListener nClick,final String checker,boolean cancelAble){
        warnDialog=new Dialog(this,R.style.MyDailog);
        warnDialog.setContentView(R.layout.alert_warn);
        warnDialog.setCancelable(cancelAble);

        sp = getSharedPreferences("my_config",0);
        edit = sp.edit();
        isCheck = sp.getBoolean(checker,false);
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = warnDialog.getWindow().getAttributes();
        // Matches the dialog window to the display width.
        p.width = d.getWidth();
        warnDialog.getWindow().setAttributes(p);
        final LinearLayout layout_unShowAgain=(LinearLayout)warnDialog.findViewById(R.id.layout_unShowAgain);
        final ImageView img_checker=(ImageView)warnDialog.findViewById(R.id.img_checker);
        TextView tv_yes=(TextView)warnDialog.findViewById(R.id.tv_yes);
        TextView tv_cancle=(TextView)warnDialog.findViewById(R.id.tv_cancle);
        TextView tv_warn=(TextView)warnDialog.findViewById(R.id.tv_warn);
        View view_unShowAgain=(View)warnDialog.findViewById(R.id.view_unShowAgain);

        tv_warn.setText(warn);
        tv_yes.setText(y);
        tv_cancle.setText(n);
        tv_yes.setOnClickListener(yClick);
        if(nClick==null){
            tv_cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveCheck(checker);
                    dismissWarnDialog();
                }
            });
        }else {
            tv_cancle.setOnClickListener(nClick);
        }

        // With no key there is nothing to store, and a key already saved as true means the user
        // opted out before, so the checkbox row is hidden and the plain view shown instead.
        if(TextUtils.isEmpty(checker)||isCheck){
            layout_unShowAgain.setVisibility(View.GONE);
            view_unShowAgain.setVisibility(View.VISIBLE);
        }else {
            view_unShowAgain.setVisibility(View.GONE);
            layout_unShowAgain.setVisibility(View.VISIBLE);
            layout_unShowAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips both the image and isCheck; nothing is written until saveCheck runs.
                    if(isCheck){
                        img_checker.setBackgroundResource(R.drawable.checkbox_empty);
                        isCheck=false;
                    }else {
                        img_checker.setBackgroundResource(R.drawable.checkbox_checked);
                        isCheck=true;
                    }
                }
            });
        }

        warnDialog.show();
    }

    /**
     * Writes only a true value, so a stored opt-out is never cleared here; a null key or an
     * unticked box writes nothing, and commit writes synchronously.
     */
    public void saveCheck(String checker) {
        if (checker != null) {
            if (isCheck) {
                edit.putBoolean(checker, isCheck);
                edit.commit();
            }
        }
    }

    /**
     * 权限检测
     * @param mpermissions       所有权限
     * @param mhandler        回调handler
     * @param mWhat            回调标识
     * @param mhasCancelDo    权限未通过用户未选择取消是否继续后续操作
     * @param mNeedPermissions  检查以及未获取的权限
     */
    public void myCheckPermissions(String[] mpermissions, Handler mhandler, int mWhat,
                                   boolean mhasCancelDo,List<String>  mNeedPermissions,boolean needShowDialog) {
        // A new checker replaces any earlier one, and the result callbacks below use this one, so
        // this must run before those results arrive.
        permissionChecker = new PermissionChecker(this,null,mpermissions,mhandler,mWhat,mhasCancelDo,
                mNeedPermissions,needShowDialog);
        permissionChecker.startCheckPermissions();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 111 resumes the checker; other codes go only to the superclass.
        if (requestCode == 111) {
            permissionChecker.startCheck();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from the activity started with APP_SET_REQUEST_CODE re-runs the check so the
        // current grant state is read again.
        if (requestCode == APP_SET_REQUEST_CODE){
            permissionChecker.startCheck();
        }
    }

    /**
     * Resolves the label resource of the given context's package; any failure, such as a label
     * with no resource id, is printed and null is returned.
     */
    public String getAppName(Context mcontext) {
        try {
            PackageManager packageManager = mcontext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mcontext.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return mcontext.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public boolean checkPermissions(String[] mNeedRequestPermissions) {
        // Below Android 6.0 permissions are granted at install time, so true is returned without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查权限
            for(String permission:mNeedRequestPermissions){
                // Empty entries are skipped; the first denied permission returns false, and an
                // array with no denied entries, including an empty one, returns true.
                if(TextUtils.isEmpty(permission)){
                    continue;
                }
                if (ContextCompat.checkSelfPermission(this, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    public void dismissWarnDialog(){
        if(warnDialog!=null){
            warnDialog.dismiss();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs are dismissed so their windows are not leaked once the activity is gone, then
        // nulled.
        if(warnDialog!=null){
            warnDialog.dismiss();
            warnDialog=null;
        }
        if(openAppsetDialog!=null){
            openAppsetDialog.dismiss();
            openAppsetDialog=null;
        }
        if(permissionChecker!=null){
            permissionChecker.destoryDialog();
        }

        if (csjAdUtil != null) {
            csjAdUtil.release();
        }

        if (gdtAdUtil != null) {
            gdtAdUtil.release();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics timing starts only after the agreement flag is true; onPause checks the same
        // flag, so the calls stay paired while it does not change.
        if (getSharedPreferences("my_config", 0).getBoolean("agree_agreement",false)) {
            MobclickAgent.onResume(this);//统计时长

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getSharedPreferences("my_config", 0).getBoolean("agree_agreement", false)) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only gdtAdUtil receives configuration changes; it is null unless banner type 1 was
        // loaded.
        if (gdtAdUtil != null) {
            gdtAdUtil.configurationChanged();
        }
    }
}
