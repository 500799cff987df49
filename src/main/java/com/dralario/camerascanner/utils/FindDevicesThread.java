package com.dralario.camerascanner.utils;

import android.content.Context;
import android.os.Message;

import com.dralario.camerascanner.fragment.DevicesFragment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Sends one camera protocol probe over UDP and reports each address that answers it to
 * DevicesFragment as a camera.
 */
public class FindDevicesThread implements Runnable {
	private static final int WAIT_MS = 3000;
	private Context context;
	private String target;
	private int port;
	private byte[] request;

	public FindDevicesThread(Context context, String target, int port, byte[] request) {
		this.context = context;
		this.target = target;
		this.port = port;
		this.request = request;
	}

	@Override
	public void run() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(WAIT_MS);
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(target), port));
			long end = System.currentTimeMillis() + WAIT_MS;
			byte[] buffer = new byte[2048];
			while (System.currentTimeMillis() < end) {
				DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
				socket.receive(answer);
				if (answer.getLength() > 0 && DevicesFragment.handler != null) {
					Message message = DevicesFragment.handler.obtainMessage(DevicesFragment.ADD_CAMERAIPS);
					message.obj = answer.getAddress().getHostAddress();
					message.sendToTarget();
				}
			}
		} catch (SocketTimeoutException e) {
			// no more answers
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}
}
