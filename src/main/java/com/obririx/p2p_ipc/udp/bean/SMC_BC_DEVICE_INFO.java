/*
 * Device record that follows the header in a get-device reply. It is made of fixed-width byte
 * fields and two ints. getFromByte reads the fields from a shared buffer in one fixed order, and
 * toByteArray writes them back in that same order. With the lengths getFromByte assigns, the
 * record is exactly 256 bytes, so a full reply is 12 + 256 = 268 bytes.
 */
package com.obririx.p2p_ipc.udp.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMC_BC_DEVICE_INFO {
    private byte[] ip;               /* IP 地址 */
    private byte[] mask;               /* 掩码 */
    private byte[] gateway;            /* 网关 */
    private byte[] dns1;               /* DNS1 */
    private byte[] dns2;               /* DNS2 */
    private byte[] mac;                /* MAC 地址 */
    private byte[] net_type;           /* 网络类型 */
    private byte[] dhcp;               /* dhcp -非dhcp 0-dhcp 1*/
    private byte[] dev_id;             /**< 设备序列号 */
    private byte[] dev_name;           /**< 设备名称 */
    private byte[] dev_ver;            /**< 系统版本号 */
    /**
     * Stored as a 4-byte int in the middle of the byte fields; on the receive path it is read
     * little-endian.
     */
    private int dev_ver_num;          /**< 系统版本数字 */
    private byte[] app_ver;            /**< 应用程序版本号 */
    private int dev_ype;               /**< 设备类型 wifi/bdc/ *摄像机/*/
    private byte[] pair_count;         /**< 匹配通道数 */
    private byte[] reset_code;         /**< 重置码 */
    private byte[] vender;             /**< 设备厂商 */
    private byte[] other;              /**< 其他 应用扩展用途保留字段 */

    /**
     * The getters and setters pass the array reference itself, so changing a returned array
     * changes this record.
     */
    public byte[] getIp() {
        return ip;
    }

    public void setIp(byte[] ip) {
        this.ip = ip;
    }

    public byte[] getMask() {
        return mask;
    }

    public void setMask(byte[] mask) {
        this.mask = mask;
    }

    public byte[] getGateway() {
        return gateway;
    }

    public void setGateway(byte[] gateway) {
        this.gateway = gateway;
    }

    public byte[] getDns1() {
        return dns1;
    }

    public void setDns1(byte[] dns1) {
        this.dns1 = dns1;
    }

    public byte[] getDns2() {
        return dns2;
    }

    public void setDns2(byte[] dns2) {
        this.dns2 = dns2;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public byte[] getNet_type() {
        return net_type;
    }

    public void setNet_type(byte[] net_type) {
        this.net_type = net_type;
    }

    public byte[] getDhcp() {
        return dhcp;
    }

    public void setDhcp(byte[] dhcp) {
        this.dhcp = dhcp;
    }

    public byte[] getDev_id() {
        return dev_id;
    }

    public void setDev_id(byte[] dev_id) {
        this.dev_id = dev_id;
    }

    public byte[] getDev_name() {
        return dev_name;
    }

    public void setDev_name(byte[] dev_name) {
        this.dev_name = dev_name;
    }

    public byte[] getDev_ver() {
        return dev_ver;
    }

    public void setDev_ver(byte[] dev_ver) {
        this.dev_ver = dev_ver;
    }

    public int getDev_ver_num() {
        return dev_ver_num;
    }

    public void setDev_ver_num(int dev_ver_num) {
        this.dev_ver_num = dev_ver_num;
    }

    public byte[] getApp_ver() {
        return app_ver;
    }

    public void setApp_ver(byte[] app_ver) {
        this.app_ver = app_ver;
    }

    public int getDev_ype() {
        return dev_ype;
    }

    public void setDev_ype(int dev_ype) {
        this.dev_ype = dev_ype;
    }

    public byte[] getPair_count() {
        return pair_count;
    }

    public void setPair_count(byte[] pair_count) {
        this.pair_count = pair_count;
    }

    public byte[] getReset_code() {
        return reset_code;
    }

    public void setReset_code(byte[] reset_code) {
        this.reset_code = reset_code;
    }

    public byte[] getVender() {
        return vender;
    }

    public void setVender(byte[] vender) {
        this.vender = vender;
    }

    public byte[] getOther() {
        return other;
    }

    public void setOther(byte[] other) {
        this.other = other;
    }


    /**
     * The byte lengths that getFromByte assigns add up as 80 for the five address fields, then 86,
     * 87, 88, 120, 152, 168, 172 with dev_ver_num, 188, 192 with dev_ype, 200, 216, 248 and 256,
     * filling the buffer exactly. A null field makes put throw NullPointerException, too many
     * bytes in total make it throw BufferOverflowException, and shorter arrays leave zero bytes at
     * the end.
     */
    public byte[] toByteArray() {
        ByteBuffer bb = ByteBuffer.allocate(256);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        bb.put(ip);
        bb.put(mask);
        bb.put(gateway);
        bb.put(dns1);
        bb.put(dns2);
        bb.put(mac);
        bb.put(net_type);
        bb.put(dhcp);
        bb.put(dev_id);
        bb.put(dev_name);
        bb.put(dev_ver);
        // Uses the little-endian order set above, so a value of 1 is written as 01 00 00 00.
        bb.putInt(dev_ver_num);
        bb.put(app_ver);
        bb.putInt(dev_ype);
        bb.put(pair_count);
        bb.put(reset_code);
        bb.put(vender);
        bb.put(other);
        return bb.array();
    }

    /**
     * Reads from the buffer's current position, so the caller must have consumed the 12-byte
     * header first, as SMC_BC_DEVICE does. It needs 256 bytes remaining; if fewer remain,
     * ByteBuffer throws, and the fields read before that point are already overwritten.
     */
    public void getFromByte(ByteBuffer bb) {
        // New arrays on each call, so arrays handed out by earlier getter calls are not
        // overwritten by a later parse.
        ip = new byte[16];               /* IP 地址 */
        mask = new byte[16];               /* 掩码 */
        gateway = new byte[16];            /* 网关 */
        dns1 = new byte[16];               /* DNS1 */
        dns2 = new byte[16];               /* DNS2 */
        mac = new byte[6];                /* MAC 地址 */
        net_type = new byte[1];           /* 网络类型 */
        dhcp = new byte[1];               /* dhcp -非dhcp 0-dhcp 1*/
        dev_id = new byte[32];             /**< 设备序列号 */
        dev_name = new byte[32];           /**< 设备名称 */
        dev_ver = new byte[16];            /**< 系统版本号 */
        app_ver = new byte[16];            /**< 应用程序版本号 */
        pair_count = new byte[8];         /**< 匹配通道数 */
        reset_code = new byte[16];         /**< 重置码 */
        vender = new byte[32];             /**< 设备厂商 */
        other = new byte[8];              /**< 其他 应用扩展用途保留字段 */

        // The order of these reads is the wire layout, and moving a read moves every field after
        // it.
        bb.get(ip);
        bb.get(mask);
        bb.get(gateway);
        bb.get(dns1);
        bb.get(dns2);
        bb.get(mac);
        bb.get(net_type);
        bb.get(dhcp);
        bb.get(dev_id);
        bb.get(dev_name);
        bb.get(dev_ver);
        // The two ints sit between byte fields, so getInt must come exactly here to keep the later
        // offsets right.
        dev_ver_num = bb.getInt();
        bb.get(app_ver);
        dev_ype = bb.getInt();
        bb.get(pair_count);
        bb.get(reset_code);
        bb.get(vender);
        bb.get(other);
    }
}
