/*
 * A plain mutable bean with three device description strings, each read and written through its
 * own getter and setter pair.
 */
package model.appserver;

/**
 * Describes this device and app build. Each getter becomes a parameter of every request.
 */
public class ClientInfo {

    /**
     * All three fields start null and stay null until their setter runs, so a getter can return
     * null for a value never filled in.
     */
    private String deviceType;
    private String deviceOperatingSystem;
    private String deviceDumbstruckVersion;

    public ClientInfo() {}

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceOperatingSystem() {
        return deviceOperatingSystem;
    }

    public void setDeviceOperatingSystem(String deviceOperatingSystem) {
        this.deviceOperatingSystem = deviceOperatingSystem;
    }

    public String getDeviceDumbstruckVersion() {
        return deviceDumbstruckVersion;
    }

    public void setDeviceDumbstruckVersion(String deviceDumbstruckVersion) {
        this.deviceDumbstruckVersion = deviceDumbstruckVersion;
    }
}
