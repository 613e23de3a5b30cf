/*
 * Pairs a hardware string with an os string for one device.
 */
package model.facebook;

public class GraphUserDevice {
    public String hardware;
    public String os;
}
