/*
 * Holds the single video encoding code, 0, kept in the video header's v_type.
 */
package com.obririx.p2p_ipc.bean;

public class E_NET_VIDEO_ENC_TYPE {
    public static final int NET_VIDEO_ENC_H264 = 0;
}
