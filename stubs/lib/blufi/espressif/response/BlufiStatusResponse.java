package blufi.espressif.response;

/**
 * Stand-in for EspBlufi's device status (not served by any registry here): the device's Wi-Fi
 * mode and station. The stand-in client never asks the device for it, so none is made yet.
 */
public class BlufiStatusResponse {
    private int opMode;
    private String staSSID;

    public BlufiStatusResponse(int opMode, String staSSID) {
        this.opMode = opMode;
        this.staSSID = staSSID;
    }

    public String generateValidInfo() {
        return "OpMode: " + opMode + "\nStation SSID: " + staSSID;
    }
}
