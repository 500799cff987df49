package com.dralario.camerascanner.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Message;

import com.dralario.camerascanner.entity.DeviceInfo;
import com.dralario.camerascanner.fragment.DevicesFragment;

import java.net.Inet4Address;
import java.net.InetAddress;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

/**
 * Browses Bonjour (mDNS) services on the Wi-Fi network and posts each resolved one to
 * DevicesFragment as a BONJOUR_CHANGE.
 */
public class JmdnsUtil {
	private Context context;
	private JmDNS jmdns;

	private final ServiceListener serviceListener = new ServiceListener() {
		@Override
		public void serviceAdded(ServiceEvent event) {
			event.getDNS().requestServiceInfo(event.getType(), event.getName(), 1000);
		}

		@Override
		public void serviceRemoved(ServiceEvent event) {
		}

		@Override
		public void serviceResolved(ServiceEvent event) {
			for (Inet4Address address : event.getInfo().getInet4Addresses()) {
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setIp(address.getHostAddress());
				deviceInfo.setBonjourName(event.getName());
				deviceInfo.setBonjourQualifiedName(event.getInfo().getQualifiedName());
				deviceInfo.setBonjourType(event.getType());
				deviceInfo.setBonjourSubType(event.getInfo().getSubtype());
				if (DevicesFragment.handler != null) {
					Message message = DevicesFragment.handler.obtainMessage(DevicesFragment.BONJOUR_CHANGE);
					message.obj = deviceInfo;
					message.sendToTarget();
				}
			}
		}
	};

	public JmdnsUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public synchronized void start() {
		stopScan();
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			int ip = wifiManager.getConnectionInfo().getIpAddress();
			InetAddress address = InetAddress.getByAddress(new byte[]{
					(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
			jmdns = JmDNS.create(address);
			jmdns.addServiceTypeListener(new ServiceTypeListener() {
				@Override
				public void serviceTypeAdded(ServiceEvent event) {
					jmdns.addServiceListener(event.getType(), serviceListener);
				}

				@Override
				public void subTypeForServiceTypeAdded(ServiceEvent event) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void stopScan() {
		if (jmdns != null) {
			final JmDNS closing = jmdns;
			jmdns = null;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						closing.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
