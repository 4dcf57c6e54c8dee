package com.obririx.standin;

/**
 * Part of the cloud stand-in (see CloudStandIn): The BLE lock server: lock details, inner users, passwords, temporary passwords, open history, session keys.
 */
public class Locks {
    private final CloudStandIn standIn;

    Locks(CloudStandIn standIn) {
        this.standIn = standIn;
    }
}
