package com.obririx.standin;

/**
 * Part of the cloud stand-in (see CloudStandIn): Products and the devices bound to each user: device list, bind and unbind, rename, product list, device CID, weather.
 */
public class Devices {
    private final CloudStandIn standIn;

    Devices(CloudStandIn standIn) {
        this.standIn = standIn;
    }
}
