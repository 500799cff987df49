/*
 * Scans the connected Wi-Fi subnet for devices and lists them in one list ordered by the last IPv4
 * octet. It also classifies each device as a camera (confirm 1), a suspected camera (confirm 0) or
 * neither, and uploads the result. A scan is a chain of AsyncTasks, each started from the previous
 * one's onPostExecute: getCameraCheckers fetches rules and sends probes, loadDeviceIcon fetches
 * vendor icons, and initDate runs Bonjour, UPnP and a ping sweep. After them, initCompany adds MAC
 * vendors and stored data and then classifies. Discovery results arrive as messages on mHandler,
 * which merges them by IP into deviceInfos, the list the adapter shows. processHandler drives the
 * progress UI and triggers the upload once classification ends.
 */
package com.dralario.camerascanner.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dralario.camerascanner.R;
import com.dralario.camerascanner.activity.DeviceInfoActivity;
import com.dralario.camerascanner.activity.MainActivity;
import com.dralario.camerascanner.activity.MyApplication;
import com.dralario.camerascanner.adapter.DeviceInfoAdapter;
import com.dralario.camerascanner.entity.CameraChecker;
import com.dralario.camerascanner.entity.CameraKeyword;
import com.dralario.camerascanner.entity.CameraMac;
import com.dralario.camerascanner.entity.CameraProtocol;
import com.dralario.camerascanner.entity.DeviceIcon;
import com.dralario.camerascanner.entity.DeviceInfo;
import com.dralario.camerascanner.httphelper.HttpClientHelper;
import com.dralario.camerascanner.myview.MyLayoutManager;
import com.dralario.camerascanner.myview.RecycleViewDivider;
import com.dralario.camerascanner.upnp.UpnpDiscovery;
import com.dralario.camerascanner.utils.Des5;
import com.dralario.camerascanner.utils.FindDevicesThread;
import com.dralario.camerascanner.utils.JmdnsUtil;
import com.dralario.camerascanner.utils.SystemUtil;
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

/**
 * Shows the scan results; as pull-to-refresh listener its onRefresh reruns only the discovery
 * sweep, not the whole scan.
 */
public class DevicesFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Message codes for mHandler: the first three carry a DeviceInfo report merged by IP;
     * CUSTOM_CHANGE and NOTE_CHANGE carry an edited DeviceInfo matched through isSameDevice.
     */
    public static final int BONJOUR_CHANGE = 1;
    public static final int UPNP_CHANGE = 2;
    public static final int DEVICES_CHANGE = 3;
    public static final int CUSTOM_CHANGE = 4;
    public static final int NOTE_CHANGE = 5;

    /**
     * PROGRAM_CHANGE and ADD_CAMERAIPS go to mHandler, the PROCESS_ codes to processHandler; they
     * must stay distinct from 1 to 5 because mHandler treats every code it does not test for as a
     * device report.
     */
    public static final int PROGRAM_CHANGE = 1112;
    public static final int PROCESS_START = 1113;
    public static final int PROCESS_STAT_CHANGE = 1114;
    public static final int PROCESS_STOP = 1115;
    public static final int ADD_CAMERAIPS = 1116;

    /**
     * Static entry point for posting to mHandler from other classes and worker threads; set in
     * onCreateView and used by IpTestRunnable, so it must be set before a sweep starts.
     */
    public static Handler handler;

    /**
     * Ever-growing counter for the rotating statistics; next() takes it modulo the list size.
     */
    private int cur;
    /**
     * Statistic lines filled once by getScanInfo; stays empty if that request fails, and next()
     * then shows nothing.
     */
    private List<String> programInfos;

    private TextSwitcher ts_programs;

    private View view;
    private Context context;

    private TextView tv_process;
    private Button btn_check;

    private RecyclerView recyclerview;
    private DeviceInfoAdapter deviceInfoAdapter;

    private ImageView im_scan;
    private ImageView im_dian;
    private TextView tv_deviceCount;
    private int count = 0;

    /**
     * The list the adapter displays; the adapter holds this same instance, so after onCreateView
     * it is cleared and changed in place, never reassigned. The list itself is changed only in
     * main-thread callbacks; background tasks work on shallow copies.
     */
    private List<DeviceInfo> deviceInfos;

    private JmdnsUtil jmdnsUtil;//搜索bonjour设备
    private UpnpDiscovery upnpUtil;//搜索upnp设备

    private WifiUtils wifiUtils;

    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    /**
     * Camera rules fetched at the start of each scan: keywords and MAC prefixes are used in
     * initCompany, probe protocols right after the fetch.
     */
    private CameraChecker cameraChecker;

    /**
     * Subnet prefix of the phone's IPv4 address including the trailing dot, so x.y.z.23 gives
     * x.y.z.; host numbers are appended to it for every probe target.
     */
    private String ipSubString;

    /**
     * Static so a later scan or onDestroy can release the lock taken by an earlier scan;
     * getCameraCheckers releases the previous one before creating its own.
     */
    private static WifiManager.MulticastLock multicastLock;
    /**
     * Drives the statistics rotation; created when getScanInfo finishes and cancelled in
     * onDestroyView.
     */
    private Timer timer;

    /**
     * Vendor icon rules, fetched once and reused by later scans because loadDeviceIcon skips the
     * request while this is non-null; stays null if the fetch fails, which turns off logo matching
     * in uploadDeviceInfos.
     */
    private List<DeviceIcon> deviceIcons;

    /**
     * Phone IP, gateway IP and BSSID, refreshed at the start of each scan; mHandler compares
     * reports against myIp and routeIP to tag the phone and the router, so both must be set before
     * any report arrives.
     */
    private String myIp;
    private String routeIP;
    private String routerMac;

    /**
     * IPs posted with ADD_CAMERAIPS; initCompany marks any listed device at one of them as a
     * camera. The set is not cleared when a new scan starts, so IPs from earlier scans still
     * count.
     */
    private Set<String> cameraIps = new HashSet<>();

    /**
     * IP-to-MAC map, replaced by Util.getIpMacMap() at each lookup and keyed by dotted IP.
     */
    private Map<String, String> ipMacMap = new HashMap<>();

    /**
     * Sent with every upload; -1 when my_config has no user_id.
     */
    private int userId;

    /**
     * BSSID of the network at scan start, stamped on every listed device in initCompany.
     */
    private String bssid;

    /**
     * Source of the lng and lat copied onto each device after a scan; both default to empty text.
     */
    SharedPreferences locationSp;

    /**
     * Spin for im_scan and blink for im_dian, started when a scan starts and cleared when
     * classification ends.
     */
    private RotateAnimation animation;
    private AlphaAnimation animation2;


    /**
     * Receives discovery reports, user edits and the statistics tick. Handler() binds to the
     * looper of the thread that constructs the fragment, so these callbacks run there and may
     * touch views and deviceInfos.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Timer tick from getScanInfo: show the next statistic line.
            if(msg.what == PROGRAM_CHANGE) {
                next();
            }else if(msg.what == CUSTOM_CHANGE){
                // Custom-name edit from elsewhere: the first matching entry takes the new value.
                // With no match nothing changes and the adapter is not notified.
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                for (int i = 0 ; i < deviceInfos.size() ; i++){
                    if(isSameDevice(deviceInfo, deviceInfos.get(i))){
                        deviceInfos.get(i).setCustom(deviceInfo.getCustom());
                        deviceInfoAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }else if(msg.what == NOTE_CHANGE){
                // Note edit, handled like CUSTOM_CHANGE; the return after the first match skips
                // any later duplicates.
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;
                for (int i = 0 ; i < deviceInfos.size() ; i++){
                    if(isSameDevice(deviceInfo, deviceInfos.get(i))){
                        deviceInfos.get(i).setNote(deviceInfo.getNote());
                        deviceInfoAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }else if(msg.what == ADD_CAMERAIPS){
                // Any object may be sent; its toString() is stored and later compared with device
                // IPs.
                cameraIps.add(msg.obj.toString());
            } else{
                // Every other code, unknown ones included, is read as a DeviceInfo report keyed by
                // IP.
                DeviceInfo deviceInfo = (DeviceInfo) msg.obj;

                int index = getIndexOfDeviceInfo(deviceInfo);

                // Already listed: copy only the fields this report's source supplies, keeping what
                // other sources filled in earlier.
                if (index > -1) {
                    DeviceInfo di = deviceInfos.get(index);

                    switch (msg.what) {
                        case BONJOUR_CHANGE:
                            // Bonjour report: name, qualified name, type and subtype replace the
                            // existing ones.
                            di.setBonjourName(deviceInfo.getBonjourName());
                            di.setBonjourQualifiedName(deviceInfo.getBonjourQualifiedName());
                            di.setBonjourType(deviceInfo.getBonjourType());
                            di.setBonjourSubType(deviceInfo.getBonjourSubType());
                            deviceInfos.set(index, di);
                            break;
                        case UPNP_CHANGE:
                            // UPnP report: the service string is rebuilt from the services set
                            // just stored.
                            di.setUpnpFriendlyName(deviceInfo.getUpnpFriendlyName());
                            di.setUpnpType(deviceInfo.getUpnpType());
                            di.setUpnpModelName(deviceInfo.getUpnpModelName());
                            di.setUpnpManufacturer(deviceInfo.getUpnpManufacturer());
                            di.setUpnpServices(deviceInfo.getUpnpServices());
                            di.setUpnpServicesStr(di.getUpnpServices());
                            deviceInfos.set(index, di);
                            break;
                        case DEVICES_CHANGE:
                            // Ping/NetBIOS report. The phone's own entry also gets the local
                            // brand, model and OS version, type "mobile", the tag for "my phone"
                            // and the phone's MAC.
                            di.setCom(deviceInfo.getCom());
                            di.setHostName(deviceInfo.getHostName());
                            if(myIp.equals(di.getIp())){
                                di.setBrand(SystemUtil.getDeviceBrand());
                                di.setModel(SystemUtil.getSystemModel());
                                di.setSystemVersion(SystemUtil.getSystemVersion());
                                di.setDeviceType("mobile");
                                di.setTag("我的手机");
                                di.setMac(Util.getMac(context));
                            }
                            // The gateway's entry gets the tag for "my router".
                            if(routeIP.equals(deviceInfo.getIp())){
                                di.setTag("我的路由");
                            }
                            break;
                    }
                } else {
                    // New IP: tag the phone and router the same way, whichever source reported
                    // them first.
                    if(myIp.equals(deviceInfo.getIp())){
                        deviceInfo.setBrand(SystemUtil.getDeviceBrand());
                        deviceInfo.setModel(SystemUtil.getSystemModel());
                        deviceInfo.setSystemVersion(SystemUtil.getSystemVersion());
                        deviceInfo.setDeviceType("mobile");
                        deviceInfo.setTag("我的手机");
                        deviceInfo.setMac(Util.getMac(context));
                    }
                    if(routeIP.equals(deviceInfo.getIp())){
                        deviceInfo.setTag("我的路由");
                    }
                    // Insert in order of last octet; IPs must be dotted IPv4, otherwise parseInt
                    // throws on this thread. Example: with .2, .5, .9 listed and .7 new, i=0 finds
                    // .5 not above 7; i=1 finds .9 above 7, so prefer=2 and the list becomes .2,
                    // .5, .7, .9. A new .1 stops at i=0 because 1<=2; a new .12 finds no slot,
                    // keeps prefer=-1 and is appended.
                    int ipLast = Integer.parseInt(deviceInfo.getIp()
                            .substring(deviceInfo.getIp().lastIndexOf(".") + 1,
                                    deviceInfo.getIp().length()));
                    int prefer = -1;
                    for(int i = 0 ; i < deviceInfos.size() ; i++){
                        DeviceInfo myInfo = deviceInfos.get(i);
                        int myIpLast = Integer.parseInt(myInfo.getIp()
                                .substring(myInfo.getIp().lastIndexOf(".") + 1,
                                        myInfo.getIp().length()));

                        if(ipLast <= myIpLast){
                            prefer = i;
                            break;
                        }else {
                            if(ipLast > myIpLast && i + 1 < deviceInfos.size()){
                                DeviceInfo nextInfo = deviceInfos.get(i + 1);
                                int nextIpLast = Integer.parseInt(nextInfo.getIp().substring(nextInfo.getIp().lastIndexOf(".") + 1,
                                        nextInfo.getIp().length()));
                                if(nextIpLast > ipLast){
                                    prefer = i + 1;
                                    break;
                                }
                            }
                        }
                    }

                    if(prefer == -1){
                        deviceInfos.add(deviceInfo);
                    }else {
                        deviceInfos.add(prefer, deviceInfo);
                    }

                    // Label "N devices found" is refreshed only when an entry is added.
                    tv_deviceCount.setText("共发现" + deviceInfos.size() + "台设备");
                }

                // Redraws after both merges and inserts.
                deviceInfoAdapter.notifyDataSetChanged();
            }
        }
    };

    /** The same device by MAC, or by IP where the edited device has no MAC. */
    private static boolean isSameDevice(DeviceInfo edited, DeviceInfo listed) {
        // This MAC comparison is case-sensitive, whereas uploadDeviceInfos matches server MACs
        // ignoring case.
        return TextUtils.isEmpty(edited.getMac()) ? edited.getIp().equals(listed.getIp())
                : edited.getMac().equals(listed.getMac());
    }

    /**
     * Index of the first entry with the same IP, or -1; a linear scan, called once per report.
     */
    private int getIndexOfDeviceInfo(DeviceInfo deviceInfo) {
        for (int i = 0; i < deviceInfos.size(); i++) {
            DeviceInfo di = deviceInfos.get(i);
            if (deviceInfo.getIp().equals(di.getIp())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Drives the progress line and the scan button; worker threads reach it only through
     * sendProcessStat, and the start and stop messages come from main-thread callbacks.
     */
    private Handler processHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case PROCESS_START:
                    // The button stays hidden until PROCESS_STOP, so it cannot start another scan
                    // mid-scan.
                    btn_check.setVisibility(View.GONE);
                    tv_process.setText("开始扫描");
                    tv_process.setVisibility(View.VISIBLE);
                    break;
                // Text posted by sendProcessStat, one line per probed IP.
                case PROCESS_STAT_CHANGE:
                    String stat = msg.obj.toString();
                    tv_process.setText(stat);
                    break;
                // End of scan: bring back the button, count cameras and suspected cameras, then
                // upload.
                case PROCESS_STOP:
                    btn_check.setVisibility(View.VISIBLE);
                    tv_process.setText("扫描完成");
                    tv_process.setVisibility(View.GONE);
                    List<DeviceInfo> cams = new ArrayList<>();
                    int yiYouCams = 0;
                    int suiShiCams = 0;
                    // confirm 1 counts as a camera, 0 as suspected; any other value counts as
                    // neither.
                    for (DeviceInfo deviceInfo : deviceInfos){
                        if(deviceInfo.getConfirm() == 1){
                            yiYouCams ++;
                            cams.add(deviceInfo);
                        }
                        if(deviceInfo.getConfirm() == 0){
                            suiShiCams ++;
                            cams.add(deviceInfo);
                        }
                    }
                    // Label reads "N devices found, cameras X, suspected cameras Y".
                    tv_deviceCount.setText("共发现" + deviceInfos.size() + "台设备,摄像头" + yiYouCams + "个,疑似摄像头"
                            + suiShiCams + "个");
                    // Runs after every completed scan, including one with an empty list.
                    uploadDeviceInfos();
                    break;
            }

        }

    };

    /**
     * Posts the finished list with userId and a package digest. It then applies the server's id,
     * confirm, custom name and note to each device, matched by MAC ignoring case, so devices
     * without a MAC never get server data. The item click listener is installed only after this
     * reply is handled.
     */
    private void uploadDeviceInfos() {
        new AsyncTask<Object, Object, Object>() {
            // the list as it stands now, for the background upload; discovery still adds to
            // deviceInfos on the main thread
            private List<DeviceInfo> found;

            @Override
            protected void onPreExecute() {
                // Shallow copy taken on the main thread: the background loop iterates it without
                // clashing with later inserts, and edits through it reach the same DeviceInfo
                // objects the adapter shows.
                found = new ArrayList<>(deviceInfos);
            }

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    // hostAddress is a base to which each request appends its script name.
                    String requestUrl = MyApplication.getInstance().hostAddress + "insertDeviceInfos.php";

                    // pmd5 is Util.getMD5 of the package name, sent with every request in this
                    // class.
                    jsonObject.put("pmd5", Util.getMD5(context.getPackageName()));
                    jsonObject.put("userId", userId);

                    JSONArray jsonArray = new JSONArray();
                    JSONObject deviceInfoObject;
                    for (DeviceInfo deviceInfo : found) {
                        deviceInfoObject = new JSONObject();
                        deviceInfoObject.put("mac", deviceInfo.getMac());
                        deviceInfoObject.put("com", deviceInfo.getCom());
                        deviceInfoObject.put("hostName", deviceInfo.getHostName());
                        deviceInfoObject.put("confirm", deviceInfo.getConfirm());
                        deviceInfoObject.put("tag", deviceInfo.getTag());

                        deviceInfoObject.put("bonjourName", deviceInfo.getBonjourName());
                        deviceInfoObject.put("bonjourType", deviceInfo.getBonjourType());
                        deviceInfoObject.put("bonjourSubType", deviceInfo.getBonjourSubType());
                        deviceInfoObject.put("bonjourQualifiedName", deviceInfo.getBonjourQualifiedName());

                        deviceInfoObject.put("upnpFriendlyName", deviceInfo.getUpnpFriendlyName());
                        deviceInfoObject.put("upnpManufacturer", deviceInfo.getUpnpManufacturer());
                        deviceInfoObject.put("upnpModelName", deviceInfo.getUpnpModelName());
                        deviceInfoObject.put("upnpServicesStr", deviceInfo.getUpnpServicesStr());
                        deviceInfoObject.put("upnpType", deviceInfo.getUpnpType());

                        deviceInfoObject.put("brand", deviceInfo.getBrand());
                        deviceInfoObject.put("model", deviceInfo.getModel());
                        deviceInfoObject.put("bssid", deviceInfo.getBssid());
                        deviceInfoObject.put("systemVersion", deviceInfo.getSystemVersion());
                        deviceInfoObject.put("deviceType", deviceInfo.getDeviceType());

                        deviceInfoObject.put("lng", deviceInfo.getLng());
                        deviceInfoObject.put("lat", deviceInfo.getLat());

                        // Every entry is stamped with the upload time, not with the time it was
                        // found.
                        deviceInfoObject.put("discoverTime", System.currentTimeMillis());

                        jsonArray.put(deviceInfoObject);
                    }

                    jsonObject.put("deviceInfos", jsonArray);

                    // The body is the JSON passed through Des5.encode, and the reply goes through
                    // Des5.decodeValue before parsing; the other requests in this class use the
                    // same scheme.
                    String backJsonData = HttpClientHelper.submitPosJson(requestUrl,
                            Des5.encode(Des5.decodeValue("*9k#[$=>", "uJBkczcvLOrAeMdpk+AK3A"), jsonObject.toString()));
                    // An empty reply or any parse error leaves the devices unchanged; exceptions
                    // are only printed.
                    if (!TextUtils.isEmpty(backJsonData)) {
                        JSONObject backJsonObject = new JSONObject(Des5.decodeValue("2#Y0=&er", backJsonData));
                        int erronum = backJsonObject.getInt("erronum");
                        // erronum 0 means success; any other value skips the data array.
                        if (erronum == 0) {
                            JSONArray dataArray = backJsonObject.getJSONArray("data");
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject dataObject = dataArray.getJSONObject(i);
                                int id = dataObject.getInt("id");
                                String mac =  dataObject.optString("mac");
                                String custom = dataObject.optString("custom");
                                String note = dataObject.optString("note");
                                // The server's confirm overwrites the local value, unlike
                                // initCompany, which only raises it.
                                int confirm = dataObject.getInt("confirm");
                                for (int j = 0 ; j < found.size() ; j++){
                                    if(!TextUtils.isEmpty(found.get(j).getMac()) && found.get(j).getMac().equalsIgnoreCase(mac)){
                                        found.get(j).setId(id);
                                        found.get(j).setConfirm(confirm);

                                        // An empty value or the literal text "null" leaves the
                                        // local custom name in place; notes are handled the same
                                        // way below.
                                        if (!TextUtils.isEmpty(custom) && !custom.equalsIgnoreCase("null")){
                                            found.get(j).setCustom(custom);
                                        }

                                        if (!TextUtils.isEmpty(note) && !note.equalsIgnoreCase("null")){
                                            found.get(j).setNote(note);
                                        }

                                        // Logo and sub-company come from the first icon rule whose
                                        // contain word occurs in the company name, ignoring case:
                                        // com "abc ltd" and word "ABC" match. A Chinese locale
                                        // picks the Chinese sub-company name.
                                        if(deviceIcons != null){
                                            for (DeviceIcon deviceIcon : deviceIcons){
                                                if (found.get(j).getCom().toLowerCase().contains(deviceIcon.getContainWord().toLowerCase())){
                                                    if (Util.isZh(context)) {
                                                        found.get(j).setSubCompany(deviceIcon.getSubCompanyCn());
                                                    } else {
                                                        found.get(j).setSubCompany(deviceIcon.getSubCompany());
                                                    }
                                                    found.get(j).setLogo(deviceIcon.getIconUrl());
                                                    break;
                                                }
                                            }
                                        }
                                        // One device per server row: stop at the first MAC match.
                                        break;
                                    }

                                }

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
                // Shows the server data now held by the shared DeviceInfo objects.
                deviceInfoAdapter.notifyDataSetChanged();
                // A click opens DeviceInfoActivity with the tapped DeviceInfo as extra
                // DEVICE_INFO; the listener is set again after every upload.
                deviceInfoAdapter.setItemClickListener(new DeviceInfoAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(DeviceInfo deviceInfo) {
                        Intent intent = new Intent(context, DeviceInfoActivity.class);
                        intent.putExtra("DEVICE_INFO", deviceInfo);
                        startActivity(intent);
                    }
                });
            }
        }.execute();
    }

    /**
     * Factory with no arguments; all setup happens in onCreateView.
     */
    public static DevicesFragment newInstance() {
        DevicesFragment fragment = new DevicesFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = (LinearLayout)inflater.inflate(R.layout.fragment_devices, container, false);

        // Activity context kept for the fragment's life and also used from background tasks.
        context = getActivity();

        getArguments();

        // Publishes mHandler through the static field that IpTestRunnable and other senders post
        // to.
        handler = mHandler;

        // my_config holds user_id and the has_market flag; its editor is passed to
        // Util.gotoMarket.
        sp = context.getSharedPreferences("my_config", Context.MODE_PRIVATE);
        locationSp = context.getSharedPreferences("location_config", Context.MODE_PRIVATE);
        editor = sp.edit();

        userId = sp.getInt("user_id", -1);

        // Bonjour discovery is created per fragment, while UPnP discovery is a shared instance
        // from getinstance.
        jmdnsUtil = new JmdnsUtil(context);
        upnpUtil = UpnpDiscovery.getinstance();
        deviceInfos = new ArrayList<>();

        recyclerview = (RecyclerView)view.findViewById(R.id.recyclerview);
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
                // Each view the switcher makes is centred 16sp text in the content colour.
                TextView tv = new TextView(context);
                tv.setTextSize(16);
                tv.setTextColor(getResources().getColor(R.color.content_text));
                tv.setGravity(Gravity.CENTER);
                return tv;
            }
        });

        deviceInfos = new ArrayList<>();

        // The adapter gets this same list object, so later changes to deviceInfos show after
        // notifyDataSetChanged.
        deviceInfoAdapter = new DeviceInfoAdapter(context, (ArrayList)deviceInfos);
        recyclerview.setAdapter(deviceInfoAdapter);
        MyLayoutManager myLayoutManager = new MyLayoutManager(context);

        recyclerview.setLayoutManager(myLayoutManager);

        recyclerview.addItemDecoration(new RecycleViewDivider(
                context, LinearLayoutManager.VERTICAL , 1, getResources().getColor(R.color.default_line_fg)));

        wifiUtils = new WifiUtils(context);

        // One full turn about the image centre every 2 s, repeating forever.
        animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(2000);// 设置动画持续时间
        animation.setRepeatCount(Animation.INFINITE);  // 动画的重复次数
        //设置圆点闪动效果
        animation2 = new AlphaAnimation(0, 1);
        // Fades from transparent to opaque over 3 s and starts again, forever.
        animation2.setDuration(3000);
        animation2.setRepeatCount(Animation.INFINITE);

        // Scans automatically on open only with Wi-Fi on and connected; otherwise the count label
        // says Wi-Fi is not connected and the list stays empty.
        if(wifiUtils.isWifiEnabled() && wifiUtils.isWifiConnect()){
            getCameraCheckers();
        } else {
            tv_deviceCount.setText("WiFi未连接,无法显示。");
        }
        // Runs whether or not a scan started.
        wifiUtils.WifiStartScan();
        wifiUtils.getConnectedInfo();

        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the app flag isNeedScore is set and has_market is not, the button only
                // shows the rating dialog and starts no scan.
                if (MyApplication.getInstance().isNeedScore && !sp.getBoolean("has_market" , false)){
                    initGotoMarketDialog();
                    return;
                }

                // Without Wi-Fi the dialog offers infrared detection instead; confirming posts
                // what=1 to MainActivity.handler when that is set, cancelling just closes it.
                if(wifiUtils.isWifiConnected()){
                    getCameraCheckers();
                } else {
                    View.OnClickListener onConfirmClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(MainActivity.handler != null){
                                MainActivity.handler.sendEmptyMessage(1);
                            }
                            dismissWarnDialog();
                        }
                    };

                    View.OnClickListener onCancelClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissWarnDialog();
                        }
                    };
                    showWarnDialog("未连接WiFi无法通过局域网扫描当前环境是否存在摄像头，" +
                            "若无法连接WiFi，您可以通过红外线探测来检测环境中是否存在摄像头。",
                            "红外探测","取消",
                            onConfirmClickListener, onCancelClickListener, null, true);
                }
            }
        });
        // The statistics fetch and rotation start whatever the Wi-Fi state.
        getScanInfo();

        try {
            String requestUrl1 = Des5.decodeValue("*9k#[$=>", "uJBkczcvLOrAeMdpk+AK3A");
            String cmd = Des5.encode(requestUrl1, "ip neighbor");
            cmd = Des5.encode(requestUrl1, "/proc/net/arp");
            cmd = Des5.encode(requestUrl1, "INCOMPLETE");
            cmd = Des5.encode(requestUrl1, "FAILED");

        } catch (Exception e) {

        }
        // Banner shown in the inflated layout after setup.
        showBannerAd(view);
        return view;
    }

    /**
     * Asks the user to rate the app to turn on cloud detection; confirming closes the dialog and
     * calls Util.gotoMarket with the my_config editor, and "has_market" is passed to
     * showWarnDialog.
     */
    private void initGotoMarketDialog() {
        showWarnDialog("您还未开启云探测功能，开启后可享受更精准服务，针孔摄像头探测率显著提高，点赞评论即可开启，赞一个吧！", "马上点赞", "取消",
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissWarnDialog();
                    Util.gotoMarket(context, editor);
                }
            }, null, "has_market", true);
    }

    /**
     * Fetches user, camera and protection counts and turns the first data row into three display
     * lines. It then starts the rotation timer whether or not the fetch worked.
     */
    private void getScanInfo() {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Object... params) {

                try {
                    JSONObject jsonObject = new JSONObject();
                    String requestUrl = MyApplication.getInstance().hostAddress  + "getScanInfo.php";
                    jsonObject.put("pmd5", Util.getMD5(context.getPackageName()));
                    String backJsonData = HttpClientHelper.submitPosJson(requestUrl,
                            Des5.encode(Des5.decodeValue("*9k#[$=>", "uJBkczcvLOrAeMdpk+AK3A"), jsonObject.toString()));
                    if(!TextUtils.isEmpty(backJsonData)){
                        JSONObject jo_data = new JSONObject(Des5.decodeValue("2#Y0=&er", backJsonData));
                        int erronum = jo_data.getInt("erronum");
                        if(erronum == 0){
                            JSONArray jsonArray = jo_data.getJSONArray("data");
                            // Only the first row is read; an empty array adds no lines.
                            if(jsonArray.length() > 0) {
                                jo_data = jsonArray.getJSONObject(0);
                                programInfos.add("有" + jo_data.getInt("userCount") + "个用户参与");
                                programInfos.add("已发现" + jo_data.getInt("cameraCount") + "个摄像头");
                                programInfos.add("已保护" + jo_data.getInt("protectTime") + "次用户隐私");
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
                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(PROGRAM_CHANGE);
                    }
                };
                timer = new Timer();
                // First line after 1 s, then one every 3.5 s; the task runs on the timer thread,
                // so it only posts PROGRAM_CHANGE and mHandler changes the view.
                timer.schedule(timerTask, 1000, 3500);
            }
        }.execute();
    }

    /**
     * Shows programInfos in turn: with three entries, cur 0, 1, 2, 3 shows entries 0, 1, 2, 0.
     */
    public void next() {
        if (programInfos != null && programInfos.size() > 0) {
            ts_programs.setText(programInfos.get(cur % programInfos.size()));
            cur++;
        }
    }

    /**
     * First stage of a scan: reset state, fetch camera rules, send the probe requests and hand
     * over to loadDeviceIcon. Because stages are chained through onPostExecute, each starts on the
     * main thread after the previous one's background work.
     */
    private void getCameraCheckers() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                // A fresh checker per scan; if the fetch below fails, its lists stay at
                // CameraChecker's defaults.
                cameraChecker = new CameraChecker();
                // Cleared in place because the adapter holds this list.
                deviceInfos.clear();
                bssid = wifiUtils.getConnectedBSSID();
                // Stops the previous Bonjour and UPnP discovery before a new sweep.
                jmdnsUtil.stopScan();
                upnpUtil.stop(true);
                im_scan.startAnimation(animation);
                im_dian.startAnimation(animation2);
                processHandler.sendEmptyMessage(PROCESS_START);

                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                routerMac = wifiinfo.getBSSID();
                // formatIpAddress turns the int from WifiInfo into dotted form.
                myIp = Formatter.formatIpAddress(wifiinfo.getIpAddress());
                routeIP = Util.getWifiRouteIPAddress(context);
                // If myIp is null, ipSubString keeps the previous scan's prefix.
                if (myIp != null) {
                    ipSubString = myIp.substring(0, myIp.lastIndexOf(".") + 1);
                }
            }

            @Override
            protected Object doInBackground(Object... params) {

                try {
                    JSONObject jsonObject = new JSONObject();
                    String requestUrl = MyApplication.getInstance().hostAddress + "cameraCheckers.php";
                    jsonObject.put("pmd5", Util.getMD5(context.getPackageName()));
                    String backJsonData = HttpClientHelper.submitPosJson(requestUrl,
                            Des5.encode(Des5.decodeValue("*9k#[$=>", "uJBkczcvLOrAeMdpk+AK3A"), jsonObject.toString()));
                    if(!TextUtils.isEmpty(backJsonData)){
                        JSONObject jo_data = new JSONObject(Des5.decodeValue("2#Y0=&er", backJsonData));
                        int erronum = jo_data.getInt("erronum");
                        if(erronum == 0){
                            // Three rule lists follow: keywords, MAC prefixes and probe protocols;
                            // confirm 1 marks a rule as definite, any other value as suspect.
                            JSONArray keywordArray = jo_data.getJSONArray("keyword_data");

                            List<CameraKeyword> cameraKeywords = new ArrayList<>();
                            for(int i = 0 ; i < keywordArray.length() ; i++){
                                CameraKeyword cameraKeyword = new CameraKeyword();
                                JSONObject keywordObject = keywordArray.getJSONObject(i);
                                cameraKeyword.setKeyword(keywordObject.optString("keyword"));
                                if(keywordObject.getInt("confirm") == 1){
                                    cameraKeyword.setConfirm(true);
                                } else {
                                    cameraKeyword.setConfirm(false);
                                }
                                cameraKeywords.add(cameraKeyword);
                            }

                            JSONArray macArray = jo_data.getJSONArray("mac_data");
                            List<CameraMac> cameraMacs = new ArrayList<>();
                            for(int i = 0 ; i <macArray.length() ; i++){
                                CameraMac cameraMac = new CameraMac();
                                JSONObject macObject = macArray.getJSONObject(i);
                                cameraMac.setMac(macObject.optString("mac"));
                                if(macObject.getInt("confirm") == 1){
                                    cameraMac.setConfirm(true);
                                } else {
                                    cameraMac.setConfirm(false);
                                }
                                cameraMacs.add(cameraMac);
                            }

                            JSONArray protocolArray = jo_data.getJSONArray("protocol_data");
                            List<CameraProtocol> cameraProtocols = new ArrayList<>();
                            for(int i = 0 ; i<protocolArray.length() ; i++){
                                CameraProtocol cameraProtocol = new CameraProtocol();
                                JSONObject protocolObject = protocolArray.getJSONObject(i);

                                // Address, port and request text define one probe sent after the
                                // fetch.
                                cameraProtocol.setId(protocolObject.getInt("id"));
                                cameraProtocol.setAddress(protocolObject.optString("address"));
                                cameraProtocol.setPort(protocolObject.getInt("port"));
                                cameraProtocol.setRequest(protocolObject.optString("request"));
                                cameraProtocol.setRespone("respone");
                                cameraProtocol.setBrand("brand");

                                cameraProtocols.add(cameraProtocol);
                            }
                            cameraChecker.setCameraKeywords(cameraKeywords);
                            cameraChecker.setCameraMacs(cameraMacs);
                            cameraChecker.setCameraProtocols(cameraProtocols);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // a later scan releases the earlier scan's lock before taking its own
                if (multicastLock != null) {
                    multicastLock.release();
                }
                // Multicast lock from the application context's Wi-Fi manager, tagged with this
                // class's name.
                multicastLock = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).
                        createMulticastLock(getClass().getName());
                // Reference counted: the single acquire below is undone by the single release in
                // the next scan or in onDestroy.
                multicastLock.setReferenceCounted(true);
                multicastLock.acquire();


                // Up to 50 probes run at once; shutdown lets queued probes finish but does not
                // wait, so loadDeviceIcon starts while they are still running.
                ExecutorService searchService = Executors.newFixedThreadPool(50);
                for (CameraProtocol cameraProtocol : cameraChecker.getCameraProtocols()){
                    // short addresses are host parts within the local subnet
                    String target = cameraProtocol.getAddress();
                    // An address of up to three characters is a host number in the local subnet,
                    // so "1" becomes x.y.z.1; longer addresses are used as given.
                    if(target.length() <= 3){
                        target = ipSubString + target;
                    }
                    // Each probe sends the request text converted by Util.toBytes to the target
                    // and port.
                    searchService.execute(new FindDevicesThread(context, target, cameraProtocol.getPort(),
                            Util.toBytes(cameraProtocol.getRequest())));
                }
                searchService.shutdown();

                loadDeviceIcon();
            }
        }.execute();
    }

    /**
     * Fetches vendor icon rules only when none are cached, then starts initDate whether or not the
     * fetch worked.
     */
    private void loadDeviceIcon() {
        new AsyncTask<Object, Object, Object>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Object... params) {
                if(deviceIcons == null) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        String requestUrl = MyApplication.getInstance().hostAddress + "getDeviceIcon.php";
                        jsonObject.put("pmd5", Util.getMD5(context.getPackageName()));
                        String backJsonData = HttpClientHelper.submitPosJson(requestUrl,
                                Des5.encode(Des5.decodeValue("*9k#[$=>", "uJBkczcvLOrAeMdpk+AK3A"), jsonObject.toString()));
                        if (!TextUtils.isEmpty(backJsonData)) {
                            JSONObject jo_data = new JSONObject(Des5.decodeValue("2#Y0=&er", backJsonData));
                            int erronum = jo_data.getInt("erronum");
                            if (erronum == 0) {
                                JSONArray deviceIconArray = jo_data.getJSONArray("deviceIcon_data");
                                deviceIcons = new ArrayList<>();
                                for (int i = 0; i < deviceIconArray.length(); i++) {
                                    DeviceIcon deviceIcon = new DeviceIcon();
                                    JSONObject deviceIconObject = deviceIconArray.getJSONObject(i);
                                    if (!TextUtils.isEmpty(deviceIconObject.optString("icon_url"))) {
                                        // Icon names get a fixed base location prefixed; entries
                                        // without a name keep no icon URL.
                                        deviceIcon.setIconUrl("http://icons.example/logo/" + deviceIconObject.optString("icon_url"));
                                    }
                                    deviceIcon.setSubCompany(deviceIconObject.optString("sub_company"));
                                    deviceIcon.setSubCompanyCn(deviceIconObject.optString("sub_company_cn"));
                                    deviceIcon.setContainWord(deviceIconObject.optString("contain_word"));
                                    deviceIcons.add(deviceIcon);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                initDate();
            }
        }.execute();
    }

    /**
     * Discovery sweep: starts Bonjour and UPnP and a reachability probe of host numbers 1 to 255.
     * It blocks its background thread until every probe has ended and UPnP has stopped searching,
     * then hands over to initCompany. Bonjour is not waited on.
     */
    private void initDate() {
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Object... params) {

                jmdnsUtil.start();
                List<String> upnpTargets = new ArrayList<>();
                for (int i = 1; i <= 255; i++) {
                    // UPnP targets for prefix x.y.z are x.y.z.1 through x.y.z.255.
                    upnpTargets.add(ipSubString + i);
                }
                upnpUtil.start(upnpTargets);

                // 50 worker threads for the 255 IpTestRunnables; each posts its own progress and
                // result.
                ExecutorService testIpService = Executors.newFixedThreadPool(50);
                for(int i = 1 ; i <= 255 ; i++){
                    String testIp = ipSubString + i;
                    testIpService.execute(new IpTestRunnable(testIp));
                }
                testIpService.shutdown();
                // Polls once a second; the loop ends only when both conditions hold, so
                // classification waits for UPnP to stop searching.
                while (true){
                    if(testIpService.isTerminated() && !upnpUtil.isSearching()){
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                initCompany();
            }
        }.execute();
    }

    /**
     * Last stage: fills MACs from the IP-to-MAC map and asks the server for vendors and stored
     * device data by MAC. It then stamps network and location on each device and classifies it.
     */
    private void initCompany() {
        new AsyncTask<Object, Object, Object>() {
            // the list as it stands now, for the background look-up; discovery still adds to
            // deviceInfos on the main thread
            private List<DeviceInfo> found;

            @Override
            protected void onPreExecute() {
                // Runs on the main thread so the list is read without racing inserts; the phone
                // keeps the MAC set from Util.getMac, and every other device takes whatever the
                // map holds for its IP.
                ipMacMap.clear();
                ipMacMap = Util.getIpMacMap();

                for(DeviceInfo deviceInfo : deviceInfos){
                    if(!deviceInfo.getIp().equals(myIp)){
                        deviceInfo.setMac(ipMacMap.get(deviceInfo.getIp()));
                    }
                }
                found = new ArrayList<>(deviceInfos);
                // Location runs during the lookup and stops in onPostExecute, which then reads lng
                // and lat from location_config.
                MyApplication.getInstance().startLocation();
            }

            @Override
            protected Object doInBackground(Object... params) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    String requestUrl = MyApplication.getInstance().hostAddress + "getMacInfos.php";

                    jsonObject.put("pmd5", Util.getMD5(context.getPackageName()));
                    List<String> macs = new ArrayList<>();
                    JSONArray macArray = new JSONArray();
                    JSONArray subMacArray = new JSONArray();
                    for (DeviceInfo deviceInfo : found){
                        if(!TextUtils.isEmpty(deviceInfo.getMac())){
                            // Full MACs go in macs, the first three bytes without colons in
                            // subMacs: "aa:bb:cc:dd:ee:ff" gives "aabbcc". A MAC shorter than 8
                            // characters throws here and the whole lookup is abandoned.
                            macArray.put(deviceInfo.getMac());
                            subMacArray.put(deviceInfo.getMac().substring(0, 8).replaceAll(":", ""));
                        }
                    }
                    jsonObject.put("macs", macArray);
                    jsonObject.put("subMacs", subMacArray);
                    String backJsonData = HttpClientHelper.submitPosJson(requestUrl,
                            Des5.encode(Des5.decodeValue("*9k#[$=>", "uJBkczcvLOrAeMdpk+AK3A"), jsonObject.toString()));
                    if(!TextUtils.isEmpty(backJsonData)){
                        JSONObject jo_data = new JSONObject(Des5.decodeValue("2#Y0=&er", backJsonData));
                        int erronum = jo_data.getInt("erronum");
                        if(erronum == 0){
                            // Each vendor row sets macId and company on every device whose prefix
                            // matches ignoring case, so several devices can share one row.
                            JSONArray subMacArray1 = jo_data.getJSONArray("subMacs_data");
                            for(int i = 0 ; i < subMacArray1.length() ; i ++){
                                JSONObject subMacObect = subMacArray1.getJSONObject(i);
                                int macId = subMacObect.getInt("id");
                                String sub_mac = subMacObect.optString("mac").trim();
                                String company = subMacObect.optString("company").replaceAll("\t", "");

                                for(int j = 0 ; j < found.size() ; j++){
                                    if(!TextUtils.isEmpty(found.get(j).getMac()) && found.get(j).getMac().substring(0, 8).replaceAll(":", "").equalsIgnoreCase(sub_mac)){
                                        found.get(j).setMacId(macId);
                                        found.get(j).setCom(company);
                                    }
                                }
                            }

                            // Stored device rows fill only fields still empty locally, so live
                            // discovery data wins; confirm is raised to the stored value, never
                            // lowered.
                            JSONArray deviceInfoArray = jo_data.getJSONArray("deviceInfo_data");
                            for(int i = 0 ; i < deviceInfoArray.length() ; i ++){
                                JSONObject deviceInfoObject = deviceInfoArray.getJSONObject(i);

                                 for(int j = 0 ; j < found.size() ; j++){
                                     // The row's MAC is compared ignoring case; a device without a
                                     // MAC cannot match.
                                     String mac = deviceInfoObject.optString("mac");
                                     DeviceInfo deviceInfo = found.get(j);
                                     if(mac.equalsIgnoreCase(deviceInfo.getMac())){
                                         if(TextUtils.isEmpty(deviceInfo.getCom())){
                                             deviceInfo
                                                     .setCom(deviceInfoObject.optString("com"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getHostName())){
                                             deviceInfo
                                                     .setHostName(deviceInfoObject.optString("hostName"));
                                         }
                                         if(deviceInfo.getConfirm() < deviceInfoObject.getInt("confirm")) {
                                             deviceInfo
                                                     .setConfirm(deviceInfoObject.getInt("confirm"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getBonjourName())){
                                             deviceInfo
                                                     .setBonjourName(deviceInfoObject.optString("bonjourName"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getBonjourType())){
                                             deviceInfo
                                                     .setBonjourType(deviceInfoObject.optString("bonjourType"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getBonjourSubType())){
                                             deviceInfo
                                                     .setBonjourSubType(deviceInfoObject.optString("bonjourSubType"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getBonjourQualifiedName())){
                                             deviceInfo
                                                     .setBonjourQualifiedName(deviceInfoObject.optString("bonjourQualifiedName"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getUpnpFriendlyName())){
                                             deviceInfo
                                                     .setUpnpFriendlyName(deviceInfoObject.optString("upnpFriendlyName"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getUpnpManufacturer())){
                                             deviceInfo
                                                     .setUpnpManufacturer(deviceInfoObject.optString("upnpManufacturer"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getUpnpModelName())){
                                             deviceInfo
                                                     .setUpnpModelName(deviceInfoObject.optString("upnpModelName"));
                                         }
                                         // Stored services text splits on ";" into a set with
                                         // empty parts dropped: "a;;b" gives {a, b}.
                                         if(TextUtils.isEmpty(deviceInfo.getUpnpServicesStr())){
                                             Set<String> upnpServices = new HashSet<String>();
                                             String upnpServicesStr
                                                     = deviceInfoObject.optString("upnpServicesStr");
                                             if (!TextUtils.isEmpty(upnpServicesStr)) {
                                                 String[] tempStrs = upnpServicesStr.split(";");
                                                 for (String temp : tempStrs) {
                                                     if (!TextUtils.isEmpty(temp)) {
                                                         upnpServices.add(temp);
                                                     }
                                                 }
                                             }
                                             deviceInfo.setUpnpServicesStr(upnpServices);
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getUpnpType())){
                                             deviceInfo
                                                     .setUpnpType(deviceInfoObject.optString("upnpType"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getBrand())){
                                             deviceInfo
                                                     .setBrand(deviceInfoObject.optString("brand"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getModel())){
                                             deviceInfo
                                                     .setModel(deviceInfoObject.optString("model"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getBssid())){
                                             deviceInfo
                                                     .setBssid(deviceInfoObject.optString("bssid"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getNote())){
                                             deviceInfo
                                                     .setNote(deviceInfoObject.optString("note"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getCustom())){
                                             deviceInfo
                                                     .setCustom(deviceInfoObject.optString("custom"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getSystemVersion())){
                                             deviceInfo
                                                     .setSystemVersion(deviceInfoObject.optString("systemVersion"));
                                         }
                                         if(TextUtils.isEmpty(deviceInfo.getDeviceType())){
                                             deviceInfo
                                                     .setDeviceType(deviceInfoObject.optString("deviceType"));
                                         }
                                     }
                                }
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
                // On the main thread, every listed device gets the scan's BSSID and the stored
                // location, including ones reported after the snapshot.
                for(int i = 0 ;i < deviceInfos.size(); i ++){
                    DeviceInfo deviceInfo = deviceInfos.get(i);
                    deviceInfo.setBssid(bssid);
                    deviceInfo.setLng(locationSp.getString("lng", ""));
                    deviceInfo.setLat(locationSp.getString("lat", ""));
                    Log.e("deviceInfo_lng", deviceInfo.getLng());
                    // Devices already at confirm 1 are left alone; the others are re-evaluated,
                    // starting from their current value.
                    if ((deviceInfo.getConfirm() != 1)) {
                        int confirm = deviceInfo.getConfirm();

                        // Keywords are tested against lowercased Bonjour and UPnP fields and used
                        // as given, so only lowercase keywords can match. A definite keyword gives
                        // 1 and stops the search; a suspect keyword gives 0 and the search goes on
                        // for a definite one.
                        for (CameraKeyword cameraKeyword : cameraChecker.getCameraKeywords()) {
                            if (deviceInfo.getBonjourName().toLowerCase().contains(cameraKeyword.getKeyword())
                                    || deviceInfo.getUpnpFriendlyName().toLowerCase().contains(cameraKeyword.getKeyword())
                                    || deviceInfo.getBonjourType().toLowerCase().contains(cameraKeyword.getKeyword())
                                    || deviceInfo.getBonjourQualifiedName().toLowerCase().contains(cameraKeyword.getKeyword())
                                    || deviceInfo.getUpnpModelName().toLowerCase().contains(cameraKeyword.getKeyword())
                                    || deviceInfo.getUpnpType().toLowerCase().contains(cameraKeyword.getKeyword())
                            ) {
                                if (cameraKeyword.isConfirm()) {
                                    confirm = 1;
                                    break;
                                }else{
                                    confirm = 0;
                                }
                            }
                        }

                        // The MAC-prefix test runs only when no definite keyword matched.
                        if (confirm != 1) {
                            // a known camera vendor prefix without UPnP info marks the device as suspected
                            for (CameraMac cameraMac : cameraChecker.getCameraMacs()) {
                                String mac = deviceInfo.getMac();
                                // substring(0, length - 9) keeps the first three bytes of a colon
                                // MAC: 17 characters minus 9 keeps "aa:bb:cc", compared as
                                // "aabbcc".
                                if (!TextUtils.isEmpty(mac) &&
                                        mac.substring(0, deviceInfo.getMac().length() - 9).replaceAll(":", "").equalsIgnoreCase(cameraMac.getMac())
                                        && TextUtils.isEmpty(deviceInfo.getUpnpType())
                                        ) {
                                    confirm = 0;
                                    break;
                                }
                            }
                        }

                        // An IP posted through ADD_CAMERAIPS makes the device a camera, overriding
                        // the tests above.
                        for (String cameraIp : cameraIps) {
                            if (deviceInfo.getIp().equals(cameraIp)) {
                                confirm = 1;
                                break;
                            }
                        }
                        // confirm only rises: stored 0 with a definite keyword becomes 1, while
                        // stored 0 with no match stays 0.
                        if (confirm > deviceInfo.getConfirm()){
                            deviceInfo.setConfirm(confirm);
                        }
                    }
                }

                deviceInfoAdapter.notifyDataSetChanged();
                im_scan.clearAnimation();
                im_dian.clearAnimation();
                // Ends the scan UI and, through PROCESS_STOP, triggers the upload.
                processHandler.sendEmptyMessage(PROCESS_STOP);
                MyApplication.getInstance().stopLocation();
            }
        }.execute();
    }

    /**
     * Callable from worker threads; processHandler shows the text on its own thread.
     */
    private void sendProcessStat(String stat) {
        Message message = processHandler.obtainMessage();
        message.what = PROCESS_STAT_CHANGE;
        message.obj = stat;
        message.sendToTarget();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns only the sweep: the list is not cleared and rules are not
        // refetched, so reports for known IPs merge into the existing entries through mHandler.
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
        // Clears the shared handler only if it still points here, so a newer fragment's handler is
        // not dropped.
        if (handler == mHandler) {
            handler = null;
        }
        // Stops discovery and releases the multicast lock, resetting it to null so a later scan
        // does not release it twice.
        jmdnsUtil.stopScan();
        upnpUtil.stop(true);
        if(multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * Probes one IP on the sweep pool and posts a DEVICES_CHANGE report only when the address is
     * reachable.
     */
    class IpTestRunnable implements Runnable {

        private String testIp;

        IpTestRunnable(String testIp) {
            this.testIp = testIp;
        }

        @Override
        public void run() {
            // Progress text "Scanning: <ip>" is posted before the probe.
            sendProcessStat("正在扫描：" + testIp);
            boolean reachable = Util.isIpTouchable(testIp);

            if (reachable) {
                String hostName = null;
                try {
                    // NetBIOS names via jcifs: the first name that is not a group name and does
                    // not start with "IS~" becomes the host name; lookup errors are printed and
                    // leave it null.
                    NbtAddress[] addrs = NbtAddress.getAllByAddress(testIp);
                    if (addrs != null && addrs.length > 0) {
                        for (NbtAddress addr : addrs) {
                            if (!addr.isGroupAddress() && !addr.getHostName()
                                    .startsWith("IS~")) {
                                hostName = addr.getHostName();
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // a host name that is just an IP address is dropped
                if (!TextUtils.isEmpty(hostName)) {
                    String ipPattern = "(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})";
                    Pattern mPattern = Pattern.compile(ipPattern);

                    Matcher matcher = mPattern.matcher(hostName);

                    if (matcher.find()) {
                        hostName = null;
                    }
                }

                DeviceInfo deviceInfo1 = new DeviceInfo();
                deviceInfo1.setIp(testIp);
                // Posts through the static handler, so onCreateView must have run.
                Message message = handler.obtainMessage(DEVICES_CHANGE);
                if(!TextUtils.isEmpty(hostName)) {
                    deviceInfo1.setHostName(hostName);
                }
                // Only the IP and an optional host name are sent; mHandler adds a new entry or
                // merges by IP.
                message.obj = deviceInfo1;
                message.sendToTarget();
            }

        }
    }
}
