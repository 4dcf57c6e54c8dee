/*
 * Parses one received datagram: first the header, then a device record from the bytes that follow,
 * but only when the header's command is the get-device reply.
 */
package com.obririx.p2p_ipc.udp.bean;

import com.obririx.p2p_ipc.udp.ProtocolUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMC_BC_DEVICE {
    private SMC_BC_CMD b_cmd;
    private SMC_BC_DEVICE_INFO dev;

    public SMC_BC_CMD getB_cmd() {
        return b_cmd;
    }

    public void setB_cmd(SMC_BC_CMD b_cmd) {
        this.b_cmd = b_cmd;
    }

    public SMC_BC_DEVICE_INFO getDev() {
        return dev;
    }

    public void setDev(SMC_BC_DEVICE_INFO dev) {
        this.dev = dev;
    }

    public SMC_BC_DEVICE() {
    }

    /**
     * Null or empty data returns early and leaves b_cmd and dev as they were, so a fresh object
     * keeps both null.
     */
    public void getFromByte(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }

        ByteBuffer bb = ByteBuffer.wrap(data);
        // Little-endian is set once here, and both the header and the device record read through
        // this same buffer.
        bb.order(ByteOrder.LITTLE_ENDIAN);

        b_cmd = new SMC_BC_CMD();
        b_cmd.getFromByte(bb);

        // For any other command, dev is not assigned, so callers check getDev() for null to tell a
        // device reply from other traffic.
        if (ProtocolUtil.BC_GET_DEVICE_RESP == b_cmd.getE_cmd()) {
            dev = new SMC_BC_DEVICE_INFO();
            dev.getFromByte(bb);
        }
    }
}
