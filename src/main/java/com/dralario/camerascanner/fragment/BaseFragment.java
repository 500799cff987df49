/*
 * Base fragment that the app's screens extend for shared behaviour. It provides a yes/cancel
 * warning dialog with an optional "don't show again" box that is saved in the "my_config"
 * preferences. It also covers runtime-permission checks, a banner ad chosen by the application's
 * bannerType, and Umeng page statistics in onResume/onPause. showWarnDialog opens the preferences
 * editor that saveCheck later writes through, so saveCheck only works after a dialog has been
 * shown. onDestroyView tears down whatever dialogs, permission checker and ad helpers the other
 * methods created.
 */
package com.dralario.camerascanner.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.csjutils.CsjAdUtil;
import com.dralario.camerascanner.entity.PermissionChecker;
import com.dralario.camerascanner.utils.GdtAdUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {
    private Handler handler;
    private String[] permissions;
    private int what;
    private boolean hasCancelDo;

    private List<String> unGetPermissions = new ArrayList<>();
    //需要申请哪些权限
    private List<String> needPermissions = new ArrayList<>();
    private Dialog openAppsetDialog;
    private static final int APP_SET_REQUEST_CODE = 123;
    private static final int MY_PERMISSION_REQUEST_CODE = 11131;
    private PermissionChecker permissionChecker;
    private boolean isFirstTime = true;//第一次check权限
    /**
     * Holds the most recent dialog built by showWarnDialog; each call replaces the reference, and
     * dismissWarnDialog and onDestroyView act only on this latest one.
     */
    public Dialog warnDialog;//弹框
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    /**
     * Checkbox state of the current dialog, loaded from the preference named by the checker key
     * and flipped by taps; it reaches storage only through saveCheck.
     */
    public boolean isCheck = false;//check框是否打勾

    private GdtAdUtil gdtAdUtil;
    private CsjAdUtil csjAdUtil;

    FrameLayout bannerContainer;

    String bannerID;





    /**
     * 显示banner广告
     */
    public void showBannerAd(View view) {
        // Nothing is loaded when the application's showAd flag is off; otherwise bannerType 2
        // picks the CSJ helper, 1 the GDT helper, and any other value shows no banner. The passed
        // view must contain the bannerContainer layout.
        if (MyApplication.getInstance().showAd) {
            bannerContainer = view.findViewById(R.id.bannerContainer);
            if (MyApplication.getInstance().bannerType == 2) {
                csjAdUtil = new CsjAdUtil(getActivity(), bannerContainer);
                csjAdUtil.loadExpressAd("YOUR_CSJ_BANNER_ID");
            } else if (MyApplication.getInstance().bannerType == 1) {
                gdtAdUtil = new GdtAdUtil(getActivity(), bannerContainer);
                gdtAdUtil.getBanner("YOUR_GDT_BANNER_ID").loadAD();
            }
        }
    }


    /**
     * 展示弹出框
     *
     * @param warn                  警示语
     * @param yes                   确定文字
     * @param cancel                取消文字
     * @param yesClickLister        确定按钮点击事件
     * @param cancelOnClickListener 取消按钮点击事件(传空表示直接关闭弹框)
     * @param checker               复选框保存的key值,为空即没有勾选框
     * @param cancelAble            点击手机按键取消按钮是否能取消弹框
     */
    public void showWarnDialog(String warn, String yes, String cancel, View.OnClickListener yesClickLister, View.OnClickListener cancelOnClickListener, final String checker, boolean cancelAble) {
        // Each call builds a fresh dialog and reopens the preferences, so sp and edit always
        // belong to the latest dialog.
        warnDialog = new Dialog(getActivity(), R.style.MyDailog);
        warnDialog.setContentView(R.layout.alert_warn);
        warnDialog.setCancelable(cancelAble);
        sp = getActivity().getSharedPreferences("my_config", getActivity().MODE_PRIVATE);
        edit = sp.edit();
        // A previously saved true for this key hides the checkbox row further down, so the user is
        // not offered it again.
        isCheck = sp.getBoolean(checker, false);
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = warnDialog.getWindow().getAttributes();
        // Setting the window width to the display width makes the dialog span the full screen
        // width instead of wrapping its content.
        lp.width = d.getWidth();
        warnDialog.getWindow().setAttributes(lp);
        LinearLayout layout_unShowAgain = warnDialog.findViewById(R.id.layout_unShowAgain);
        final ImageView img_checker = warnDialog.findViewById(R.id.img_checker);
        TextView tv_yes = warnDialog.findViewById(R.id.tv_yes);
        TextView tv_cancel = warnDialog.findViewById(R.id.tv_cancle);
        TextView tv_warn = warnDialog.findViewById(R.id.tv_warn);
        View view_unChekcer = warnDialog.findViewById(R.id.view_unShowAgain);
        tv_warn.setText(warn);
        tv_yes.setText(yes);
        tv_cancel.setText(cancel);
        tv_yes.setOnClickListener(yesClickLister);
        // With no cancel listener the default saves the checkbox and closes; a caller-supplied
        // listener replaces this entirely, so it must call saveCheck and dismissWarnDialog itself
        // to get the same effect.
        if (cancelOnClickListener == null) {
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveCheck(checker);
                    dismissWarnDialog();
                }
            });
        } else {
            tv_cancel.setOnClickListener(cancelOnClickListener);
        }
        // The checkbox row appears only when a key was given and it is not already saved as
        // checked; otherwise the plain divider view takes its place.
        if (!TextUtils.isEmpty(checker) && !isCheck) {
            view_unChekcer.setVisibility(View.GONE);
            layout_unShowAgain.setVisibility(View.VISIBLE);
            layout_unShowAgain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the image and the in-memory flag only; nothing is written until
                    // saveCheck runs.
                    if (isCheck) {
                        img_checker.setBackgroundResource(R.drawable.checkbox_empty);
                        isCheck = false;
                    } else {
                        img_checker.setBackgroundResource(R.drawable.checkbox_checked);
                        isCheck = true;
                    }
                }
            });
        } else {
            layout_unShowAgain.setVisibility(View.GONE);
            view_unChekcer.setVisibility(View.VISIBLE);
        }

        warnDialog.show();
    }

    /**
     * 保存勾选的数据
     */
    public void saveCheck(String checker) {
        // Only a checked state is written, so once a key is stored as true no later call turns it
        // back to false. This relies on edit having been created by showWarnDialog; commit writes
        // synchronously.
        if (checker != null && this.isCheck) {
            edit.putBoolean(checker, isCheck);
            edit.commit();
        }
    }

    /**
     * 关闭警示框
     */
    public void dismissWarnDialog() {
        if (warnDialog != null) {
            warnDialog.dismiss();
        }
    }

    /**
     * 注册权限监听器
     *
     * @param permissions
     */
    public void myCheckPermissions(String[] permissions, Handler handler, int what, boolean hasCancelDo, List<String> needPermissions) {
        // A new checker replaces any earlier one, and it is this instance that
        // onRequestPermissionsResult and onDestroyView later talk to.
        permissionChecker = new PermissionChecker(null, this, permissions, handler, what, hasCancelDo, needPermissions, true);
        permissionChecker.startCheckPermissions();
    }


    /**
     * 检查权限
     *
     * @param permissions
     * @return
     */
    public boolean checkPermissions(String[] permissions) {
        // Before Android 6.0 permissions are granted at install time, so every request counts as
        // held.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            // Example: {"", CAMERA} with camera denied skips the blank entry and returns false at
            // CAMERA; if the fragment is detached (getActivity() is null) no entry is checked and
            // the result is true.
            if (TextUtils.isEmpty(permission)) {
                continue;
            }
            if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for request code 111 resume the checker's flow; this needs myCheckPermissions to
        // have run first, since permissionChecker is otherwise null.
        if (requestCode == 111) {
            permissionChecker.startCheck();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dialogs are dismissed and dropped together with the view so no window stays attached to
        // a torn-down screen, and the ad helpers created by showBannerAd are released here as
        // well.
        if (warnDialog != null) {
            warnDialog.dismiss();
            warnDialog = null;
        }
        if (openAppsetDialog != null) {
            openAppsetDialog.dismiss();
            openAppsetDialog = null;
        }
        if (permissionChecker != null) {
            permissionChecker.destoryDialog();
        }
        if (csjAdUtil != null) {
            csjAdUtil.release();
        }
        if (gdtAdUtil != null) {
            gdtAdUtil.release();
        }
    }

    /**
     * 获取APP名字
     *
     * @param context
     * @return
     */
    public String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is 0 when the manifest label is a literal string rather than a resource;
            // getString then throws and the method returns null, as it does for any other failure.
            int labelRid = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRid);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng page statistics expect onPause and onResume to be called as a pair on every
        // lifecycle pass.
        MobclickAgent.onPause(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
    }
}
