/*
 * Int codes 0 to 2 for the frame kinds named I, P and A.
 */
package com.obririx.p2p_ipc.bean;

//Frame Type
public class E_NET_FRAME_TYPE {
    public static final int NET_FRAME_TYPE_I = 0;
    public static final int NET_FRAME_TYPE_P = 1;
    public static final int NET_FRAME_TYPE_A = 2;
}
