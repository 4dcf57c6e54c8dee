package blufi.espressif.response;

/**
 * Stand-in for EspBlufi's Wi-Fi scan entry (not served by any registry here): an access point the
 * device sees. The stand-in client never asks the device for a scan, so none is made yet.
 */
public class BlufiScanResult {
    private String ssid;
    private int rssi;

    public BlufiScanResult(String ssid, int rssi) {
        this.ssid = ssid;
        this.rssi = rssi;
    }

    @Override
    public String toString() {
        return "ssid: " + ssid + ", rssi: " + rssi;
    }
}
