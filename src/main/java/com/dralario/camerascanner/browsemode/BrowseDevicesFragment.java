package com.dralario.camerascanner.browsemode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.httphelper.HttpClientHelper;
import com.dralario.camerascanner.myview.MyLayoutManager;
import com.dralario.camerascanner.myview.RecycleViewDivider;
import com.dralario.camerascanner.utils.Des5;
import com.dralario.camerascanner.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseDevicesFragment extends BrowseBaseFragment {

    private View view;
    private Context context;


    public static final int PROGRAM_CHANGE = 1112;
    private TextView tv_deviceCount;
    private RecyclerView recyclerview;

    private List<String> programInfos;
    private Timer timer;
    private TextSwitcher ts_programs;
    private ImageView im_scan;
    private ImageView im_dian;
    private Button btn_check;

    public static BrowseDevicesFragment newInstance() {
        // Required empty public constructor
        BrowseDevicesFragment fragment = new BrowseDevicesFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (LinearLayout) inflater.inflate(R.layout.fragment_devices, container, false);
        context = getActivity();
        getArguments();
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);
        tv_deviceCount = (TextView) view.findViewById(R.id.tv_deviceCount);
        im_scan = (ImageView) view.findViewById(R.id.im_scan);
        im_dian = (ImageView) view.findViewById(R.id.im_dian);
        btn_check = (Button) view.findViewById(R.id.btn_check);
        ts_programs = (TextSwitcher) view.findViewById(R.id.ts_programs);
        programInfos = new ArrayList<String>();
        ts_programs.setFactory(new ViewSwitcher.ViewFactory() {

            public View makeView() {
                TextView tv = new TextView(context);
                tv.setTextSize(16);
                tv.setTextColor(getResources().getColor(R.color.content_text));
                tv.setGravity(Gravity.CENTER);
                return tv;
            }
        });
        //RecyclerView需要revrclerView.LayoutManager
        MyLayoutManager mManager = new MyLayoutManager(context);
        recyclerview.setLayoutManager(mManager);
        recyclerview.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.default_line_fg)));

        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGetInfoAgreeMentDialog(getContext(), "根据《常见类型移动互联网应用程序必要个人信息范围规定》本APP属于实用工具类型，该类型应用中设备Mac地址、设备信息等均属于非必要个人信息，需要您充分阅读并同意《用户协议》及《隐私政策》后才能获取。当前无法获取设备信息用于判断这些设备是否为摄像头，如果您想进一步判断您所处的网络环境中是否存在摄像头，请您点击“同意”按钮，代表您同意前述协议，本应用将获取更多设备信息用于判断这些设备是否为摄像头。");
            }
        });
        SpannableStringBuilder builder = new SpannableStringBuilder("当前为基础功能模式，无法获取当前网络中的设备信息。我们需要您同意我们获取更多设备信息，用以进一步识别当前网络中是否存在摄像头。点击“同意授权”，进行更精确的识别吧。");


        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showGetInfoAgreeMentDialog(getContext(), "根据《常见类型移动互联网应用程序必要个人信息范围规定》本APP属于实用工具类型，该类型应用中设备Mac地址、设备信息等均属于非必要个人信息，需要您充分阅读并同意《用户协议》及《隐私政策》后才能获取。当前无法获取设备信息用于判断这些设备是否为摄像头，如果您想进一步判断您所处的网络环境中是否存在摄像头，请您点击“同意”按钮，代表您同意前述协议，本应用将获取更多设备信息用于判断这些设备是否为摄像头。");

            }
        };
        builder.setSpan(clickableSpan, 66, 70, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_bg)), 66, 70, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
//TextView设置movementMethod后才能生效
        tv_deviceCount.setMovementMethod(LinkMovementMethod.getInstance());
        tv_deviceCount.setText(builder);
        getScanInfo();
        return view;
    }

    private void getScanInfo() {

        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... objects) {

                try {
                    JSONObject posjson = new JSONObject();
                    String url = MyApplication.getInstance().hostAddress + "getScanInfo.php";
                    posjson.put("pmd5", Util.getMD5(context.getPackageName()));
                    String key = Des5.decodeValue("*9k#[$=>", "uJBkczcvLOrAeMdpk+AK3A");
                    String encodestr = Des5.encode(key, posjson.toString());

                    String result1 = HttpClientHelper.submitPosJson(url, encodestr);
                    if (!TextUtils.isEmpty(result1)) {
                        String str = Des5.decodeValue("2#Y0=&er", result1);
                        JSONObject object = new JSONObject(str);
                        int erronum = object.getInt("erronum");
                        if (erronum == 0) {
                            JSONArray array = object.getJSONArray("data");
                            if (array.length() > 0) {
                                JSONObject obj = array.getJSONObject(0);
                                programInfos.add("有" + obj.getInt("userCount") + "个用户参与");
                                programInfos.add("已发现" + obj.getInt("cameraCount") + "个摄像头");
                                programInfos.add("已保护" + obj.getInt("protectTime") + "次用户隐私");

                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                TimerTask timerTask = new TimerTask() {
                    public void run() {

                        mHandler.sendEmptyMessage(PROGRAM_CHANGE);
                    }
                };
                timer = new java.util.Timer();
                timer.schedule(timerTask, 1000, 3500);
            }
        };
        task.execute();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the statistics rotation posts into this view, so it ends with it
        if (timer != null) {
            timer.cancel();
        }
    }

    private int cur;

    public void next() {
        if (programInfos != null && programInfos.size() > 0) {
            ts_programs.setText(programInfos.get(cur % programInfos.size()));
            cur++;
        }
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PROGRAM_CHANGE) {
                next();
            }
        }
    };

}
