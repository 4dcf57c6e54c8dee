/*
 * Parses a 20-byte little-endian audio frame header into five ints: frame_no, frame_size, the
 * a_type code from E_NET_A_TYPE, then sec and usec. The class only reads these bytes and has no
 * method that writes them out.
 */
package com.obririx.p2p_ipc.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class T_NET_FRAME_HEADER_AUDIO {
    private int frame_no;
    private int frame_size;
    private int a_type;//E_NET_A_TYPE
    private int sec;
    private int usec;

    /**
     * Null or empty input leaves the fields unchanged. Between 1 and 19 bytes throws
     * BufferUnderflowException after the leading fields have been filled.
     */
    public void getFromByte(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        // The offsets are frame_no 0, frame_size 4, a_type 8, sec 12 and usec 16. Reordering these
        // reads changes the layout being parsed.
        frame_no = bb.getInt();
        frame_size = bb.getInt();
        a_type = bb.getInt();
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

    public int getA_type() {
        return a_type;
    }

    public void setA_type(int a_type) {
        this.a_type = a_type;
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
