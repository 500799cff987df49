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
        String[] typeAndVersion = DeviceType.parse(urn, "service");
        return new ServiceType(typeAndVersion[0], typeAndVersion[1]);
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }
}
