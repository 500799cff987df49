package common;

/** One Bluetooth device in BluetoothScanActivity's list. */
public class ScanDevice {
    public String name;
    public String address;
    public int rssi;
}
