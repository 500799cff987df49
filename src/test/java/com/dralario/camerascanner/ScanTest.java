package com.dralario.camerascanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralario.camerascanner.activity.DeviceInfoActivity;
import com.dralario.camerascanner.activity.MainActivity;
import com.dralario.camerascanner.httphelper.HttpClientHelper;
import com.dralario.camerascanner.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import com.sun.net.httpserver.HttpServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The LAN scan on this machine's loopback network only: Wi-Fi reports 127.0.0.9, so the sweep,
 * the probes and UPnP stay on 127.0.0.x, and the stub server answers the look-ups. Only this
 * machine's row has a MAC; the hosts listed before it have none.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private String myMac;
    private final List<HttpServer> cameras = new ArrayList<>();
    private final List<DatagramSocket> ssdps = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        System.setProperty("jcifs.netbios.retryCount", "1");
        System.setProperty("jcifs.netbios.retryTimeout", "1000");
        Application app = RuntimeEnvironment.getApplication();
        myMac = Util.getMac(app);
        File data = folder.newFolder("data");
        for (File file : new File("stubs/data").listFiles()) {
            Files.copy(file.toPath(), new File(data, file.getName()).toPath());
        }
        // the stub's maker list knows this machine's MAC prefix as a camera maker's
        File macs = new File(data, "macs.json");
        String list = new String(Files.readAllBytes(macs.toPath()), StandardCharsets.UTF_8).trim();
        list = list.substring(0, list.length() - 1) + ",{\"id\":99,\"mac\":\""
                + myMac.substring(0, 8).replace(":", "") + "\",\"company\":\"Loopback Maker\",\"camera\":1}]";
        Files.write(macs.toPath(), list.getBytes(StandardCharsets.UTF_8));
        server = new StubServer(data, folder.newFolder("store"));
        server.start(8765);
        startUpnpCamera("127.0.0.7", "Hallway IPCam");
        startUpnpCamera("127.0.0.201", "Garden Webcam");

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.9"));
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A UPnP camera: answers the search and serves its description. */
    private void startUpnpCamera(String ip, String name) throws Exception {
        InetAddress host = InetAddress.getByName(ip);
        HttpServer camera = HttpServer.create(new InetSocketAddress(host, 0), 0);
        cameras.add(camera);
        byte[] description = ("<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:Basic:1</deviceType><friendlyName>" + name + "</friendlyName>"
                + "<manufacturer>Acme</manufacturer><modelName>C1</modelName><serviceList><service>"
                + "<serviceType>urn:schemas-upnp-org:service:Streaming:1</serviceType></service></serviceList>"
                + "</device></root>").getBytes(StandardCharsets.UTF_8);
        camera.createContext("/desc.xml", exchange -> {
            exchange.sendResponseHeaders(200, description.length);
            exchange.getResponseBody().write(description);
            exchange.close();
        });
        camera.start();
        DatagramSocket ssdp = new DatagramSocket(new InetSocketAddress(host, 1900));
        ssdps.add(ssdp);
        String reply = "HTTP/1.1 200 OK\r\nST: upnp:rootdevice\r\nLOCATION: http://" + ip + ":"
                + camera.getAddress().getPort() + "/desc.xml\r\n\r\n";
        new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                while (true) {
                    DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                    ssdp.receive(search);
                    byte[] answer = reply.getBytes(StandardCharsets.UTF_8);
                    ssdp.send(new DatagramPacket(answer, answer.length, search.getSocketAddress()));
                }
            } catch (Exception closed) {
                // the test is over
            }
        }).start();
    }

    @After
    public void tearDown() {
        server.stop();
        cameras.forEach(camera -> camera.stop(0));
        ssdps.forEach(DatagramSocket::close);
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 180_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String texts(View row) {
        return ((TextView) row.findViewById(R.id.tv_device_com)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_device_tag)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_device_ip)).getText() + "|"
                + ((TextView) row.findViewById(R.id.tv_device_mac)).getText();
    }

    /** The row that shows this IP, scrolled into view. */
    private static View row(RecyclerView list, String ip) {
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            if (((TextView) row.findViewById(R.id.tv_device_ip)).getText().toString().equals(ip)) return row;
        }
        throw new AssertionError("no row for " + ip);
    }

    private static DeviceInfoActivity rename(MainActivity main, View row, String name) {
        row.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, detail).setup().get();
        info.findViewById(R.id.img_custom_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edit_input)).setText(name);
        edit.findViewById(R.id.tv_yes).performClick();
        return info;
    }

    @Test
    public void scanListsThisMachineMarksKnownMakerAndKeepsCustomName() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View check = main.findViewById(R.id.btn_check);
        check.performClick();
        waitFor("scan to end", () -> check.getVisibility() == View.VISIBLE
                && ((TextView) main.findViewById(R.id.tv_deviceCount)).getText().toString().contains("疑似"));
        // both UPnP names hold a camera keyword, the one high in the subnet too; this machine's MAC
        // maker is a camera maker, though MAC-less hosts come before it in the list
        assertTrue(((TextView) main.findViewById(R.id.tv_deviceCount)).getText().toString().endsWith("摄像头2个,疑似摄像头1个"));

        RecyclerView list = main.findViewById(R.id.recyclerview);
        waitFor("device ids from the stub", () -> row(list, "127.0.0.9").hasOnClickListeners());
        View mine = row(list, "127.0.0.9");
        assertTrue(texts(mine), texts(mine).endsWith("|我的手机|127.0.0.9|" + myMac));

        DeviceInfoActivity info = rename(main, mine, "客厅摄像头");
        assertEquals("Loopback Maker", ((TextView) info.findViewById(R.id.tv_com)).getText().toString());
        waitFor("list to show the custom name", () ->
                ((TextView) row(list, "127.0.0.9").findViewById(R.id.tv_device_com)).getText().toString().equals("客厅摄像头"));
        waitFor("the stub to store it", () -> String.valueOf(HttpClientHelper.submitPosJson(
                "http://localhost:8765/getMacInfos.php", "{\"macs\":[\"" + myMac + "\"]}")).contains("\"custom\":\"客厅摄像头\""));

        // a device without a MAC takes its own name, and no other MAC-less row does
        rename(main, row(list, "127.0.0.7"), "走廊摄像头");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("走廊摄像头", ((TextView) row(list, "127.0.0.7").findViewById(R.id.tv_device_com)).getText().toString());
        assertTrue(!((TextView) row(list, "127.0.0.201").findViewById(R.id.tv_device_com)).getText().toString().equals("走廊摄像头"));

        // with the server gone the edit can't be kept there, and the user is told
        server.stop();
        ShadowToast.reset();
        rename(main, row(list, "127.0.0.201"), "花园摄像头");
        waitFor("the failure to be shown", () -> "修改失败！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
