/*
 * Converts a 12-byte little-endian record, an 8-byte utc_offset followed by a 4-byte zone_offset,
 * to and from bytes. toByteArray and getFromByte use the same order, so values round-trip
 * unchanged.
 */
package com.obririx.p2p_ipc.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class T_NET_UTC_TIME_ZONE {
    private long utc_offset;
    private int zone_offset;

    public byte[] toByteArray() {
        ByteBuffer bb = ByteBuffer.allocate(12);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.putLong(utc_offset);
        bb.putInt(zone_offset);
        return bb.array();
    }

    public void getFromByte(byte[] buf) {
        // There is no null or empty check here: a null buf throws NullPointerException and fewer
        // than 12 bytes throws BufferUnderflowException.
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        utc_offset = bb.getLong();
        zone_offset = bb.getInt();
    }

    public long getUtc_offset() {
        return utc_offset;
    }

    public void setUtc_offset(long utc_offset) {
        this.utc_offset = utc_offset;
    }

    public int getZone_offset() {
        return zone_offset;
    }

    public void setZone_offset(int zone_offset) {
        this.zone_offset = zone_offset;
    }
}
