package com.dralario.camerascanner.upnp;

/**
 * A UPnP service type URN, urn:domain:service:type:version.
 */
public class ServiceType {
    private final String type;
    private final String version;

    private ServiceType(String type, String version) {
        this.type = type;
        this.version = version;
    }

    /**
     * @throws InvalidValueException when the text is not a service type URN
     */
    public static ServiceType valueOf(String urn) {
        String[] parts = urn == null ? new String[0] : urn.trim().split(":");
        if (parts.length != 5 || !"urn".equals(parts[0]) || !"service".equals(parts[2])) {
            throw new InvalidValueException("Can't parse UPnP service type string (namespace/type/version): " + urn);
        }
        return new ServiceType(parts[3], parts[4]);
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
