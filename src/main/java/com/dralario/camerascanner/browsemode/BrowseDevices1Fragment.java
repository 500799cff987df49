package com.dralario.camerascanner.browsemode;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.adapter.DeviceInfoAdapter;
import com.dralario.camerascanner.entity.CameraChecker;
import com.dralario.camerascanner.entity.DeviceIcon;
import com.dralario.camerascanner.entity.DeviceInfo;
import com.dralario.camerascanner.httphelper.HttpClientHelper;
import com.dralario.camerascanner.myview.MyLayoutManager;
import com.dralario.camerascanner.myview.RecycleViewDivider;
import com.dralario.camerascanner.utils.Des5;
import com.dralario.camerascanner.utils.Util;
import com.dralario.camerascanner.utils.WifiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.netbios.NbtAddress;

import org.json.JSONArray;
import org.json.JSONObject;

public class BrowseDevices1Fragment extends BrowseBaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private Context context;
    private View view;
    private RecyclerView recyclerview;
    private int userId;
    private int count = 0;

    private WifiUtils wifiUtils;

    private TextView tv_deviceCount;
    private TextView tv_process;
    private Button btn_check;

    private TextSwitcher ts_programs;
    private List<String> programInfos;
    private int cur;
    private ImageView im_scan;
    private ImageView im_dian;
    //更改设备信息成功的消息码
    public static final int DEVICES_CHANGE = 3;

    //轮播扫描统计信息的消息码
    public static final int PROGRAM_CHANGE = 1112;
    // 开始预扫描任务
    public static final int PROCESS_START = 1113;
    // 改变预扫描状态
    public static final int PROCESS_STAT_CHANGE = 1114;
    // 预扫描任务结束
    public static final int PROCESS_STOP = 1115;
    //添加疑似摄像头IP的消息码
    public static final int ADD_CAMERAIPS = 1116;


    private List<DeviceInfo> deviceInfos;   //存放设备
    private Set<String> cameraIps = new HashSet<>();   //存放疑似摄像头的IP地址

    private DeviceInfoAdapter deviceInfoAdapter;
    private String bssid;
    private RotateAnimation animation;
    private AlphaAnimation animation2;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    SharedPreferences locationSp;
    private Map<String, String> ipMacMap = new HashMap<String, String>();
    private String myIp;
    private String routerMac;
    private String routeIP;
    private String ipSubString;
    private CameraChecker cameraChecker;
    private List<DeviceIcon> deviceIcons;

    private static WifiManager.MulticastLock multicastLock;
    private Timer timer;
    //设备信息变更的消息码

    public static final int UPNP_CHANGE = 2;
    public static final int BONJOUR_CHANGE = 1;
    public static final int CUSTOM_CHANGE = 4;
    public static final int NOTE_CHANGE = 5;
    public static Handler handler;

    public BrowseDevices1Fragment() {

    }
    // 获取ip在表中的位置
    private int getIndexOfDeviceInfo(DeviceInfo deviceInfo) {
        // 先查出要添加的ip在不在表中了
        int index = -1;
        for (int i = 0; i < deviceInfos.size(); i++) {
            if (deviceInfo.getIp().equals(deviceInfos.get(i).getIp())) {
                // 如果存在ip在表中的位置
                index = i;
                break;
            }
        }
        return index;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == PROGRAM_CHANGE) {
                next();
            } else if (msg.what == CUSTOM_CHANGE) {
                DeviceInfo device = (DeviceInfo) msg.obj;
                for (int i = 0; i < deviceInfos.size(); i++) {
                    // Custom names and notes are matched by MAC, not by IP. Only the first entry
                    // with the same MAC is updated, and then the handler returns.
                    if (device.getMac().equals(deviceInfos.get(i).getMac())) {
                        deviceInfos.get(i).setCustom(device.getCustom());
                        deviceInfoAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else if (msg.what == NOTE_CHANGE) {
                DeviceInfo device = (DeviceInfo) msg.obj;
                for (int i = 0; i < deviceInfos.size(); i++) {
                    if (device.getMac().equals(deviceInfos.get(i).getMac())) {
                        deviceInfos.get(i).setNote(device.getNote());
                        deviceInfoAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            } else if (msg.what == ADD_CAMERAIPS) {
                // cameraIps is a set, so the same IP reported twice is stored once.
                String ip = msg.obj.toString();
                // 如果该设备所对应的IP地址是摄像头，就会把对应的IP加入到组内
                cameraIps.add(ip);
            } else {
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                int index = getIndexOfDeviceInfo(deviceInfo);
                // An IP already in the list is updated in place and never added twice. Only
                // DEVICES_CHANGE carries fields to copy; any other message code for a known IP
                // just triggers a redraw.
                if (index > -1) {
                    DeviceInfo device = deviceInfos.get(index);
                    switch (msg.what) {
                        case DEVICES_CHANGE:
                            device.setCom(deviceInfo.getCom());
                            device.setHostName(deviceInfo.getHostName());
                            // Both checks run, so a device whose IP matches both the phone and the
                            // route IP ends up with the router labels.
                            if (myIp.equals(device.getIp())) {
                                device.setTag("我的手机");
                                device.setBonjourName("我的手机");
                            }
                            if (routeIP.equals(deviceInfo.getIp())) {
                                device.setTag("我的路由");
                                device.setBonjourName("我的路由");
                            }
                            break;
                    }
                } else {
                    if (myIp.equals(deviceInfo.getIp())) {
                        deviceInfo.setTag("我的手机");
                        deviceInfo.setBonjourName("我的手机");
                    }
                    if (routeIP.equals(deviceInfo.getIp())) {
                        deviceInfo.setTag("我的路由");
                        deviceInfo.setBonjourName("我的路由");
                    }
                    // New devices are kept sorted by the last octet of their IP, so the list reads
                    // in address order. For example, with existing last octets 3, 10 and 40, a new
                    // octet of 25 is inserted at index 2, between 10 and 40.
                    int ipLast = Integer.parseInt(deviceInfo.getIp().substring(deviceInfo.getIp().lastIndexOf(".") + 1, deviceInfo.getIp().length()));
                    int toInsert = -1;
                    for (int i = 0; i < deviceInfos.size(); i++) {
                        DeviceInfo thisDevice = deviceInfos.get(i);
                        int thisIpLast = Integer.parseInt(thisDevice.getIp().substring(thisDevice.getIp().lastIndexOf(".") + 1, thisDevice.getIp().length()));
                        // The first existing entry whose octet is equal to or greater than the new
                        // one takes the slot. Equal octets put the new device in front of the old
                        // one.
                        if (ipLast <= thisIpLast) {
                            toInsert = i;
                            break;
                        } else if (ipLast > thisIpLast) {
                            // This branch only fires when the new octet lies strictly between this
                            // entry's octet and the next one's. In that case the new device goes
                            // right after this entry.
                            if (i + 1 < deviceInfos.size()) {
                                DeviceInfo nextDevice = deviceInfos.get(i + 1);
                                int nextIpLast = Integer.parseInt(nextDevice.getIp().substring(nextDevice.getIp().lastIndexOf(".") + 1, nextDevice.getIp().length()));
                                if (nextIpLast > ipLast) {
                                    toInsert = i + 1;
                                    break;
                                }
                            }
                        }
                    }
                    //没有找到插入位置时加到末尾
                    if (toInsert == -1) {
                        deviceInfos.add(deviceInfo);
                    } else {
                        deviceInfos.add(toInsert, deviceInfo);
                    }
                    // The count text changes only when a device is inserted. Updates to known IPs
                    // leave it as it is.
                    tv_deviceCount.setText("共发现" + deviceInfos.size() + "台设备");
                }

                deviceInfoAdapter.notifyDataSetChanged();
            }
        }
    };

    private Handler processHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 获取显示消息内容
            switch (msg.what) {
                case PROCESS_START: {
                    // 开始预扫描任务，隐藏按钮。
                    btn_check.setVisibility(View.GONE);
                    tv_process.setText("开始扫描");
                    tv_process.setVisibility(View.VISIBLE);
                    break;
                }
                case PROCESS_STAT_CHANGE: {
                    // 阶段性显示预扫描IP状态
                    String tipString = msg.obj.toString();
                    tv_process.setText(tipString);
                    break;
                }
                case PROCESS_STOP: {
                    // 结束预扫描任务，通知用户扫描完成，并显示按钮
                    btn_check.setVisibility(View.VISIBLE);
                    // The text is set and then hidden right away. What stays visible is the
                    // summary in tv_deviceCount.
                    tv_process.setText("扫描完成");
                    tv_process.setVisibility(View.GONE);

                    String result;
                    List<DeviceInfo> newDevices = new ArrayList<>();
                    // Devices with confirm 1 or 0 are collected. Other values are left out.
                    for (DeviceInfo thisDevice : deviceInfos) {
                        if (thisDevice.getConfirm() == 1) {
                            newDevices.add(thisDevice);
                        }
                        if (thisDevice.getConfirm() == 0) {
                            newDevices.add(thisDevice);
                        }
                    }
                    result = "共发现" + deviceInfos.size() +
                            "台设备。注意：当前为基础功能模式，只能获取到设备的局域网IP，无法识别摄像头。" +
                            "我们需要您同意我们获取更多设备信息，用以进一步识别当前网络中是否存在摄像头。点击“同意授权”，进行更精确的识别吧。";
                    SpannableStringBuilder builder = new SpannableStringBuilder(result);

                    //可点击的授权链接
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            showGetInfoAgreeMentDialog(getContext(), "根据《常见类型移动互联网应用程序必要个人信息范围规定》" +
                                    "本APP属于实用工具类型，该类型应用中设备Mac地址，设备信息等均属于非必要个人信息，需要您充分阅读并同意《用户协议》及《隐私政策》后" +
                                    "才能获取。当前仅能获取设备的局域网ip（局域网ip不属于个人信息范畴），无法获取更多设备信息用于判断这些设备是否为摄像头，" +
                                    "如果您想进一步判断您所处的网络环境中是否存在摄像头，请您点击“同意”按钮，代表您同意前述协议，本应用将获取更多设备信息用于判断这些设备是否为摄像头。");
                        }
                    };
                    String spanText = "同意授权";
                    // The span covers the first occurrence of "同意授权" in the result text. The link
                    // and the colour share the same range.
                    builder.setSpan(clickableSpan, result.indexOf(spanText),
                            result.indexOf(spanText) + spanText.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    //特色字体颜色
                    ForegroundColorSpan thirdSpan = new ForegroundColorSpan(getResources().getColor(R.color.title_bg));
                    builder.setSpan(thirdSpan, result.indexOf(spanText),
                            result.indexOf(spanText) + spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    //控件可以点击
                    tv_deviceCount.setMovementMethod(LinkMovementMethod.getInstance());

                    tv_deviceCount.setText(builder);
                    break;
                }
            }
        }
    };

    public static BrowseDevices1Fragment newInstance() {

        BrowseDevices1Fragment browseDevices1Fragment = new BrowseDevices1Fragment();
        return browseDevices1Fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = (LinearLayout) inflater.inflate(R.layout.fragment_devices, container, false);

        context = getActivity();
        Bundle arguments = getArguments();

        // The static handler points at this instance's mHandler. IpTestRunnable posts to it, so
        // the scan results reach the fragment that created it most recently.
        handler = mHandler;

        sp = context.getSharedPreferences("my_config",
                Context.MODE_PRIVATE);
        locationSp = context.getSharedPreferences("location_config",
                Context.MODE_PRIVATE);
        editor = sp.edit();
        // -1 stands for no stored user id.
        userId = sp.getInt("user_id", -1);

        deviceInfos = new ArrayList<>();
        recyclerview = (RecyclerView) view.findViewById(R.id.recyclerview);

        tv_deviceCount = (TextView) view.findViewById(R.id.tv_deviceCount);
        tv_process = (TextView) view.findViewById(R.id.tv_process);
        im_scan = (ImageView) view.findViewById(R.id.im_scan);
        im_dian = (ImageView) view.findViewById(R.id.im_dian);
        btn_check = (Button) view.findViewById(R.id.btn_check);
        ts_programs = (TextSwitcher) view.findViewById(R.id.ts_programs);
        programInfos = new ArrayList<>();


        ts_programs.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView mTextView = new TextView(context);
                mTextView.setTextSize(16);
                mTextView.setTextColor(getResources().getColor(R.color.content_text));
                mTextView.setGravity(Gravity.CENTER);
                return mTextView;
            }
        });

        deviceInfos = new ArrayList<>();

        deviceInfoAdapter = new DeviceInfoAdapter(context, deviceInfos);
        recyclerview.setAdapter(deviceInfoAdapter);

        MyLayoutManager layoutManager = new MyLayoutManager(context);


        recyclerview.setLayoutManager(layoutManager);


        recyclerview.addItemDecoration(new RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.default_line_fg)));

        wifiUtils = new WifiUtils(context);

        animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        animation.setDuration(2000);
        animation.setRepeatCount(RotateAnimation.INFINITE);

        animation2 = new AlphaAnimation(0, 1);
        animation2.setDuration(3000);
        animation2.setRepeatCount(RotateAnimation.INFINITE);

        // The scan starts automatically only when WiFi is both enabled and connected. Otherwise
        // the count line shows the not-connected notice.
        if (wifiUtils.isWifiEnabled() && wifiUtils.isWifiConnect()) {
            //开始扫描的主要方法
            getCameraCheckers();
        } else {
            tv_deviceCount.setText("WiFi未连接,无法显示。");
        }


        wifiUtils.WifiStartScan();
        wifiUtils.getConnectedInfo();

        btn_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // While scoring is required and "has_market" is still false, the button opens the
                // rating prompt instead of scanning.
                if (MyApplication.getInstance().isNeedScore && !sp
                        .getBoolean("has_market", false)) {
                    initGotoMarketDialog();
                    return;
                } else {
                    if (wifiUtils.isWifiConnected()) {
                        getCameraCheckers();
                    } else {
                        //没有连接上wifi时提示改用红外探测
                        View.OnClickListener okListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The activity handler is static and may be null, so the check
                                // avoids a crash. Message 1 is what BrowseMainActivity receives
                                // for this switch.
                                if (BrowseMainActivity.handler != null) {
                                    //到BrowseMainActivity中去
                                    BrowseMainActivity.handler.sendEmptyMessage(1);
                                }
                                dismissWarnDialog();
                            }
                        };
                        View.OnClickListener cancelListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissWarnDialog();
                            }
                        };
                        showWarnDialog("未连接WiFi无法通过局域网扫描当前环境是否存在摄像头，若无法连接WiFi，您可以通过红外线探测来检测环境中是否存在摄像头。",
                                "红外探测", "取消", okListener, cancelListener, null, true);
                    }
                }
            }
        });

        //获取消息信息
        getScanInfo();


        try {
            Des5.encode(Des5.decodeValue("DES_KEY_PLACEHOLDER", "ENCODED_KEY_PLACEHOLDER"), "ip neighbor");
            Des5.encode(Des5.decodeValue("DES_KEY_PLACEHOLDER", "ENCODED_KEY_PLACEHOLDER"), "/proc/net/arp");
            Des5.encode(Des5.decodeValue("DES_KEY_PLACEHOLDER", "ENCODED_KEY_PLACEHOLDER"), "INCOMPLETE");
            Des5.encode(Des5.decodeValue("DES_KEY_PLACEHOLDER", "ENCODED_KEY_PLACEHOLDER"), "FAILED");
        } catch (Exception e) {
        }


        String channel = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // The channel stays empty if the meta-data lookup throws, and then the vivo branch is
            // skipped.
            channel = appInfo.metaData
                    .getString("UMENG_CHANNEL");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("vivo".equals(channel)) {
            // The flag is written only once, the first time the vivo channel is seen.
            if (sp.getBoolean("first_location_permission_request", true)) {
                editor.putBoolean("first_location_permission_request", false);
                editor.commit();
            }
        }


        return view;
    }

    private void initGotoMarketDialog() {
        showWarnDialog("您还未开启云探测功能，开启后可享受更精准服务，针孔摄像头探测率显著提高，" +
                        "点赞评论即可开启，赞一个吧！",
                "马上点赞", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissWarnDialog();
                        Util.gotoMarket(context, editor);
                    }
                }, null, "has_market", true);
    }


    private void getScanInfo() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
            }


            @Override
            protected void onPostExecute(Object result) {
                //获取任务之后,刷新界面
                TimerTask timerTask = new TimerTask() {

                    @Override
                    public void run() {
                        //发送消息->消息接收之后，就会替换掉对应的字符序列
                        mHandler.sendEmptyMessage(PROGRAM_CHANGE);
                    }
                };
                //每3.5秒滚动一次的轮询器
                timer = new Timer();
                // The first rotation happens 1 second after the statistics load, then one every
                // 3.5 seconds. Each tick only posts a message, so the TextSwitcher is changed on
                // the main thread.
                timer.schedule(timerTask, 1000, 3500);
            }


            @Override
            protected Object doInBackground(Object... arg0) {
                try {

                    JSONObject json = new JSONObject();

                    String url = MyApplication.getInstance().hostAddress + "getScanInfo.php";

                    json.put("pmd5", Util.getMD5(context.getPackageName()));

                    String result = HttpClientHelper.submitPosJson(url, Des5.encode(Des5.decodeValue("DES_KEY_PLACEHOLDER", "ENCODED_KEY_PLACEHOLDER"), json.toString()));

                    if (!TextUtils.isEmpty(result)) {
                        // The response body is decoded before it is parsed. Statistics are added
                        // only when erronum is 0, and only from the first element of data.
                        JSONObject resultJson = new JSONObject(Des5.decodeValue("RESPONSE_KEY_PLACEHOLDER", result));

                        if (resultJson.getInt("erronum") == 0) {
                            JSONArray jsonArray = resultJson.getJSONArray("data");

                            // An empty data array leaves programInfos empty, so next() shows
                            // nothing.
                            if (jsonArray.length() > 0) {
                                JSONObject object = jsonArray.getJSONObject(0);
                                //object包含使用这个app的用户数量，发现摄像头的数量，保护次数
                                programInfos.add("有" + object.getInt("userCount") + "个用户参与");
                                programInfos.add("已发现" + object.getInt("cameraCount") + "个摄像头");
                                programInfos.add("已保护" + object.getInt("protectTime") + "次用户隐私");
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }

    public void next() {
        // Returns quietly until the server statistics have arrived, so the timer ticks do nothing
        // while the list is empty.
        if (programInfos == null || programInfos.size() <= 0) {
            return;
        }
        // cur only ever increases. The modulo cycles through the messages, so with 3 entries cur
        // values 0, 1, 2, 3 show items 0, 1, 2, 0.
        ts_programs.setText(programInfos.get(cur++ % programInfos.size()));
    }

    // 开始获取当前连接网络内所有设备信息
    private void getCameraCheckers() {
        // The scan runs as a chain. This task sets up the network fields, loadDeviceIcon starts
        // initDate, initDate probes the subnet, and initCompany finishes the UI. Each step starts
        // only from the previous step's onPostExecute, so the order is fixed.
        new AsyncTask<Object, Object, Object>() {
            protected void onPreExecute() {
                cameraChecker = new CameraChecker();
                // 防止出现重复扫描导致设备列表重复
                deviceInfos.clear();
                bssid = wifiUtils.getConnectedBSSID();
                im_scan.startAnimation(animation);
                im_dian.startAnimation(animation2);
                //发送开始扫描消息
                processHandler.sendEmptyMessage(PROCESS_START);

                //初始化网络相关信息。
                WifiManager wifi_service = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wifi_service.getConnectionInfo();
                // The router MAC, the phone IP and the route IP are read here on the UI thread,
                // before any probe runs. The handler compares every result against myIp and
                // routeIP.
                routerMac = wifiinfo.getBSSID();
                myIp = Formatter.formatIpAddress(wifiinfo.getIpAddress());
                routeIP = Util.getWifiRouteIPAddress(context);

                if (myIp != null) {
                    ipSubString = myIp.substring(0, myIp.lastIndexOf(".") + 1);
                }
            }

            protected void onPostExecute(Object result) {
                loadDeviceIcon();
            }

            protected Object doInBackground(Object... params) {
                return null;
            }
        }.execute();
    }


    private void loadDeviceIcon() {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPostExecute(Object result) {

                initDate();
            }


            @Override
            protected Object doInBackground(Object... params) {

                return null;
            }

            @Override
            protected void onPreExecute() {

            }
        }.execute();
    }

    private void initDate() {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPostExecute(Object result) {

                initCompany();
            }


            @Override
            protected Object doInBackground(Object... params) {
                // Up to 50 hosts are probed at once. All 255 last octets are queued, so one pass
                // makes 255 probes.
                ExecutorService executor = Executors.newFixedThreadPool(50);

                for (int i = 1; i <= 255; i++) {
                    String ipString = ipSubString + i;
                    executor.execute(new IpTestRunnable(ipString));
                }
                // shutdown() lets queued probes finish but takes no new ones. The loop below
                // blocks this background thread, checking once a second, until every probe has
                // ended. Only after that does onPostExecute start initCompany.
                executor.shutdown();
                while (!executor.isTerminated()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {

                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {

            }
        }.execute();
    }

    private void initCompany() {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPostExecute(Object result) {

                // This runs on the main thread after all probes have finished. Stopping the
                // animations and posting PROCESS_STOP here marks the end of the scan.
                deviceInfoAdapter.notifyDataSetChanged();
                im_scan.clearAnimation();
                im_dian.clearAnimation();
                processHandler.sendEmptyMessage(PROCESS_STOP);
            }


            @Override
            protected Object doInBackground(Object... params) {
                return null;
            }

            @Override
            protected void onPreExecute() {
                ipMacMap.clear();

                for (DeviceInfo device : deviceInfos) {
                    // The phone's own entry keeps its MAC. Every other device takes whatever
                    // ipMacMap holds for its IP.
                    if (!device.getIp().equals(myIp)){
                        device.setMac(ipMacMap.get(device.getIp()));
                    }

                }
            }
        }.execute();
    }

    /**
     * This can be called from any probe thread. The message is handled on the main thread that
     * created processHandler.
     */
    private void sendProcessStat(String tipString) {
        Message msg = processHandler.obtainMessage();
        msg.what = PROCESS_STAT_CHANGE;
        msg.obj = tipString;
        msg.sendToTarget();
    }

    class IpTestRunnable implements Runnable {

        private String testIp;

        IpTestRunnable(String ip) {
            testIp = ip;
        }

        public void run() {
            sendProcessStat("正在扫描：" + testIp);
            //确认设备是否能ping通。->返回是布尔值
            boolean isConnect = Util.isIpTouchable(testIp);
            Message message;
            //如果联通
            if (isConnect) {
                //获取ip地址的NetBIOS主机名
                String name = null;
                try {
                    NbtAddress[] addrs = NbtAddress.getAllByAddress(testIp);
                    if (addrs != null && addrs.length > 0) {
                        for (NbtAddress addr : addrs) {
                            // Group names and names that start with "IS~" are skipped. The first
                            // other NetBIOS name becomes the host name.
                            if (addr.isGroupAddress() || addr.getHostName().startsWith("IS~")) {
                                continue;
                            } else {
                                name = addr.getHostName();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //主机名只是IP地址时不使用
                if (!TextUtils.isEmpty(name)) {
                    // The regex uses find(), so any dotted quad anywhere in the name discards it.
                    // Names that only repeat an address are not shown.
                    String pattern = "(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})";
                    Pattern r = Pattern.compile(pattern);
                    Matcher m = r.matcher(name);
                    if (m.find()) {
                        name = null;
                    }
                }
                DeviceInfo deviceInfo = new DeviceInfo();
                deviceInfo.setIp(testIp);
                // Each reachable host produces one DEVICES_CHANGE message on the main-thread
                // handler. Unreachable hosts send nothing, and only the progress text changes for
                // them.
                message = handler.obtainMessage(DEVICES_CHANGE);
                //获取到主机名时才记录
                if (!TextUtils.isEmpty(name)) {
                    deviceInfo.setHostName(name);
                }
                message.obj = deviceInfo;
                message.sendToTarget();

            }
        }
    }


    @Override
    public void onRefresh() {
        // A refresh probes the subnet again without clearing the list. Known IPs are updated in
        // place, and new IPs are inserted in order.
        initDate();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // the statistics rotation posts into this view, so it ends with it
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler == mHandler) {
            handler = null;
        }
        // The lock is static, so it is released and set to null once. This means a later destroy
        // does not release it again.
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }
}
