/*
 * Shows the app's version name and distribution channel, and opens the user agreement and privacy
 * policy in WebViewActivity, passing a title and a URL made by appending a page file name directly
 * to the application's host address.
 */
package com.dralario.camerascanner.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralario.camerascanner.R;

public class AboutActivity extends BaseActivity{
    private TextView tv_version,tv_protocol,tv_privacy;
    /**
     * Stays empty when the UMENG_CHANNEL meta-data entry cannot be read, so the version line then
     * ends with an empty channel.
     */
    private String umengChannel = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        MyApplication.getInstance().addActivity(this);
        tv_version=(TextView)findViewById(R.id.tv_version);
        tv_protocol=(TextView)findViewById(R.id.tv_protocol);
        tv_privacy=(TextView)findViewById(R.id.tv_privacy);

        tv_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,WebViewActivity.class);
                intent.putExtra("title","用户协议");
                intent.putExtra("url",MyApplication.getInstance().hostAddress+"protocol.html");
                startActivity(intent);
            }
        });
        tv_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AboutActivity.this,WebViewActivity.class);
                intent.putExtra("title","隐私政策");
                intent.putExtra("url",MyApplication.getInstance().hostAddress+"privacy.html");
                startActivity(intent);
            }
        });

        // With no meta-data in the manifest, metaData is null and the lookup throws; the catch
        // keeps the screen working with the empty channel.
        try {
            ApplicationInfo info=getPackageManager().getApplicationInfo (getPackageName(), PackageManager.GET_META_DATA );
            umengChannel=info.metaData.getString ("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace ();
        }

        try{
            PackageManager pm =getPackageManager();
            // Flags of 0 request no extra details; only versionName is read.
            PackageInfo pi =pm.getPackageInfo(getPackageName(),0);
            String version=pi.versionName;
            // The channel must be read before this line, as it is joined into the same text; e.g.
            // version 1.9 and channel X give "当前版本：1.9", two tabs, then "渠道：X".
            tv_version.setText("当前版本："+version+"\t\t渠道："+umengChannel);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
