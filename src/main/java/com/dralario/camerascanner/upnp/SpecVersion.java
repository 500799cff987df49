package com.dralario.camerascanner.upnp;

/**
 * Holds the major and minor version as strings, not integers.
 */
public class SpecVersion {
    String major;
    String minor;
}
