package com.dralario.camerascanner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.fragment.DevicesFragment;
import com.dralario.camerascanner.fragment.SetFragment;

/**
 * The main screen: the devices and set tabs; the scanner tab opens the lens check.
 */
public class MainActivity extends BaseActivity {
    public static final int TAB_1 = 1;
    public static Handler handler;

    private Fragment[] fragments;
    private TextView[] tabTexts;
    private ImageView[] tabImages;
    private final int[] normalIcons = {R.drawable.icon_devices_normal, R.drawable.icon_scanner_normal, R.drawable.icon_set_normal};
    private final int[] selectedIcons = {R.drawable.icon_devices_selected, R.drawable.icon_scanner_selected, R.drawable.icon_set_selected};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == TAB_1) {
                    openScanner();
                }
            }
        };
        fragments = new Fragment[]{DevicesFragment.newInstance(), null, new SetFragment()};
        tabTexts = new TextView[]{findViewById(R.id.tv_devices), findViewById(R.id.tv_scanner), findViewById(R.id.tv_set)};
        tabImages = new ImageView[]{findViewById(R.id.img_devices), findViewById(R.id.img_scanner), findViewById(R.id.img_set)};
        int[] tabs = {R.id.layout_devices, R.id.layout_scanner, R.id.layout_set};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            findViewById(tabs[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index == TAB_1) {
                        openScanner();
                    } else {
                        showTab(index);
                    }
                }
            });
        }
        showTab(0);
    }

    private void openScanner() {
        startActivity(new Intent(this, LensDetectActivity.class));
    }

    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isAdded()) {
                ft.hide(fragment);
            }
        }
        if (fragments[index].isAdded()) {
            ft.show(fragments[index]);
        } else {
            ft.add(R.id.center_frame, fragments[index]);
        }
        ft.commit();
        for (int i = 0; i < tabTexts.length; i++) {
            tabTexts[i].setTextColor(getResources().getColor(i == index ? R.color.title_bg : R.color.content_text));
            tabImages[i].setBackgroundResource(i == index ? selectedIcons[i] : normalIcons[i]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
    }
}
