package com.obririx.standin;

/**
 * Part of the cloud stand-in (see CloudStandIn): Scenes, their tasks and each product's properties (actions and conditions).
 */
public class Scenes {
    private final CloudStandIn standIn;

    Scenes(CloudStandIn standIn) {
        this.standIn = standIn;
    }
}
