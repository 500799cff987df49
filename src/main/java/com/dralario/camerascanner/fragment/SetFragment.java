/*
 * Settings screen whose onCreateView inflates the layout, shows the installed version name and
 * wires each row to its action. The rows rate the app in a store, open the about and feedback
 * screens, load the user agreement or privacy policy in WebViewActivity, or share a link through
 * the system chooser. It also calls the inherited showBannerAd on its root view, so the layout
 * must include the banner container. The context captured in onCreateView is what the click
 * handlers and showAbout later use to build intents.
 */
package com.dralario.camerascanner.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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

/**
 * 设置页
 */
public class SetFragment extends BaseFragment {

    private LinearLayout view;
    private LinearLayout layout_update, layout_good, layout_about, layout_protocol, layout_privacy, layout_share, layout_feedback;
    private TextView tv_curVersion;
    private Context context;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;


    public SetFragment() {
        // Required empty public constructor
    }

    /**
     * Factory with no arguments; the fragment carries no bundle state.
     */
    public static SetFragment newInstance() {
        SetFragment fragment = new SetFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The root is cast to LinearLayout, so fragment_set must have a LinearLayout as its top
        // element.
        view = (LinearLayout) inflater.inflate(R.layout.fragment_set, container, false);
        context = getActivity();
        layout_update = view.findViewById(R.id.layout_update);
        layout_good = view.findViewById(R.id.layout_good);
        layout_about = view.findViewById(R.id.layout_about);
        tv_curVersion = view.findViewById(R.id.tv_curVersion);
        layout_protocol = view.findViewById(R.id.layout_protocol);
        layout_share = view.findViewById(R.id.layout_share);
        layout_privacy = view.findViewById(R.id.layout_privacy);
        layout_feedback = view.findViewById(R.id.layout_feedback);


        sp = getActivity().getSharedPreferences("my_config", getActivity().MODE_PRIVATE);
        editor = sp.edit();


        // Reads versionName from the package manager; if the lookup fails the label keeps its
        // layout text. Example: versionName 1.2 is shown as 当前版本：1.2.
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            tv_curVersion.setText("当前版本：" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        layout_good.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market: scheme opens an installed app store at this app's own listing.
                // Without a handler for it, startActivity throws and a toast says so.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The store activity is started with FLAG_ACTIVITY_NEW_TASK, so it launches as the
                // root of a new task rather than being added to this app's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "未安装应用市场", Toast.LENGTH_SHORT).show();
                }
            }
        });

        layout_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        layout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAbout();
            }
        });
        layout_protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                // The file name is appended directly to hostAddress, so that value must carry its
                // own trailing slash; the title and url extras are handed to WebViewActivity.
                intent.putExtra("url", MyApplication.getInstance().hostAddress + "protocol.html");
                startActivity(intent);
            }
        });
        layout_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "隐私政策");
                intent.putExtra("url", MyApplication.getInstance().hostAddress + "privacy.html");
                startActivity(intent);
            }
        });
        layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(MyApplication.getInstance().shareUrl);
            }
        });
        // Loads the banner into this layout's bannerContainer, subject to BaseFragment's showAd
        // and bannerType checks.
        showBannerAd(view);
        layout_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FeedBackActivity.class);
                startActivity(intent);
            }
        });


        return view;
    }


    private void share(String url) {


        // The same text goes into several extras (sms_body, Kdescription, the subject and
        // EXTRA_TEXT) so receiving apps that read different keys all get the message.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // content and url are joined without a separator, and a null url becomes the literal text
        // null through string concatenation.
        String content = "我发现了一款非常好用的反偷拍神器，赶紧来扫一扫有没有针孔摄像头吧！";
        intent.putExtra("sms_body", content + url);
        intent.putExtra("Kdescription", content + url);
        intent.putExtra(Intent.EXTRA_SUBJECT, content + url);
        intent.putExtra(Intent.EXTRA_TEXT, content + url);
        // Wrapping the intent in a chooser titled with the app name makes the user pick a target
        // each time instead of falling back to a default app.
        intent = Intent.createChooser(intent, getResources().getString(R.string.app_name));
        startActivity(intent);


    }


    /**
     * Uses the context captured in onCreateView, so it only works after the view has been created.
     */
    public void showAbout() {
        startActivity(new Intent(context, AboutActivity.class));
    }


}
