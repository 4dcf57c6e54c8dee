/*
 * Fixed 12-byte header of each broadcast message: a start code, a command code and a size, stored
 * as three 4-byte ints in that order.
 */
package com.obririx.p2p_ipc.udp.bean;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMC_BC_CMD implements Serializable {

    private int startcode;
    private int e_cmd;
    private int size;

    public int getStartcode() {
        return startcode;
    }

    public void setStartcode(int startcode) {
        this.startcode = startcode;
    }

    public int getE_cmd() {
        return e_cmd;
    }

    public void setE_cmd(int e_cmd) {
        this.e_cmd = e_cmd;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }


    /**
     * Always returns 12 bytes in little-endian order, so an e_cmd of 0x0101 shows up at offset 4
     * as 01 01 00 00.
     */
    public byte[] toByteArray() {
        ByteBuffer bb = ByteBuffer.allocate(12);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        bb.putInt(startcode);
        bb.putInt(e_cmd);
        bb.putInt(size);

        return bb.array();
    }

    /**
     * Reads 12 bytes from the buffer's current position and moves the position past them, using
     * whatever byte order the caller set; with fewer than 12 bytes left, ByteBuffer throws
     * BufferUnderflowException.
     */
    public void getFromByte(ByteBuffer bb){
        startcode = bb.getInt();
        e_cmd = bb.getInt();
        size = bb.getInt();
    }
}
