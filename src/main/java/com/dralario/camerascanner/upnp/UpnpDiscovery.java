/*
 * Finds devices on the local network over SSDP and turns their description XML into DeviceInfo
 * records. start schedules one round of M-SEARCH datagrams a second later, while a background
 * thread creates the shared socket and listens on it for replies and NOTIFY announcements. Each
 * packet with a LOCATION header leads to a new thread that checks the URL points back at the
 * sender, downloads the XML and parses it: first through the GsonXml reader createGson returns,
 * then through a pull parser if no root device results. sendMessage records new devices
 * and posts them to DevicesFragment.handler. stop ends listening, and getinstance hands out the single
 * shared instance.
 */
package com.dralario.camerascanner.upnp;

import android.os.Message;
import android.text.TextUtils;
import android.util.Xml;

import com.dralario.camerascanner.entity.DeviceInfo;
import com.dralario.camerascanner.fragment.DevicesFragment;
import com.dralario.camerascanner.report.ErrorReporter;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpnpDiscovery {
    /**
     * Each call builds a new parser with namespace processing turned on; a factory failure is
     * rethrown as an unchecked exception. createGson installs this creator on its builder.
     */
    public static final XmlParserCreator PARSER_CREATOR = new XmlParserCreator() {
        @Override
        public XmlPullParser createParser() {
            try {
                final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                final XmlPullParser parser = factory.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                return parser;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    };

    /**
     * Standard SSDP port, used as the destination port of every search datagram.
     */
    static final int UPNP_PORT = 1900;
    /**
     * Search for root devices, addressed to the SSDP multicast group; MX 3 lets responders delay
     * their answer by up to three seconds, and the empty line ends the header block.
     */
    String msg = "M-SEARCH * HTTP/1.1\r\n" +
            "ST: upnp:rootdevice\r\n" +
            "HOST: 239.255.255.250:1900\r\n" +
            "MX: 3\r\n" +
            "MAN: \"ssdp:discover\"\r\n\r\n";
    byte[] sendData = msg.getBytes(StandardCharsets.UTF_8);
    /**
     * Checked by the receive loop on its own thread; start sets it and stop clears it.
     */
    boolean start = false;
    /**
     * True from start until the search round and its MX wait are over; fetching counts the
     * descriptions still being read. DevicesFragment waits for both before it judges the list.
     */
    volatile boolean searching = false;
    private final AtomicInteger fetching = new AtomicInteger();
    Timer timer;
    DatagramSocket sendDatagramSocket;
    /**
     * Devices already reported; sendMessage and getDeviceInfosSnapshot use it under this object's
     * monitor.
     */
    List<DeviceInfo> deviceInfos = new ArrayList<>();
    private static UpnpDiscovery instance = new UpnpDiscovery();
    private InetAddress inetAddress;

    public static UpnpDiscovery getinstance() {
        return instance;
    }

    public boolean isSearching() {
        return searching || fetching.get() > 0;
    }

    public static GsonXml createGson() {
        return createGson(false);
    }


    /**
     * A gson-xml reader over PARSER_CREATOR that skips the root element and reads lists from
     * their wrapping element. Every call builds a new reader.
     */
    public static GsonXml createGson(boolean debug) {
        return new GsonXmlBuilder()
                .setXmlParserCreator(PARSER_CREATOR)
                .setSkipRoot(true)
                .setSameNameLists(false)
                .setPrimitiveArrays(debug)
                .create();
    }

    /**
     * Returns a copy taken under the lock, so callers can iterate while fetch threads keep adding
     * entries.
     */
    public synchronized List<DeviceInfo> getDeviceInfosSnapshot() {
        return new ArrayList<>(deviceInfos);
    }

    /**
     * Two infos count as the same device only if host, friendly name, model, manufacturer and both
     * type sets all match. A second reply from the same camera is dropped, and the first posts a
     * message with what 2 carrying the info. With no handler set, nothing is recorded, so the
     * device can still be posted later once a handler exists.
     */
    private synchronized void sendMessage(DeviceInfo info) {
        boolean sendFlag = false;
        for (DeviceInfo deviceInfo : deviceInfos) {
            if (TextUtils.equals(info.getIp(), deviceInfo.getIp())
                    && TextUtils.equals(info.getUpnpFriendlyName(), deviceInfo.getUpnpFriendlyName())
                    && TextUtils.equals(info.getUpnpModelName(), deviceInfo.getUpnpModelName())
                    && TextUtils.equals(info.getUpnpManufacturer(), deviceInfo.getUpnpManufacturer())
                    && TextUtils.equals(info.getUpnpType(), deviceInfo.getUpnpType())
                    && info.getUpnpServices().equals(deviceInfo.getUpnpServices())) {
                sendFlag = true;
                break;
            }
        }
        if (DevicesFragment.handler != null && !sendFlag) {
            deviceInfos.add(info);
            Message message = DevicesFragment.handler.obtainMessage();
            message.what = DevicesFragment.UPNP_CHANGE;
            message.obj = info;
            message.sendToTarget();
        }


    }

    public String getUrl(String[] strings) {
        String url = null;
        for (String str : strings) {
            String[] keyValue = str.split(":");
            String key = keyValue[0].trim().toUpperCase();
            String value;
            if ("LOCATION".equals(key)) {
                value = TextUtils.join(":", Arrays.copyOfRange(keyValue, 1, keyValue.length));
                if (!TextUtils.isEmpty(value)) {
                    url = value.trim();
                }
            }
        }
        return url;
    }

    /**
     * Listening and sending share sendDatagramSocket, so replies to the search come back to the
     * local port the search went out from.
     */
    public void start(List<String> discoveryIps) {
        start = true;
        searching = true;

        // The task runs once. It reuses one packet and changes only its address, waiting 100 ms
        // between targets, then the MX time for the last answers. A failure stops the addresses
        // still left in that round.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length);
                    sendPacket.setData(sendData);
                    sendPacket.setLength(sendData.length);
                    sendPacket.setPort(UPNP_PORT);
                    for (String ip : discoveryIps) {
                        sendPacket.setAddress(InetAddress.getByName(ip));

                        sendDatagramSocket.send(sendPacket);

                        Thread.sleep(100);
                    }
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                searching = false;
            }
        };

        timer = new Timer();

        // The one-second delay gives the receiver thread time to create the socket the task sends
        // through.
        timer.schedule(task, 1000);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendDatagramSocket = new DatagramSocket();
                    // Datagrams longer than 4096 bytes are cut off at the buffer size.
                    byte[] buffer = new byte[4096];
                    DatagramPacket receivePacket = new DatagramPacket(buffer, 0, buffer.length);
                    while (start) {

                        sendDatagramSocket.receive(receivePacket);

                        if (receivePacket.getLength() > 0) {
                            buffer = receivePacket.getData();
                            String response = new String(buffer, 0, receivePacket.getLength(), "utf-8");
                            // For a search reply the first line is "HTTP/1.1 200 OK", so
                            // request[0] is "HTTP/1.1" and the remaining lines are headers.
                            String[] lines = response.split("\n");
                            if (lines.length > 0) {
                                String[] request = lines[0].split(" ");
                                // A start line with fewer than three space-separated tokens is
                                // skipped, and the loop waits for the next packet.
                                if (request.length < 3)
                                    continue;

                                String method = request[0];
                                if (method.equals("M-SEARCH")) {
                                    // search requests carry no device location
                                } else if (method.equals("NOTIFY") || method.equals("HTTP/1.1") || method.equals("HTTP/1.0")) {
                                    String url = getUrl(Arrays.copyOfRange(lines, 1, lines.length));
                                    if (!TextUtils.isEmpty(url)) {
                                        fetchDeviceInfoFromUrl(url, receivePacket.getAddress().getHostAddress());
                                    }
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    // Closing the socket in stop makes the blocked receive throw, which ends this
                    // thread here.
                    ErrorReporter.logError();
                }
            }
        }).start();
    }

    /**
     * Each qualifying packet starts its own thread, so a device that answers repeatedly is fetched
     * each time. Repeats are filtered only later in sendMessage.
     */
    private void fetchDeviceInfoFromUrl(final String url, final String ip) {
        fetching.incrementAndGet();
        new Thread(new Runnable() {
            Device device;
            DeviceInfo deviceInfo;
            InputStream in;
            BufferedReader reader;

            @Override
            public void run() {
                try {
                    URL requestUrl = new URL(url);
                    // The download happens only when the description host resolves to the address
                    // the packet came from.
                    if (!isDescriptionUrlOfSender(requestUrl, ip)) {
                        return;
                    }
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) requestUrl.openConnection();
                    httpUrlConnection.setRequestMethod("GET");
                    // Read timeout of ten seconds, alongside the connect timeout below.
                    httpUrlConnection.setReadTimeout(10000);
                    //连接超时 10秒
                    httpUrlConnection.setConnectTimeout(10000);
                    //开始连接
                    httpUrlConnection.connect();
                    // 获取相应数据
                    in = httpUrlConnection.getInputStream();
                    // Lines are joined without separators, so line breaks inside text content are
                    // lost before parsing.
                    reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                    String str;
                    String xml = "";
                    while ((str = reader.readLine()) != null) {
                        xml += str;
                    }
                    // 1.根节点 device
                    Root root = UpnpDiscovery.createGson().fromXml(xml, Root.class);
                    // If the first parse finds no root device, the pull parser runs on the same
                    // text and its first device is used.
                    Device rootDevice = root.device;
                    if (rootDevice == null) {
                        List<Device> list = parseDeviceListFromXml(xml);
                        if (list.size() > 0)
                            device = list.get(0);
                    } else if (rootDevice != null) {
                        device = rootDevice;
                    } else {
                        if (rootDevice.deviceList != null && rootDevice.deviceList.size() > 0) {
                            device = rootDevice.deviceList.get(0);
                        }
                    }


                    if (device != null) {
                        deviceInfo = new DeviceInfo();
                        // Host comes from the description URL, which the origin check tied to the
                        // sender.
                        deviceInfo.setIp(ip);
                        deviceInfo.setUpnpFriendlyName(device.friendlyName);
                        ErrorReporter.log();
                        deviceInfo.setUpnpManufacturer(device.manufacturer);
                        deviceInfo.setUpnpModelName(device.modelName);

                        Set<String> deviceTypeSet = new HashSet<>();
                        // Any exception thrown while mapping types falls through to the catch
                        // below, so no DeviceInfo is posted for that reply.
                        String deviceType = DeviceType.valueOf(device.deviceType).getType();
                        deviceTypeSet.add(deviceType);
                        ErrorReporter.log();
                        deviceInfo.setUpnpType(TextUtils.join(";", deviceTypeSet));
                        Set<String> serviceTypeSet = new HashSet<>();
                        if (device.serviceList != null) {
                            for (Service service : device.serviceList) {
                                ServiceType serviceType = ServiceType.valueOf(service.serviceType);
                                // Services are stored as type plus ":" plus version, for example
                                // type "X" version "1" gives "X:1"; the set drops repeats.
                                serviceTypeSet.add(serviceType.getType() + ":" + serviceType.getVersion());
                            }
                        }
                        deviceInfo.setUpnpServices(serviceTypeSet);
                        deviceInfo.setUpnpServicesStr(serviceTypeSet);
                        sendMessage(deviceInfo);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    fetching.decrementAndGet();
                    // Runs on success, early return and failure alike; a null check covers a
                    // failure before either stream was opened.
                    try {
                        if (in != null) {
                            in.close();
                        }
                        if (reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Only http and https URLs qualify. The host is resolved, possibly through a DNS lookup, and
     * compared with the sender's address, so a host name passes only if it resolves to that same
     * address. Empty values or lookup failures give false.
     */
    private static boolean isDescriptionUrlOfSender(URL url, String senderIp) {
        String protocol = url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            return false;
        }
        String host = url.getHost();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(senderIp)) {
            return false;
        }
        try {
            return InetAddress.getByName(host).equals(InetAddress.getByName(senderIp));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Flat state machine: field tags fill the most recently started device or service, and end
     * tags attach them. An embedded device's end tag comes before its parent's, so it lands
     * earlier in the list. Any exception, such as a field tag before any device tag, stops parsing
     * and returns what was collected.
     */
    private List<Device> parseDeviceListFromXml(String xml) {
        List<Device> list = new ArrayList<>();
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(new StringReader(xml));
            int eventType = xmlPullParser.getEventType();
            Device device = null;
            Service service = null;
            List<Service> serviceList = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                    //START_DOCUMENT文档开头的时候
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = xmlPullParser.getName();
                        switch (name) {
                            case "device":
                                device = new Device();
                                break;
                            case "deviceType":
                                // nextText consumes the text and its end tag, so the switch below
                                // never sees end events for field tags.
                                device.deviceType = xmlPullParser.nextText();
                                break;
                            case "friendlyName":
                                device.friendlyName = xmlPullParser.nextText();
                                break;
                            case "manufacturer":
                                device.manufacturer = xmlPullParser.nextText();
                                break;
                            case "manufacturerURL":
                                device.manufacturerURL = xmlPullParser.nextText();
                                break;
                            case "modelDescription":
                                device.modelDescription = xmlPullParser.nextText();
                                break;
                            case "modelName":
                                device.modelName = xmlPullParser.nextText();
                                break;
                            case "modelNumber":
                                device.modelNumber = xmlPullParser.nextText();
                                break;
                            case "presentationURL":
                                device.presentationURL = xmlPullParser.nextText();
                                break;
                            case "UDN":
                                device.UDN = xmlPullParser.nextText();
                                break;
                            case "UPC":
                                device.UPC = xmlPullParser.nextText();
                                break;
                            case "serviceList":
                                serviceList = new ArrayList<>();
                                break;
                            case "service":
                                service = new Service();
                                break;
                            case "serviceType":
                                service.serviceType = xmlPullParser.nextText();
                                break;
                            case "serviceId":
                                service.serviceId = xmlPullParser.nextText();
                                break;
                            case "controlURL":
                                service.controlURL = xmlPullParser.nextText();
                                break;
                            case "eventSubURL":
                                service.eventSubURL = xmlPullParser.nextText();
                                break;
                            case "SCPDURL":
                                service.SCPDURL = xmlPullParser.nextText();
                                break;
                            default:
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endName = xmlPullParser.getName();
                        switch (endName) {
                            case "device":
                                list.add(device);
                                break;
                            case "serviceList":
                                // Adds to the list the Device already holds; this branch relies on
                                // that list being non-null.
                                device.serviceList.addAll(serviceList);
                                break;
                            case "service":
                                serviceList.add(service);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                eventType = xmlPullParser.next();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Clearing start alone would leave the thread blocked in receive; closing the socket ends it.
     * With clear set, previously seen devices are reported again after the next start.
     */
    public void stop(boolean clear) {
        start = false;
        searching = false;

        if (sendDatagramSocket != null) {
            sendDatagramSocket.close();
            sendDatagramSocket = null;
        }

        if (timer != null) {
            timer.cancel();
        }

        if (clear) {
            synchronized (this) {
                deviceInfos.clear();
            }
        }
    }
}
