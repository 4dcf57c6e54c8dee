package com.p2p.pppp_api;

/**
 * Stand-in for the PPCS SDK's network-detect result (see PPCS_APIs): the fields
 * PPCS_NetworkDetect fills.
 */
public class st_PPCS_NetInfo {
    int bFlagInternet;
    int bFlagHostResolved;
    /**
     * Never set here, so it stays 0; the SDK fills it.
     */
    int bFlagServerHello;
    int NAT_Type;
    String MyLanIP;
    String MyWanIP;

    public int getbFlagInternet() {
        return bFlagInternet;
    }

    public int getbFlagHostResolved() {
        return bFlagHostResolved;
    }

    public int getbFlagServerHello() {
        return bFlagServerHello;
    }

    public int getNAT_Type() {
        return NAT_Type;
    }

    public String getMyLanIP() {
        return MyLanIP;
    }

    public String getMyWanIP() {
        return MyWanIP;
    }
}
