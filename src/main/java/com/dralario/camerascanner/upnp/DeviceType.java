package com.dralario.camerascanner.upnp;

/**
 * A UPnP device type URN, urn:domain:device:type:version.
 */
public class DeviceType {
    private final String type;
    private final String version;

    private DeviceType(String type, String version) {
        this.type = type;
        this.version = version;
    }

    /**
     * @throws InvalidValueException when the text is not a device type URN
     */
    public static DeviceType valueOf(String urn) {
        String[] parts = urn == null ? new String[0] : urn.trim().split(":");
        if (parts.length != 5 || !"urn".equals(parts[0]) || !"device".equals(parts[2])) {
            throw new InvalidValueException("Can't parse UPnP device type string (namespace/type/version): " + urn);
        }
        return new DeviceType(parts[3], parts[4]);
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
