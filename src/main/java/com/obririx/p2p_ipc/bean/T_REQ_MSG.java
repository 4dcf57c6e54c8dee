/*
 * Parses a reply of at least 20 bytes: a 16-byte header handed to T_NET_CMD_MSG, then a
 * little-endian int ret. The ret value is compared against the RET_ constants, where 0 means
 * success and the negative values are errors.
 */
package com.obririx.p2p_ipc.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 请求回复消息结构
 */
public class T_REQ_MSG {
    public static final int RET_SUCCESS = 0;
    public static final int RET_PWD_ERR = -1;
    public static final int RET_CONNECT_ERR = -2;
    public static final int RET_USER_FULL = -3;

    private T_NET_CMD_MSG req_head;
    private int ret;

    public void getFromByte(byte[] buf) {
        // Null or empty input leaves req_head and ret unchanged.
        if (buf == null || buf.length == 0) {
            return;
        }
        ByteBuffer bb = ByteBuffer.wrap(buf);
        byte[] head = new byte[16];
        bb.get(head);
        req_head = new T_NET_CMD_MSG();
        req_head.getFromByte(head);
        // The byte order must be set before ret is read, because a wrapped buffer starts
        // big-endian. Copying the head bytes does not depend on byte order.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ret = bb.getInt();
    }

    public T_NET_CMD_MSG getReq_head() {
        return req_head;
    }

    public void setReq_head(T_NET_CMD_MSG req_head) {
        this.req_head = req_head;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }
}
