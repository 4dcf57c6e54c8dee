/*
 * Converts a 16-byte little-endian message header to and from five fields: startcode, type, len,
 * version and sid. getFromByte reads them in that order and toByteArray writes them in the same
 * order, so a header round-trips unchanged. T_REQ_MSG parses its first 16 bytes through this
 * class.
 */
package com.obririx.p2p_ipc.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class T_NET_CMD_MSG {
    /**
     * Neither method applies these constants, so a caller must set startcode and version itself
     * before calling toByteArray.
     */
    public static final int JH_NET_CMD_START_CODE = 0x4A485354;
    public static final short JH_NET_VERSION = 0x6688;
    private int startcode;
    private int type;
    private int len;
    private short version;
    private short sid;

    /**
     * Null or empty input returns at once and keeps the earlier field values. A non-empty buffer
     * shorter than 16 bytes throws BufferUnderflowException partway through, after the earlier
     * fields have already been overwritten. Bytes past the 16th are ignored.
     */
    public void getFromByte(byte[] buf) {
        if (buf == null || buf.length == 0) {
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        startcode = bb.getInt();
        type = bb.getInt();
        len = bb.getInt();
        version = bb.getShort();
        sid = bb.getShort();
    }

    public byte[] toByteArray() {
        // The fields take 4+4+4+2+2 = 16 bytes, which fills the buffer exactly. The backing array
        // is returned as it is.
        ByteBuffer bb = ByteBuffer.allocate(16);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putInt(startcode);
        bb.putInt(type);
        bb.putInt(len);
        bb.putShort(version);
        bb.putShort(sid);

        return bb.array();
    }

    public int getStartcode() {
        return startcode;
    }

    public void setStartcode(int startcode) {
        this.startcode = startcode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public short getSid() {
        return sid;
    }

    public void setSid(short sid) {
        this.sid = sid;
    }
}
