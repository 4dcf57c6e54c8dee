/*
 * Int codes 0 to 2 for the stream choice that T_NET_STREAM_TYPE serializes.
 */
package com.obririx.p2p_ipc.bean;

public class E_NET_STREAM_TYPE {
    public static final int STREAM_LV_FIRST = 0;
    public static final int STREAM_LV_SECOND = 1;
    public static final int STREAM_LV_ALL = 2;
}
