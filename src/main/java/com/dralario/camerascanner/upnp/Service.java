package com.dralario.camerascanner.upnp;

/**
 * Holds one service entry's type, id, three URLs and a ServiceType.
 */
public class Service {
    String serviceType;
    String serviceId;
    String controlURL;
    String eventSubURL;
    String SCPDURL;
    ServiceType mServiceType;
}
