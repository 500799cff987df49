/*
 * Builds a settings screen whose rows each open another screen or an outside app. onCreateView
 * inflates the layout, looks up every row, fills in the app's version label and attaches one click
 * listener per row. The listeners use the context field set there to build explicit Intents for
 * the about, feedback and web-page screens, or send implicit Intents to an app store or a share
 * chooser.
 */
package com.dralario.camerascanner.browsemode;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.AboutActivity;
import com.dralario.camerascanner.activity.FeedBackActivity;
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.activity.WebViewActivity;
import com.dralario.camerascanner.fragment.BaseFragment;

public class BrowseSetFragment extends BaseFragment {
    private LinearLayout view;
    private Context context;
    private LinearLayout layout_update, layout_good, layout_about, layout_protocol,
            layout_share, layout_privacy, layout_feedback;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private TextView tv_curVersion;

    /**
     * Sets no arguments Bundle, so the fragment relies only on what it reads from its activity and
     * MyApplication.
     */
    public static BrowseSetFragment newInstance() {
        BrowseSetFragment fragment = new BrowseSetFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view itself. The
        // cast requires the root of fragment_set to be a LinearLayout, or inflation ends in a
        // ClassCastException.
        view = (LinearLayout) inflater.inflate(R.layout.fragment_set, container, false);
        // Kept in a field so the click listeners below can build explicit Intents after
        // onCreateView has returned.
        context = getActivity();

        layout_update = view.findViewById(R.id.layout_update);
        layout_good = view.findViewById(R.id.layout_good);
        // Hidden as soon as it is found, so the rating row is not shown even though its listener
        // is still attached below.
        layout_good.setVisibility(View.GONE);
        layout_about = view.findViewById(R.id.layout_about);
        tv_curVersion = view.findViewById(R.id.tv_curVersion);
        layout_protocol = view.findViewById(R.id.layout_protocol);
        layout_share = view.findViewById(R.id.layout_share);
        layout_privacy = view.findViewById(R.id.layout_privacy);
        layout_feedback = view.findViewById(R.id.layout_feedback);

        // MODE_PRIVATE keeps the my_config preferences file readable only by this app.
        sp = getActivity().getSharedPreferences("my_config", Context.MODE_PRIVATE);
        editor = sp.edit();

        // versionName is read from the app's own package info. If the lookup throws
        // NameNotFoundException, the label keeps whatever text the layout gave it.
        try {
            String curVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            tv_curVersion.setText("当前版本：" + curVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        layout_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme needs an app store installed to handle it; with none,
                // startActivity throws ActivityNotFoundException and a toast says so.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK opens the store page in its own task instead of stacking it on this
                // app's back stack.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "未安装应用市场", Toast.LENGTH_SHORT).show();
                }
            }
        });

        layout_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        layout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbout();
            }
        });

        layout_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                // The URL is plain concatenation, so hostAddress must end with a path separator.
                // For example, a host ending in "/" gives ".../protocol.html".
                intent.putExtra("url", MyApplication.getInstance().hostAddress + "protocol.html");
                startActivity(intent);
            }
        });

        layout_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same web screen as the protocol row; only the title extra and the page
                // name appended to hostAddress differ.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", MyApplication.getInstance().hostAddress + "privacy.html");
                startActivity(intent);
            }
        });

        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shareUrl is passed on unchanged and appended to the end of the share message.
                share(MyApplication.getInstance().shareUrl);
            }
        });

        layout_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedBackActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    private void share(final String url) {
        // The same message is put under four keys so that SMS apps (sms_body) and apps reading the
        // standard subject or text extras all receive it. createChooser shows the picker on each
        // share, titled with the app name.
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.putExtra("sms_body", "我发现了一款非常好用的反偷拍神器，赶紧来扫一扫有没有针孔摄像头吧！"+url);
        mIntent.putExtra("Kdescription", "我发现了一款非常好用的反偷拍神器，赶紧来扫一扫有没有针孔摄像头吧！"+url);
        mIntent.putExtra(Intent.EXTRA_SUBJECT, "我发现了一款非常好用的反偷拍神器，赶紧来扫一扫有没有针孔摄像头吧！"+url);
        mIntent.putExtra(Intent.EXTRA_TEXT, "我发现了一款非常好用的反偷拍神器，赶紧来扫一扫有没有针孔摄像头吧！"+url);
        startActivity(Intent.createChooser(mIntent, getResources().getString(R.string.app_name)));
    }

    /**
     * Public so it can be called from outside the fragment as well as by the about row's listener.
     */
    public void showAbout() {
        Intent intent = new Intent(context, AboutActivity.class);
        startActivity(intent);
    }
}
