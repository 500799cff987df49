/*
 * Holds a UPnP device description's fields; the two nested lists carry @SerializedName with the strings
 * deviceList and serviceList.
 */
package com.dralario.camerascanner.upnp;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Device {
    String deviceType;
    String friendlyName;
    String manufacturer;
    String manufacturerURL;
    @SerializedName("deviceList")
    List<Device> deviceList;
    String modelDescription;
    String modelName;
    String modelNumber;
    String presentationURL;
    @SerializedName("serviceList")
    List<Service> serviceList;
    String UDN;
    String UPC;
    DeviceType mDeviceType;
}
