/*
 * Holds a UPnP device description's fields; the two nested lists carry a_2 with the strings
 * deviceList and serviceList.
 */
package com.dralario.camerascanner.upnp;

import i2.a_2;

import java.util.List;

public class Device {
    String deviceType;
    String friendlyName;
    String manufacturer;
    String manufacturerURL;
    @a_2("deviceList")
    List<Device> deviceList;
    String modelDescription;
    String modelName;
    String modelNumber;
    String presentationURL;
    @a_2("serviceList")
    List<Service> serviceList;
    String UDN;
    String UPC;
    DeviceType mDeviceType;
}
