/*
 * Serializes the single stream_type, an E_NET_STREAM_TYPE code, as a 4-byte little-endian int; for
 * example, STREAM_LV_ALL (2) becomes the bytes 02 00 00 00.
 */
package com.obririx.p2p_ipc.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class T_NET_STREAM_TYPE {
    private int stream_type;//E_NET_STREAM_TYPE

    public byte[] toByteArray() {
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(stream_type);
        return bb.array();
    }

    public int getStream_type() {
        return stream_type;
    }

    public void setStream_type(int stream_type) {
        this.stream_type = stream_type;
    }
}
