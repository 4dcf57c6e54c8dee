/*
 * Holds a frame header whose first 12 bytes, read little-endian, give magic, frame_type and
 * reserved. getFromByte fills only those three ints. The video and audio sub-headers are separate
 * objects reached only through their setters and getters, and each is parsed by its own class's
 * getFromByte.
 */
package com.obririx.p2p_ipc.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class T_NET_FRAME_HEADER {
    private int magic;
    private int frame_type;
    private int reserved;
    private T_NET_FRAME_HEADER_VIDEO v_header;
    private T_NET_FRAME_HEADER_AUDIO a_header;

    /**
     * Null or empty input leaves every field as it was, and fewer than 12 bytes throws
     * BufferUnderflowException. Bytes past the 12th are ignored, so a longer buffer is fine.
     */
    public void getFromByte(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        magic = bb.getInt();
        frame_type = bb.getInt();
        reserved = bb.getInt();
    }

    public int getMagic() {
        return magic;
    }

    public void setMagic(int magic) {
        this.magic = magic;
    }

    public int getFrame_type() {
        return frame_type;
    }

    public void setFrame_type(int frame_type) {
        this.frame_type = frame_type;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public T_NET_FRAME_HEADER_VIDEO getV_header() {
        return v_header;
    }

    public void setV_header(T_NET_FRAME_HEADER_VIDEO v_header) {
        this.v_header = v_header;
    }

    public T_NET_FRAME_HEADER_AUDIO getA_header() {
        return a_header;
    }

    public void setA_header(T_NET_FRAME_HEADER_AUDIO a_header) {
        this.a_header = a_header;
    }
}
