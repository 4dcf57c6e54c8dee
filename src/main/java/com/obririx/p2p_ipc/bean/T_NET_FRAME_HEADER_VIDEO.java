/*
 * Parses a 28-byte little-endian video frame header: frame_no and frame_size, then width and
 * height as shorts, then the v_type code from E_NET_VIDEO_ENC_TYPE, fps, sec and usec. getFromByte
 * is the only parser, and the class has no method that writes the bytes back.
 */
package com.obririx.p2p_ipc.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class T_NET_FRAME_HEADER_VIDEO {
    private int frame_no;
    private int frame_size;
    /**
     * Width and height are signed 16-bit values, so a value above 32767 reads back negative. Use
     * getWidth() & 0xFFFF for the unsigned value; for example, raw 0x9000 reads as -28672 signed
     * but 36864 unsigned.
     */
    private short width;
    private short height;
    private int v_type;//E_NET_VIDEO_ENC_TYPE
    private int fps;
    private int sec;
    private int usec;

    /**
     * Null or empty input leaves the fields unchanged, and fewer than 28 bytes throws
     * BufferUnderflowException.
     */
    public void getFromByte(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        frame_no = bb.getInt();
        frame_size = bb.getInt();
        // The two shorts sit at offsets 8 and 10, so v_type starts at 12 and the ints after it
        // stay on 4-byte boundaries.
        width = bb.getShort();
        height = bb.getShort();
        v_type = bb.getInt();
        fps = bb.getInt();
        sec = bb.getInt();
        usec = bb.getInt();
    }

    public int getFrame_no() {
        return frame_no;
    }

    public void setFrame_no(int frame_no) {
        this.frame_no = frame_no;
    }

    public int getFrame_size() {
        return frame_size;
    }

    public void setFrame_size(int frame_size) {
        this.frame_size = frame_size;
    }

    public short getWidth() {
        return width;
    }

    public void setWidth(short width) {
        this.width = width;
    }

    public short getHeight() {
        return height;
    }

    public void setHeight(short height) {
        this.height = height;
    }

    public int getV_type() {
        return v_type;
    }

    public void setV_type(int v_type) {
        this.v_type = v_type;
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getSec() {
        return sec;
    }

    public void setSec(int sec) {
        this.sec = sec;
    }

    public int getUsec() {
        return usec;
    }

    public void setUsec(int usec) {
        this.usec = usec;
    }
}
