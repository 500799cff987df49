/*
 * Plain mutable holder for one network device's identification outcome: descriptive strings, an
 * evidence list that starts empty, a video score and two flags. NativeCore.classify returns one of
 * these and NativeCore.finalizeResult takes one, so the native side reads or writes these public
 * fields directly.
 */
package com.dralario.camerascanner.identify;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IdentifyResult {
    public String deviceType;
    public String brand;
    public String model;
    public String osType;
    public String macPrefix;
    public String mac;
    public String ip;
    public String confidence;
    public List<String> evidence = new ArrayList<>();
    public int videoScore;
    public boolean isCamera;
    public boolean needDisclaimer;

    private static final Set<String> CAMERA_DEVICE_TYPES = new HashSet<>();
    static {
        CAMERA_DEVICE_TYPES.add("ip_camera");
        CAMERA_DEVICE_TYPES.add("nvr");
        CAMERA_DEVICE_TYPES.add("dvr");
    }

}
