/*
 * Drives Android runtime permission requests for an activity or a fragment. startCheckPermissions
 * decides whether to report success at once, show a dialog describing the missing permissions, or
 * request them directly; startCheck handles the follow-up check and opens a go-to-settings dialog
 * when missing permissions can no longer be prompted for. The paths share the "my_config"
 * SharedPreferences flags "firstTime" and "permission_has_requested", which both request paths
 * write. Success is reported only as a Message with the configured what sent to the given Handler.
 * Request results (code 111) and returns from settings (code 123) arrive in the host's callbacks,
 * not here, and destoryDialog dismisses whatever dialogs were built.
 */
package com.dralario.camerascanner.entity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.adapter.PermisionDescribeAdapter;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {
    private Activity activity;
    /**
     * Read from the "firstTime" preference once, in the constructor, and never updated afterwards,
     * so a request made through this instance does not change checkPermissionAllGranted until a
     * new checker is built.
     */
    private boolean isFirstTime = true;
    private Handler handler;
    /**
     * Value placed in the what field of every message that sendMessage posts.
     */
    private int what;
    private Dialog permisionDescribeDialog;
    private Dialog openAppsetDialog;
    private Fragment fragment;
    /**
     * Required permissions; when this list is empty, every entry of permissions is treated as
     * optional and startCheck takes its isStart branch.
     */
    private List<String> needPermissions = new ArrayList<>();
    private String[] permissions;
    private boolean hasCancelDo = false; //设置权限对话框取消后，是否继续检测下一个权限
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    /**
     * Refilled on each getUnGetPermissions call; startCheck reads this field right after that call
     * instead of using the returned array.
     */
    private List<String> unGetPermissions = new ArrayList<>();
    /**
     * Cleared once the settings dialog has been shown from the no-required-permissions branch of
     * startCheck; after that, calls in that branch neither show a dialog nor send the message.
     */
    private boolean isStart = true;//是否是刚进activity就检测权限
    private boolean needShowDialog =false;

    /**
     * @param activity
     * @param fragment
     * @param mpermissions   动态检测的权限
     * @param mhandler       handler 获取权限成功后发送的消息
     * @param mWhat          what 获取权限成功后发送的消息what
     * @param mhasCancelDo   设置权限对话框取消后，是否继续检测下一个权限
     * @param mNeedPermissions 强制要求的权限
     * @param needShowDialog  是否需要弹出权限描述dialog
     */
    public PermissionChecker(Activity activity, Fragment fragment, String[] mpermissions, Handler mhandler, int mWhat,
                             boolean mhasCancelDo, List<String> mNeedPermissions, boolean needShowDialog) {
        // When a fragment is given, its activity replaces the activity argument, and later
        // requests go through the fragment so that its own result callback receives them.
        if (fragment == null) {
            this.activity = activity;
            this.fragment = null;
        } else {
            this.activity = fragment.getActivity();
            this.fragment = fragment;
        }

        handler = mhandler;
        this.needShowDialog =needShowDialog;
        what = mWhat;
        // sp must be assigned before the getBoolean call below reads "firstTime".
        sp = this.activity.getSharedPreferences("my_config", Context.MODE_PRIVATE);
        edit = sp.edit();
        hasCancelDo = mhasCancelDo;
        isFirstTime = sp.getBoolean("firstTime", true);
        needPermissions.clear();
        // The caller's list must not be null; its elements are copied into this checker's own
        // list.
        needPermissions.addAll(mNeedPermissions);
        permissions = mpermissions;

    }

    /**
     * 设置权限描述
     */
    public void showPermisionDescribeDialog(final String[] permissions) {
        // Builds a full-width dialog that cannot be cancelled, with one row per permission group
        // in the array; Yes requests exactly the array passed in, while Cancel only reports
        // success. Both buttons set "permission_has_requested", but only Yes clears "firstTime".
        permisionDescribeDialog = new Dialog(activity, R.style.MyDailog);
        permisionDescribeDialog.setContentView(R.layout.alert_permission_describe);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Window dialogWindow = permisionDescribeDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth();
        permisionDescribeDialog.getWindow().setAttributes(lp);
        TextView tvYes = (TextView) permisionDescribeDialog.findViewById(R.id.tv_yes);
        TextView tvCancel = (TextView) permisionDescribeDialog.findViewById(R.id.tv_cancle);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel still sends the success message, so the handler hears the same what
                // whether or not anything was granted.
                sendMessage(handler);
                edit.putBoolean("permission_has_requested", true);
                edit.commit();
                permisionDescribeDialog.dismiss();
            }
        });
        ListView permissionList = (ListView) permisionDescribeDialog.findViewById(R.id.lv_permissions);
        List<PermissionInfo> permsiondescribes = new ArrayList<>();
        // Storage and location each map two manifest permissions to one row; the inner scan by
        // label stops the second member of a group from adding a duplicate row. Phone-state and
        // camera rows have no such scan, and permissions outside these four groups get no row.
        for (String item : permissions) {
            if (item.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || item.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                boolean sucess = false;
                for (PermissionInfo permissionInfo : permsiondescribes) {
                    if (permissionInfo.getPermission().equals("存储权限")) {
                        sucess = true;
                        break;
                    }
                }
                if (!sucess) {
                    PermissionInfo permissionInfo = new PermissionInfo();
                    permissionInfo.setImgResId(R.drawable.icon_storage);
                    permissionInfo.setPermission("存储权限");
                    permissionInfo.setPermissionDescribe("用于数据缓存页面缓存，优化页面展示效果，提升响应速度");
                    permsiondescribes.add(permissionInfo);
                }
            }
            if (item.equals(Manifest.permission.ACCESS_COARSE_LOCATION) || item.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                boolean sucess = false;
                for (PermissionInfo permissionInfo : permsiondescribes) {
                    if (permissionInfo.getPermission().equals("位置权限")) {
                        sucess = true;
                        break;
                    }
                }
                if (!sucess) {
                    PermissionInfo permissionInfo = new PermissionInfo();
                    permissionInfo.setPermission("位置权限");
                    permissionInfo.setPermissionDescribe("用于获取附近可能存在的摄像头信息");
                    permissionInfo.setImgResId(R.drawable.icon_location);
                    permsiondescribes.add(permissionInfo);
                }
            }

            if (item.equals(Manifest.permission.READ_PHONE_STATE)) {
                PermissionInfo permissionInfo = new PermissionInfo();
                permissionInfo.setPermission("手机识别码");
                permissionInfo.setPermissionDescribe("利用手机识别码标记用户，来统计产品的使用情况，帮助我们追踪bug和改进优化产品");
                permissionInfo.setImgResId(R.drawable.icon_phone);
                permsiondescribes.add(permissionInfo);
            }
            if (item.equals(Manifest.permission.CAMERA)) {
                PermissionInfo permissionInfo = new PermissionInfo();
                permissionInfo.setPermission("相机权限");
                permissionInfo.setPermissionDescribe("打开相机通过扫描红外线检查房间内是否有针孔摄像头存在");
                permissionInfo.setImgResId(R.drawable.icon_camera);
                permsiondescribes.add(permissionInfo);
            }
        }

        PermisionDescribeAdapter permisionDescribeAdapter = new PermisionDescribeAdapter(permsiondescribes);
        permissionList.setAdapter(permisionDescribeAdapter);
        // Sums the measured height of every row and sets it as the list height so the dialog shows
        // all rows without scrolling; for example, three rows measuring 120 px each give a height
        // of 360 px. The params are changed before show, so the first layout uses them.
        int totalHeight = 0;
        for (int i = 0, len = permisionDescribeAdapter.getCount(); i < len; i++) {
            View listItem = permisionDescribeAdapter.getView(i, null, permissionList);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = permissionList.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = totalHeight;
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment == null) {
                    // The grant result comes back to the host activity's or fragment's
                    // onRequestPermissionsResult with request code 111.
                    ActivityCompat.requestPermissions(activity, permissions, 111);
                } else {
                    fragment.requestPermissions(permissions, 111);
                }
                edit.putBoolean("firstTime", false);
                edit.putBoolean("permission_has_requested", true);
                edit.commit();
                permisionDescribeDialog.dismiss();

            }
        });
        permisionDescribeDialog.setCancelable(false);
        permisionDescribeDialog.show();
    }

    /**
     * 获取未授权的权限
     */
    private String[] getUnGetPermissions(String[] permissions) {
        // Returns the permissions that are not currently granted, in input order, and leaves the
        // same entries in the unGetPermissions field; an empty input gives an empty array.
        unGetPermissions.clear();
        for (String item : permissions) {
            if (ContextCompat.checkSelfPermission(activity, item) != PackageManager.PERMISSION_GRANTED) {
                //未获得相应的权限
                unGetPermissions.add(item);
            }
        }

        String[] mPermissions = new String[unGetPermissions.size()];
        unGetPermissions.toArray(mPermissions);
        return mPermissions;

    }


    /**
     * 判断所有权限是否获得
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        // This local list shadows the field, so the field is left untouched here.
        List<String> unGetPermissions = new ArrayList<>();
        for (String item : permissions) {
            if (ContextCompat.checkSelfPermission(activity, item) != PackageManager.PERMISSION_GRANTED) {
                //未获得相应的权限
                unGetPermissions.add(item);
            }
        }
        // Before the first request, or when nothing is required, every listed permission must be
        // granted. Otherwise only the required ones count: with permissions {CAMERA,
        // READ_PHONE_STATE}, required {CAMERA} and only phone state denied, the result is true.
        if (isFirstTime || needPermissions.size() <= 0) {
            if (unGetPermissions.size() > 0) {
                return false;
            } else {
                return true;
            }
        } else {
            for (String item : needPermissions) {

                if (unGetPermissions.contains(item)) {
                    return false;
                }
            }
            return true;
        }
    }


    /**
     * 初始化去设置中心dialog
     */
    public void initOpenAppsetDialog(List<String> getGetPermissions) {
        // Builds the dialog but does not show it; the caller calls show afterwards.
        openAppsetDialog = new Dialog(activity, R.style.MyDailog);
        openAppsetDialog.setContentView(R.layout.alert_permissions_tip);
        Display display = activity.getWindowManager().getDefaultDisplay();
        Window dialogWindow = openAppsetDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth();
        openAppsetDialog.getWindow().setAttributes(lp);
        openAppsetDialog.setCancelable(false);
        TextView tvYes = (TextView) openAppsetDialog.findViewById(R.id.tv_yes);
        TextView tvTip = (TextView) openAppsetDialog.findViewById(R.id.tv_tip);
        TextView tvCancel = (TextView) openAppsetDialog.findViewById(R.id.tv_cancle);
        // The tip starts with the app label from getAppName, then appends one bracketed group
        // label for each group present. The contains checks keep the storage and location pairs
        // from repeating: [WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA] appends storage
        // once, then camera.
        String tip = "为了更好使用相关功能，请按一下步骤开启相关权限,在系统设置-应用管理-" + getAppName(activity) + "-权限管理中开启";
        for (String item : getGetPermissions) {
            if(!TextUtils.isEmpty(item)){
                if((item.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)||item.equals(Manifest.permission.READ_EXTERNAL_STORAGE))&&!tip.contains("【存储权限】，")){
                    tip+="【存储权限】，";
                }
                if(item.equals(Manifest.permission.READ_PHONE_STATE)&&!tip.contains("【电话权限】，")){
                    tip+="【电话权限】，";
                }
                if((item.equals(Manifest.permission.ACCESS_COARSE_LOCATION)||item.equals(Manifest.permission.ACCESS_FINE_LOCATION))&&!tip.contains("【定位权限】，")){
                    tip+="【定位权限】，";
                }
                if(item.equals(Manifest.permission.CAMERA)&&!tip.contains("【相机权限】，")){
                    tip+="【相机权限】，";
                }
            }
        }
        tip = tip + "获得最优体验。\n";
        tvTip.setText(tip);
        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                // Opens the system app-details page for this package; the return comes to the
                // activity's onActivityResult with code 123, even when a fragment is in use.
                activity.startActivityForResult(intent, 123);

                openAppsetDialog.dismiss();

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAppsetDialog.dismiss();
                // From an activity, declining finishes it; inside a fragment, the dialog is only
                // dismissed.
                if (fragment == null) {
                    activity.finish();
                }
            }
        });
        // Back presses and outside touches are disabled above, so this runs only when cancel() is
        // called on the dialog; with hasCancelDo set, it runs the check again.
        openAppsetDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                openAppsetDialog.dismiss();
                if (hasCancelDo) {
                    startCheck();
                }
            }
        });


    }


    /**
     * Re-checks the permissions, for example after the user returns from a request or from
     * settings, and routes to success, the describe dialog, or the settings dialog.
     */
    public void startCheck() {
        // Required branch: collect the required permissions that are not granted; optional ones
        // are ignored here.
        if (needPermissions.size() > 0) {
            getUnGetPermissions(permissions);
            List<String> needUnGetPermissions = new ArrayList<>();
            for (String item : unGetPermissions) {
                if (needPermissions.contains(item)) {
                    needUnGetPermissions.add(item);
                }
            }
            if (needUnGetPermissions.size() > 0) {
                List<String> permi2 = new ArrayList<>();
                permi2.addAll(needUnGetPermissions);
                // Removes each permission for which a rationale may be shown. Those left are ones
                // the system reports no rationale for, which covers both a denial with "don't ask
                // again" and a permission never requested.
                for (String item : needUnGetPermissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, item)) {
                        //仍可弹出授权框的权限，剩下的是已被禁止弹出的
                        permi2.remove(item);
                    }
                }
                // Goes to settings only if none of the missing required permissions allows a
                // rationale; otherwise all of them go to the describe dialog. Example: CAMERA and
                // READ_PHONE_STATE missing, with a rationale only for CAMERA, gives permi2 size 1,
                // not 2, so the describe dialog lists both.
                if (permi2.size() == needUnGetPermissions.size()) {
                    initOpenAppsetDialog(needUnGetPermissions);
                    openAppsetDialog.show();
                } else {
                    String[] mPermissions = new String[needUnGetPermissions.size()];
                    needUnGetPermissions.toArray(mPermissions);
                    showPermisionDescribeDialog(mPermissions);
                }
            } else {
                // Every required permission is granted, so success is sent even if optional ones
                // are still missing.
                sendMessage(handler);
            }
        } else {
            if(isStart) {
                getUnGetPermissions(permissions);
                List<String> permi2 = new ArrayList<>();
                permi2.addAll(unGetPermissions);
                for (String item : unGetPermissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, item)) {
                        //仍可弹出授权框的权限，剩下的是已被禁止弹出的
                        permi2.remove(item);
                    }
                }
                // Optional branch: the settings dialog appears only when at least one permission
                // is missing and none of them allows a rationale; when nothing is missing, both
                // sizes are 0 and success is sent.
                if (permi2.size() > 0 && permi2.size() == unGetPermissions.size()) {
                    initOpenAppsetDialog(unGetPermissions);
                    openAppsetDialog.show();
                    isStart =false;
                } else {
                    sendMessage(handler);
                }
            }
        }
    }

    /**
     * A null handler means no message is sent and nothing else happens.
     */
    private void sendMessage(Handler handler) {
        if (handler != null) {
            // obtainMessage sets the handler as the target, so sendToTarget delivers to it.
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.sendToTarget();
        }

    }

    /**
     * Entry point for the first check. It branches on the stored flags, the API level and the
     * current grants before any dialog or request is made.
     */
    public void startCheckPermissions() {

        // Once any request has been made and nothing is required, success is reported without
        // checking the current grants.
        if (sp.getBoolean("permission_has_requested", false) && needPermissions.size() <= 0) {
            sendMessage(handler);
        } else {
            // Below API 23, permissions are granted at install time, so success is sent
            // immediately.
            if (Build.VERSION.SDK_INT >= 23) {
                boolean isAllGranted = checkPermissionAllGranted(permissions);
                if (isAllGranted) {
                    sendMessage(handler);
                } else {
                    if(needShowDialog){
                        // The describe dialog lists and requests only the missing permissions,
                        // while the direct path below requests the whole array, including those
                        // already granted.
                        showPermisionDescribeDialog(getUnGetPermissions(permissions));
                    }else {
                        if (fragment == null) {
                            ActivityCompat.requestPermissions(activity, permissions, 111);
                        } else {
                            fragment.requestPermissions(permissions, 111);
                        }
                        // The flags are written as soon as the request is launched, before the
                        // user answers it.
                        edit.putBoolean("firstTime", false);
                        edit.putBoolean("permission_has_requested", true);
                        edit.commit();
                    }

                }
            } else {
                //如果安卓版本低于23
                sendMessage(handler);
            }
        }
    }


    /**
     * Resolves the label resource from this package's info; any exception is printed and gives
     * null.
     */
    public String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 销毁dialog
     */
    public void destoryDialog(){
        // Both fields are nulled after dismissing, so a second call does nothing; startCheck can
        // still rebuild the settings dialog through initOpenAppsetDialog.
        if(openAppsetDialog!=null){
            openAppsetDialog.dismiss();
            openAppsetDialog = null;
        }  if(permisionDescribeDialog!=null){
            permisionDescribeDialog.dismiss();
            permisionDescribeDialog = null;
        }
    }
}
