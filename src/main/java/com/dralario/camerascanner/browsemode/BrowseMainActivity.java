package com.dralario.camerascanner.browsemode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.entity.CameraChecker;

import java.util.ArrayList;
import java.util.List;

public class BrowseMainActivity extends BrowseBaseActivity {

    private LinearLayout layout_devices;
    private LinearLayout layout_scanner;
    private LinearLayout layout_set;

    public static final int TAB_1 = 1;

    private List<Fragment> listViews; // Tab页面列表

    private TextView tv_devices;

    private TextView tv_scanner;

    private TextView tv_set;
    private ImageView img_devices;

    private ImageView img_scanner;

    private ImageView img_set;
    public static Handler handler;
    private CameraChecker cameraChecker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        handler = mHandler;
        initTextView();
        initViewPager();
        setMenu(0);
    }

    /**
     * 初始化键
     */
    private void initTextView() {
        tv_devices = (TextView) findViewById(R.id.tv_devices);
        tv_scanner = (TextView) findViewById(R.id.tv_scanner);
        tv_set = (TextView) findViewById(R.id.tv_set);
        layout_devices = (LinearLayout) findViewById(R.id.layout_devices);
        layout_set = (LinearLayout) findViewById(R.id.layout_set);
        layout_scanner = (LinearLayout) findViewById(R.id.layout_scanner);
        img_devices = (ImageView) findViewById(R.id.img_devices);
        img_scanner = (ImageView) findViewById(R.id.img_scanner);
        img_set = (ImageView) findViewById(R.id.img_set);
        layout_devices.setOnClickListener(new MyOnClickListener(0));
        layout_scanner.setOnClickListener(new MyOnClickListener(1));
        layout_set.setOnClickListener(new MyOnClickListener(2));
    }

    /**
     * 占中显示
     *
     * @param fragment
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(R.id.center_frame, fragment);
            listViews.add(fragment);
        }
        for (Fragment f : listViews) {
            ft.hide(f);
        }
        ft.show(fragment);
        ft.commit();

    }


    /**
     * 设置选中菜单
     *
     * @param position
     */
    private void setMenu(int position) {
        tv_devices.setTextColor(getResources().getColor(R.color.content_text));
        tv_scanner.setTextColor(getResources().getColor(R.color.content_text));
        tv_set.setTextColor(getResources().getColor(R.color.content_text));
        img_devices.setBackgroundResource(R.drawable.icon_devices_normal);
        img_scanner.setBackgroundResource(R.drawable.icon_scanner_normal);
        img_set.setBackgroundResource(R.drawable.icon_set_normal);
        switch (position) {
            case 0:
                tv_devices.setTextColor(getResources().getColor(R.color.title_bg));
                img_devices.setBackgroundResource(R.drawable.icon_devices_selected);
                break;
            case 1:
                tv_scanner.setTextColor(getResources().getColor(R.color.title_bg));
                img_scanner.setBackgroundResource(R.drawable.icon_scanner_selected);
                break;
            case 2:
                tv_set.setTextColor(getResources().getColor(R.color.title_bg));
                img_set.setBackgroundResource(R.drawable.icon_set_selected);
                break;
        }
    }

    private void initViewPager() {
        listViews = new ArrayList<Fragment>();
        listViews.add(BrowseDevicesFragment.newInstance());
        listViews.add(BrowseSetFragment.newInstance());
        listViews.add(BrowseSetFragment.newInstance());
        showFragment(listViews.get(0));
        setMenu(0);

    }

    /**
     * 菜单事件
     */
    public class MyOnClickListener implements View.OnClickListener {

        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            if (index == 1) {
                Intent intent = new Intent(BrowseMainActivity.this, BrowseLightScannerActivity.class);
                startActivity(intent);
            } else {
                showFragment(listViews.get(index));
                setMenu(index);
            }
        }
    }

    private long exitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次返回键退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                MyApplication.getInstance().exit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the static handler would keep this activity alive; a newer instance keeps its own
        if (handler == mHandler) {
            handler = null;
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == TAB_1) {
                Intent intent = new Intent(BrowseMainActivity.this, BrowseLightScannerActivity.class);
                startActivity(intent);
            }
        }
    };

}
