package com.p2p.pppp_api;

/**
 * Stand-in for the PPCS P2P SDK's Java API (com.p2p.pppp_api; the SDK is a native library not
 * served by any registry here). For now it only compiles: every call fails with
 * ERROR_PPCS_NOT_INITIALIZED and reads nothing, so the camera screen goes back to its paused
 * state. The working replacement comes with the camera work. The error codes are numbered in the
 * order the app's callers list them (0, -1, -2, ...), which matches the literal codes the callers
 * also use (-3 time out, -5, -11, -12, -13).
 */
public class PPCS_APIs {
    public static int ms_verAPI = 0;

    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_FAIL_TO_RESOLVE_NAME = -7;
    public static final int ERROR_PPCS_INVALID_PREFIX = -8;
    public static final int ERROR_PPCS_ID_OUT_OF_DATE = -9;
    public static final int ERROR_PPCS_NO_RELAY_SERVER_AVAILABLE = -10;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_SESSION_CLOSED_TIMEOUT = -13;
    public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;
    public static final int ERROR_PPCS_REMOTE_SITE_BUFFER_FULL = -15;
    public static final int ERROR_PPCS_USER_LISTEN_BREAK = -16;
    public static final int ERROR_PPCS_MAX_SESSION = -17;
    public static final int ERROR_PPCS_UDP_PORT_BIND_FAILED = -18;
    public static final int ERROR_PPCS_USER_CONNECT_BREAK = -19;
    public static final int ERROR_PPCS_SESSION_CLOSED_INSUFFICIENT_MEMORY = -20;
    public static final int ERROR_PPCS_INVALID_APILICENSE = -21;
    public static final int ERROR_PPCS_FAIL_TO_CREATE_THREAD = -22;
    public static final int ERROR_PPCS_INVALID_DSK = -23;

    public static String PPCS_GetAPIInformation() {
        return "PPCS stand-in, no P2P library";
    }

    public static int PPCS_Initialize(byte[] initString) {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_DeInitialize() {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_NetworkDetect(st_PPCS_NetInfo netInfo, int udpPort) {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Connect(String did, byte enableLanSearch, int udpPort) {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Connect_Break() {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Check(int session, st_PPCS_Session sessionInfo) {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Check_Buffer(int session, byte channel, int[] writeSize, int[] readSize) {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Write(int session, byte channel, byte[] data, int size) {
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Read(int session, byte channel, byte[] data, int[] size, int timeoutMs) {
        size[0] = 0;
        return ERROR_PPCS_NOT_INITIALIZED;
    }

    public static int PPCS_Close(int session) {
        return ERROR_PPCS_NOT_INITIALIZED;
    }
}
