package com.p2p.pppp_api;

/**
 * Stand-in for the PPCS SDK's session info (see PPCS_APIs): the fields PPCS_Check fills,
 * all but Skt.
 */
public class st_PPCS_Session {
    int Skt;
    String RemoteIP;
    int RemotePort;
    String MyLocalIP;
    int MyLocalPort;
    String MyWanIP;
    int MyWanPort;
    int ConnectTime;
    String DID;
    /**
     * PPCS_Check always writes 0 here and to Mode, where the SDK reports the session's values.
     */
    int CorD;
    int Mode;

    public int getSkt() {
        return Skt;
    }

    public String getRemoteIP() {
        return RemoteIP;
    }

    public int getRemotePort() {
        return RemotePort;
    }

    public String getMyLocalIP() {
        return MyLocalIP;
    }

    public int getMyLocalPort() {
        return MyLocalPort;
    }

    public String getMyWanIP() {
        return MyWanIP;
    }

    public int getMyWanPort() {
        return MyWanPort;
    }

    public int getConnectTime() {
        return ConnectTime;
    }

    public String getDID() {
        return DID;
    }

    public int getCorD() {
        return CorD;
    }

    public int getMode() {
        return Mode;
    }
}
