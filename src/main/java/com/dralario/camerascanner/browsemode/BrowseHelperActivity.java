package com.dralario.camerascanner.browsemode;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.BaseActivity;

public class BrowseHelperActivity extends BaseActivity {

    private WebView webview;
    private TextView tv_title;
    private LinearLayout layout_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helper);
        layout_back = (LinearLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
