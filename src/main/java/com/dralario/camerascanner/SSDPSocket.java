package com.dralario.camerascanner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class SSDPSocket {
    private MulticastSocket multicastSocket;
    private InetAddress inetAddress;
    public SSDPSocket() throws IOException {
        multicastSocket = new MulticastSocket(1900);
        inetAddress = InetAddress.getByName( "239.255.255.250" );
        multicastSocket.joinGroup(inetAddress);
    }

    public void send(String request) throws IOException {
        DatagramPacket requestPacket =new DatagramPacket(request.getBytes(), request.length(), inetAddress, 1900);
        multicastSocket.send(requestPacket);
    }

    public DatagramPacket receive() throws IOException {
        // Datagrams longer than 1024 bytes are cut to this size when received.
        byte[] packetBuffer = new byte[1024];
        DatagramPacket receivePacket = new DatagramPacket(packetBuffer, packetBuffer.length);
        multicastSocket.receive(receivePacket);
        return receivePacket;
    }

    public void close() {
        if (multicastSocket != null)
            multicastSocket.close();
    }
}
