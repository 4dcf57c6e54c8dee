/*
 * Constants for a UDP broadcast protocol, plus byte-order helpers. The constants are the broadcast
 * address and port, a start code and paired command codes, where a request ends in 01 and its
 * reply in 02 (0x0101 asks for device info and 0x0102 answers it). The helpers turn an int into
 * four bytes and back in big-endian (B) or little-endian (L) order, and turn a char into two
 * big-endian bytes and back.
 */
package com.obririx.p2p_ipc.udp;

public class ProtocolUtil {


    /**
     * 广播地址
     */
    public static final String SMC_BROADCAST_ADDRESS = "255.255.255.255";
    /**
     * 广播端口
     */
    public static final int SMC_BROADCAST_PORT = 33301;
    /**
     * 命令标志
     */
    public static final int SMC_START_CODE = 1113216079;
    /**
     * 获取设备信息
     */
    public static final int BC_GET_DEVICE = 0x0101;
    /**
     * 设置设备信息
     */
    public static final int BC_SET_DEVICE = 0x0201;
    /**
     * 获取设备信息回复
     */
    public static final int BC_GET_DEVICE_RESP = 0x0102;
    /**
     * 设置设置信息回复
     */
    public static final int BC_SET_DEVICE_RESP = 0x0202;
    /**
     * 获取wifi列表
     */
    public static final int BC_GET_WIFI_LIST = 0x0301;
    /**
     * 获取wifi列表回复
     */
    public static final int BC_GET_WIFI_LIST_RESP = 0x0302;

    /**
     * Most significant byte first: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}.
     */
    public static byte[] intToByte4B(int res) {
        byte[] targets = new byte[4];
        targets[0] = (byte) (res >> 24 & 0xFF);   //数据抛弃高8位
        targets[1] = (byte) (res >> 16 & 0xFF);   //数据抛弃高8位
        targets[2] = (byte) (res >> 8 & 0xFF);     //数据抛弃高8位
        targets[3] = (byte) (res & 0xFF);      //数据低8位
        return targets;
    }
    /**
     * Least significant byte first: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}, the same order
     * that SMC_BC_CMD's little-endian ByteBuffer writes.
     */
    public static byte[] intToByte4L(int res) {
        byte[] targets = new byte[4];
        targets[3] = (byte) (res >> 24 & 0xFF);   //数据抛弃高8位
        targets[2] = (byte) (res >> 16 & 0xFF);   //数据抛弃高8位
        targets[1] = (byte) (res >> 8 & 0xFF);     //数据抛弃高8位
        targets[0] = (byte) (res & 0xFF);      //数据低8位
        return targets;
    }
    /**
     * Reads only indexes 0 to 3, so the array needs at least four elements; the & 0xFF stops a
     * negative byte from sign-extending, and the shifted bytes never overlap, so += acts as OR:
     * {0x12, 0x34, 0x56, 0x78} gives 0x12345678.
     */
    public static int byte4ToIntB(byte[] bRefArr) {
        int iOutcome = 0;
        byte bLoop;

        for (int i = 0; i < 4; i++) {
            bLoop = bRefArr[i];
            iOutcome += (bLoop & 0xFF) << (8 * (4 - 1 - i));
        }

        return iOutcome;
    }
    public static int byte4ToIntL(byte[] bRefArr) {
        int iOutcome = 0;
        byte bLoop;

        for (int i = 0; i < 4; i++) {
            // Reading from index 3 down puts bRefArr[0] into the low 8 bits, which undoes
            // intToByte4L.
            bLoop = bRefArr[3 - i];
            iOutcome += (bLoop & 0xFF) << (8 * (4 - 1 - i));
        }

        return iOutcome;
    }
    /**
     * High byte first: 'A' (0x0041) becomes {0x00, 0x41}.
     */
    public static byte[] charToByte(char c) {
        byte[] b = new byte[2];
        b[0] = (byte) ((c & 0xFF00) >>8);
        b[1] = (byte) (c & 0xFF);
        return b;
    }

    /**
     * Needs at least two bytes and undoes charToByte: {0x00, 0x41} gives 'A'.
     */
    public static char byteToChar(byte[] b) {
        char c = (char) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
        return c;
    }
}
