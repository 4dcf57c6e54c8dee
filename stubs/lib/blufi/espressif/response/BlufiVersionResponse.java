package blufi.espressif.response;

/**
 * Stand-in for EspBlufi's version reply (not served by any registry here). The stand-in client
 * never asks the device for it, so none is made yet.
 */
public class BlufiVersionResponse {
    private String version;

    public BlufiVersionResponse(String version) {
        this.version = version;
    }

    public String getVersionString() {
        return version;
    }
}
