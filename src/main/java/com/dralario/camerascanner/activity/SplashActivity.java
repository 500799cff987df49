package com.dralario.camerascanner.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.browsemode.BrowseMainActivity;

/**
 * The launcher. The first start asks for the user agreement: agree opens MainActivity, refuse
 * opens browse mode. Later starts go straight to the stored mode.
 */
public class SplashActivity extends FragmentActivity {
    private SharedPreferences sp;
    private Dialog agreementDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sp = getSharedPreferences("my_config", MODE_PRIVATE);
        if (sp.getBoolean("agree_agreement", false)) {
            enter(MainActivity.class);
        } else if (sp.getBoolean("is_browse_mode", false)) {
            enter(BrowseMainActivity.class);
        } else {
            showAgreementDialog();
        }
    }

    private void showAgreementDialog() {
        agreementDialog = new Dialog(this, R.style.MyDailog);
        agreementDialog.setContentView(R.layout.alert_getinfo);
        agreementDialog.setCancelable(false);
        ((TextView) agreementDialog.findViewById(R.id.tv_xy)).setText("用户协议和隐私政策");
        TextView tv_tip = (TextView) agreementDialog.findViewById(R.id.tv_tip);
        String content = getString(R.string.agreement_tip).replace("WiFi密码查看", getString(R.string.app_name));
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        link(builder, content, "用户协议", "protocol.html");
        link(builder, content, "隐私政策", "privacy.html");
        tv_tip.setMovementMethod(LinkMovementMethod.getInstance());
        tv_tip.setText(builder);
        TextView tv_yes = (TextView) agreementDialog.findViewById(R.id.tv_yes);
        TextView tv_cancle = (TextView) agreementDialog.findViewById(R.id.tv_cancle);
        tv_yes.setText("同意");
        tv_cancle.setText("不同意");
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putBoolean("agree_agreement", true).putBoolean("is_browse_mode", false).commit();
                enter(MainActivity.class);
            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putBoolean("is_browse_mode", true).commit();
                enter(BrowseMainActivity.class);
            }
        });
        agreementDialog.show();
    }

    private void link(SpannableStringBuilder builder, String content, final String title, final String page) {
        int start = content.indexOf(title);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", MyApplication.getInstance().hostAddress + page);
                startActivity(intent);
            }
        }, start, start + title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void enter(Class<?> screen) {
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
        startActivity(new Intent(this, screen));
        finish();
    }
}
