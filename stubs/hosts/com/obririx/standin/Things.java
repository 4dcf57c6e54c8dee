package com.obririx.standin;

/**
 * Part of the cloud stand-in (see CloudStandIn): The IoT calls on Wi-Fi devices (properties, services, events, detail), answered from what each device stand-in reports.
 */
public class Things {
    private final CloudStandIn standIn;

    Things(CloudStandIn standIn) {
        this.standIn = standIn;
    }
}
