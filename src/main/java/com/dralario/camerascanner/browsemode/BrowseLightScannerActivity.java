package com.dralario.camerascanner.browsemode;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralario.camerascanner.R;

/**
 * 轻装扫描页面
 **/
public class BrowseLightScannerActivity extends BrowseBaseActivity {


    public static BrowseLightScannerActivity newInstance() {
        BrowseLightScannerActivity fragment = new BrowseLightScannerActivity();
        return fragment;
    }

    private LinearLayout layout_back;
    private TextView tv_help;
    private Dialog warnDialog;
    private SurfaceView sf_display_demo_camera;
    private TextView tv_light_demo_camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        tv_help = (TextView) findViewById(R.id.tv_help);
        sf_display_demo_camera = (SurfaceView) findViewById(R.id.sf_display_demo_camera);
        tv_light_demo_camera = (TextView) findViewById(R.id.tv_light_demo_camera);
        tv_light_demo_camera.setText("摄像头探测功能需要使用相机功能,请先授予本应用“相机权限”,任意点击屏幕获取相机权限");
        tv_light_demo_camera.setVisibility(View.VISIBLE);
        sf_display_demo_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showGetInfoAgreeMentDialog("需要打开相机才能使用探测功能。根据《常见类型移动互联网应用程序必要个人信息范围规定》本APP属于实用工具类型，该类型应用中相机权限属于非必要个人信息。需要您充分阅读并同意《用户协议》及《隐私政策》，应用会在您同意前述协议后，根据您使用过程中的授权情况单独征求您的同意才开始获取或使用相机权限。");
            }
        });
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BrowseLightScannerActivity.this, BrowseHelperActivity.class);
                startActivity(intent);
            }
        });
    }
}
