package com.obririx.standin;

/**
 * Part of the cloud stand-in (see CloudStandIn): Device shares between accounts.
 */
public class Shares {
    private final CloudStandIn standIn;

    Shares(CloudStandIn standIn) {
        this.standIn = standIn;
    }
}
