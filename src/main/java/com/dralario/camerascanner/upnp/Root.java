package com.dralario.camerascanner.upnp;

/**
 * Holds a URLBase string and a single top-level Device.
 */
public class Root {
    String URLBase;

    Device device;
}
