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
        String[] typeAndVersion = parse(urn, "device");
        return new DeviceType(typeAndVersion[0], typeAndVersion[1]);
    }

    /**
     * The type and version of urn:domain:kind:type:version; ServiceType parses with it too.
     */
    static String[] parse(String urn, String kind) {
        String[] parts = urn == null ? new String[0] : urn.trim().split(":");
        if (parts.length != 5 || !"urn".equals(parts[0]) || !kind.equals(parts[2])) {
            throw new InvalidValueException("Can't parse UPnP " + kind + " type string (namespace/type/version): " + urn);
        }
        return new String[]{parts[3], parts[4]};
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
